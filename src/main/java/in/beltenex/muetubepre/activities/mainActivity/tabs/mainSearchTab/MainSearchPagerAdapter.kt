/*
 * Holds the search tab fragments and pages between them. A stored Prefs flag decides whether a
 * SecondarySearchFragment follows the PrimarySearchFragment. The constructor attaches the adapter
 * to the given ViewPager and keeps every page alive offscreen. Lookups by class go through
 * findFragment and indexOfFragment, and the checks on the current page read viewPager.currentItem.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab.primary.PrimarySearchFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab.secondarySearch.SecondarySearchFragment
import `in`.beltenex.muetubepre.utils.Prefs

class MainSearchPagerAdapter(private val viewPager: ViewPager, fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Holds two pages when the flag is true and only the primary page when it is false or unset.
     */
    val fragments = arrayListOf<Fragment>().also {
            if (Prefs.getBoolean(App.AppContext, "dwsst43", false)) {
                it.add(PrimarySearchFragment())
                it.add(SecondarySearchFragment())
            } else
                it.add(PrimarySearchFragment())
    }

    init {
        // Uses the page count, so neither page is destroyed when the other is shown.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = this
    }

    // Null when no fragment or more than one fragment has the given class
    private fun findFragment(c: Class<*>): Fragment? {
        return fragments.singleOrNull { it.javaClass == c }
    }

    /**
     * Null when the class is not found exactly once; otherwise gives that fragment's position.
     */
    private fun indexOfFragment(c: Class<*>): Int? {
        return findFragment(c)?.let {
            fragments.indexOf(it)
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /** After the activity is recreated the pager shows the fragments its manager restored, so they take these places. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

    fun getCurrentFragment(): Fragment? {
        // Returns null rather than indexing past the end of the list.
        if (viewPager.currentItem >= fragments.size) return null
        return fragments[viewPager.currentItem]
    }

    fun getPrimarySearchFragment(): PrimarySearchFragment? {
        return findFragment(PrimarySearchFragment::class.java) as PrimarySearchFragment?
    }

    fun isPrimarySearchSelected(): Boolean {
        return getCurrentFragment() is PrimarySearchFragment
    }

    fun isSecondSearchTabSelected(): Boolean {
        return getCurrentFragment() is SecondarySearchFragment
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Pages with an animation, and does nothing when the class is missing or appears more than
     * once.
     */
    fun selectFragment(javaClass: Class<*>) {
        val number = indexOfFragment(javaClass)
        if (number != null) {
            viewPager.setCurrentItem(number, true)
        }
    }
}
