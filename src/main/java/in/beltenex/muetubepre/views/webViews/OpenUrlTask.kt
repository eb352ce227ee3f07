/*
 * Runnable that loads a string in the main activity's search view, then opens the main search tab.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.webkit.URLUtil
import `in`.beltenex.muetubepre.App

internal class OpenUrlTask(
    private val url: String,
) : Runnable {
    override fun run() {
        // A string that URLUtil accepts as a URL goes to loadSearchUrl, and anything else goes to
        // loadSearchUrl2. The tab opens in both cases.
        if (URLUtil.isValidUrl(url)) {
            App.mainActivity?.loadSearchUrl(url)
        } else {
            App.mainActivity?.loadSearchUrl2(url)
        }
        App.mainActivity?.openMainSearchTab()
    }
}
