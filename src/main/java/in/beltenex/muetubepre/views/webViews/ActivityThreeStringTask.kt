/*
 * Runnable that passes three strings, in constructor order, to the main activity's
 * savePlaylistToHistory. Nothing happens when the main activity is null.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivityThreeStringTask(
    private val first: String,
    private val second: String,
    private val third: String,
) : Runnable {
    override fun run() {
        App.mainActivity?.savePlaylistToHistory(first, second, third)
    }
}
