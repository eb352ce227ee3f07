/*
 * A MotionLayout that only lets a gesture drive its transition when the gesture starts inside the
 * player background view, and that runs transitionToEnd on a confirmed single tap. MotionLayout
 * holds a single transition listener, so this class keeps its own list instead. Both
 * setTransitionListener and addTransitionListener append to that list, and one relay installed
 * through super.setTransitionListener forwards change and completion callbacks to every entry. The
 * init block registers its own entry first, which clears the touch latch whenever a transition
 * completes.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.MotionLayout.TransitionListener
import `in`.beltenex.muetubepre.R

class PlayerScreenMotionLayout constructor(
    context: Context,
    attrs: AttributeSet?,
): MotionLayout(context, attrs) {
    /**
     * Latches true once a gesture is found inside the background view, so its later moves still
     * reach MotionLayout even if they leave the view; cleared on up, cancel and transition
     * completion.
     */
    private var touchInside = false

    /**
     * Lazy because the child views are not attached yet while the constructor runs.
     */
    private val viewToDetectTouch by lazy {
        findViewById<View>(R.id.player_background_view)
    }

    /**
     * Reused on every hit test so no Rect is allocated per touch event.
     */
    private val hitRect = Rect()

    private val transitionListeners = arrayListOf<TransitionListener?>()
    private val gestureDetector: GestureDetector

    init {
        addTransitionListener(object : TransitionListener {
            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float,
            ) { }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                touchInside = false
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) { }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                id: Int,
                positive: Boolean,
                progress: Float,
            ) { }
        })

        // Only change and completion callbacks are relayed; started and trigger callbacks reach no
        // registered listener.
        super.setTransitionListener(object : TransitionListener {
            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
                // Iterates a copy, so a listener that registers another listener during the
                // callback does not modify the list while it is being walked.
                transitionListeners.toList().forEach { it?.onTransitionChange(motionLayout, startId, endId, progress) }
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                transitionListeners.toList().forEach { it?.onTransitionCompleted(motionLayout, currentId) }
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) { }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, id: Int, positive: Boolean, progress: Float) { }
        })

        // A confirmed single tap runs the transition to its end state.
        gestureDetector = GestureDetector(context, object: GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                transitionToEnd()
                return false
            }
        })
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The detector sees every event, including those outside the background view, so taps
        // anywhere can trigger it.
        gestureDetector.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchInside = false
                return super.onTouchEvent(ev)
            }
        }


        // getHitRect gives the view's bounds in its parent's coordinates, which are compared with
        // the event's position in this layout.
        if (!touchInside) {
            viewToDetectTouch.getHitRect(hitRect)
            touchInside = hitRect.contains(ev.x.toInt(), ev.y.toInt())
        }

        // Returning false for a down outside the view means this layout does not get the rest of
        // that gesture.
        if (!touchInside) { return false }

        return super.onTouchEvent(ev)
    }

    /**
     * Appends instead of replacing, so callers cannot displace the relay or the internal
     * latch-reset listener.
     */
    override fun setTransitionListener(listener: TransitionListener?) {
        addTransitionListener(listener)
    }

    override fun addTransitionListener(listener: TransitionListener?) { transitionListeners.add(listener) }
}
