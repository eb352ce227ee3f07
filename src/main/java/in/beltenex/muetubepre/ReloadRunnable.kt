/*
 * Opens the update page through FunctionHelper and, unlike OpenPlayStoreUpdateRunnable, logs
 * nothing.
 */
package `in`.beltenex.muetubepre

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal object ReloadRunnable : Runnable {
    override fun run() {
        FunctionHelper.openUpdatePage()
    }
}
