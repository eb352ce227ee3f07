/*
 * Runnable that stores a boolean under a caller-supplied preference key using Prefs.put with
 * App.activityRef.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

internal class PrefsStringBoolTask(
    private val key: String,
    private val value: Boolean,
) : Runnable {
    override fun run() {
        Prefs.put(App.activityRef, key, value)
    }
}
