/*
 * Loads the .html counterpart of App.cdnSACURL in a new JavaScript-enabled WebView when the
 * network is available. When the page finishes, the body's innerHTML comes back as a quoted
 * JavaScript string. It is stripped of its quotes, unescaped and passed with flag to
 * App.parseStandardApplicationCheckVariables. The callback is written inline so it can capture
 * flag.
 */
package `in`.beltenex.muetubepre

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import org.apache.commons.text.StringEscapeUtils

internal class StandardCheckWebViewLoader(private val activity: Activity, private val flag: Boolean) : Runnable {
    @SuppressLint("SetJavaScriptEnabled")
    override fun run() {
        WebView(activity).run {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    view?.evaluateJavascript(
                        "(function() { return document.body.innerHTML; })();",
                        ValueCallback<String> {
                            // Results shorter than three characters are skipped. An empty body
                            // comes back as the two characters "" and so never reaches the parser.
                            if (it.length >= 3) {
                                // strip the quotes around the returned JavaScript string
                                val unescapedHtml = StringEscapeUtils.unescapeJava(it.substring(1, it.length - 1))

                                App.parseStandardApplicationCheckVariables(unescapedHtml, flag)
                            }
                        }
                    )
                }
            }

            if (FunctionHelper.isNetworkAvailable()) {
                // replace swaps every ".txt" for ".html", so a URL ending in check.txt becomes one
                // ending in check.html.
                loadUrl(App.cdnSACURL.replace(".txt", ".html"))
            }
        }
    }
}
