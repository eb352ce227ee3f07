/*
 * Stores the switch state under "hrc3". It shows a toast saying the change affects only the main
 * player.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.FunctionHelper

object MainPlayerOnlyListenerY : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Prefs.put(App.activityRef, "hrc3", isChecked)
        // The toast appears only while mainActivity, its mainService and a current station are all
        // non-null.
        App.mainActivity?.mainService?.getCurrentStation()?.let {
            FunctionHelper.showToastAndLog(
                App.getLanguageContext().getString(R.string.this_is_only_effective_for_the_main_player)
            )
        }
    }

}
