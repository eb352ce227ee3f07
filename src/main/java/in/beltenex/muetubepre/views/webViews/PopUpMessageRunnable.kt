/*
 * Carries a custom pop-up request from a page script to the main thread and shows it through
 * FunctionHelper.showCustomMessage.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.helpers.FunctionHelper

/**
 * Holds the bridge call's arguments as captured when the call arrives, so the main thread uses
 * those values later.
 */
internal class PopUpMessageRunnable (private val popUpId: String, private val title: String, private val message: String, private val subMessage: String, private val buttonNoCancelText: String, private val buttonYesOkText: String, private val showUnderLockScreen: Boolean, private val iso3C: String, private val iso3L: String, private val uid: Int, private val notificationId: Int):
        Runnable {
    override fun run() {
            FunctionHelper.showCustomMessage(popUpId = popUpId, title = title, message = message, subMessage = subMessage, buttonNoCancelText = buttonNoCancelText, buttonYesOkText = buttonYesOkText, iso3C = iso3C, iso3L = iso3L)
    }
}
