/*
 * A stateless Runnable that asks App.mainActivity to refresh its UI, and does nothing when that is
 * null.
 */
package `in`.beltenex.muetubepre.net

import `in`.beltenex.muetubepre.App

object MainActivityRefresher : Runnable {
    override fun run() {
        App.mainActivity?.refreshUi()
    }
}
