/*
 * On click, opens a web view at App.cdnSACURL. When App.instance.isUsingUpdateUrl is set, it opens
 * the result of StringUtils.buildUrl("updateURL", App.cdnSACURL) instead.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.view.View
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.StringUtils
import `in`.beltenex.muetubepre.helpers.FunctionHelper

object UpdateUrlClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val url =
            if (App.instance.isUsingUpdateUrl) StringUtils.buildUrl(
                "updateURL",
                App.cdnSACURL
            )
            else App.cdnSACURL
        FunctionHelper.openInWebView(url)
    }
}
