/*
 * Property delegate that sends each newly assigned pair of strings to both bottom controls and the
 * main player panel as their two titles.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.draggableViews.custom.MainPlayerDraggableSource
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PanelTitleObserver(owner: Any?, initial: Pair<String, String>, private val mainActivity: MainActivity) : ObservableProperty<Pair<String, String>>(initial) {

    /**
     * Runs after every assignment, equal values included; oldValue is unused, and each absent
     * control or panel is skipped through the safe calls.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Pair<String, String>, newValue: Pair<String, String>) {
        mainActivity.bottomControlsItem2?.setVideoInfo(newValue.first, newValue.second)
        mainActivity.bottomControlsItem?.setMainTitle(newValue.first, newValue.second)
        (mainActivity.getCachedView(ViewIds.draggablePanelMainPlayer) as MainPlayerDraggableSource?)?.setTitles(newValue.first, newValue.second)
    }
}
