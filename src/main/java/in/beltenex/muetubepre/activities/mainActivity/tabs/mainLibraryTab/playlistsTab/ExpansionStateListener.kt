/*
 * Records each expand or collapse of an expansion panel it is attached to as a boolean under the
 * "pflsu3" preference.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.playlistsTab

import com.github.florent37.expansionpanel.ExpansionLayout

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

object ExpansionStateListener : ExpansionLayout.Listener {
    override fun onExpansionChanged(panel: ExpansionLayout, expanded: Boolean) {
        Prefs.put(App.AppContext, "pflsu3", expanded)
    }
}
