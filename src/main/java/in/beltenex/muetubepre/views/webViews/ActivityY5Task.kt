/*
 * Runnable that forwards the captured boolean to updateLikeState on the main activity, if one is
 * set.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivityY5Task(
    private val flag: Boolean,
) : Runnable {
    override fun run() {
        App.mainActivity?.updateLikeState(flag)
    }
}
