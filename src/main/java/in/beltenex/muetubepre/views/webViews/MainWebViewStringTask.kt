package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

/**
 * Shows the given text through FunctionHelper.showToastAndLog when run.
 */
class MainWebViewStringTask(private val text: String) : Runnable {

    override fun run() {

        FunctionHelper.showToastAndLog(text)

    }

}
