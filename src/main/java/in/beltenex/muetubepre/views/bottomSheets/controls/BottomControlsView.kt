/*
 * Hosts the bottom controls pager and its tab strip in one inflated layout. After construction,
 * setupView must be called with a fragment manager to create the pager adapter and attach the
 * tabs; until then the adapter field is null. selectPage reads the adapter's selection flags to
 * decide whether to move the pager. Each page change is logged as a touch event named after the
 * selected page's fragment class.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.controls

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.views.bottomSheets.controls.dj.DjControlsSheet
import `in`.beltenex.muetubepre.views.bottomSheets.controls.player.MainPlayerFragment
import `in`.beltenex.muetubepre.views.bottomSheets.controls.radio.RadioPlayerFragment

class BottomControlsView
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var bottomControlsPagerAdapter: BottomControlsPagerAdapter? = null

    init {
        // Inflated without a parent and then added, so the layout's root becomes the single child
        // of this frame.
        addView(View.inflate(context, R.layout.bottom_controls_view, null))
    }

    fun selectPage(selectRadio:Boolean) {
        // The checks compare against true, so a null adapter counts as nothing selected. With
        // selectRadio true and neither radio nor player selected, the pager jumps to the player
        // page without animation.
        if (this.bottomControlsPagerAdapter?.isRadioSelected != true && selectRadio && this.bottomControlsPagerAdapter?.isPlayerSelected != true) {
            findViewById<BottomControlsViewPager>(ViewIds.bottomControlsViewPager).showPlayerPage(false)
        }
        if (this.bottomControlsPagerAdapter?.isRadioSelected != true && !selectRadio && this.bottomControlsPagerAdapter?.isNonRadioSelected != true) {
            findViewById<BottomControlsViewPager>(ViewIds.bottomControlsViewPager).showNonRadioPage(false)
        }
    }
    fun setupView(fragmentManager: FragmentManager) {
        bottomControlsPagerAdapter = BottomControlsPagerAdapter(
            findViewById(ViewIds.bottomControlsViewPager), fragmentManager)
        findViewById<TabLayout>(ViewIds.bottomControlsTabLayout)?.setupWithViewPager(findViewById(ViewIds.bottomControlsViewPager))
        // Only exact class matches are logged; any other fragment, a subclass or a null fragment
        // logs nothing.
        bottomControlsPagerAdapter?.setOnPageSelected { index ->
            val selectedFragment = bottomControlsPagerAdapter?.getFragment(index)
            selectedFragment?.javaClass?.let { fragClass->
                when(fragClass) {
                    MainPlayerFragment::class.java -> {
                        FunctionHelper.logTouchEvent("mainPlayerTabSelected")
                    }
                    DjControlsSheet::class.java -> {
                        FunctionHelper.logTouchEvent("djPlayerTabSelected")
                    }
                    RadioPlayerFragment::class.java -> {
                        FunctionHelper.logTouchEvent("radioPlayerTabSelected")
                    }
                }
            }
        }
    }
}
