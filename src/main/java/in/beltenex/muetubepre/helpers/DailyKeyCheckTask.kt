/*
 * Sets the "mafss423" flag when the key equals server time formatted as an hour stamp or a day
 * stamp. Otherwise, or if server time is unavailable, it shows the try-again message.
 */
package `in`.beltenex.muetubepre.helpers

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs
import java.text.SimpleDateFormat

suspend fun dailyKeyCheck(key: String) {
    val serverDate = getUTCTime()
    if (serverDate != null) {
        // The formats use the device's default time zone, not UTC.
        if (key == SimpleDateFormat("yyyyMMddHH").format(serverDate.time) || key == SimpleDateFormat("yyyyMMdd").format(serverDate.time)) {
            Prefs.put(App.AppContext, "mafss423", true)
        } else {
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.try_again))
        }
    } else {
        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.try_again))
    }
}
