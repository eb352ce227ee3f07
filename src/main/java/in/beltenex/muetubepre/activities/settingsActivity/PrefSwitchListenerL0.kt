/*
 * Writes the switch's checked state through Prefs under the "sften3m2" key, with no other effect
 * in this listener.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

object PrefSwitchListenerL0 : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "sften3m2", isChecked)
    }
}
