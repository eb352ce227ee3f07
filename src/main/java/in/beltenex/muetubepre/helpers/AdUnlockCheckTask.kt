/*
 * Checks a supplied time against server UTC time and, if it falls inside a tolerance window, saves
 * an unlock flag and hides the side unlock banner on the UI thread. If server time can't be
 * fetched, or the supplied time is outside the window, the try-again message is shown instead.
 */
package `in`.beltenex.muetubepre.helpers

import android.app.Activity
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.toCalendar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

suspend fun adUnlockCheck(encryptedTime: Date) {
    val serverDate = getUTCTime()
    if (serverDate != null) {
        // The seconds of the given time set how many minutes the server time may differ
        val dateStringSecondsK = SimpleDateFormat("ss").format(encryptedTime.time)
        // The seconds field runs from 0 to 59. For example, a supplied time of 10:00:15 gives 15,
        // so the server time must lie between 09:45:15 and 10:15:15.
        val dateStringSecondsV = dateStringSecondsK.toInt()
        val dateKeep = encryptedTime.clone() as Date
        val dateForObserve = dateKeep.toCalendar()
        dateForObserve.add(Calendar.MINUTE, dateStringSecondsV)
        val dateKeepMinus = encryptedTime.clone() as Date
        val dateForObserveMinus = dateKeepMinus.toCalendar()
        dateForObserveMinus.add(Calendar.MINUTE, -dateStringSecondsV)
        // Both edges are inclusive, so a server time exactly on either bound passes.
        if (dateForObserveMinus.time.time > serverDate.time || dateForObserve.time.time < serverDate.time) {
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.try_again))
        } else {
            // adUnlockTimeCheck sets this same "uhp232" flag.
            Prefs.put(App.AppContext, "uhp232", true)
            (App.activityRef as? Activity)?.runOnUiThread {
                // Nothing happens if there is no current Activity or no main activity.
                App.mainActivity?.dismissSideUnlockBanner()
            }
        }
    } else {
        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.try_again))
    }
}
