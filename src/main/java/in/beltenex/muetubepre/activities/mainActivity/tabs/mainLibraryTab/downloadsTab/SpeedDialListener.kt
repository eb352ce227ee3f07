/*
 * Sets the main activity's storage choice from the speed-dial action the user picks.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R

object SpeedDialListener : SpeedDialView.OnActionSelectedListener {
	override fun onActionSelected(i: SpeedDialActionItem): Boolean {
		// A null activity means the choice is dropped silently.
		val activity = App.mainActivity
		// openMusicFolder selects false and every other action selects true.
		if (i.getId() != R.id.openMusicFolder) {
			activity?.setStorageChoice(true)
		}
		else {
			activity?.setStorageChoice(false)
		}
		// Returns true in all cases.
		return true
	}
}
