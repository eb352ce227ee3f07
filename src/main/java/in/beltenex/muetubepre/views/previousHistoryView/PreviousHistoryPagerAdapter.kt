/*
 * Supplies a pager with two fixed pages, tracks at index 0 and graph at index 1, and lets callers
 * find a page by its exact class. instantiateItem replaces the initial fragments with the
 * instances the FragmentManager actually shows, and setPrimaryItem records the visible position so
 * currentFragment can return it.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView.PreviousHistoryGraphFragment
import `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView.PreviousHistoryTracksViewFragment

class PreviousHistoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments: Array<Fragment> = arrayOf(PreviousHistoryTracksViewFragment(), PreviousHistoryGraphFragment())

    /**
     * Matches only the exact runtime class, so subclasses do not count; returns null both when
     * nothing matches and when two or more entries match, so callers get a page only when it is
     * unique.
     */
    private fun findFragmentOfClass(clazz: Class<*>): Fragment? {
        var fragment: Fragment? = null
        var found = false
        for (f in fragments) {
            if(f.javaClass == clazz) {
                if(found) return null // return null if more than 1 found
                found = true
                fragment = f
            }
        }
        return if(found) fragment else null // return null if not found
    }

    private fun indexOfFragmentClass(clazz: Class<*>): Int? {
        val frag = findFragmentOfClass(clazz) ?: return null
        return fragments.indexOf(frag)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super reuses a fragment the FragmentManager already holds for this position, for example
        // after a restore, and calls getItem only when none exists; storing the result keeps the
        // array pointing at the live instances.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }

    /**
     * Starts at 0, the tracks page, until setPrimaryItem reports the page the pager treats as
     * current.
     */
    private var currentPosition = 0

    val currentFragment: Fragment? get() {
        if(currentPosition >= fragments.size) return null
        return fragments[currentPosition]
    }

    override fun getCount() = fragments.size

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        currentPosition = position
    }

    val tracksFragment: PreviousHistoryTracksViewFragment? get() = findFragmentOfClass(PreviousHistoryTracksViewFragment::class.java) as? PreviousHistoryTracksViewFragment
    val tracksTabIndex: Int? get() = indexOfFragmentClass(PreviousHistoryTracksViewFragment::class.java)

    val graphTabIndex: Int? get() = indexOfFragmentClass(PreviousHistoryGraphFragment::class.java)



}
