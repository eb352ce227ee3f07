package `in`.beltenex.muetubepre.views.webViews

/**
 * Lifecycle hooks that a web view owner can implement: reset, progress update and finish (an ad
 * web view's owner), and the page's address, its title and a close request (a browser web view's
 * owner). Each owner overrides the hooks of its web view.
 */
interface WebViewCallbacks {
    fun onReset() {}

    fun onUpdate() {}

    fun onFinish() {}

    fun setUrl(urlToSet: String) {}

    fun showTitle(titleToSet: String) {}

    fun close() {}
}
