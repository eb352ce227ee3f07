/*
 * A ViewPager that ignores all touch input, so pages change only from code, and whose page scrolls
 * always last 350 ms. It replaces ViewPager's private mScroller field by reflection at
 * construction; if that fails, the stack trace is printed and the default scroller stays.
 */
package `in`.beltenex.muetubepre.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

open class NonSwipeableViewPager (context: Context, attrs: AttributeSet?): ViewPager(context, attrs) {
    init {
        installScroller()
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

    inner class FixedDurationScroller(context: Context): Scroller(context, DecelerateInterpolator()){
        /**
         * The requested duration is ignored; every scroll runs for 350 ms with deceleration.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, 350)
        }
    }

    /**
     * Returning false from both touch methods keeps the pager from swiping while child views still
     * receive their own touches.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

}
