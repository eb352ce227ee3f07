/*
 * Runnable that writes its string to the log file through FunctionHelper, prefixed by the literal
 * appendLogFile and a space.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class LogAppendTask(
    private val first: String,
) : Runnable {
    override fun run() {
        FunctionHelper.writeLogToFile("appendLogFile $first")
    }
}
