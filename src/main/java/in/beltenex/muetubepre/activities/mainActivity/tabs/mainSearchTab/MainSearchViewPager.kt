/*
 * A pager for the search tabs that cannot be swiped. It keeps its MainSearchPagerAdapter when one
 * is set and keeps every page offscreen. It tells the main activity to refresh its navigation
 * buttons on each scroll event and to save its view state when a page is selected.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainSearchTab

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.views.NonSwipeableViewPager

class MainSearchViewPager(context: Context, attrs: AttributeSet?) : NonSwipeableViewPager(context, attrs) {
    var mainSearchPagerAdapter: MainSearchPagerAdapter? = null


    fun selectPage(i: Int) {
        // Page changes are ignored until a MainSearchPagerAdapter has been set.
        if (mainSearchPagerAdapter != null) {
            setCurrentItem(i, true)
        }
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)

        if (adapter is MainSearchPagerAdapter) {
            mainSearchPagerAdapter = adapter
        }

        // Uses the adapter's page count, or 0 when the adapter is null.
        setOffscreenPageLimit(adapter?.count ?: 0)

        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                App.mainActivity?.updateNavigationButtons()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                App.mainActivity?.updateNavigationButtons()
            }

            override fun onPageSelected(position: Int) {
                // The view state is saved first, then the buttons are refreshed for the newly
                // selected page.
                App.mainActivity?.saveViewState()
                App.mainActivity?.updateNavigationButtons()
            }
        })
    }
}
