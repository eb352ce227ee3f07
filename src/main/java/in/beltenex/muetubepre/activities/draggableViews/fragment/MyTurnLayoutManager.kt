package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.content.Context
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.asin
import kotlin.math.cos

/**
 * Lays the station carousel out along an arc (stand-in for the turn library's TurnLayoutManager,
 * same arguments): items move towards [gravity]'s edge the farther they are from the middle, by at
 * most [peekDistance], on a circle of [radius]; with [rotate] they also turn along the arc.
 * [orientation] 0 = vertical, 1 = horizontal.
 */
class MyTurnLayoutManager(
    context: Context?,
    private val gravity: Int,
    orientation: Int,
    private val radius: Int,
    private val peekDistance: Int,
    private val rotate: Boolean
) : LinearLayoutManager(context, if (orientation == 0) VERTICAL else HORIZONTAL, false) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        bendChildren()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int =
        super.scrollVerticallyBy(dy, recycler, state).also { bendChildren() }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int =
        super.scrollHorizontallyBy(dx, recycler, state).also { bendChildren() }

    private fun bendChildren() {
        if (radius <= 0) return
        val vertical = orientation == VERTICAL
        val centre = (if (vertical) height else width) / 2f
        val towardsEnd = gravity == Gravity.END || gravity == Gravity.RIGHT || gravity == Gravity.BOTTOM
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val middle = if (vertical) (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
            else (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            val angle = asin(((middle - centre) / radius).coerceIn(-1f, 1f))
            val shift = (radius * (1 - cos(angle))).coerceAtMost(peekDistance.toFloat()) * (if (towardsEnd) 1 else -1)
            if (vertical) child.translationX = shift else child.translationY = shift
            child.rotation = if (rotate) Math.toDegrees(angle.toDouble()).toFloat() * (if (towardsEnd == vertical) -1 else 1) else 0f
        }
    }
}
