package `in`.beltenex.muetubepre.views.tuneOfTheDayView

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import com.asksira.loopingviewpager.LoopingViewPager

/**
 * The tune-of-the-day pager: it turns between the tune and the message page by itself while
 * started, at the speed set by [setScrollDuration], and tells its [TuneOfTheDayViewPagerCallback]
 * of every scroll state so the history panel hides while a page settles.
 */
class TuneOfTheDayCustomLoopingViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LoopingViewPager(context, attrs) {

    private var callback: TuneOfTheDayViewPagerCallback? = null

    init {
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                callback?.updateVisibility(state)
            }
        })
    }

    fun setITuneOfTheDayViewPagerCallback(callback: TuneOfTheDayViewPagerCallback?) {
        this.callback = callback
    }

    /** Page turns made by the pager itself take [durationMs]. */
    fun setScrollDuration(durationMs: Int) {
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(this, object : Scroller(context, DecelerateInterpolator()) {
                override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
                    super.startScroll(startX, startY, dx, dy, durationMs)
                }
            })
        } catch (e: ReflectiveOperationException) {
            // The pager keeps its own speed.
        }
    }

    /** Starts turning the pages by themselves. */
    fun start() {
        resumeAutoScroll()
    }

    /** Stops the automatic turning, if it runs. */
    fun pausePlayIfAny() {
        pauseAutoScroll()
    }
}
