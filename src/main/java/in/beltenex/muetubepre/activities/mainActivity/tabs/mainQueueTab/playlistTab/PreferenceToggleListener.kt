/*
 * Saves a switch's checked state under preference key pf4h4. It then asks the main activity, if
 * one exists, to update its up-next title.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

/**
 * Preference change listener.
 */
internal object PreferenceToggleListener : CompoundButton.OnCheckedChangeListener {
    /**
     * Android also calls this when setChecked changes the state from code.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "pf4h4", isChecked)
        App.mainActivity?.updateUpNextTitle()
    }
}
