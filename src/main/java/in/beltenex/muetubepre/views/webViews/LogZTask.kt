/*
 * Stateless singleton Runnable that calls FunctionHelper.closeActivityTask when run.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal object LogZTask : Runnable {
    override fun run() {
        FunctionHelper.closeActivityTask()
    }
}
