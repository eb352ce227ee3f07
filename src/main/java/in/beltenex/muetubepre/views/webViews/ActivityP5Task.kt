/*
 * Runnable that hands the captured index to the main activity's onTabSelected without checking its
 * range here.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ActivityP5Task(
    private val index: Int,
) : Runnable {
    override fun run() {
        App.mainActivity?.onTabSelected(index)
    }
}
