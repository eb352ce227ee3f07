/*
 * Runnable that hands its string to FunctionHelper.handleSpecialLink when run. All handling
 * happens in that helper.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class LogMTask(
    private val first: String,
) : Runnable {
    override fun run() {
        FunctionHelper.handleSpecialLink(first)
    }
}
