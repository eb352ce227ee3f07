/*
 * Runnable that forwards its string to loadLyricsUrl on the main activity, and is skipped when no
 * activity is set.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivityS2Task(
    private val first: String,
) : Runnable {
    override fun run() {
        App.mainActivity?.loadLyricsUrl(first)
    }
}
