/*
 * Property delegate for the radio's playing flag. Each assignment updates the radio play icons and
 * morph state, and a switch to true stops or pauses the main player.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.draggableViews.custom.RadioPlayerDraggableSource
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import `in`.beltenex.muetubepre.utils.getPrefBoolean

class RadioPlayingObserver(owner: Any?, initial: Boolean, private val mainActivity: MainActivity) : ObservableProperty<Boolean>(initial) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        mainActivity.bottomControlsPopup?.setPlayingState(newValue)
        (mainActivity.getCachedView(ViewIds.draggablePanelRadioPlayer) as RadioPlayerDraggableSource?)?.setMorphState(newValue)
        mainActivity.bottomControlsItem?.updateRadioPlayIcon(newValue)

        // On a switch to true, active playback is stopped with a null argument before the
        // preference check below.
        if (newValue && mainActivity.isPlaybackActive) {
            mainActivity.stopPlayback(null)
        }

        // With the boolean preference off (a missing value counts as true), a radio start also
        // pauses the main player when canPauseMainPlayer allows it.
        if (newValue && !App.activityRef.getPrefBoolean("mp04fj4", true)) {
            if (mainActivity.canPauseMainPlayer()) {
                mainActivity.pauseMainPlayer()
            }
        }
    }
}
