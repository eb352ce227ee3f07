/*
 * Saves the switch state under "er04fjq" and asks the main activity to restart. The prompt's title
 * is the radio enabled or radio disabled string, picked by the new state.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs

object RadioToggleListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "er04fjq", isChecked)
        // When mainActivity is null the value stays saved but no restart prompt is shown.
        App.mainActivity?.restartAppWithTitleMessage(
            App.getLanguageContext().getString(
                if ((isChecked)) R.string.radio_enabled
                else R.string.radio_disabled
            ),
            App.getLanguageContext().getString(R.string.restart_app)
        )
    }
}
