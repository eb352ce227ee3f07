/*
 * Shows the info screen for the given station through the activity reached from the search
 * observer's menu listener.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.database.radio.station.StationEntity

internal class StationOpenRunnable(private val station: StationEntity, private val searchObserver: StationSearchObserver) : Runnable {

    override fun run() {
        searchObserver.menuListener.mainActivity.showRadioStationInfo(station)
    }
}
