/*
 * Runnable that calls FunctionHelper.openLinkInPackage with its two strings, in constructor order.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class LogWriteTask(
    private val first: String,
    private val second: String,
) : Runnable {
    override fun run() {
        FunctionHelper.openLinkInPackage(first, second)
    }
}
