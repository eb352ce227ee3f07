/*
 * Click handler that starts the bound station on the main activity, shows the translated "playing"
 * toast, then closes the controls sheet unless the dismissPopover preference turns that off.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo

import android.view.View
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

internal class PlayNowClickListener(private val station: StationEntity) : View.OnClickListener {
    override fun onClick(v: View?) {
        App.mainActivity?.playRadioStation(station, false)
        FunctionHelper.showToastAndLog(
            App.getLanguageContext().getString(
                R.string.playing
            )
        )
        // An unset preference counts as true, so the sheet closes by default.
        if (!"dismissPopover".toSharedPrefBoolean(true)) {
            return
        }

        App.mainActivity?.hideControlsSheet()
    }
}
