/*
 * Reads a URL from a string preference on App.activityRef and opens it in a browser through
 * FunctionHelper.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.getPrefString

internal object HuaweiHelpTask : Runnable {

    override fun run() {
        val url = App.activityRef.getPrefString("huaweiHelpImage")
        FunctionHelper.openUrlInBrowser(url)
    }
}
