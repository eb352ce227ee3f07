/*
 * Stores whether the expansion panel is open under preference key pfllxy4 each time the panel
 * expands or collapses.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import com.github.florent37.expansionpanel.ExpansionLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

/**
 * ExpansionLayout event and preference changer.
 */
internal object ExpansionStateListener : ExpansionLayout.Listener {
    override fun onExpansionChanged(expansionLayout: ExpansionLayout?, expanded: Boolean) {
        // The layout argument is ignored, so every panel given this listener writes to the same
        // key.
        Prefs.put(App.activityRef, "pfllxy4", expanded)
    }
}
