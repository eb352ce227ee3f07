/*
 * Runnable that hides the main activity's side unlock banner, doing nothing if none is set.
 */
package `in`.beltenex.muetubepre.helpers

import `in`.beltenex.muetubepre.App

object UnlockRefreshRunnable : Runnable {
    override fun run() {
        App.mainActivity?.dismissSideUnlockBanner()
    }
}
