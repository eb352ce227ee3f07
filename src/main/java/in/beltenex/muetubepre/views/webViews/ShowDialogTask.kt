/*
 * Runnable that passes its two strings to the main activity's restartAppWithTitleMessage, if that
 * activity is set.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ShowDialogTask(
    private val first: String,
    private val second: String,
) : Runnable {
    override fun run() {
        App.mainActivity?.restartAppWithTitleMessage(first, second)
    }
}
