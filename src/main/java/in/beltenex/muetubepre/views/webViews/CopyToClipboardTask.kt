/*
 * Runnable that copies its text through FunctionHelper, then confirms with the copied_to_clipboard
 * string, which is looked up in the language context so the toast follows the chosen language.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class CopyToClipboardTask(
    private val text: String,
) : Runnable {
    override fun run() {
        FunctionHelper.copyToClipboard(text)
        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.copied_to_clipboard))
    }
}
