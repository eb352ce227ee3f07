/*
 * Runnable that calls maybeShowRssBanner on the main activity when one is set.
 */
package `in`.beltenex.muetubepre.helpers

import `in`.beltenex.muetubepre.App

object MainActivityRunnable : Runnable {
    override fun run() {
        App.mainActivity?.maybeShowRssBanner()
    }
}
