/*
 * Hosts a two-page search pager whose second page can be switched on and off at runtime by a
 * boolean preference. onViewCreated links the tab layout, page listener and clickable headers to a
 * MainSearchPagerAdapter, and that adapter's fragment list is the shared state every later method
 * reads. On each page change the header text colours and icon alphas follow the selected page's
 * fragment class, and the main activity is told to save state. updateTabVisibility adds or removes
 * the second page, then selects a page after a delay through a main-thread handler.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab.primary.PrimarySearchFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab.secondarySearch.SecondarySearchFragment
import `in`.beltenex.muetubepre.config.AppConfig as Constants
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import `in`.beltenex.muetubepre.helpers.WebScriptHelper

import me.grantland.widget.AutofitTextView

class SearchTabsFragment : androidx.fragment.app.Fragment() {

    /**
     * Null until onViewCreated builds it, so every reader uses safe calls and gets null or false
     * before then.
     */
    var pagerAdapter: MainSearchPagerAdapter? = null
        private set
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search_main_view, container, false)
        return view
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tab bar shows only when this preference is true; it defaults to false, and
        // updateTabVisibility reads the same key.
        requireView().findViewById<ConstraintLayout>(ViewIds.searchTabBar)?.visibility = if (Prefs.getBoolean(App.AppContext, "dwsst43", false)) View.VISIBLE else View.GONE

        if(App.isDarkMode()) {
            applyDisplayMode()
        }
        val searchViewPager = requireView().findViewById<MainSearchViewPager>(ViewIds.searchViewPager)

        // Built before the page listener and updateTabColors(0) run, because updateTabColors
        // bounds-checks against this adapter's fragment list.
        pagerAdapter = MainSearchPagerAdapter(searchViewPager, childFragmentManager)

        requireView().findViewById<TabLayout>(ViewIds.searchTabs)?.setupWithViewPager(requireView().findViewById<MainSearchViewPager>(ViewIds.searchViewPager))

        // On each selection the colours are updated first, then the main activity saves its view
        // state and refreshes its navigation buttons; if App.mainActivity is null, only the
        // colours change.
        requireView().findViewById<ViewPager>(ViewIds.searchViewPager)?.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {

                    updateTabColors(position)

                    App.mainActivity?.saveViewState()

                    App.mainActivity?.updateNavigationButtons()
                }
            }
        )

        // The header label is extractDomain applied to the "desktopPrefix" preference, then the
        // dnisTag preference (default empty), then ".com", joined in that order.
        requireView().findViewById<AutofitTextView>(ViewIds.primarySearchTextView)?.text = WebScriptHelper.extractDomain(Prefs.getString(App.AppContext, "desktopPrefix") + Prefs.getString(App.AppContext, Constants.dnisTag, "") + ".com")


        // The two header areas select page 0 or page 1 through the custom pager's selectPage.
        requireView().findViewById<View>(ViewIds.primarySearchClickableView)?.setOnClickListener { selectPage(0) }

        requireView().findViewById<View>(ViewIds.secondarySearchClickableView)?.setOnClickListener { selectPage(1) }

        // Sets the initial primary-selected styling, since the listener added above reports only
        // later page changes.
        updateTabColors(0)
    }

    fun applyDisplayMode() {
    }

    fun getPrimarySearchFragment(): PrimarySearchFragment? {
        return pagerAdapter?.getPrimarySearchFragment()
    }

    /**
     * Returns false when there is no adapter; otherwise returns the adapter's
     * isPrimarySearchSelected result unchanged.
     */
    fun isSecondaryTabEnabled(): Boolean {
        return pagerAdapter?.isPrimarySearchSelected() ?: false
    }

    /**
     * Uses the nullable view, so a call after the view is destroyed, such as a delayed one from
     * the handler, does nothing.
     */
    fun selectPage(index: Int) {
        view?.findViewById<MainSearchViewPager>(ViewIds.searchViewPager)?.selectPage(index)
    }

    /**
     * A main-looper handler shared by both branches of updateTabVisibility for their delayed page
     * selection.
     */
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    /**
     * When the preference is on, appends a SecondarySearchFragment, shows the bar, keeps up to 2
     * off-screen pages and selects page 1 after 1000 ms; when off, drops the page at index 1 if
     * there is more than one page, selects page 0 after 1000 ms and hides the bar.
     */
    fun updateTabVisibility() {
        if (Prefs.getBoolean(App.AppContext, "dwsst43", false)) {
            pagerAdapter?.fragments?.add(SecondarySearchFragment())
            pagerAdapter?.notifyDataSetChanged()
            view?.findViewById<ConstraintLayout>(ViewIds.searchTabBar)?.visibility = View.VISIBLE

            view?.findViewById<MainSearchViewPager>(ViewIds.searchViewPager)?.offscreenPageLimit = 2

            // Clearing pending callbacks first means that if the preference is toggled twice
            // within a second, only the latest delayed selection runs.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ selectPage(1) }, 1000)
        } else {
            // For example, fragments [primary, secondary] has size 2, so index 1 is removed and
            // page 0 is reselected; a list holding only the primary page is left alone and nothing
            // is scheduled.
            if ((pagerAdapter?.fragments?.size ?: 0) > 1) {
                pagerAdapter?.fragments?.removeAt(1)
                pagerAdapter?.notifyDataSetChanged()
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ selectPage(0) }, 1000)
            }
            view?.findViewById<ConstraintLayout>(ViewIds.searchTabBar)?.visibility = View.GONE
        }
    }

    fun updateTabColors(selectedPosition: Int) {
        // Without an adapter the bound becomes -1, so every position returns early; with two
        // pages, positions 0 and 1 pass and position 2 returns.
        if (selectedPosition < 0 || selectedPosition >= (pagerAdapter?.fragments?.size ?: -1)) return
        val selectedFragment = pagerAdapter?.getItem(selectedPosition)
        // Compares the exact runtime class, so a subclass of either fragment falls through both
        // branches and leaves the colours as they are.
        when (selectedFragment?.javaClass) {
            PrimarySearchFragment::class.java -> {
                view?.findViewById<AutofitTextView>(ViewIds.primarySearchTextView)?.setTextColor(resources.getColour(R.color.colorWhiteWashed))
                view?.findViewById<AutofitTextView>(ViewIds.secondarySearchTextView)?.setTextColor(resources.getColour(R.color.colorVideoOffGrey))
                view?.findViewById<ImageView>(ViewIds.primarySearchImageView)?.alpha = 1.0f
                view?.findViewById<ImageView>(ViewIds.secondarySearchImageView)?.alpha = 0.35f
            }

            SecondarySearchFragment::class.java -> {
                view?.findViewById<AutofitTextView>(ViewIds.primarySearchTextView)?.setTextColor(resources.getColour(R.color.colorVideoOffGrey))
                view?.findViewById<AutofitTextView>(ViewIds.secondarySearchTextView)?.setTextColor(resources.getColour(R.color.colorWhiteWashed))
                view?.findViewById<ImageView>(ViewIds.primarySearchImageView)?.alpha = 0.35f
                view?.findViewById<ImageView>(ViewIds.secondarySearchImageView)?.alpha = 1.0f
            }
        }
    }

    /**
     * A null bitmap falls back to the generic website drawable; primary chooses which header's
     * ImageView is changed.
     */
    fun setTabIcon(bitmap: Bitmap?, primary: Boolean) {
        if (primary) {
            if (bitmap != null) view?.findViewById<ImageView>(ViewIds.primarySearchImageView)?.setImageBitmap(bitmap) else view?.findViewById<ImageView>(ViewIds.primarySearchImageView)?.setImageDrawable(App.AppContext.resources.getDrawableNew(R.drawable.ic_website_black_24dp))
        } else {
            if (bitmap != null) view?.findViewById<ImageView>(ViewIds.secondarySearchImageView)?.setImageBitmap(bitmap) else view?.findViewById<ImageView>(ViewIds.secondarySearchImageView)?.setImageDrawable(App.AppContext.resources.getDrawableNew(R.drawable.ic_website_black_24dp))
        }
    }

    fun setSecondaryTitle(titleToSet: String) {
        view?.findViewById<AutofitTextView>(ViewIds.secondarySearchTextView)?.text = titleToSet
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
