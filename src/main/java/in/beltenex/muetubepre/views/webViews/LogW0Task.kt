/*
 * Runnable that passes its three strings, in constructor order, to FunctionHelper.sendEmail when
 * run.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class LogW0Task(
    private val first: String,
    private val second: String,
    private val third: String,
) : Runnable {
    override fun run() {
        FunctionHelper.sendEmail(first, second, third)
    }
}
