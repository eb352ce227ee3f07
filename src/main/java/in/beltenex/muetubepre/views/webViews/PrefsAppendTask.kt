/*
 * Runnable that stores a string preference under the given key, either replacing the old value or
 * appending to it.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

internal class PrefsAppendTask(
    private val value: String,
    private val append: Boolean,
    private val key: String,
) : Runnable {
    override fun run() {
        // Appending reads the stored value, or an empty default, and joins it to the new value
        // with one space: stored a plus b gives a b.
        val newValue = if (append) {
            "${Prefs.getString(App.activityRef, key, "")} $value"
        } else {
            value
        }
        Prefs.put(App.activityRef, key, newValue)
    }
}
