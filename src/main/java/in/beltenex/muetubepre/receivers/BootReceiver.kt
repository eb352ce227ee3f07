/*
 * On boot completion, re-arms the stored alarms through AlarmScheduler and then writes two stored
 * flags: g2egs becomes true and lipb1 becomes false.
 */
package `in`.beltenex.muetubepre.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.AlarmScheduler

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action delivered to this receiver is ignored.
        if ("android.intent.action.BOOT_COMPLETED" == intent.action) {
            AlarmScheduler().scheduleSavedAlarms()
            Prefs.put(App.activityRef, "g2egs", true)
            Prefs.put(App.activityRef, "lipb1", false)
        }
    }
}
