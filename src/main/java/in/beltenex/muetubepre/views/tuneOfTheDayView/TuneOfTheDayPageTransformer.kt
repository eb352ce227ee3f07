package `in`.beltenex.muetubepre.views.tuneOfTheDayView

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Fades the tune-of-the-day pages in and out as they slide. */
class TuneOfTheDayPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = if (position <= -1f || position >= 1f) 0f else 1f - abs(position)
    }
}
