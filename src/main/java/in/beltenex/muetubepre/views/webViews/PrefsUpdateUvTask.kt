package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

internal class PrefsUpdateUvTask(
    private val value: String,
) : Runnable {
    override fun run() {
        // Falls back to value itself, so the first ever call reads it back unchanged and does not
        // refresh.
        val oldValue = Prefs.getString(App.activityRef, "uv0", value)
        // Refresh only when a non-blank value differs from the stored one
        if (value.trim().isNotEmpty() && oldValue != value) {
            App.mainActivity?.onRefresh()
        }
        // The value is saved even when blank, but a blank value never triggers a refresh.
        Prefs.put(App.activityRef, "uv0", value)
    }
}
