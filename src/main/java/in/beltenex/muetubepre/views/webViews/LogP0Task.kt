/*
 * Runnable that passes its string to FunctionHelper.openInWebView when run.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class LogP0Task(
    private val first: String,
) : Runnable {
    override fun run() {
        FunctionHelper.openInWebView(first)
    }
}
