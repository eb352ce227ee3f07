/*
 * Shows a station's track history as seven pages, one per day, with the oldest day at index 0 and
 * today at index 6. loadUrl stores the station's base URL and then either loads today's page
 * directly or selects it. Selecting a page fires the listener added in init, which builds that
 * day's URL from currentUrl and passes it to the page's fragment. While currentUrl is null or
 * empty, selecting a page loads nothing. resetFragmentUrls and refreshFragments both set
 * currentUrl to empty.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import `in`.beltenex.muetubepre.utils.add
import `in`.beltenex.muetubepre.utils.formatDate

import java.util.Calendar

class RadioStationInfoTrackHistoryPagerAdapter(
    private val viewPager: ViewPager,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, 1 /* only the current fragment is resumed */) {
    /**
     * Stays empty until updatePageTitles fills it, and getPageTitle returns "" while it is empty.
     */
    private var pageTitles = arrayOf<String>()
    /**
     * One fragment per day, at the same index as its title. instantiateItem may replace an entry
     * with the fragment the manager restored.
     */
    val fragments = arrayOf(
        RadioStationTrackHistoryFragment(),
        RadioStationTrackHistoryFragment(),
        RadioStationTrackHistoryFragment(),
        RadioStationTrackHistoryFragment(),
        RadioStationTrackHistoryFragment(),
        RadioStationTrackHistoryFragment(),
        RadioStationTrackHistoryFragment()
    )
    /**
     * Base URL that each day's path is appended to. It is null before the first load and empty
     * after a reset, and both values stop page changes from loading.
     */
    var currentUrl: String? = null
        private set

    /**
     * Titles are built before the adapter is attached so the tabs have text. The adapter is
     * attached before today's page is selected.
     */
    init {
        updatePageTitles()
        // Keeping all seven pages offscreen keeps every fragment alive while the user moves
        // between days.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = this
        selectPage(fragments.lastIndex)
        // The listener is added after the first selection. currentUrl is still null at this point,
        // so no load could start.
        addPageChangeListener { }
    }

    /**
     * FragmentPagerAdapter asks for this only when its manager has no fragment for the position.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    /** After the activity is recreated the pager shows the fragments its manager restored, so they take these places. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val shown = super.instantiateItem(container, position) as RadioStationTrackHistoryFragment
        // A load asked before the pager took the restored page goes on to that page.
        val asked = fragments[position].currentUrl.takeIf { shown !== fragments[position] }
        // Later loads then reach the fragment that is actually on screen.
        fragments[position] = shown
        asked?.let { shown.loadTrackHistory(it) }
        return shown
    }

    /**
     * Returns null only if the pager's current item is outside the seven pages.
     */
    fun getCurrentFragment(): Fragment? = if(viewPager.currentItem >= fragments.size) null
    else fragments[viewPager.currentItem]

    /**
     * Hides every spinner but leaves the lists filled. The empty URL stops further loads on page
     * change.
     */
    fun resetFragmentUrls() {
        currentUrl = ""
        fragments.forEach {
            it.setLoadingHidden()
        }
    }

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? =
        if (pageTitles.isNotEmpty() && position < pageTitles.size) pageTitles[position]
        else ""

    /**
     * Empties every page and moves back to today. Because currentUrl is now empty, that selection
     * loads nothing.
     */
    fun refreshFragments() {
        currentUrl = ""
        fragments.forEach {
            it.resetTrackHistory()
        }
        selectPage(fragments.lastIndex)
    }

    /**
     * Selecting a different page fires onPageSelected. Selecting the current page again does not.
     */
    fun selectPage(position: Int) = viewPager.setCurrentItem(position, true)

    /**
     * Each call adds another listener. The callback may be null.
     */
    fun addPageChangeListener(pageCallback: ((Int) -> Unit)?) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPixels: Int) { }

            override fun onPageSelected(i: Int) {
                pageCallback?.invoke(i)

                if(!currentUrl.isNullOrEmpty()) {
                    // The fragment skips this load if its list already has tracks.
                    fragments[i].loadTrackHistory(
                        buildString {
                            // Page i maps to the day offset 6 - i, e.g. page 0 gives "playlist/6"
                            // and page 5 gives "playlist/1"; today's page 6 has no offset, giving
                            // "playlist/".
                            val daysOffset =
                                if(i < fragments.lastIndex) (fragments.lastIndex - i).toString()
                                else ""

                            append(
                                "${currentUrl}playlist/$daysOffset"
                            )
                        }
                    )
                }
            }

            override fun onPageScrollStateChanged(i: Int) { }
        })
    }

    /**
     * If today is already shown, selecting it again would not fire onPageSelected, so it loads
     * today directly. Otherwise selecting today triggers the listener with the new currentUrl. For
     * example, url "S/" loads "S/playlist/".
     */
    fun loadUrl(url: String) {
        currentUrl = url
        updatePageTitles()
        // A null current fragment gives index -1 and takes the select branch.
        if(fragments.indexOf(getCurrentFragment()) == fragments.lastIndex) {
            // An empty url loads nothing but still replaces currentUrl.
            if(url.isNotEmpty())
                fragments.last().loadTrackHistory(
                    "${url}playlist/"
                )
        }
        else selectPage(fragments.lastIndex)
    }

    /**
     * The titles are rebuilt from the clock on each call, so they follow the date at the latest
     * loadUrl. Title i is today minus (6 - i) days, which matches the URL offsets.
     */
    fun updatePageTitles() {
        pageTitles = arrayOf(
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        )

        pageTitles[0] = Calendar.getInstance().apply {
            add(days = -6)
        }.time.formatDate(true, null, null, null, null)

        pageTitles[1] = Calendar.getInstance().apply {
            add(days = -5)
        }.time.formatDate(true, null, null, null, null)

        pageTitles[2] = Calendar.getInstance().apply {
            add(days = -4)
        }.time.formatDate(true, null, null, null, null)

        pageTitles[3] = Calendar.getInstance().apply {
            add(days = -3)
        }.time.formatDate(true, null, null, null, null)

        pageTitles[4] = Calendar.getInstance().apply {
            add(days = -2)
        }.time.formatDate(true, null, null, null, null)

        pageTitles[5] = Calendar.getInstance().apply {
            add(days = -1)
        }.time.formatDate(true, null, null, null, null)

        pageTitles[6] = Calendar.getInstance().time.formatDate(true, null, null, null, null)
    }
}
