/*
 * A radio button that the user can uncheck by tapping it again while it is checked. For an
 * unchecked button, isChecked is still false at the up event, because the touch listener runs
 * before the button's own handling, so that tap only checks it.
 */
package `in`.beltenex.muetubepre.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatRadioButton

class UnselectableRadioButton(context: Context, attrs: AttributeSet) : AppCompatRadioButton(context, attrs) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Marks a gesture that began with a down on this button; a cancel clears it. It is
        // recreated on each attach along with the listener.
        var pressed = false
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_POINTER_DOWN) {
                pressed = true
            } else if (event.action == MotionEvent.ACTION_CANCEL) {
                pressed = false
            }
            // Tapping an already checked button unchecks it
            if (event.action == MotionEvent.ACTION_UP && pressed && isChecked) {
                // The uncheck is posted 25 ms later, so the button's own handling of this up
                // event, which still runs because the listener returns false, finishes first.
                postDelayed({
                    isChecked = false
                    pressed = false
                }, 25)
            }
            false
        }
    }
}
