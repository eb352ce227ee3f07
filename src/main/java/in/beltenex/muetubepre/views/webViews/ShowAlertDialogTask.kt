/*
 * Runnable that passes both strings to the main activity's addNewQueueVideoId.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ShowAlertDialogTask(
    private val first: String,
    private val second: String,
    private val flag: Boolean,
) : Runnable {
    override fun run() {
        App.mainActivity?.addNewQueueVideoId(first, second)
        // Only a true flag leads to setPlaybackFlags(false, true), and only after queueing.
        if (flag) {
            App.mainActivity?.setPlaybackFlags(false, true)
        }
    }
}
