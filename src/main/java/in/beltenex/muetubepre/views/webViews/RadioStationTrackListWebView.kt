/*
 * Loads a radio station's track-list page with no images, runs a track-list script on it and hands
 * the parsed tracks to a callback. loadTrackList stores the callback in listReturned and loads the
 * URL. PageClient filters requests, and once the page finishes, injectScripts runs the language,
 * desktop-switch and radio scripts. The script answers through TrackListJsInterface, whose work is
 * posted to the main-thread handler, where the JSON is parsed, the callback is invoked and the
 * page is blanked. A ReservedEvent on EventBus destroys the view.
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
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.models.RadioTrackListItem
import `in`.beltenex.muetubepre.utils.JsonMapper
import `in`.beltenex.muetubepre.utils.Prefs
import java.io.ByteArrayInputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

class RadioStationTrackListWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle) {
    /**
     * Replaced on each loadTrackList, so if a second load starts before the first answers, both
     * results go to the newer callback.
     */
    var listReturned: ((List<RadioTrackListItem>) -> Unit)? = null
    private fun setupWebView() {
        // configure webview settings
        webViewClient = PageClient()
        webChromeClient = ChromeClient()
        this.clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Images are neither shown nor fetched over the network, and the track list is read
        // through the script instead.
        settings.loadsImagesAutomatically = false
        settings.blockNetworkImage = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = true
        if ("eha8y2".toSharedPrefBoolean(true))
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        addJavascriptInterface(TrackListJsInterface(), "AndroidRadioStationTrackList")
    }
    fun runJavascript(javascript: String) {
        evaluateJavascript(javascript, null)
    }
    /**
     * Called after every result delivery, so the page stops once its list has been returned.
     */
    fun loadBlank(){
        loadUrl(App.activityRef.getString(R.string.blank_url))
        stopLoading()
    }
    fun loadTrackList(urlToLoad:String, callback:((List<RadioTrackListItem>) -> Unit)?): Unit {
        listReturned = callback
        loadUrl(urlToLoad)
    }
    fun injectScripts() {
        // Runs after each page finish. radioTrackListWebViewJS gets App.radioServer filled in by
        // injectRadioPlaceholders and is appended after the language and desktop-switch scripts.
        runJavascript(
            Prefs.getString(App.activityRef, "languagePackJS") +
                    Prefs.getString(App.activityRef, "switchUrlFromMobileToDesktopJS") +
                    WebScriptHelper.injectRadioPlaceholders(Prefs.getString(App.activityRef, "radioTrackListWebViewJS"), App.radioServer)
        )
    }

    /**
     * Assigned in init and read only from bridge callbacks, which arrive after construction.
     */
    internal var javaScriptCallBackHandler: Handler

    /**
     * Blanks the page and leaves EventBus before the base class releases the view.
     */
    override fun destroy(){
        loadUrl(App.activityRef.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
        super.destroy()
    }@Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }
    /**
     * Always passes VISIBLE, so the WebView keeps behaving as shown while its window is hidden.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(View.VISIBLE)
    }
    /**
     * JavaScript Interfaces
     */
    private inner class TrackListJsInterface {
        /**
         * tracksCSV is parsed as a JSON array of objects, and each object is mapped by JsonMapper
         * into a RadioTrackListItem. For example, two objects give a list of two, but if the
         * second element is not an object, only the first is returned. In every path the callback,
         * if set, gets the list and the page is then blanked.
         */
        @JavascriptInterface
        fun listOfRadioTracksToAndroid(tracksCSV: String) {
            javaScriptCallBackHandler.post {
                if (tracksCSV.isNotEmpty()){
                    val listOfItems = mutableListOf<RadioTrackListItem>()
                    try {
                        val jsonArray = JSONArray(tracksCSV)
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            var jsonString = jsonObject.toString()
                            val radioTrackListItem:RadioTrackListItem = JsonMapper.fromJson(jsonString, RadioTrackListItem()) as RadioTrackListItem
                            listOfItems.add(radioTrackListItem)
                        }
                    } catch (e: JSONException) {
                        // malformed input still returns the items parsed so far
                    }
                    finally {
                        listReturned?.invoke(listOfItems)
                        loadBlank()
                    }
                }
                else {
                    // Empty input still notifies the callback, with an empty list.
                    listReturned?.invoke(listOf())
                    loadBlank()
                }
            }
        }
    }
    inner class PageClient : WebViewClient() {//custom webviewclient
        init {
            ByteArrayInputStream("".toByteArray())
        }
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // When the ad filter is on, App.downloader is split on commas into fragments. With
            // fragments a,b, any request whose URL contains a or b gets an empty text response
            // instead of network data.
            if (App.adFilterEnabled) {val downloader=App.downloader
                if(!downloader.isNullOrEmpty()) { val items = downloader.split(",")
                    if (items.any { request?.url.toString().contains(it) })
                        return WebScriptHelper.createTextResponse(AppConfig.emptyStream)
                }}
            // All other requests go through default handling.
            return super.shouldInterceptRequest(view, request)
        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {//initialises scripts
            super.onPageStarted(view, url, favicon)
            // Only user info runs at page start, and the full script set waits for onPageFinished.
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectScripts()
        }
    }
    inner class ChromeClient : WebChromeClient(){
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Re-injects user info on every progress update.
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }
    init {
        setupWebView()
        javaScriptCallBackHandler = Handler(Looper.getMainLooper())
        setupWebView()
        // Registered after setup, and destroy unregisters it.
        EventBus.getDefault().register(this)
    }
}
