/*
 * A seek bar that is measured, drawn and touched vertically. It swaps the measure specs and sizes,
 * rotates the canvas by -90 degrees, and maps the touch y position to progress itself. The change
 * listener is kept in a private field and never passed to the base class. updateProgress is the
 * one path that changes progress and reports onProgressChanged, and setProgress goes through it as
 * a non-user change.
 */
package `in`.beltenex.muetubepre.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

open class VerticalSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {

    private var seekBarListener: OnSeekBarChangeListener? = null

    init {
        // Every touch asks the parent not to intercept, so a scrolling container does not take
        // over a vertical drag. Returning false lets onTouchEvent handle the event.
        setOnTouchListener { view, _ ->
            parent?.let {
                it.requestDisallowInterceptTouchEvent(true)
            }
            false
        }
    }

    // Width and height are swapped so the bar can be drawn rotated
    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    /**
     * The parameters are named in swapped order, so the base class receives height as its width
     * and width as its height, which fits the rotated track.
     */
    override fun onSizeChanged(h: Int, w: Int, oldh: Int, oldw: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(-90f)
        // Rotating by -90 degrees moves the drawing above the view, and shifting by -height brings
        // it back inside the bounds.
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener) {
        seekBarListener = l
    }

    override fun setProgress(progress: Int) {
        updateProgress(progress, false)
    }

    // Progress grows from the bottom of the view upwards
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled)
            return false

        when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                // y at the top gives max and y equal to height gives 0. For example, with max 100,
                // height 200 and y 50, progress is 100 - (100 * 50 / 200) = 75.
                updateProgress(max - ((max * event.y) / height).toInt(), true)
                seekBarListener?.onStartTrackingTouch(this)
            }

            MotionEvent.ACTION_MOVE -> {
                updateProgress(max - ((max * event.y) / height).toInt(), true)
            }

            MotionEvent.ACTION_UP -> {
                updateProgress(max - ((max * event.y) / height).toInt(), true)
                seekBarListener?.onStopTrackingTouch(this)
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancel ends tracking without moving the progress to the last touch point.
                seekBarListener?.onStopTrackingTouch(this)
            }
        }
        // While the bar is enabled, every event is consumed, including actions not listed above.
        return true
    }

    fun updateProgress(value: Int, fromUser: Boolean) {
        if (value != progress) {
            super.setProgress(value)
            seekBarListener?.onProgressChanged(this, value, fromUser)
        }
        // This runs on every call, even when the value is unchanged, so the base class redoes its
        // size-based setup with the swapped dimensions.
        onSizeChanged(width, height, 0, 0)
    }
}
