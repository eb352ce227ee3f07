/*
 * Runnable that calls loadVideoById on the main activity with its string and flag, and does
 * nothing if that activity is null.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivityJ2Task(
    private val first: String,
    private val flag: Boolean,
) : Runnable {
    override fun run() {
        App.mainActivity?.loadVideoById(first, flag)
    }
}
