/*
 * Stateless singleton Runnable that calls sendToBack on the main activity, if one is set.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal object ActivityK3Task : Runnable {
    override fun run() {
        App.mainActivity?.sendToBack()
    }
}
