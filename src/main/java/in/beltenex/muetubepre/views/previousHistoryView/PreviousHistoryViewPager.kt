/*
 * Pager for the previous-history screen. It keeps the typed adapter it is given and forwards new
 * tracks and playlists to the tracks page. Tab requests move it to the graph or tracks page with
 * animation, and it keeps every page alive off-screen.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView

import android.content.Context
import android.util.AttributeSet

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter

import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.playlistsTab.PlaylistsViewFragment
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryEntity
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntity
import `in`.beltenex.muetubepre.views.NonSwipeableViewPager

class PreviousHistoryViewPager : NonSwipeableViewPager {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var previousHistoryPagerAdapter: PreviousHistoryPagerAdapter? = null

    /**
     * The playlist is dropped silently when no adapter is set or the tracks page cannot be found
     * as a single entry.
     */
    fun setPlaylistsEntity(previousHistoryPlaylistsEntityModel: PlaylistHistoryEntity) {
        previousHistoryPagerAdapter?.tracksFragment?.insertPlaylist(previousHistoryPlaylistsEntityModel)
    }

    fun setTrackEntity(trackEntityModel: TrackEntity) {
        previousHistoryPagerAdapter?.tracksFragment?.insertTrack(trackEntityModel)
    }

    fun showGraphTab() {
        val fragment: Fragment? = previousHistoryPagerAdapter?.currentFragment
        // No move happens when there is no current fragment or when its class is exactly
        // PlaylistsViewFragment; the target index comes from a lookup by class, so it is null and
        // ignored when that page is not unique.
        if(fragment != null && fragment.javaClass != PlaylistsViewFragment::class.java) {
            previousHistoryPagerAdapter?.graphTabIndex?.let { setCurrentItem(it, true) }
        }
    }

    fun showTracksTab() {
        val fragment: Fragment? = previousHistoryPagerAdapter?.currentFragment
        if(fragment != null && fragment.javaClass != PlaylistsViewFragment::class.java) {
            previousHistoryPagerAdapter?.tracksTabIndex?.let { setCurrentItem(it, true) }
        }
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        if(adapter is PreviousHistoryPagerAdapter) {
            previousHistoryPagerAdapter = adapter
        }
        // Setting the limit to the page count (2 here) keeps both fragments attached when off
        // screen; with no adapter, 0 is passed and ViewPager raises it to its minimum of 1.
        offscreenPageLimit = adapter?.count ?: 0
    }

}
