/*
 * Receives the result of a station lookup by UUID and opens the first station found, posting that
 * step to the UI thread because onSuccess may arrive off it; otherwise it shows a
 * station-not-found toast.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import io.reactivex.observers.DisposableSingleObserver
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper

class StationSearchObserver internal constructor(
        val menuListener: PlaylistMenuListener
) : DisposableSingleObserver<List<StationEntity>>() {

    override fun onSuccess(t: List<StationEntity>) {
        // An empty list and a null first element both count as not found; onError shows the same
        // message.
        if (t.firstOrNull() == null) {
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.station_not_found))
        } else {
            t.firstOrNull()?.let { station ->
                menuListener.mainActivity.runOnUiThread(StationOpenRunnable(station, this))
            }
        }
    }

    override fun onError(e: Throwable) {
        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.station_not_found))
    }
}
