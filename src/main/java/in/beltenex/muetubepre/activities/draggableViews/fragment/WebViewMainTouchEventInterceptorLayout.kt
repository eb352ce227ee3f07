/*
 * A frame layout that hands each touch to its MainWebView child first. It then uses the web view's
 * shouldDispatchTouchEvent flag to decide whether ancestors may intercept. Down, up, pointer and
 * cancel events set the flag to true. On a move, the flag's current value is sent to the ancestors
 * as the disallow request.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.view.children
import `in`.beltenex.muetubepre.views.webViews.MainWebView

class WebViewMainTouchEventInterceptorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
): FrameLayout(context, attrs, defStyleAttr) {
    var webView: MainWebView? = null

    /**
     * Searches the children only while no web view is cached, so the lookup succeeds once and is
     * then reused.
     */
    fun findWebView() {
        webView ?: run {
            webView = children
                .find { it is MainWebView }
                ?.let { it as MainWebView }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        findWebView()

        val result = super.dispatchTouchEvent(ev)

        val eventType = ev?.action ?: null


        if (
            eventType == MotionEvent.ACTION_DOWN
            || eventType == MotionEvent.ACTION_POINTER_DOWN
            || eventType == MotionEvent.ACTION_UP
            || eventType == MotionEvent.ACTION_POINTER_UP
            || eventType == MotionEvent.ACTION_CANCEL
        ) {
            webView?.shouldDispatchTouchEvent = true
        }
        else if (eventType == MotionEvent.ACTION_MOVE) {
            // With no web view found, false is requested, leaving ancestors free to intercept
            // moves.
            requestDisallowInterceptTouchEvent(webView?.shouldDispatchTouchEvent ?: false)
        }

        return result
    }
}
