/*
 * Menu callback for one track entry that holds its station UUID and track URL. It opens the
 * station, plays or opens the track, or shares its URL, and returns true for those four items and
 * false for any other.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import `in`.beltenex.muetubepre.R

class PlaylistMenuListener internal constructor(
        val mainActivity: MainActivity,
        private val stationUuid: String,
        private val trackUrl: String
) : MenuBuilder.Callback {

    override fun onMenuItemSelected(mn: MenuBuilder, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.openStation -> {
                // The observer is added to compositeDisposable so it is disposed with the
                // activity's other subscriptions; when getStationByUuid returns null nothing is
                // subscribed, yet the observer is still added.
                val observer = StationSearchObserver(this)
                mainActivity.historyStore.getStationByUuid(stationUuid)?.subscribe(observer)
                mainActivity.compositeDisposable.add(observer)
                return true
            }
            R.id.searchTrack -> {
                mainActivity.playSong(trackUrl)
                return true
            }
            R.id.autoSearchTrack -> {
                mainActivity.openTrack(trackUrl)
                return true
            }
            R.id.shareTrack -> {
                mainActivity.shareUrl(trackUrl)
                return true
            }
            else -> {
                return false
            }
        }
    }

    override fun onMenuModeChange(menu: MenuBuilder) {}
}
