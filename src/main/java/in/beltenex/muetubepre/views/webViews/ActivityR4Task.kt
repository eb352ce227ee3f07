/*
 * Runnable that passes its string to the main activity's shareUrl. A null main activity makes it a
 * no-op.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivityR4Task(
    private val first: String,
) : Runnable {
    override fun run() {
        App.mainActivity?.shareUrl(first)
    }
}
