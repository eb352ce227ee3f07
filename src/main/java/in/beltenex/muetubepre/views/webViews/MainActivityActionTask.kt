/*
 * Runnable singleton calling updateUpNextTitle on App.mainActivity, doing nothing while that is
 * null.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

object MainActivityActionTask : Runnable {

    override fun run() {

        val context = App.mainActivity

        if (context != null) {

            context.updateUpNextTitle()

        }

    }

}
