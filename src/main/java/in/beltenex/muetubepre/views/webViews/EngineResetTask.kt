/*
 * Runnable singleton that calls FunctionHelper.openUpdatePage each time it runs.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

object EngineResetTask : Runnable {

    override fun run() {

        FunctionHelper.openUpdatePage()

    }

}
