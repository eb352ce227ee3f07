/*
 * Saves each expand or collapse to Prefs; as one shared object, every panel using this listener
 * writes the same key.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import com.github.florent37.expansionpanel.ExpansionLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

internal object ExpansionStateListener : ExpansionLayout.Listener {
    override fun onExpansionChanged(layout: ExpansionLayout, isExpanded: Boolean) {
        Prefs.put(App.AppContext, "sflsu3", isExpanded)
    }
}
