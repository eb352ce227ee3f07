/*
 * A frame layout that decides whether its ancestors may intercept touches. It passes every event
 * to its children first, caches the first RecyclerView child, and then pushes disableTouch to its
 * ancestors through requestDisallowInterceptTouchEvent. On down the flag is true only while the
 * list is scrolled away from its top, and an upward finger move also sets it.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.children

class StationHistoryTouchEventInterceptorLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
): FrameLayout(context, attrs, defStyleAttr) {
    var webView: RecyclerView? = null

    var p1: Point? = null
    var p2: Point? = null
    var distanceMoved = 0
    var disableTouch = true

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val superResult = super.dispatchTouchEvent(ev)

        if (webView == null) {
            webView = children
                    .find { it is RecyclerView }
                    ?.let { it as RecyclerView }
        }

        if (ev?.action == MotionEvent.ACTION_DOWN) {
            distanceMoved = 0
            p1 = Point(ev.x.toInt(), ev.y.toInt())
            /* Keep the parent from intercepting only while the list is scrolled away from its top */
            disableTouch = webView?.computeVerticalScrollOffset() != 0 && webView?.scrollY != null
        } else if (ev?.action == MotionEvent.ACTION_MOVE) {
            p2 = Point(ev.x.toInt(), ev.y.toInt())
            // Positive when the finger moved up: a down at y=500 followed by a move to y=460 gives
            // 40, which blocks the parent.
            distanceMoved = (p1?.y!! - p2?.y!!).toInt()

            if (distanceMoved > 0) {
                disableTouch = true
            }
        } else if (ev?.action == MotionEvent.ACTION_UP) {
            if (distanceMoved > 0) {

            }
        }

        // Runs on every event, so the current flag is sent to the ancestors again each time.
        requestDisallowInterceptTouchEvent(disableTouch)
        return superResult
    }

}
