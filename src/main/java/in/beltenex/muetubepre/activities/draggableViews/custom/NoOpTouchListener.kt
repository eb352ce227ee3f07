/*
 * Touch listener that always returns false, so it consumes no touch and the view handles it
 * itself.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.custom

import android.view.MotionEvent
import android.view.View

internal object NoOpTouchListener: View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean  = false
}
