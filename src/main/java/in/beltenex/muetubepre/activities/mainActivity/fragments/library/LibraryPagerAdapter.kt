/*
 * Backs the library tab's ViewPager with one fixed list of page fragments, wired up in the
 * constructor: the init block makes this the pager's adapter, keeps every page alive off screen
 * and forwards each page selection to one callback, which setOnPageSelected installs or replaces.
 * The pager asks getItem, getCount and getPageTitle by position, while the lookup and selection
 * helpers search the same list by class. Those helpers therefore work whether the build gave three
 * pages or four.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.library

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.pages.tabs.subscriptions.SubscriptionsFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab.DownloadsViewFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.genresTab.GenresFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.playlistsTab.PlaylistsViewFragment

/**
 * Pages of the library tab: Subscriptions, Discover, Playlists and, in the standard build,
 * Downloads. Sets itself on the pager and tells the listener of every page selected.
 */
class LibraryPagerAdapter(private val viewPager: ViewPager, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Three pages in every build; the fourth is added only when App.isStandard() holds at
     * construction, so the count is 3 or 4 and never changes afterwards.
     */
    private val fragments: MutableList<Fragment> = arrayListOf<Fragment>(
        SubscriptionsFragment(), GenresFragment(), PlaylistsViewFragment()
    ).also { if (App.isStandard()) it.add(DownloadsViewFragment()) }

    /**
     * Null until setOnPageSelected is called, so selections made before then reach no one.
     */
    private var onPageSelected: ((Int) -> Unit)? = null

    init {
        // A limit equal to the page count keeps every page attached: with 4 pages and limit 4,
        // none is destroyed when another is shown.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = this
        // Added rather than set, so any other listeners already on the pager keep working.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageSelected?.invoke(position)
            }
        })
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    /** After the activity is recreated the pager shows the fragments its manager restored, so they take these places. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

    override fun getCount(): Int = fragments.size

    /**
     * Chosen by the fragment's type, not its index, so a missing Downloads page shifts no title;
     * else covers DownloadsViewFragment.
     */
    override fun getPageTitle(position: Int): CharSequence? = App.AppContext.getString(
        when (fragments[position]) {
            is SubscriptionsFragment -> R.string.subscriptions
            is GenresFragment -> R.string.discover
            is PlaylistsViewFragment -> R.string.playlists
            else -> R.string.downloads
        }
    )

    fun getFragments(): List<Fragment> = fragments

    fun getFragment(i: Int): Fragment? = fragments.getOrNull(i)

    /**
     * Null when no page has that type, as for the downloads page when the build is not standard.
     */
    fun getSubscriptionsFragment() = fragments.firstOrNull { it is SubscriptionsFragment } as SubscriptionsFragment?

    fun getPlaylistsFragment() = fragments.firstOrNull { it is PlaylistsViewFragment } as PlaylistsViewFragment?

    fun getDownloadsFragment() = fragments.firstOrNull { it is DownloadsViewFragment } as DownloadsViewFragment?

    fun hasPreviousTab() = viewPager.currentItem > 0

    /**
     * With 4 pages this is true for items 0 to 2 and false on 3.
     */
    fun hasNextTab() = viewPager.currentItem < fragments.size - 1

    /**
     * getFragment gives null for an item out of range, and null is no GenresFragment, so the
     * answer is false.
     */
    fun isDiscoverTabSelected() = getFragment(viewPager.currentItem) is GenresFragment

    fun isPlaylistsTabSelected() = getFragment(viewPager.currentItem) is PlaylistsViewFragment

    /** Moves the pager to the page of this class; does nothing when no page has it. */
    fun selectTab(c: Class<*>) {
        // Matches the exact runtime class, so a subclass of c is not found.
        val i = fragments.indexOfFirst { it.javaClass == c }
        if (i >= 0) viewPager.setCurrentItem(i, true)
    }

    fun setOnPageSelected(listener: (Int) -> Unit) {
        onPageSelected = listener
    }
}
