/*
 * Saves the switch state under "eha8y2", then asks the main activity to restart. It passes the
 * restart_app string and an empty second argument, the same for either state.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs

object RestartPromptListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "eha8y2", isChecked)
        App.mainActivity?.restartAppWithTitleMessage(
            App.getLanguageContext().getString(R.string.restart_app), ""
        )
    }
}
