/*
 * A frame layout that lets children handle each touch event first. After every dispatch, it asks
 * its ancestors not to intercept later events, so an enclosing scrolling container cannot take
 * over gestures that start here.
 */
package `in`.beltenex.muetubepre.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class TouchEventInterceptorLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val result: Boolean = super.dispatchTouchEvent(ev)

        requestDisallowInterceptTouchEvent(true)
        return result
    }

}
