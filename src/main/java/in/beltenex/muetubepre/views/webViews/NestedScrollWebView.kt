/*
 * Makes a WebView act as an AndroidX nested-scrolling child, so a scrolling parent can take part
 * of each vertical drag and fling. On down it starts a vertical nested scroll and follows one
 * active pointer. Each move's delta goes first to the parent through dispatchNestedPreScroll, and
 * what is left is reported through dispatchNestedScroll. On release it measures velocity and
 * either flings or springs back. nestedYOffset adds up how far the parent moved this view in the
 * window during the gesture. The copy of each event fed to the VelocityTracker is shifted by that
 * amount, so the measured velocity stays in steady coordinates. Every event still reaches
 * WebView.onTouchEvent, so the page keeps its own scrolling. The NestedScrollingChild methods
 * delegate to one NestedScrollingChildHelper.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewParent
import android.webkit.WebView
import androidx.core.widget.ScrollerCompat
import androidx.core.view.MotionEventCompat
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.NestedScrollingParent
import androidx.core.view.VelocityTrackerCompat
import androidx.core.view.ViewCompat
import kotlin.math.abs

open class NestedScrollWebView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, set, defStyleAttr), NestedScrollingChild, NestedScrollingParent {

    /**
     * Y of the active pointer at the last handled event, corrected by any window shift the parent
     * reports, so the next delta is measured from where the content now is.
     */
    private var lastMotionY: Int = 0
    private var isBeingDragged = false
    /**
     * Null between gestures; obtained on down or on the move that starts a drag, and recycled on
     * up or cancel.
     */
    private var velocityTracker: VelocityTracker? = null
    private var touchSlop: Int = 0
    /**
     * Window shift reported by the parent during the current gesture; reset on down and applied to
     * the tracker's copy of each event.
     */
    private var nestedYOffset: Int = 0
    private lateinit var overScroller: ScrollerCompat
    private var minimumFlingVelocity: Int = 0
    private var maximumFlingVelocity: Int = 0
    /**
     * Reused out-arrays for the parent's replies; index 1 holds the vertical value (window offset
     * in scrollOffset, consumed pixels in scrollConsumed).
     */
    private val scrollOffset = IntArray(2)
    private val scrollConsumed = IntArray(2)
    /**
     * -1 means no pointer is tracked; it is set on down or on a new pointer down, and cleared on
     * up and cancel.
     */
    private var activePointerId = -1
    private val childHelper: NestedScrollingChildHelper

    init {
        overScrollMode = OVER_SCROLL_NEVER
        initOverScroller()
        // childHelper must exist before the next line, because the overridden
        // isNestedScrollingEnabled setter calls into it.
        childHelper = NestedScrollingChildHelper(this)
        isNestedScrollingEnabled = true
    }

    /**
     * Ends the current drag and stops the nested scroll
     */
    private fun resetTouchState() {
        isBeingDragged = false
        recycleVelocityTracker()
        stopNestedScroll()
    }

    /**
     * Handles the flinging event after user finishes dragging and lets go
     *
     * @param velocityY: Determines strength of the fling
     */
    private fun flingWithNestedDispatch(velocityY: Int) {
        val scrollY = scrollY
        // False when at the top and flinging upward, or at the bottom and flinging downward; e.g.
        // scrollY 0 with velocityY -500 gives false, yet the parent is still offered the fling.
        val canFling =
            !((scrollY <= 0 && velocityY <= 0) || (scrollY >= scrollRange && velocityY >= 0))
        // If the parent takes the pre-fling, neither the post-fling dispatch nor the local fling
        // happens.
        if (!dispatchNestedPreFling(0f, velocityY.toFloat())) {
            dispatchNestedFling(0f, velocityY.toFloat(), canFling)
            if (canFling) flingScroll(velocityY)
        }
    }

    /**
     * Initializes the VelocityTracker
     */
    private fun initVelocityTracker() {
        // Clears an existing tracker or obtains a new one, so each gesture starts with no old
        // samples.
        velocityTracker = velocityTracker?.apply { clear() }
            ?: VelocityTracker.obtain()
    }

    /**
     * Initialize the Scroller
     */
    private fun initOverScroller() {
        overScroller = ScrollerCompat.create(context, null)
        val cfg = ViewConfiguration.get(context)
        touchSlop = cfg.scaledTouchSlop
        minimumFlingVelocity = cfg.scaledMinimumFlingVelocity
        maximumFlingVelocity = cfg.scaledMaximumFlingVelocity
    }

    /**
     * Initializes the VelocityTracker
     */
    private fun ensureVelocityTracker() {
        if (velocityTracker == null) {
            // Unlike initVelocityTracker this keeps existing samples, so a move that starts a drag
            // adds to those gathered since down.
            velocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * Handle multiple pointers or fingers
     */
    private fun onSecondaryPointerUp(ev: MotionEvent) {
        // Bits 0xff00 of the action hold the index of the pointer going up, as in MotionEvent's
        // pointer-index mask and shift; Kotlin applies the infix calls left to right, so the mask
        // is applied before the shift.
        val pointerIndex: Int = ev.action and 0xff00 shr 8
        val pointerId: Int = ev.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {
            // Tracking moves to pointer 0, or to pointer 1 if pointer 0 is leaving, and old
            // samples are dropped because they belong to the previous pointer.
            val n = if (pointerIndex == 0) 1 else 0
            lastMotionY = ev.getY(n).toInt()
            activePointerId = ev.getPointerId(n)
            velocityTracker?.clear()
        }
    }

    private val scrollRange: Int
        get() {
            // Used as the upper bound in springBack and as the bottom edge in the canFling test.
            return computeVerticalScrollRange()
        }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.setNestedScrollingEnabled(enabled)
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper.isNestedScrollingEnabled()
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return childHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        childHelper.stopNestedScroll()
    }

    override fun getNestedScrollAxes(): Int {
        // Declares that no nested scroll from child views is active; the drag test in
        // onInterceptTouchEvent reads this value.
        return View.SCROLL_AXIS_NONE
    }

    override fun dispatchNestedFling(
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow
        )
    }

    fun flingScroll(velocityY: Int) {
        // Flings only when the view has a child view; the vertical bounds run from 0 to the child
        // height minus the padded view height, with half a view height of overscroll, e.g. child
        // 3000 and view 1000 give maxY 2000 and overY 500.
        if (childCount > 0) {
            val height: Int = height - paddingBottom - paddingTop
            val bottom: Int = getChildAt(0).height
            overScroller.fling(
                scrollX,
                scrollY,
                0,
                velocityY,
                0,
                0,
                0,
                Math.max(0, bottom - height),
                0,
                height / 2
            )
            // Schedules a redraw on the next animation frame after the fling starts.
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun hasNestedScrollingParent(): Boolean {
        return childHelper.hasNestedScrollingParent()
    }

    /**
     * Takes over a vertical drag once it passes the touch slop
     */
    override fun onInterceptTouchEvent(p: MotionEvent): Boolean {
        var wantToBeDragged = false
        when (p.action) {
            MotionEvent.ACTION_MOVE -> {
                // A move during a drag is claimed at once, before the masked switch below.
                if (isBeingDragged) {
                    return true
                }
            }
        }
        when (p.action.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {
                lastMotionY = (p.y).toInt()
                activePointerId = p.getPointerId(0)
                initVelocityTracker()
                velocityTracker?.addMovement(p)
                overScroller.computeScrollOffset()
                // If a fling is still running, the touch lands on a moving page, so it is claimed
                // as a drag right away.
                isBeingDragged = !overScroller.isFinished()
                startNestedScroll(View.SCROLL_AXIS_VERTICAL)
                wantToBeDragged = isBeingDragged
            }
            MotionEvent.ACTION_MOVE -> {
                val activePointerIndex: Int = p.findPointerIndex(activePointerId)
                // Moves are ignored unless the tracked pointer is still in the event.
                if (activePointerId != -1 && activePointerIndex != -1) {
                    val y: Int = p.getY(activePointerIndex).toInt()
                    // nestedScrollAxes is always SCROLL_AXIS_NONE here, so only the slop test
                    // decides.
                    if (abs(y - lastMotionY) > touchSlop && (nestedScrollAxes and View.SCROLL_AXIS_VERTICAL) == 0) {
                        isBeingDragged = true
                        lastMotionY = y
                        ensureVelocityTracker()
                        velocityTracker?.addMovement(p)
                        nestedYOffset = 0
                        // Once dragging, ancestors are told not to intercept, so the rest of the
                        // gesture comes here.
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
                }
                wantToBeDragged = isBeingDragged
            }
            MotionEvent.ACTION_POINTER_UP -> {
                onSecondaryPointerUp(p)
                wantToBeDragged = isBeingDragged
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isBeingDragged = false
                activePointerId = -1
                recycleVelocityTracker()
                // springBack returns true only when scrollY lies outside 0..scrollRange, and only
                // then is a frame scheduled to animate back.
                if (overScroller.springBack(scrollX, scrollY, 0, 0, 0, scrollRange)) ViewCompat.postInvalidateOnAnimation(
                    this
                )
                stopNestedScroll()
            }
            else -> wantToBeDragged = isBeingDragged
        }
        return wantToBeDragged
    }

    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    override fun onTouchEvent(p: MotionEvent): Boolean {
        ensureVelocityTracker()
        // The copy is shifted for the velocity tracker, while WebView gets the original event
        // unchanged.
        val vMotionEvent: MotionEvent = MotionEvent.obtain(p)
        val actionMasked: Int = MotionEventCompat.getActionMasked(p)
        if (actionMasked == 0) nestedYOffset = 0
        vMotionEvent.offsetLocation(0.0f, nestedYOffset.toFloat())
        var value: Int
        // Masked action codes: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer up.
        when (actionMasked) {
            0 -> {
                // Parent interception is allowed again when isBeingDragged matches whether the
                // scroller is still running.
                if (isBeingDragged == !overScroller.isFinished()) {
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
                val finished: Boolean = overScroller.isFinished()
                // Touching during a fling stops it where it is.
                if (!finished) overScroller.abortAnimation()
                lastMotionY = (p.y).toInt()
                activePointerId = p.getPointerId(0)
                startNestedScroll(View.SCROLL_AXIS_VERTICAL)
            }
            1 -> {
                if (isBeingDragged) {
                    val velocityTracker: VelocityTracker? = velocityTracker
                    // Velocity is in pixels per second, capped at the system maximum; it is
                    // negated below so that a finger moving up, which gives negative Y, flings the
                    // content down, e.g. -2000 becomes 2000.
                    velocityTracker?.computeCurrentVelocity(1000, maximumFlingVelocity.toFloat())
                    value = VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId).toInt()
                    if (abs(value) > minimumFlingVelocity) {
                        flingWithNestedDispatch(-value)
                    } else if (overScroller.springBack(scrollX, scrollY, 0, 0, 0, scrollRange)) {
                        ViewCompat.postInvalidateOnAnimation(this)
                    }
                }
                activePointerId = -1
                resetTouchState()
            }
            2 -> {
                value = p.findPointerIndex(activePointerId)
                if (value != -1) {
                    val y: Int = p.getY(value).toInt()
                    var deltaY: Int = (lastMotionY - y)
                    // The parent gets the delta first, and what it consumes is removed, e.g. delta
                    // 30 with 20 consumed leaves 10; any window shift is added to the tracker copy
                    // and to nestedYOffset.
                    if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                        deltaY -= scrollConsumed[1]
                        vMotionEvent.offsetLocation(0.0f, scrollOffset[1].toFloat())
                        nestedYOffset += scrollOffset[1]
                    }
                    // Before dragging, a move must exceed touchSlop; the slop is then subtracted
                    // so the drag starts without a jump, e.g. delta 20 with slop 8 becomes 12.
                    if (isBeingDragged || abs(deltaY) <= touchSlop) {
                    } else {
                        val parent: ViewParent? = parent
                        parent?.requestDisallowInterceptTouchEvent(true)
                        isBeingDragged = true
                        deltaY = when {
                            deltaY > 0 -> deltaY - touchSlop
                            else -> deltaY + touchSlop
                        }
                    }
                    if (isBeingDragged) {
                        lastMotionY = (y - scrollOffset[1])
                        val oldY: Int = scrollY
                        // oldY and scrollY are read one after the other, so dy is 0 and the whole
                        // deltaY goes to the parent as unconsumed.
                        val dy: Int = scrollY - oldY
                        if (dispatchNestedScroll(
                                0,
                                dy,
                                0,
                                deltaY - dy,
                                scrollOffset
                            )
                        ) {
                            // A window shift from the parent's scroll is taken out of lastMotionY,
                            // so the next delta ignores it.
                            lastMotionY = lastMotionY - scrollOffset[1]
                            vMotionEvent.offsetLocation(0.0f, scrollOffset[1].toFloat())
                            nestedYOffset += scrollOffset[1]
                        }
                    }
                }
            }
            3 -> {
                // Cancel springs back only if a drag was under way and the view has a child view.
                if (isBeingDragged && childCount > 0) {
                    if (overScroller.springBack(scrollX, scrollY, 0, 0, 0, scrollRange)) ViewCompat.postInvalidateOnAnimation(
                        this
                    )
                }
                activePointerId = -1
                resetTouchState()
            }
            5 -> {
                // A new finger becomes the active pointer, and tracking restarts from its Y.
                value = MotionEventCompat.getActionIndex(p)
                lastMotionY = (p.getY(value)).toInt()
                activePointerId = p.getPointerId(value)
            }
            6 -> {
                onSecondaryPointerUp(p)
                // After a pointer goes up, lastMotionY is read again for the active pointer, which
                // may now be a different one.
                lastMotionY =
                    p.getY((p.findPointerIndex(activePointerId))).toInt()
            }
        }
        // The tracker gets the shifted copy, which is recycled here because this method obtained
        // it.
        velocityTracker?.addMovement(vMotionEvent)
        vMotionEvent.recycle()

        // The result comes from WebView itself, so the page decides whether the event was handled.
        return super.onTouchEvent(p)
    }
}
