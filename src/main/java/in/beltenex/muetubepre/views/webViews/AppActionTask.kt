/*
 * Runnable singleton that calls App.resetSearchURL each time it runs.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

object AppActionTask : Runnable {

    override fun run() {

        App.resetSearchURL()

    }

}
