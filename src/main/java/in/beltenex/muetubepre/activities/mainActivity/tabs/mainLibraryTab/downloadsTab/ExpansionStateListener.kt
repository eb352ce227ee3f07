/*
 * Saves whether the expansion panel is open to preferences each time it expands or collapses.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import com.github.florent37.expansionpanel.ExpansionLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

object ExpansionStateListener : ExpansionLayout.Listener {
	override fun onExpansionChanged(layout: ExpansionLayout, expanded: Boolean) {
		// Stored under the "dflsu3" key.
		Prefs.put(App.activityRef, "dflsu3", expanded)
	}
}
