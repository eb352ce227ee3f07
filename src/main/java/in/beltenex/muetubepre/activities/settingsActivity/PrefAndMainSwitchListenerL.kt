/*
 * Saves the switch state under "psy73n" and passes the same value to the main activity's
 * triggerPsychedelicMode, skipped when no main activity exists.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

object PrefAndMainSwitchListenerL : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "psy73n", isChecked)
        App.mainActivity?.triggerPsychedelicMode(isChecked)
    }
}
