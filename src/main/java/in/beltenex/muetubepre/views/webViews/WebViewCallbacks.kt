package `in`.beltenex.muetubepre.views.webViews

/**
 * Lifecycle hooks that a web view owner can implement: reset, progress update and finish.
 */
interface WebViewCallbacks {
    fun onReset()

    fun onUpdate()

    fun onFinish()
}
