package `in`.beltenex.muetubepre.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlin.math.abs

/**
 * Base of the two player panels: a top frame (the player, [frameFirst]) over a bottom frame (its
 * details, [frameSecond]). Dragging the top frame down moves the panel from maximised (percent 0,
 * filling this view) to minimised (percent 1, a strip of [mHeightWhenMinDefault] at the bottom
 * edge); on release it settles at the nearer end. Subclasses size their own views in
 * [initWidths] and [updateFramePosition].
 */
open class DraggableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    val frameFirst = FrameLayout(context)
    val frameSecond = FrameLayout(context)
    private val container = LinearLayout(context)

    /** Drag share from which the top frame shrinks towards its minimised width. */
    var mPercentWhenMiddle = 0.9f
    var mMarginEdgeWhenMin = dp(8f)
    var mMarginBottomWhenMin = dp(8f)
    var mHeightWhenMinDefault = dp(64f)
    /** 0 = maximised, 1 = minimised. */
    var mCurrentPercent = 0f
        private set

    /** Told of every change of the drag share (0..1). */
    var onPercentChanged: ((Float) -> Unit)? = null

    /**
     * Moves shorter than touchSlop stay taps for the children.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var downPercent = 0f
    private var downOnTop = false
    private var dragging = false
    private var velocityTracker: VelocityTracker? = null

    /**
     * frameFirst wraps its content; frameSecond takes the rest of the height through its weight of
     * 1.
     */
    init {
        container.orientation = LinearLayout.VERTICAL
        container.addView(frameFirst, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        container.addView(frameSecond, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    fun isMinimized() = mCurrentPercent >= 1f
    fun isMaximized() = mCurrentPercent <= 0f

    fun maximize() = setPercent(0f)
    fun minimize() = setPercent(1f)

    /** Distance the panel travels between maximised and minimised. */
    private fun dragRange() = (height - mHeightWhenMinDefault - mMarginBottomWhenMin).coerceAtLeast(0)

    fun setPercent(percent: Float) {
        // Clamped so a drag past either end stops at 0 or 1.
        mCurrentPercent = percent.coerceIn(0f, 1f)
        updateFramePosition()
        onPercentChanged?.invoke(mCurrentPercent)
    }

    /** Called when the size changes, before the frames are placed again. */
    open fun initWidths() {}

    /**
     * Places the panel for [mCurrentPercent]: moved down and the top frame shortened; the bottom
     * frame's top (a minimised player's bar) moves up into the strip, right of what the top frame
     * still shows there.
     */
    open fun updateFramePosition() {
        // At density 2 with the default sizes the strip is 128 px and the margin 16 px. For a
        // height of 1000 the range is 856, so percent 0.5 moves the panel 428 px down.
        container.translationY = dragRange() * mCurrentPercent
        // The width of the top frame's first grandchild, or 0 when it is hidden. At percent 1 the
        // bottom frame slides right by exactly that much.
        val shown = ((frameFirst.getChildAt(0) as? ViewGroup)?.getChildAt(0))
            ?.takeIf { it.visibility == View.VISIBLE }?.layoutParams?.width?.coerceAtLeast(0) ?: 0
        frameSecond.translationX = shown * mCurrentPercent
        // At percent 1 the bottom frame rises by the top frame's full height, so its top lines up
        // with the strip.
        frameSecond.translationY = -frameFirst.height * mCurrentPercent
        val full = frameFirst.getChildAt(0)?.measuredHeight ?: 0
        val params = frameFirst.layoutParams
        // WRAP_CONTENT when maximised or while the child is unmeasured. Otherwise the height goes
        // linearly from full to the strip: full 600, strip 128 and percent 0.5 give 364.
        val target = if (mCurrentPercent == 0f || full <= 0) LayoutParams.WRAP_CONTENT
            else (full - (full - mHeightWhenMinDefault) * mCurrentPercent).toInt().coerceAtLeast(mHeightWhenMinDefault)
        // Assigning layoutParams requests a layout, and every drag move comes here, so it is done
        // only on a change.
        if (params.height != target) {
            params.height = target
            frameFirst.layoutParams = params
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initWidths()
        // Posted so the placement uses frame heights measured for the new size.
        post { updateFramePosition() }
    }

    private fun onTopFrame(ev: MotionEvent): Boolean {
        // The frame moves with the container, so its translation is added; drags may start only on
        // the top frame.
        val top = container.translationY + frameFirst.top
        return ev.y >= top && ev.y <= top + frameFirst.height
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = false
                downY = ev.y
                downPercent = mCurrentPercent
                downOnTop = onTopFrame(ev)
            }
            // The gesture is taken from the children only by a vertical move past the slop that
            // began on the top frame.
            MotionEvent.ACTION_MOVE -> if (!dragging && downOnTop && abs(ev.y - downY) > touchSlop) {
                dragging = true
                velocityTracker = VelocityTracker.obtain()
            }
        }
        // Returning true takes the rest of the gesture; the child that had it gets ACTION_CANCEL.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!dragging) {
            // A touch on the panel that no child took still belongs to the panel, so the views
            // behind it get nothing.
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                downY = ev.y
                downPercent = mCurrentPercent
                downOnTop = onTopFrame(ev)
            }
            // Same slop test as in onInterceptTouchEvent. Returning true for a down on the top
            // frame keeps the following moves coming here; a down elsewhere passes through.
            if (ev.actionMasked == MotionEvent.ACTION_MOVE && downOnTop && abs(ev.y - downY) > touchSlop) {
                dragging = true
                velocityTracker = VelocityTracker.obtain()
            } else return ev.actionMasked == MotionEvent.ACTION_DOWN && downOnTop
        }
        // The tracker exists only while dragging, so the velocity counts moves made after the
        // slop.
        velocityTracker?.addMovement(ev)
        val range = dragRange()
        when (ev.actionMasked) {
            // The percent follows the finger from where the touch began: half the range down from
            // 0 gives 0.5. With no range, nothing moves.
            MotionEvent.ACTION_MOVE -> if (range > 0) setPercent(downPercent + (ev.y - downY) / range)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Units of 1000 give pixels per second.
                velocityTracker?.computeCurrentVelocity(1000)
                val velocity = velocityTracker?.yVelocity ?: 0f
                // Recycled and cleared, so the next drag obtains a fresh tracker.
                velocityTracker?.recycle()
                velocityTracker = null
                dragging = false
                // A fling faster than 600 dp/s picks its own direction. Otherwise the panel
                // settles at the nearer end, minimising from 0.5 up.
                val fling = dp(600f)
                when {
                    velocity > fling -> minimize()
                    velocity < -fling -> maximize()
                    mCurrentPercent >= 0.5f -> minimize()
                    else -> maximize()
                }
            }
        }
        // Consumes every event of a drag.
        return true
    }
}
