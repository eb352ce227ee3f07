/*
 * Shows a two-page pager of stations and recordings and keeps its custom tab headers coloured to
 * match the selected page. onViewCreated builds the pager adapter, restores the index saved under
 * "lsrfp1" and routes the adapter's later tab changes into selectTab. Header clicks ask the
 * adapter to select a page by fragment class. pagerAdapter stays null until onViewCreated, so the
 * accessors return null, false or do nothing before then. The colouring methods call requireView
 * and need a live view.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.library

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.recordings.RecordingsViewFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab.StationsViewFragment
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour
import me.grantland.widget.AutofitTextView

class RadioFragment : Fragment() {
    /**
     * Built in onViewCreated; only this fragment can replace it, so callers outside use safe
     * calls.
     */
    var pagerAdapter: RadioPagerAdapter? = null
        private set

    /**
     * Read from the adapter on every access, so it is null while the adapter is not built.
     */
    val stationsFragment: StationsViewFragment?
        get() = pagerAdapter?.getStationsFragment()

    public fun hasSelectedTab(): Boolean {
        return pagerAdapter?.hasSelectedTab() ?: false
    }

    fun selectRecordingsTab() {
        pagerAdapter?.selectTab(RecordingsViewFragment::class.java)
    }

    fun selectStationsTab() {
        pagerAdapter?.selectTab(StationsViewFragment::class.java)
    }

    /**
     * The active header is white-washed and an inactive one is grey. The text colour is skipped if
     * its view is missing, but the icon tint is still set.
     */
    fun setRecordingsTabActive(active: Boolean = true) {
        val stationsTextView = requireView().findViewById<AutofitTextView>(ViewIds.recordingsTextView)
        if (stationsTextView != null) {
            stationsTextView.setTextColor(
                resources.getColour(
                    if (active) R.color.colorWhiteWashed else R.color.colorVideoOffGrey
                )
            );
        }

        val stationsImageView = requireView().findViewById<ImageView>(ViewIds.recordingsImageView)
        ImageViewCompat.setImageTintList(
            stationsImageView,
            ColorStateList.valueOf(resources.getColour(if (active) R.color.colorWhiteWashed else R.color.colorVideoOffGrey))
        );
    }

    /**
     * Same colouring as setRecordingsTabActive, applied to the stations header.
     */
    fun setStationsTabActive(active: Boolean = true) {
        val stationsTextView = requireView().findViewById<AutofitTextView>(ViewIds.stationsTextView)
        if (stationsTextView != null) {
            stationsTextView.setTextColor(
                resources.getColour(
                    if (active) R.color.colorWhiteWashed else R.color.colorVideoOffGrey
                )
            )
        }

        val stationsImageView = requireView().findViewById<ImageView>(ViewIds.stationsImageView)
        ImageViewCompat.setImageTintList(
            stationsImageView,
            ColorStateList.valueOf(resources.getColour(if (active) R.color.colorWhiteWashed else R.color.colorVideoOffGrey))
        )
    }

    /**
     * Indexes outside the adapter's fragment list are ignored: with two fragments, -1 and 2 both
     * return at once. With no adapter the size counts as 0, so every index is rejected. startUp
     * suppresses touch logging.
     */
    fun selectTab(i: Int, startUp: Boolean = false) {
        if (i < 0 || i >= (pagerAdapter?.getFragments()?.size ?: 0))
            return

        // These calls and the saved index run before the fragment lookup, so they happen even when
        // getFragment returns null.
        App.mainActivity?.saveViewState()
        App.mainActivity?.updateNavigationButtons()
        // remember the tab so it is restored on the next start
        Prefs.put(App.AppContext, "lsrfp1", i)

        val fragmentToShow = pagerAdapter?.getFragment(i)
        if (fragmentToShow != null) {
            // Both headers are dimmed first, so at most one ends up highlighted; a fragment of any
            // other class leaves both dimmed.
            setStationsTabActive(false)
            setRecordingsTabActive(false)

            val aClass = fragmentToShow.javaClass
            // An exact class match is needed, so a subclass would fall through both branches.
            if (aClass === StationsViewFragment::class.java) {
                if(!startUp)
                    FunctionHelper.logTouchEvent("stationsTabSelected")

                setStationsTabActive()
            } else if (aClass === RecordingsViewFragment::class.java) {
                if(!startUp)
                    FunctionHelper.logTouchEvent("recordingsTabSelected")

                setRecordingsTabActive()
            }
        }
    }

    /**
     * Does nothing while the adapter is missing or reports no stations tab.
     */
    fun selectStationsTabIfNeeded() {
        if (hasStationsTab()) {
            selectStationsTab()
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_radio_view, viewGroup, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // Header labels are set from the activity's strings when isDeviceLanguage returns false;
        // the recordings header gets R.string.tags.
        if(!FunctionHelper.isDeviceLanguage()) {
            requireView().findViewById<AutofitTextView>(ViewIds.stationsTextView)?.text =  App.activityRef.getString(R.string.stations)
            requireView().findViewById<AutofitTextView>(ViewIds.recordingsTextView)?.text =  App.activityRef.getString(R.string.tags)
        }

        // Defaults to 0 when nothing is saved; a saved index out of range is ignored by selectTab.
        val lastSelectedTabPos =
            Prefs.getInt(App.AppContext, "lsrfp1", 0)

        // Must come before selectTab below, otherwise the range check rejects every index.
        pagerAdapter = RadioPagerAdapter(requireView().findViewById<ViewPager>(ViewIds.libraryViewPager), childFragmentManager)
        requireView().findViewById<TabLayout>(ViewIds.libraryTabs)?.setupWithViewPager(requireView().findViewById<ViewPager>(ViewIds.libraryViewPager))

        requireView().findViewById<ViewPager>(ViewIds.libraryViewPager)?.setCurrentItem(lastSelectedTabPos, true)
        // startUp is true so this restored selection is not logged as a user touch.
        selectTab(lastSelectedTabPos, true)
        // Later selections reported by the adapter pass startUp false and are logged.
        pagerAdapter?.setOnTabSelectedListener {
            selectTab(it)
        }

        requireView().findViewById<View>(ViewIds.stationsClickableView)?.setOnClickListener {
            selectStationsTab()
        }

        requireView().findViewById<View>(ViewIds.recordingsClickableView)?.setOnClickListener {
            selectRecordingsTab()
        }
    }

    fun setStationsLoading(loading: Boolean) {
        // Uses the nullable view, so it does nothing once the view is gone, unlike the tab
        // colouring methods.
        view?.findViewById<CircularProgressBar>(ViewIds.stationsCircularProgress)?.setIndeterminate(loading)
        view?.findViewById<CircularProgressBar>(ViewIds.stationsCircularProgress)?.setVisibility(if(loading) View.VISIBLE else View.GONE)
    }

    /**
     * False until the adapter is built.
     */
    fun hasStationsTab(): Boolean {
        return pagerAdapter?.hasStationsTab() ?: false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
