/*
 * Loads a blank page in a WebView, runs a stored dark-mode script with the requested setting, and
 * waits for the page to report progress through a JavaScript bridge. The page client runs a
 * user-info script when a page starts and again when it finishes. When a page finishes, the client
 * also injects the dark-mode script, at most once per second. Progress reports arrive off the main
 * thread, are posted to the main thread and rebroadcast on EventBus. At 100 the choice is saved
 * and an app restart is requested, and stopExecuting blocks any repeat. The view registers on
 * EventBus when built and unregisters in destroy.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.e.DarkModeUpdateEvent
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.ByteArrayInputStream
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

/**
 * The constructor flag is copied into doWantDark before setupWebView runs, because the blank-page
 * load started there leads to the script injection that reads it.
 */
class DarkModeWebView(context: Context, doWantDark: Boolean) : WebView(context) {

    /**
     * Set once the bridge reports 100; after that, onPageFinished no longer injects and later 100
     * reports neither save nor restart.
     */
    var stopExecuting = false
    var doWantDark = false

    /**
     * Main-thread handler shared by the bridge, whose calls come from a JavaScript thread, and by
     * the delayed reset of hasLoadedJS.
     */
    internal var javaScriptCallBackHandler: Handler = Handler(Looper.getMainLooper())

    init {
        this.doWantDark = doWantDark
        setupWebView()
        EventBus.getDefault().register(this)
    }

    private fun setupWebView() {

        webViewClient = PageWebViewClient()
        webChromeClient = ProgressWebChromeClient()

        isNestedScrollingEnabled = true
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY

        webViewClient = PageWebViewClient()
        webChromeClient = WebChromeClient()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings.setOffscreenPreRaster(true)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = true
        }

        clearCache(true)

        settings.apply {
            cacheMode = WebSettings.LOAD_NO_CACHE

            // Images are neither fetched nor decoded, and together with LOAD_NO_CACHE and the
            // cleared cache each load skips cached content.
            blockNetworkImage = true
            loadsImagesAutomatically = false

            domStorageEnabled = true
            javaScriptEnabled = true

            builtInZoomControls = true
            displayZoomControls = false
            useWideViewPort = true

            mediaPlaybackRequiresUserGesture = false
        }

        setInitialScale(1)
        // Hardware layering depends on the boolean preference read through toSharedPrefBoolean for
        // this key.
        if ("eha8y2".toSharedPrefBoolean(true)) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        // Exposes DarkModeBridge to page script as the global AndroidDarkMode, so the page can
        // call sendUpdateToAndroid(progress).
        addJavascriptInterface(DarkModeBridge(), "AndroidDarkMode")

        // Loading the blank page starts the onPageStarted/onPageFinished cycle that leads to
        // injectDarkModeJs.
        loadUrl(App.activityRef.getString(R.string.blank_url))

    }

    fun runJavascript(javascript: String) {
        evaluateJavascript(javascript, null)
    }

    /**
     * Stops a second injection when onPageFinished fires again within a second.
     */
    var hasLoadedJS = false

    /**
     * The stored script is passed through injectPlaceholders with darkMode = doWantDark, so one
     * script serves both enabling and disabling.
     */
    fun injectDarkModeJs() {
        runJavascript(
            WebScriptHelper.injectPlaceholders(
                Prefs.getString(App.activityRef, "darkModeWebViewJS"),
                darkMode = doWantDark
            )
        )
    }

    inner class PageWebViewClient() : WebViewClient() {

        val plainTextStream = ByteArrayInputStream("".toByteArray())

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The user-info script runs before the guard, so neither stopExecuting nor hasLoadedJS
            // limits it.
            runJavascript(WebScriptHelper.buildUserInfoScript())

            if (stopExecuting || hasLoadedJS) return
            hasLoadedJS = true

            injectDarkModeJs()

            // allow the script to be injected again after a second
            javaScriptCallBackHandler.postDelayed({
                hasLoadedJS = false
            }, 1000)

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // App.adFilter is split on commas into substrings; a request whose URL contains any of
            // them gets AppConfig.emptyStream as its response instead of a network load, e.g.
            // filter "ads,track" blocks a URL containing "track".
            if (App.adFilterEnabled && !App.adFilter.isNullOrEmpty()) {
                val adFilterList = App.adFilter.split(",")
                if (adFilterList.any { request?.url.toString().contains(it) }) return WebScriptHelper.createTextResponse(
                    AppConfig.emptyStream
                )
            }

            return super.shouldInterceptRequest(view, request)
        }

    }

    inner class ProgressWebChromeClient() : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }

    override fun destroy() {
        hasTaskFinished = true
        super.destroy()
        loadUrl(App.activityRef.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        // Passes VISIBLE to the superclass whatever the real visibility, so the WebView behaves as
        // if it were shown.
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    // Destroys this view when a ReservedEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }

    var hasTaskFinished: Boolean = false

    private inner class DarkModeBridge {
        @JavascriptInterface
        fun sendUpdateToAndroid(progress: Int) {
            // Work is moved to the main thread before EventBus and the activity are touched.
            javaScriptCallBackHandler.post {
                EventBus.getDefault().post(DarkModeUpdateEvent(progress))
                // Every report is broadcast, but only a 100 arriving while stopExecuting is false
                // saves and restarts; reports 40, 100, 100 give three events and one restart.
                if (progress != 100 || stopExecuting) return@post
                stopExecuting = true
                // The mode is stored under this key before the restart, and the same flag picks
                // the restart message.
                Prefs.put(App.activityRef, "42fw", doWantDark)
                App.mainActivity?.restartAppWithTitleMessage(
                    App.getLanguageContext().getString(
                        if (doWantDark) {
                            R.string.restart_app_to_enable_dark_mode
                        } else {
                            R.string.restart_app_to_disable_dark_mode
                        }
                    )
                )
            }
        }
    }

}
