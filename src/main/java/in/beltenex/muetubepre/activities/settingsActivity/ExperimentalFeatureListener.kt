/*
 * Saves the switch's checked state under the "ev04fhq" preference key, and shows a toast only when
 * the switch is turned off.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.FunctionHelper

object ExperimentalFeatureListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!isChecked) {
            FunctionHelper.showToastAndLog(
                App.getLanguageContext().getString(R.string.experiental_feature)
            )
        }
        // Both states are written, so turning the switch back on replaces a stored false.
        Prefs.put(App.activityRef, "ev04fhq", isChecked)
    }
}
