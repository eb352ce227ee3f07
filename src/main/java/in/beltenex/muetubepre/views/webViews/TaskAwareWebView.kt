/*
 * Loads a playlist page in a WebView, runs scripts in it that read the playlist's videos, and
 * turns what the page reports back through a JavaScript bridge into playlist video rows for the
 * main activity. Construction configures the view, registers it on the EventBus and starts loading
 * at once, so playlistId and playAfterLoad must already hold their values when the constructor
 * runs. Page lifecycle callbacks re-run a user info script and, once a page finishes, the
 * extraction scripts. Bridge methods move onto the main looper before touching app state, and
 * either subscribed event tears the view down through destroy.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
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
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity
import `in`.beltenex.muetubepre.e.PlaceholderEvent
import `in`.beltenex.muetubepre.e.PlaylistVideoExtractUpdateEvent
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.utils.JsonMapper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.models.VideoObject

import java.io.ByteArrayInputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.normalize

/**
 * playAfterLoad reaches the main activity twice: once in playPlaylist when loading starts, and
 * again in updatePlaylistVideos when results arrive.
 */
class TaskAwareWebView(context: Context,
                       var playlistId: String,
                       var playAfterLoad: Boolean = false,
                       attrs: AttributeSet? = null,
                       defStyleAttr: Int = 0): WebView(context ,attrs, defStyleAttr) {

    /**
     * Becomes true only inside destroy, marking that this view has been torn down.
     */
    var hasTaskFinished: Boolean = false
    /**
     * Bridge calls arrive on a WebView background thread, so they post through this main-looper
     * handler before reaching UI or EventBus code.
     */
    internal var javaScriptCallBackHandler : Handler = Handler(Looper.getMainLooper())

    init {
        // initWebView runs before registration, so the first page load has already started before
        // this view can receive events.
        initWebView()
        EventBus.getDefault().register(this)
    }

    private fun initWebView() {
        webViewClient = PlaylistWebViewClient()
        webChromeClient = PlaylistWebChromeClient()
        // Clearing the cache and disabling caching makes each load fetch the playlist page fresh
        // rather than replay a stored copy.
        clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Images are neither loaded nor fetched from the network, because extraction only needs
        // the page's DOM and scripts.
        settings.loadsImagesAutomatically = false
        settings.blockNetworkImage = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = true
        // The hardware layer is used only when this stored preference is true, and it defaults to
        // true when unset.
        if ("eha8y2".toSharedPrefBoolean(true)) {
            this.setLayerType(LAYER_TYPE_HARDWARE, null)
        }
        // Page scripts reach the bridge under the name AndroidPlaylistVideoList.
        addJavascriptInterface(
            JavaScriptInterfaceSearchBrowser(),
            "AndroidPlaylistVideoList"
        )
        loadPlaylist(playlistId)
    }

    fun runJavascript(javascript: String) {
        this.evaluateJavascript(javascript, null)
    }

    /**
     * The URL is built from the argument playlistID, while the playlistId property is left
     * unchanged.
     */
    fun loadPlaylist(playlistID: String) {
        App.mainActivity?.playPlaylist(playlistID, playAfterLoad)
        loadUrl(WebScriptHelper.injectPlaceholders(
            Prefs.getString(App.AppContext, "standardMobilePlaylistURL"),
            App.searchURL,
            playlistId = playlistID)
        )
    }

    fun injectScripts() {
        // The language pack is joined in front of the extraction script and evaluated as one
        // string, so it runs first.
        runJavascript(Prefs.getString(App.AppContext, "languagePackJS")
                + Prefs.getString(App.AppContext, "getVideosFromPlaylistWebViewJS"))
    }

    /**
     * The blank page stops the playlist page, and the argument-free event announces the end.
     * Unregistering before super.destroy keeps later events from reaching a destroyed view.
     */
    override fun destroy(){
        hasTaskFinished = true
        loadUrl(App.AppContext.getString(R.string.blank_url))
        EventBus.getDefault().post(PlaylistVideoExtractUpdateEvent())
        EventBus.getDefault().unregister(this)
        super.destroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event:ReservedEvent) {
        destroy()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        // The superclass always receives VISIBLE whatever value arrives, so the page keeps running
        // as if on screen while the window is hidden.
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PlaceholderEvent) {
        destroy()
    }

    private inner class JavaScriptInterfaceSearchBrowser {

        @JavascriptInterface
        fun listOfVideosInPlaylistToAndroid(playlistId: String, playlistTitle:String, playlistAuthor:String, videosCSV : String) {
            javaScriptCallBackHandler.post { // move to main thread
                // A null or empty string skips everything, so neither updatePlaylistVideos nor
                // handlePlaylistExtracted is called.
                if (!videosCSV.isNullOrEmpty()) {
                    // Parsing and row building run on the Default dispatcher, off the main thread.
                    CoroutineScope(Dispatchers.Default).launch {
                        val videosList: MutableList<PlaylistVideoEntity> = mutableListOf()
                        // The current video id is read once per batch, with an empty-string
                        // fallback.
                        val currentPlayingVideoId = Prefs.getString(App.AppContext, "93f", "")

                        try {
                            val jsonArray = JSONArray(videosCSV)
                            for (i in 0 until jsonArray.length()) {
                                val videoJson = jsonArray.getJSONObject(i).toString()
                                val video: VideoObject = JsonMapper.fromJson(videoJson, VideoObject()) as VideoObject
                                videosList.add(PlaylistVideoEntity(
                                        video.videoId,
                                        playlistId,
                                        playlistTitle,
                                        normalize(playlistTitle),
                                        playlistAuthor,
                                        normalize(playlistAuthor),
                                        java.util.Calendar.getInstance().time,
                                        video.videoTitle,
                                        normalize(video.videoTitle),
                                        video.videoArtist,
                                        video.videoArtist?.let { arg -> normalize(arg) },
                                        i,
                                        videoCurrentlyPlaying = currentPlayingVideoId == video.videoId
                                ))
                            }
                        } catch (e: JSONException) {
                            // a malformed list still hands over the videos parsed so far
                        }
                        finally {
                            // Because this runs in finally, the main activity is updated even
                            // after a parse error, possibly with an empty list.
                            App.mainActivity?.updatePlaylistVideos(videosList, playAfterLoad)
                            CoroutineScope(Dispatchers.Main).launch { // back on the main UI thread
                                App.mainActivity?.handlePlaylistExtracted()
                            }
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        fun sendUpdateToAndroid(current: Int, max: Int) {
            // The page's current and max counts are sent with the outer playlistId property, not
            // with an id from the page.
            javaScriptCallBackHandler.post { EventBus.getDefault().post(PlaylistVideoExtractUpdateEvent(playlistId, current, max))}
        }

        @JavascriptInterface
        fun showCustomMessage(popUpId:String, title: String, message: String, subMessage: String,
                              buttonNoCancelText: String, buttonYesOkText: String, allowCancel: Boolean, iso3C: String, iso3L: String, iconDrawableRes: Int, colorFilterRes: Int) {
            // Only the listed texts, the button labels, the cancel flag and the two iso codes are
            // passed on to the popup.
            javaScriptCallBackHandler.post { // move to main thread
                FunctionHelper.showCustomMessage(popUpId = popUpId, title = title, message = message, subMessage = subMessage, buttonNoCancelText = buttonNoCancelText, buttonYesOkText = buttonYesOkText, cancelable = allowCancel, iso3C = iso3C, iso3L = iso3L)
            }
        }
    }

    inner class PlaylistWebChromeClient: WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // This runs on every progress step, so the user info script may execute many times
            // during one load.
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }

    inner class PlaylistWebViewClient: WebViewClient() {
        private val emptyStream: ByteArrayInputStream = ByteArrayInputStream("".toByteArray())
        override fun onPageFinished(view: WebView?, s: String?) {
            super.onPageFinished(view, s)
            // The user info script is evaluated before the extraction scripts on each finished
            // page.
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectScripts()
        }

        override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
            super.onPageStarted(view, s, bitmap)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }

        /**
         * The filter string is split again on every request, and matching is a plain substring
         * test. Example: with filter "x,y", any URL containing "y" gets the text response built
         * from AppConfig.emptyStream.
         */
        override fun shouldInterceptRequest(view: WebView?,
                                            request: WebResourceRequest?
        ): WebResourceResponse? {
            // requests whose URL contains one of the comma-separated filter entries get a substitute response
            if (App.adFilterEnabled) {
                if (!App.adFilter.isNullOrEmpty()) {
                    val filters = App.adFilter.split(",")
                    val url: String = request?.url.toString()
                    if (filters.any { string -> url.contains(string) }) {
                        return WebScriptHelper.createTextResponse(AppConfig.emptyStream)
                    }
                }
            }
            // Requests that match no entry, or any request while filtering is off or the filter is
            // null or empty, load normally.
            return super.shouldInterceptRequest(view, request)
        }
    }
}
