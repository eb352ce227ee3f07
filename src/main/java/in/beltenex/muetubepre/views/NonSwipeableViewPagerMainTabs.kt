/*
 * A touch-ignoring ViewPager that jumps between pages and fades each page in. As in
 * NonSwipeableViewPager, mScroller is swapped by reflection for a 350 ms scroller, and a failure
 * only prints a stack trace. Both setCurrentItem overloads force smoothScroll to false, so page
 * changes made from code switch straight to the target page.
 */
package `in`.beltenex.muetubepre.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

open class NonSwipeableViewPagerMainTabs  (context: Context, attrs: AttributeSet?): ViewPager(context, attrs) {
    init {
        installScroller()
        setupPageTransformer()
    }

    private fun installScroller() {
        try {
            val itemField = ViewPager::class.java.getDeclaredField("mScroller")
            itemField.isAccessible = true
            itemField.set(this, FixedDurationScroller(context))
        } catch(e:Exception) {
            e.printStackTrace()
        }
    }

    fun setupPageTransformer(){
        // The transformer runs for each attached page whenever the scroll position changes. Each
        // run resets the page to 0.75 alpha and fades it to full opacity over the platform's short
        // animation time.
        setPageTransformer(false) { page, _ ->
            page.alpha = 0.75f
            page.visibility = View.VISIBLE
            // Start Animation for a short period of time
            page.animate()
                .alpha(1f)
                .setDuration(page.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        }
    }

    /**
     * The caller's smoothScroll is ignored, so selecting a tab never animates a slide between
     * pages.
     */
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, false)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

    inner class FixedDurationScroller(context: Context): Scroller(context, DecelerateInterpolator()){
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, 350)
        }
    }

    /**
     * Both touch methods return false, so user swipes never move the pager and children keep their
     * touch events.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

}
