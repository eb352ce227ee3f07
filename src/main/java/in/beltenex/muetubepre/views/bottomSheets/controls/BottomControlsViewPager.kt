/*
 * A ViewPager that keeps a typed reference to its BottomControlsPagerAdapter, so callers can jump
 * to the player or non-radio page using the indices the adapter reports.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.controls

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.views.bottomSheets.controls.player.MainPlayerFragment
import `in`.beltenex.muetubepre.views.bottomSheets.controls.radio.RadioPlayerFragment

class BottomControlsViewPager(context: Context, attributeSet: AttributeSet?) : ViewPager(context, attributeSet) {
    var bottomControlsPagerAdapter: BottomControlsPagerAdapter? = null
    fun showPlayerPage(smoothScroll: Boolean) {
        val currType = bottomControlsPagerAdapter?.getCurrentFragment()?.javaClass
        // The pager does not move when the current fragment is unknown or is already the main
        // player.
        if (currType != null && currType != MainPlayerFragment::class.java) {
            bottomControlsPagerAdapter?.playerPageIndex?.let {
                setCurrentItem(it, smoothScroll)
            }
        }
    }

    fun showNonRadioPage(smoothScroll: Boolean) {
        val currType = bottomControlsPagerAdapter?.getCurrentFragment()?.javaClass
        // The pager moves only when a current fragment exists and it is not the radio page.
        if (currType != null && currType != RadioPlayerFragment::class.java) {
            bottomControlsPagerAdapter?.getNonRadioPageIndex()?.let {
                setCurrentItem(it, smoothScroll)
            }
        }
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        // Setting an adapter of a different type leaves the previous typed reference in place.
        if(adapter is BottomControlsPagerAdapter) {
            bottomControlsPagerAdapter = adapter
        }
        // Every page is kept alive offscreen. A null adapter gives 0, which ViewPager raises to
        // its minimum of 1.
        offscreenPageLimit = adapter?.count?:0
    }
}
