/*
 * Writes the switch's checked state through Prefs under the "bpd3" key, with no other effect in
 * this listener.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

object PrefSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "bpd3", isChecked)
    }

}
