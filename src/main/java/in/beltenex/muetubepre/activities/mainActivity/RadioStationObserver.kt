/*
 * Property delegate for the radio title string. Each assignment pushes the new title to the bottom
 * controls, the radio panel and the popup. It may then trigger psychedelic mode and resumes the
 * playlist video.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.activities.draggableViews.custom.RadioPlayerDraggableSource
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.ViewIds
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class RadioStationObserver(owner: Any?, initial: String, private val mainActivity: MainActivity) : ObservableProperty<String>(initial) {

    override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
        mainActivity.bottomControlsItem?.setRadioTitle(newValue)
        (mainActivity.getCachedView(ViewIds.draggablePanelRadioPlayer) as RadioPlayerDraggableSource?)?.setRadioTitle(newValue)
        mainActivity.bottomControlsPopup?.updateTitle(newValue)

        if (FunctionHelper.isPsyFlagEnabled()) {
            // declared in MainActions, called with its default argument
            mainActivity.triggerPsychedelicMode()
        }
        // Runs whether or not the flag check above passed, on every assignment, including an
        // unchanged title.
        mainActivity.resumePlaylistVideo(true)
    }
}
