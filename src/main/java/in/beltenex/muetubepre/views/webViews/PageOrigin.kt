package `in`.beltenex.muetubepre.views.webViews

import android.net.Uri
import `in`.beltenex.muetubepre.App

/**
 * Whose page a web view shows, for its bridge: the preference, deep-link, mail and app-closing
 * methods answer only a page of the video site, or one on the host of the page that the app itself
 * opened in that view. The view notes both on the UI thread (its loadUrl and its client's
 * onPageStarted), because the bridge runs on a thread of its own, where the view may not be asked.
 */
class PageOrigin {
    @Volatile private var openedHost: String? = null
    @Volatile private var pageHost: String? = null

    /** The app opens [url] in the view. */
    fun opened(url: String) {
        openedHost = Uri.parse(url).host
        pageHost = openedHost
    }

    /** The view starts to show [url]: the app's page, or one that a page led to. */
    fun started(url: String?) {
        pageHost = url?.let { Uri.parse(it).host }
    }

    fun isTrusted(): Boolean {
        val host = pageHost ?: return false
        val site = "${App.searchURL}.com"
        return host.equals(openedHost, true) ||
            (App.searchURL.isNotEmpty() && (host.equals(site, true) || host.endsWith(".$site", true)))
    }
}
