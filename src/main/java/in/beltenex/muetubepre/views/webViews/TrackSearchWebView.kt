/*
 * Runs a track search in a WebView and hands the result back to the app. searchTrack loads a
 * search URL built from a stored template. While the page loads, the clients re-run a user-info
 * script. When it finishes, injectScripts sends the stored search script, which reports back
 * through the JavaScript bridge as foundTrack. That callback starts an audio download, or shows an
 * error when no id comes back, and both paths destroy the view. The view registers with EventBus
 * when built, unregisters in destroy, and is also destroyed whenever a ReservedEvent arrives.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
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
import `in`.beltenex.muetubepre.config.AppConfig as Constants
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.ByteArrayInputStream
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.getPrefString

@SuppressLint("SetJavaScriptEnabled")
class TrackSearchWebView(context: Context) : WebView(context) {

    /**
     * JavascriptInterface methods run on a WebView background thread, so foundTrack posts its work
     * through this main-looper handler before touching the UI or destroying the view.
     */
    internal var javaScriptCallBackHandler = Handler(Looper.getMainLooper())

    init {
        setupWebView()
        EventBus.getDefault().register(this)
        setupWebView()
    }

    // The window is always reported as visible, whatever its real visibility.
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    fun runJavascript(javascript: String) {
        evaluateJavascript(javascript, null)
    }

    /**
     * The template from the "searchURL" preference gets the domain from the search-engine
     * preference and the encoded query, so "a b" becomes "a%20b".
     */
    fun searchTrack(trackName: String) {
        loadUrl(
            WebScriptHelper.injectPlaceholders(
                javaScript = App.activityRef.getPrefString("searchURL"),
                domain = App.activityRef.getPrefString(Constants.searchEnginePrefKey(), ""),
                searchQuery = Uri.encode(trackName)
            )
        )
    }

    private fun setupWebView() {
        webViewClient = TrackWebViewClient()
        webChromeClient = TrackChromeClient()
        // The cache is cleared and disabled and images are blocked, while JavaScript and DOM
        // storage stay on because the injected scripts depend on them.
        clearCache(true)
        settings.apply {
            cacheMode = WebSettings.LOAD_NO_CACHE
            loadsImagesAutomatically = false
            blockNetworkImage = true
            domStorageEnabled = true
            javaScriptEnabled = true
            mediaPlaybackRequiresUserGesture = true
        }
        if ("eha8y2".toSharedPrefBoolean(true))
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The injected scripts call foundTrack through this global name.
        addJavascriptInterface(TrackJsInterface(), "AndroidRadioTrackAutoSearch")
    }


    private inner class TrackJsInterface {
        @JavascriptInterface
        @Suppress("UNUSED")
        fun foundTrack(videoId: String, videoTitle: String) {
            javaScriptCallBackHandler.post {
                // An empty videoId means the page script found no match.
                if (videoId.isEmpty()) {
                    val errorMessage = App.getLanguageContext().getString(R.string.cant_find_song)
                    FunctionHelper.showToastAndLog(errorMessage)
                    // Destroying the view after either outcome makes each instance serve a single
                    // search.
                    this@TrackSearchWebView.destroy()
                } else
                    with(App) {
                        mainActivity?.triggerDownload(
                            isAudio = true,
                            title = videoTitle,
                            videoId = videoId,
                            isMusicDownloadMode = false,
                            canDownload = null
                        )
                        this@TrackSearchWebView.destroy()
                    }
            }
        }
    }

    inner class TrackWebViewClient : WebViewClient() {
        init {
            ByteArrayInputStream("".toByteArray())
        }

        // Requests whose URL contains an entry of the comma-separated filter list get a canned response.
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            if (App.adFilterEnabled)
                App.downloader.let {
                    // With a null or empty filter list nothing is intercepted; with "ads,track",
                    // any URL containing "ads" or "track" receives the empty text response.
                    if (it.isNullOrEmpty()) return super.shouldInterceptRequest(view, request)
                    // A null request gives the literal string "null", which is still tested
                    // against the filters.
                    val requestUrl = request?.url.toString()
                    // Entries are not trimmed, and an empty entry, such as the one after a
                    // trailing comma, matches every URL.
                    if (it.split(",").any { filter -> requestUrl.contains(filter) })
                        return WebScriptHelper.createTextResponse(Constants.emptyStream)
                }
            return super.shouldInterceptRequest(view, request)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The user-info script runs again before the combined scripts so the finished page has
            // it first.
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectScripts()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }

    fun injectScripts() {
        val scriptCombo: StringBuilder = StringBuilder()
        // Concatenation order is language pack, then the desktop-switch script, then the search
        // script with the radio server filled in.
        scriptCombo.append(App.activityRef.getPrefString("languagePackJS"))
        scriptCombo.append(App.activityRef.getPrefString("switchUrlFromMobileToDesktopJS"))
        scriptCombo.append(WebScriptHelper.injectRadioPlaceholders(App.activityRef.getPrefString("autoSearchRadioSongWebViewJS"), App.radioServer))
        runJavascript(scriptCombo.toString())
    }

    inner class TrackChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // This fires on each progress step, so the user-info script can run many times per
            // load.
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }

    override fun destroy() {
        // Loading the blank URL first stops the current page before the listener is removed and
        // the WebView is torn down.
        loadUrl(App.activityRef.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
        super.destroy()
    }

    /**
     * Delivered on the main thread, so destroy runs there whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: ReservedEvent) {
        destroy()
    }
}
