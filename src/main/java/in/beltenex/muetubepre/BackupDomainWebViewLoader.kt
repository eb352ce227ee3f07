/*
 * Loads the .html counterpart of App.cdnDomainURL in a new JavaScript-enabled WebView, but only
 * when the network is available. When the page finishes, PageFinishedClient hands the body to
 * unescapedHtmlCallback, which passes it to App.saveMainDomain.
 */
package `in`.beltenex.muetubepre

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView
import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal class BackupDomainWebViewLoader(private val activity: Activity) : Runnable {
    @SuppressLint("SetJavaScriptEnabled")
    override fun run() {
        WebView(activity).run {
            settings.javaScriptEnabled = true
            webViewClient = PageFinishedClient()

            if (FunctionHelper.isNetworkAvailable()) {
                loadUrl(App.cdnDomainURL.replace(".txt", ".html"))
            }
        }
    }
}
