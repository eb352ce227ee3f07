/*
 * Extension helpers for Android views: dp-to-pixel conversion, a parent-chain search for a
 * container, and shortcuts that set a RecyclerView's layout manager and scroll position, set
 * margins in dp, and make an EditText numeric. The margin helper and View.dpToPx both go through
 * Context.dpToPx, so every dp value uses the display metrics of the view's context.
 */
package `in`.beltenex.muetubepre.utils

import android.content.Context
import android.text.InputType
import android.text.method.SingleLineTransformationMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Fractional pixels are truncated, so 1.5 dp at density 1.0 gives 1 px.
 */
fun Context.dpToPx(
    dp: Float
): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    resources.displayMetrics
).toInt()

fun View.dpToPx(dp: Float): Int {
    return context.dpToPx(dp)
}

/**
 * Walks up from [view] to the first [CoordinatorLayout] or the content [FrameLayout];
 * if neither is found, returns the last [FrameLayout] passed on the way.
 */
fun findContentContainer(view: View?): ViewGroup? {
    var current = view
    var fallback: ViewGroup? = null
    do {
        when (current) {
            is CoordinatorLayout -> return current
            is FrameLayout -> {
                if (current.id == android.R.id.content) return current
                // Overwritten at each FrameLayout passed, so the outermost one is returned as the
                // fallback.
                fallback = current
            }
        }
        // A parent that is not a View ends the walk.
        current = current?.parent as? View
    } while (current != null)
    return fallback
}

fun RecyclerView.horizontalize() {
    this.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
}

fun View.margin(
    left: Float? = null,
    top: Float? = null,
    right: Float? = null,
    bottom: Float? = null
) = when (layoutParams is ViewGroup.MarginLayoutParams) {
    // Layout params without margin support leave the view unchanged.
    true -> with (layoutParams as ViewGroup.MarginLayoutParams) {
        if (left != null) leftMargin = this@margin.dpToPx(left)
        if (top != null) topMargin = this@margin.dpToPx(top)
        if (right != null) rightMargin = this@margin.dpToPx(right)
        if (bottom != null) bottomMargin = this@margin.dpToPx(bottom)
    }
    else -> Unit
}


/**
 * Makes [EditText] numerical, showing the digits as plain single-line text
 */
fun EditText.numberize() {
    // A password input type can switch the typeface, so the current one is saved here and restored
    // below.
    val current = typeface
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    transformationMethod = SingleLineTransformationMethod()
    typeface = current
}

/**
 * Throws if layoutManager is unset or not a LinearLayoutManager.
 */
fun RecyclerView.scrollToThisPosition(
    position: Int,
    offset: Int = 0
) = (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
    position,
    offset
)
