/*
 * Runnable that writes its boolean to preferences under the fixed key 42fw through Prefs.put.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

internal class PrefsSetBoolTask(
    private val flag: Boolean,
) : Runnable {
    override fun run() {
        Prefs.put(App.activityRef, "42fw", flag)
    }
}
