/*
 * Saves the switch state under "dwsst43", then has the main activity, if one exists, refresh
 * through updateSearchTab().
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

object PrefAndMainSwitchListenerS : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "dwsst43", isChecked)
        App.mainActivity?.updateSearchTab()
    }
}
