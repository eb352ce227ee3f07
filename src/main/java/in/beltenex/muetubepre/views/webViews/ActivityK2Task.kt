/*
 * Runnable that passes its two strings, in order, to the main activity's showPlaylistSheet, and
 * does nothing when no main activity exists.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivityK2Task(
    private val first: String,
    private val second: String,
) : Runnable {
    override fun run() {
        App.mainActivity?.showPlaylistSheet(first, second)
    }
}
