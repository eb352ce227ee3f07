/*
 * Accepts a key that equals one of three given keys, or the server time formatted as an hour stamp
 * or a day stamp. If the unlock end time is still ahead of server time, it then saves the
 * timed-unlock flags and hides the side banner.
 */
package `in`.beltenex.muetubepre.helpers

import android.app.Activity
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs
import java.text.SimpleDateFormat
import java.util.Date

suspend fun adUnlockTimeCheck(key: String, firstKey: String, secondKey: String, thirdKey: String, unlockEndTime: Date) {
    val serverDate = getUTCTime()
    if (serverDate != null) {
        // Both stamps are formatted in the device's default time zone: "yyyyMMddHH" gives ten
        // digits, including the hour, and "yyyyMMdd" gives eight.
        if (key != firstKey && key != secondKey && key != thirdKey && key != SimpleDateFormat("yyyyMMddHH").format(serverDate.time) && key != SimpleDateFormat("yyyyMMdd").format(serverDate.time)) {
            // Key matches neither the given keys nor the server's current hour or day
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.try_again))
        } else {
            // A valid key whose end time has already passed does nothing and shows no message.
            if (unlockEndTime.time > serverDate.time) {
                Prefs.put(App.AppContext, "hat412", true)
                // The end time is stored as epoch milliseconds next to the flag.
                Prefs.put(App.AppContext, "hattms423", unlockEndTime.time)
                Prefs.put(App.AppContext, "uhp232", true)
                (App.activityRef as? Activity)?.runOnUiThread {
                    App.mainActivity?.dismissSideUnlockBanner()
                }
            }
        }
    } else {
        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.try_again))
    }
}
