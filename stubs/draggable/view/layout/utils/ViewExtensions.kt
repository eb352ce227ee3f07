// Stand-in for the draggable-panel library's layout helpers (not served by any registry): inflating a
// layout into a ViewGroup and setting a view's width.
package draggable.view.layout.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/** Inflates the layout with this group as parent (for its layout params), not attached. */
fun ViewGroup.inflateLayout(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/** Sets the width in pixels (or MATCH_PARENT / WRAP_CONTENT) and lays the view out again. */
fun View.reWidth(width: Int) {
    val params = layoutParams ?: return
    if (params.width == width) return
    params.width = width
    layoutParams = params
}
