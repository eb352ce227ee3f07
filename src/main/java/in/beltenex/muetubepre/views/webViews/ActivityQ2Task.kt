/*
 * Runnable that gives its string to the main activity's openLinkInMainWebView, and does nothing
 * when that activity is null.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivityQ2Task(
    private val first: String,
) : Runnable {
    override fun run() {
        App.mainActivity?.openLinkInMainWebView(first)
    }
}
