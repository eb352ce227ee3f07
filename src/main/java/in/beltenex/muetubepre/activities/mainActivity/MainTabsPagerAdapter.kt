package `in`.beltenex.muetubepre.activities.mainActivity

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.library.LibraryFragment
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.library.RadioFragment
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.queue.MainQueueFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab.SearchTabsFragment

/**
 * The four main tabs of MainActivity, in order Search, Library, Queue, Radio. All stay alive off
 * screen, so each keeps its web views and lists while another tab shows.
 */
class MainTabsPagerAdapter(private val viewPager: ViewPager, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val fragments: MutableList<Fragment> = mutableListOf(SearchTabsFragment(), LibraryFragment(), MainQueueFragment(), RadioFragment())

    val searchFragment: SearchTabsFragment get() = fragments[SEARCH] as SearchTabsFragment
    val libraryFragment: LibraryFragment get() = fragments[LIBRARY] as LibraryFragment
    val queueFragment: MainQueueFragment get() = fragments[QUEUE] as MainQueueFragment
    val radioFragment: RadioFragment get() = fragments[RADIO] as RadioFragment

    init {
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = this
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    /** After the activity is recreated the pager shows the fragments its manager restored, so they take these places. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = App.AppContext.getString(
        when (position) {
            SEARCH -> R.string.search
            LIBRARY -> R.string.library
            QUEUE -> R.string.queue
            else -> R.string.radio
        }
    )

    val currentFragment: Fragment? get() = fragments.getOrNull(viewPager.currentItem)

    companion object {
        const val SEARCH = 0
        const val LIBRARY = 1
        const val QUEUE = 2
        const val RADIO = 3

        /** Pref holding the main tab shown last. */
        const val LAST_TAB_PREF = "lastMainTab"
    }
}
