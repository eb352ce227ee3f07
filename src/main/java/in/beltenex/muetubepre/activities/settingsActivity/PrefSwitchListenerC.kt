/*
 * Writes the switch's checked state through Prefs under the "ehlp832" key, with no other effect in
 * this listener.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

object PrefSwitchListenerC : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "ehlp832", isChecked)
    }
}
