/*
 * Listens for headphone plug changes and turns them into commands sent to the main service through
 * FunctionHelper.startMainService. registerReceiver creates and registers a new
 * HeadsetPlugReceiver and keeps it in a field, so unregisterReceiver can later remove that same
 * instance.
 */
package `in`.beltenex.muetubepre.activities.equalizer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs

class HeadsetPlugController {

    private var headsetReceiver: BroadcastReceiver? = null

    fun registerReceiver(context: Context) {
        val filter = IntentFilter().apply { addAction(Intent.ACTION_HEADSET_PLUG) }
        headsetReceiver = HeadsetPlugReceiver()
        context.registerReceiver(headsetReceiver, filter)
    }

    fun unregisterReceiver(context: Context) {
        try {
            // Unregistering a receiver that was never registered, or was already removed, throws
            // IllegalArgumentException; the exception is ignored, so teardown can run more than
            // once.
            context.unregisterReceiver(headsetReceiver)
        } catch (e: IllegalArgumentException) {}
    }

    class HeadsetPlugReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Headset plug broadcasts are sticky, so registering replays the last known state at
            // once. Skipping that replay means only real plug changes take effect.
            if (isInitialStickyBroadcast) return
            if (intent.hasExtra("state")) {
                // Unplugging pauses video only when the hpd3 preference is on (default on), and it
                // always stops radio. State 1 resumes only with hrc3 on (default off), and any
                // other state does nothing.
                if (intent.getIntExtra("state", 0) == 0) { // Headphone unplugged - pause playback
                    if (Prefs.getBoolean(App.AppContext, "hpd3", true)) FunctionHelper.startMainService("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING")
                    FunctionHelper.startMainService("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING")
                } else if (intent.getIntExtra("state", 0) == 1) { // Headphone plugged in - resume playback
                    if (Prefs.getBoolean(App.AppContext, "hrc3", false)) FunctionHelper.startMainService("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_VIDEO_IF_PAUSED")
                }
            }
        }
    }
}
