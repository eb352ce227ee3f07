/*
 * Runnable that asks the main activity, when set, to run showUnlockAdDialog.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import `in`.beltenex.muetubepre.App

object MainRefreshRunnable : Runnable {
    override fun run() {
        App.mainActivity?.showUnlockAdDialog()
    }
}
