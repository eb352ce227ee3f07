package `in`.beltenex.muetubepre.views.bottomSheets.controls

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.bottomSheets.controls.dj.DjControlsSheet
import `in`.beltenex.muetubepre.views.bottomSheets.controls.player.MainPlayerFragment
import `in`.beltenex.muetubepre.views.bottomSheets.controls.radio.RadioPlayerFragment

/**
 * Pages of the bottom controls: the main player, the DJ mixer (while mixing the players, pref
 * `mp04fj4`, is on) and the radio. Sets itself as the pager's adapter and follows its page.
 */
class BottomControlsPagerAdapter(private val viewPager: ViewPager, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pages: MutableList<Fragment> = listOfNotNull(
        MainPlayerFragment(),
        if (Prefs.getBoolean(App.AppContext, "mp04fj4", true)) DjControlsSheet() else null,
        RadioPlayerFragment()
    ).toMutableList()
    private var onPageSelected: ((Int) -> Unit)? = null

    val playerPageIndex: Int? get() = pages.indexOfFirst { it is MainPlayerFragment }.takeIf { it >= 0 }
    val isPlayerSelected: Boolean get() = getCurrentFragment() is MainPlayerFragment
    val isRadioSelected: Boolean get() = getCurrentFragment() is RadioPlayerFragment
    val isNonRadioSelected: Boolean get() = getNonRadioPageIndex() == viewPager.currentItem

    init {
        viewPager.adapter = this
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageSelected?.invoke(position)
            }
        })
    }

    /** The page other than the radio one that shows both players: the DJ page, else the player. */
    fun getNonRadioPageIndex(): Int? = pages.indexOfFirst { it is DjControlsSheet }.takeIf { it >= 0 } ?: playerPageIndex

    fun setOnPageSelected(listener: (Int) -> Unit) {
        onPageSelected = listener
    }

    fun getFragment(index: Int): Fragment? = pages.getOrNull(index)

    /** The page of that class, if this pager has one. */
    fun <T : Fragment> getPage(type: Class<T>): T? = pages.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }

    fun getCurrentFragment(): Fragment? = getFragment(viewPager.currentItem)

    override fun getItem(position: Int): Fragment = pages[position]

    /** After the activity is recreated the pager shows the fragments its manager restored, so they take these places. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { pages[position] = it as Fragment }

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = App.getLanguageContext().getString(
        when (pages[position]) {
            is MainPlayerFragment -> R.string.main_player_channel_name
            is DjControlsSheet -> R.string.dj_mode
            else -> R.string.radio
        }
    )
}
