/*
 * When the self-terminate alarm fires, clears two stored flags, cancels that alarm through
 * AlarmScheduler and sends the main service a stopService command under the 4il key.
 */
package `in`.beltenex.muetubepre.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.AlarmScheduler
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.services.MainService

class SelfTerminateBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        FunctionHelper.logTouchEvent("selfDismissAtTimeTriggered")

        val newIntent = Intent(context, MainService::class.java)
        Prefs.put(App.activityRef, "0fhj2", false)
        Prefs.put(App.activityRef, "sdaxxt492", false)
        AlarmScheduler().cancelSelfTerminateAlarm()

        newIntent.putExtra("4il", "stopService")
        // On API 26 and later startForegroundService is used, which obliges the service to call
        // startForeground shortly even though it is being told to stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(App.activityRef, newIntent)
        } else {
            App.activityRef.startService(newIntent)
        }
    }
}
