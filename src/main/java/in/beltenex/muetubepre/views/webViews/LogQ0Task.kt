/*
 * Runnable that gives its string to FunctionHelper.openUrlInBrowser. No validation happens at this
 * level.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class LogQ0Task(
    private val first: String,
) : Runnable {
    override fun run() {
        FunctionHelper.openUrlInBrowser(first)
    }
}
