package `in`.beltenex.muetubepre.activities.mainActivity.fragments.queue

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.PlaylistViewFragment
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.queueTab.QueueViewFragment

/**
 * Pages of the queue tab: Playlist then Queue. Sets itself on the pager and tells the listener of
 * every page selected.
 */
class PlaylistQueue(private val viewPager: ViewPager, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val fragments: MutableList<Fragment> = mutableListOf(PlaylistViewFragment(), QueueViewFragment())

    val playlistFragment: PlaylistViewFragment? get() = fragments.firstOrNull { it is PlaylistViewFragment } as PlaylistViewFragment?

    val queueFragment: QueueViewFragment? get() = fragments.firstOrNull { it is QueueViewFragment } as QueueViewFragment?

    val isPlaylistSelected: Boolean get() = getFragment(viewPager.currentItem) is PlaylistViewFragment

    private var onTabChange: ((Int) -> Unit)? = null

    init {
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = this
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onTabChange?.invoke(position)
            }
        })
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    /** After the activity is recreated the pager shows the fragments its manager restored, so they take these places. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = App.AppContext.getString(
        if (fragments[position] is PlaylistViewFragment) R.string.playlist else R.string.queue
    )

    fun getFragment(i: Int): Fragment? = fragments.getOrNull(i)

    fun setOnTabChangeListener(listener: (Int) -> Unit) {
        onTabChange = listener
    }

    /**
     * Shows the page of this class. With scroll true the page is scrolled too: the queue to its
     * top, the playlist to position when one is given.
     */
    fun showTab(c: Class<*>, scroll: Boolean?, position: Int? = null) {
        val i = fragments.indexOfFirst { it.javaClass == c }
        if (i < 0) return
        viewPager.setCurrentItem(i, true)
        if (scroll != true) return
        when (val f = fragments[i]) {
            is QueueViewFragment -> f.scrollToTop()
            is PlaylistViewFragment -> if (position != null) f.scrollToPosition(position)
        }
    }
}
