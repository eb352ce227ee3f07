/*
 * Hosts the previous-history screen: the inflated layout holds a pager, its tabs and two clickable
 * headers. setupView must run first because it creates the adapter and wires the listeners. The
 * adapter goes to the pager, which keeps its own reference through its setAdapter override. Entity
 * updates and tab switches are forwarded to the pager found by id. Every page change, whether from
 * a swipe, a tab or a header tap, runs through onPageSelected, which recolours the headers, logs
 * the touch and asks the main activity to save view state.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryEntity
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView.PreviousHistoryGraphFragment
import `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView.PreviousHistoryTracksViewFragment

import me.grantland.widget.AutofitTextView

class PreviousHistoryView : FrameLayout {

    /**
     * The layout is inflated with no parent, so its root's layout_* attributes are not applied;
     * addView gives it FrameLayout's default layout params instead.
     */
    constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0) : super(context, attrs, style) {
        addView(View.inflate(context, R.layout.previous_history_view, null))
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Stays null until setupView runs, so setTab does nothing before then.
     */
    var previousHistoryPagerAdapter: PreviousHistoryPagerAdapter? = null

    /**
     * Each forwarder looks the pager up by id on every call and does nothing when that view is
     * absent.
     */
    fun setPlaylistsEntity(previousHistoryPlaylistsEntityModel: PlaylistHistoryEntity) {
        findViewById<PreviousHistoryViewPager?>(ViewIds.previousHistoryViewPager)?.setPlaylistsEntity(previousHistoryPlaylistsEntityModel)
    }

    fun setTrackEntity(trackEntityModel: TrackEntity) {
        findViewById<PreviousHistoryViewPager?>(ViewIds.previousHistoryViewPager)?.setTrackEntity(trackEntityModel)
    }

    fun showGraphTab() {
        findViewById<PreviousHistoryViewPager?>(ViewIds.previousHistoryViewPager)?.showGraphTab()
    }

    fun showTracksTab() {
        findViewById<PreviousHistoryViewPager?>(ViewIds.previousHistoryViewPager)?.showTracksTab()
    }


    /**
     * Highlights the header of the selected page in white-washed and greys the other one, for both
     * the text and the icon tint. The index must be within the adapter's two pages: getItem reads
     * the array directly, so an out-of-range index throws instead of returning null.
     */
    fun setTab(index: Int) {
        val fragment = previousHistoryPagerAdapter?.getItem(index) ?: return

        // Compares exact classes, so a fragment of any other class leaves the header colours
        // unchanged.
        when(fragment::class.java) {
            PreviousHistoryTracksViewFragment::class.java -> {

                findViewById<AutofitTextView?>(ViewIds.previousHistoryTracksTextView)?.setTextColor(resources.getColour(R.color.colorWhiteWashed))
                findViewById<AutofitTextView?>(ViewIds.previousHistoryStatsTextView)?.setTextColor(resources.getColour(R.color.colorVideoOffGrey))

                ImageViewCompat.setImageTintList(findViewById(ViewIds.previousHistoryTracksImageView), ColorStateList.valueOf(resources.getColour(R.color.colorWhiteWashed)))
                ImageViewCompat.setImageTintList(findViewById(ViewIds.previousHistoryStatsImageView), ColorStateList.valueOf(resources.getColour(R.color.colorVideoOffGrey)))

            }
            PreviousHistoryGraphFragment::class.java -> {

                findViewById<AutofitTextView?>(ViewIds.previousHistoryTracksTextView)?.setTextColor(resources.getColour(R.color.colorVideoOffGrey))
                findViewById<AutofitTextView?>(ViewIds.previousHistoryStatsTextView)?.setTextColor(resources.getColour(R.color.colorWhiteWashed))

                ImageViewCompat.setImageTintList(findViewById(ViewIds.previousHistoryTracksImageView), ColorStateList.valueOf(resources.getColour(R.color.colorVideoOffGrey)))
                ImageViewCompat.setImageTintList(findViewById(ViewIds.previousHistoryStatsImageView), ColorStateList.valueOf(resources.getColour(R.color.colorWhiteWashed)))

            }
        }



    }

    fun setupView(fragmentManager: FragmentManager) {

        /* Setting the text when required */
        if(!FunctionHelper.isDeviceLanguage()) {
            findViewById<AutofitTextView?>(ViewIds.previousHistoryTracksTextView)?.text = App.getLanguageContext().getString(R.string.tracks)
            findViewById<AutofitTextView?>(ViewIds.previousHistoryStatsTextView)?.text = App.getLanguageContext().getString(R.string.stats)
        }

        previousHistoryPagerAdapter = PreviousHistoryPagerAdapter(fragmentManager)
        // Assigning the adapter also stores it in the pager, where the entity and tab-switch calls
        // look it up.
        findViewById<PreviousHistoryViewPager?>(ViewIds.previousHistoryViewPager)?.adapter = previousHistoryPagerAdapter

        findViewById<TabLayout?>(ViewIds.previousHistoryTabs)?.setupWithViewPager(findViewById(ViewIds.previousHistoryViewPager))

        // Header taps only ask the pager to move; the colour change then arrives through
        // onPageSelected below.
        findViewById<View?>(ViewIds.previousHistoryTracksClickableView)?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                showTracksTab()
            }
        })

        findViewById<View?>(ViewIds.previousHistoryStatsClickableView)?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                showGraphTab()
            }
        })

        findViewById<PreviousHistoryViewPager?>(ViewIds.previousHistoryViewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Runs for swipes, tab taps and the animated setCurrentItem calls from the headers, so
            // the colours, the log event and the saved state follow every page change.
            override fun onPageSelected(position: Int) {
                setTab(position)
                val fragment = previousHistoryPagerAdapter?.getItem(position)
                when(fragment?.javaClass) {
                    PreviousHistoryTracksViewFragment::class.java -> FunctionHelper.logTouchEvent("previousHistoryTracksTabSelected")
                    PreviousHistoryGraphFragment::class.java -> FunctionHelper.logTouchEvent("previousHistoryGraphTabSelected")
                }

                App.mainActivity?.saveViewState()
            }
        })

        // No page-selected event fires for the page shown first, so page 0, the tracks page, is
        // highlighted directly.
        setTab(0)

    }


}
