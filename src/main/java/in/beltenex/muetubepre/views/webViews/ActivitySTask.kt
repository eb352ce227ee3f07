/*
 * Runnable that calls the main activity's openLongPressVideoMenu with its two strings and a fixed
 * false third argument.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivitySTask(
    private val first: String,
    private val second: String,
) : Runnable {
    override fun run() {
        App.mainActivity?.openLongPressVideoMenu(first, second, false)
    }
}
