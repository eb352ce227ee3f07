/*
 * Runnable that forwards five captured strings to the main activity's saveLastPlayingTrack when it
 * runs.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.StringUtils

internal class ActivityI0PrefsTask(
    private val first: String,
    private val second: String,
    private val third: String,
    private val fourth: String,
    private val fifth: String,
) : Runnable {
    override fun run() {
        // The first string passes through unchanged, and the other four go through
        // StringUtils.sanitize. The safe call skips everything if no main activity is set.
        App.mainActivity?.saveLastPlayingTrack(
            first,
            StringUtils.sanitize(second),
            StringUtils.sanitize(third),
            StringUtils.sanitize(fourth),
            StringUtils.sanitize(fifth)
        )
    }
}
