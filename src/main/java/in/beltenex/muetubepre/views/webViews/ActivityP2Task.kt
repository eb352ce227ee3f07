/*
 * Runnable that forwards its one string to the main activity's loadUrlInSearch, and does nothing
 * without a main activity.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivityP2Task(
    private val first: String,
) : Runnable {
    override fun run() {
        App.mainActivity?.loadUrlInSearch(first)
    }
}
