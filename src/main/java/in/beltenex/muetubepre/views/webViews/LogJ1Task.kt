/*
 * Runnable that shows and logs its string through FunctionHelper.showToastAndLog with no further
 * processing.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class LogJ1Task(
    private val first: String,
) : Runnable {
    override fun run() {
        FunctionHelper.showToastAndLog(first)
    }
}
