/*
 * Opens the update page through FunctionHelper, then logs the touch event openPlayStoreUpdateApp.
 */
package `in`.beltenex.muetubepre

import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal object OpenPlayStoreUpdateRunnable : Runnable {
    override fun run() {
        FunctionHelper.openUpdatePage()
        FunctionHelper.logTouchEvent("openPlayStoreUpdateApp")
    }
}
