/*
 * Saves the switch state under "wa232", then calls releaseAds() on the main activity, skipping
 * that call when none is set.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

object PrefAndMainSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "wa232", isChecked)
        App.mainActivity?.releaseAds()
    }
}
