/*
 * Property delegate for the main player's playing flag. Each assignment updates the play/pause
 * icons and the main panel's morph state, and a switch to true may stop the radio.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.draggableViews.custom.MainPlayerDraggableSource
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import `in`.beltenex.muetubepre.utils.getPrefBoolean

class PlayingStateObserver(owner: Any?, initial: Boolean, private val mainActivity: MainActivity) : ObservableProperty<Boolean>(initial) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        mainActivity.bottomControlsItem2?.setPlayPauseState(newValue)

        (mainActivity.getCachedView(ViewIds.draggablePanelMainPlayer) as MainPlayerDraggableSource?)?.setMorphState(newValue)

        mainActivity.bottomControlsItem?.updateMainPlayIcon(newValue)

        // The radio stops only when the new value is true, the boolean preference read with a
        // default of true is false, and isNavigationEnabled returns true.
        if (newValue && !App.activityRef.getPrefBoolean("mp04fj4", true)) {
            if (mainActivity.isNavigationEnabled()) {
                mainActivity.mainService?.stopRadio()
            }
        }
    }
}
