/*
 * Property delegate for the recording flag: each assignment sets the radio panel's record button
 * and the recording animation on both bottom controls, and null controls are skipped.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class RadioRecordingObserver(owner: Any?, initial: Boolean, private val mainActivity: MainActivity) : ObservableProperty<Boolean>(initial) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        mainActivity.radioPlayerDraggable?.setRadioRecordingButtonState(newValue)
        mainActivity.bottomControlsItem?.setRecordingAnimation(newValue)
        mainActivity.bottomControlsPopup?.setRecordingAnimation(newValue)
    }
}
