/*
 * Runnable that reads the given WebView's current url when run, skipping a null view.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.webkit.WebView

internal class UrlLogRunnable (private val view: WebView?):
        Runnable {
    override fun run() {
        view?.url
    }
}
