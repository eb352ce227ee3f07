/*
 * A ValueCallback that passes every string it receives, unchanged, to
 * FunctionHelper.exportHtmlBody.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.webkit.ValueCallback
import `in`.beltenex.muetubepre.helpers.FunctionHelper

object ScriptResultCallback : ValueCallback<String> {

    override fun onReceiveValue(value: String) {

        FunctionHelper.exportHtmlBody(value)

    }

}
