/*
 * Holds one station so that, when run, the main activity shows its info; the run does nothing if
 * App.mainActivity is null.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.radio.station.StationEntity

internal class ShowStationRunnable(private val station: StationEntity) : Runnable {
    override fun run() {
        (App.mainActivity?.also { activity ->
            activity.showRadioStationInfo(station)
        })
    }
}
