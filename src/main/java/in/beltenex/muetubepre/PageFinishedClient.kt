/*
 * Once a page finishes loading, evaluates a script that returns the body's innerHTML. The WebView
 * delivers that result as a quoted, escaped JavaScript string literal.
 */
package `in`.beltenex.muetubepre

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands the loaded page's body HTML to [unescapedHtmlCallback].
 */
class PageFinishedClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // The view is nullable here; a null view skips both the script and the callback.
        view?.evaluateJavascript(
            "(function() { return document.body.innerHTML; })();",
            unescapedHtmlCallback
        )
    }
}
