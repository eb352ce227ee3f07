/*
 * Runnable singleton calling extractPlaylist(null, false, true) on App.mainActivity, and doing
 * nothing while that is null.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

object MainActivityRefreshTask : Runnable {

    override fun run() {

        val context = App.mainActivity

        if (context != null) {

            context.extractPlaylist(null, false, true)

        }

    }

}
