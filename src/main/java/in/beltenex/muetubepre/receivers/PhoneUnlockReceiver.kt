/*
 * Watches screen-on and screen-off broadcasts and records in preferences both the current screen
 * state and the time of each change. A change that comes within one second of the opposite change
 * counts as a gesture. In that case the stored gesture settings are read and passed to the main
 * activity's handleGesture, which is skipped when no activity exists.
 */
package `in`.beltenex.muetubepre.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.toSharedPrefInt
import `in`.beltenex.muetubepre.utils.toSharedPrefLong

class PhoneUnlockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null) {
            // Example: off at 10000 ms and on at 10800 gives 800 <= 1000, so it is a gesture; on
            // at 11200 is not. A never-stored timestamp defaults to 0, so the difference is huge
            // and nothing fires.
            val time = System.currentTimeMillis()
            if (intent.action == "android.intent.action.SCREEN_ON") {
                Prefs.put(App.activityRef, "wslo33", true)
                val l = "wsloffm33".toSharedPrefLong(0)
                // This branch's own timestamp is written only after the opposite one has been
                // read, so the comparison always uses the previous change.
                Prefs.put(App.activityRef, "wslonm33", time)
                if (time - l <= 1000) {
                    // The gesture settings default to -1 and false when they were never saved.
                    val ai = "gtdppb423ai".toSharedPrefInt(-1)
                    val io = "gtdppb423io".toSharedPrefBoolean(false)
                    val bso = "gtdppb423bso".toSharedPrefBoolean(false)
                    val bmv = "gtdppb423bmv".toSharedPrefBoolean(false)
                    val voa = "gtdppb423voa".toSharedPrefBoolean(false)
                    App.mainActivity?.handleGesture(io, ai, bso, bmv, voa)
                }
            } else if (intent.action == "android.intent.action.SCREEN_OFF") {
                // Mirror of the screen-on branch, with the two timestamp keys swapped.
                Prefs.put(App.activityRef, "wslo33", false)
                val l = "wslonm33".toSharedPrefLong(0)
                Prefs.put(App.activityRef, "wsloffm33", time)
                if (time - l <= 1000) {
                    val ai = "gtdppb423ai".toSharedPrefInt(-1)
                    val io = "gtdppb423io".toSharedPrefBoolean(false)
                    val bso = "gtdppb423bso".toSharedPrefBoolean(false)
                    val bmv = "gtdppb423bmv".toSharedPrefBoolean(false)
                    val voa = "gtdppb423voa".toSharedPrefBoolean(false)
                    App.mainActivity?.handleGesture(io, ai, bso, bmv, voa)
                }
            }
        }
    }
}
