/*
 * A frame that inflates the track history layout and owns the day pager's adapter. setupView must
 * run first, because resetTracks, loadStation and refreshPages do nothing while the adapter is
 * null. setupView binds the tab strip to the same pager, so the tab titles come from the adapter's
 * getPageTitle.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager

import com.google.android.material.tabs.TabLayout

import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.views.NonSwipeableViewPager

class RadioStationInfoTrackHistoryView @JvmOverloads constructor (
    androidContext: Context,
    aSet: AttributeSet? = null,
    style: Int = 0
): FrameLayout(androidContext, aSet, style) {
    var radioStationInfoTrackHistoryPagerAdapter: RadioStationInfoTrackHistoryPagerAdapter? = null

    init {
        // The layout is inflated without a parent and then added as the only child.
        addView(View.inflate(context, R.layout.radio_station_info_track_history_view, null))
    }

    fun resetTracks() {
        radioStationInfoTrackHistoryPagerAdapter?.resetFragmentUrls()
    }

    fun loadStation(url: String) {
        radioStationInfoTrackHistoryPagerAdapter?.loadUrl(url)
    }

    fun refreshPages() {
        radioStationInfoTrackHistoryPagerAdapter?.refreshFragments()
    }

    fun setupView(fm: FragmentManager) {
        // This guard makes repeated calls keep the first adapter and its pager listener.
        if (radioStationInfoTrackHistoryPagerAdapter == null) {
            radioStationInfoTrackHistoryPagerAdapter =
                RadioStationInfoTrackHistoryPagerAdapter(
                    findViewById<NonSwipeableViewPager>(ViewIds.radioTrackHistoryViewPager), fm
                )

            // If the tab layout is missing, the pager still works without tabs.
            findViewById<TabLayout>(ViewIds.radioTrackHistoryTabLayout)?.setupWithViewPager(
                findViewById<NonSwipeableViewPager>(ViewIds.radioTrackHistoryViewPager)
            )
        }
    }
}
