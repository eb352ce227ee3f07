/*
 * Property delegate that pushes each newly assigned Int pair to the two bottom controls and to the
 * main player's thin seek bar, passing first and second in that order.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.draggableViews.custom.MainPlayerDraggableSource
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PanelPositionObserver(owner: Any?, initial: Pair<Int, Int>, private val mainActivity: MainActivity) : ObservableProperty<Pair<Int, Int>>(initial) {

    /**
     * Runs after every assignment, even one equal to the old value; a null control or a missing
     * cached view is skipped.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Pair<Int, Int>, newValue: Pair<Int, Int>) {
        mainActivity.bottomControlsItem2?.updateProgress(newValue.first, newValue.second)
        mainActivity.bottomControlsItem?.updateSeekBar(newValue.first, newValue.second)
        (mainActivity.getCachedView(ViewIds.draggablePanelMainPlayer) as MainPlayerDraggableSource?)?.updateThinSeekBar(newValue.first, newValue.second)
    }
}
