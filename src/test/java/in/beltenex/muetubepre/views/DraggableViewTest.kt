/*
 * Drives DraggableView with touch sequences and checks whether it ends minimized or maximized.
 * panel lays the view out at 1000 × 2000 with a 300-pixel-tall child in frameFirst. As a result,
 * touches at y 100 land on the top frame and touches at y 1000 fall below it. drag sends down, two
 * moves and up through dispatchTouchEvent.
 */
package `in`.beltenex.muetubepre.views

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player panels' base: dragging its top frame down docks it, a tap elsewhere leaves it. */
@RunWith(RobolectricTestRunner::class)
class DraggableViewTest {

    private fun panel(): DraggableView {
        val view = DraggableView(RuntimeEnvironment.getApplication())
        view.frameFirst.addView(View(view.context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300))
        // Exact measure and layout give frameFirst and its child real bounds, which the touch
        // handling works against.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 2000)
        return view
    }

    private fun drag(view: DraggableView, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        // All events share downTime t; the moves come at 200 and 400 ms and the up 1000 ms later.
        // A drag from 100 to 1500 passes y 800 on the way.
        val events = listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, fromY, 0),
            MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 500f, (fromY + toY) / 2, 0),
            MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 500f, toY, 0),
            MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_UP, 500f, toY, 0))
        events.forEach { view.dispatchTouchEvent(it) }
    }

    @Test
    fun draggingTheTopFrameDownDocksThePanelAndUpOpensItAgain() {
        val view = panel()
        var last = -1f
        // Records the last fraction reported; after a full dock it is 1.
        view.onPercentChanged = { last = it }
        drag(view, 100f, 1500f)
        assertTrue(view.isMinimized())
        assertEquals(1f, last)

        view.maximize()
        assertTrue(view.isMaximized())
        // A short drag settles back where it started.
        drag(view, 100f, 300f)
        assertTrue(view.isMaximized())
    }

    @Test
    fun touchesBelowTheTopFrameDoNotMoveThePanel() {
        val view = panel()
        drag(view, 1000f, 1900f)
        assertFalse(view.isMinimized())
        // mCurrentPercent stays 0, the fraction of the maximized state, because no drag began.
        assertEquals(0f, view.mCurrentPercent)
    }
}
