package `in`.beltenex.muetubepre.activities.mainActivity.fragments.library

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.recordings.RecordingsViewFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab.StationsViewFragment

/**
 * Pages of the radio tab: Stations then Recordings. Sets itself on the pager and tells the
 * listener of every page selected.
 */
class RadioPagerAdapter(private val viewPager: ViewPager, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments: MutableList<Fragment> = mutableListOf(StationsViewFragment(), RecordingsViewFragment())

    private var onTabSelected: ((Int) -> Unit)? = null

    init {
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = this
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onTabSelected?.invoke(position)
            }
        })
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    /** After the activity is recreated the pager shows the fragments its manager restored, so they take these places. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = App.AppContext.getString(
        if (fragments[position] is StationsViewFragment) R.string.stations else R.string.recordings
    )

    fun getFragments(): List<Fragment> = fragments

    fun getFragment(i: Int): Fragment? = fragments.getOrNull(i)

    fun getStationsFragment() = fragments.firstOrNull { it is StationsViewFragment } as StationsViewFragment?

    fun hasStationsTab() = getStationsFragment() != null

    /** True when the current page is one of this adapter's pages. */
    fun hasSelectedTab() = viewPager.currentItem in fragments.indices

    fun selectTab(c: Class<*>) {
        val i = fragments.indexOfFirst { it.javaClass == c }
        if (i >= 0) viewPager.setCurrentItem(i, true)
    }

    fun setOnTabSelectedListener(listener: (Int) -> Unit) {
        onTabSelected = listener
    }
}
