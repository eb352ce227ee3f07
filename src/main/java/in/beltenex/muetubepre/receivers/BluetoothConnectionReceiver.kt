/*
 * Watches headset-profile Bluetooth connections and reacts to connection-state broadcasts by
 * asking the main service to pause or resume playback. register() first requests an asynchronous
 * headset profile proxy, whose listener keeps the connected flag in step with the number of
 * connected devices. It then registers this instance for connection-state changes on the
 * application context, and unregister() undoes that registration. onReceive acts only on the
 * disconnected and connected states, and each of those actions is gated by a stored boolean
 * preference.
 */
package `in`.beltenex.muetubepre.receivers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.FunctionHelper

class BluetoothConnectionReceiver : BroadcastReceiver() {
    /**
     * Written only from the profile listener callbacks, so it stays false until the proxy
     * connects.
     */
    private var connected = false

    fun register() {
        val bluetoothAdapter =
            (App.AppContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        // The adapter is null on devices without Bluetooth; then the proxy request is skipped but
        // the receiver is still registered below.
        bluetoothAdapter?.getProfileProxy(
            App.AppContext, object : BluetoothProfile.ServiceListener {

                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
                    // Elvis binds tighter than the comparison, so this is (size ?: 0) < 1,
                    // negated: with 2 connected devices 2 < 1 is false and connected becomes true,
                    // while a null proxy or list counts as 0 and gives false.
                    connected = !(proxy?.connectedDevices?.size ?: 0 < 1)
                }

                override fun onServiceDisconnected(profile: Int) {
                    connected = false
                }
            }, BluetoothProfile.HEADSET
        )

        App.AppContext.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
    }

    fun unregister() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so calling this without a prior register() or calling it twice does nothing.
        try {
            App.AppContext.unregisterReceiver(this)
        } catch (e:IllegalArgumentException) {
            //may not register
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Both `!!` make a null intent or null extras throw NullPointerException.
        val extras = intent!!.extras
        // getInt returns 0 when the extra is absent, which equals STATE_DISCONNECTED, so such a
        // broadcast takes the pause branch; connecting and disconnecting states match neither
        // branch.
        when (extras!!.getInt(BluetoothAdapter.EXTRA_CONNECTION_STATE)) {
            BluetoothAdapter.STATE_DISCONNECTED -> {
                // Pausing on disconnect defaults to on (true), while resuming on connect below
                // defaults to off (false).
                if (Prefs.getBoolean(App.AppContext, "bpd3", true)) {
                    FunctionHelper.startMainService(
                        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING"
                    )
                }
            }

            BluetoothAdapter.STATE_CONNECTED -> {
                if (Prefs.getBoolean(App.AppContext, "bpr3", false)) {
                    FunctionHelper.startMainService(
                        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_VIDEO_IF_PAUSED"
                    )
                }
            }
        }
    }
}
