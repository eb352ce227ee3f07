package `in`.beltenex.muetubepre.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.StringUtils

class PhoneUnlockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null) {
            val time = System.currentTimeMillis()
            // The time of each screen transition is stored so the opposite transition can measure
            // the gap between them.
            if (intent.action == "android.intent.action.SCREEN_ON") {
                Prefs.setValue(App.activityRef, "wslo33", true)
                val l = StringUtils.getLong("wsloffm33", 0)
                Prefs.setValue(App.activityRef, "wslonm33", time)
                // Screen off followed by on within 1000 ms counts as a gesture; a missing stored
                // time of 0 makes the gap huge, so a first event never triggers it.
                if (time - l <= 1000) {
                    val ai = StringUtils.getInt("gtdppb423ai", -1)
                    val io = StringUtils.getBoolean("gtdppb423io", false)
                    val bso = StringUtils.getBoolean("gtdppb423bso", false)
                    val bmv = StringUtils.getBoolean("gtdppb423bmv", false)
                    val voa = StringUtils.getBoolean("gtdppb423voa", false)
                    // Does nothing when no main activity is alive.
                    App.mainActivity?.handleGesture(io, ai, bso, bmv, voa)
                }
            } else if (intent.action == "android.intent.action.SCREEN_OFF") {
                Prefs.setValue(App.activityRef, "wslo33", false)
                val l = StringUtils.getLong("wslonm33", 0)
                Prefs.setValue(App.activityRef, "wsloffm33", time)
                // The same 1000 ms window applies for on followed by off.
                if (time - l <= 1000) {
                    val ai = StringUtils.getInt("gtdppb423ai", -1)
                    val io = StringUtils.getBoolean("gtdppb423io", false)
                    val bso = StringUtils.getBoolean("gtdppb423bso", false)
                    val bmv = StringUtils.getBoolean("gtdppb423bmv", false)
                    val voa = StringUtils.getBoolean("gtdppb423voa", false)
                    App.mainActivity?.handleGesture(io, ai, bso, bmv, voa)
                }
            }
        }
    }
}
