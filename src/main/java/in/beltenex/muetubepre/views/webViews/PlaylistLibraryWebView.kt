/*
 * Hosts a WebView that opens a playlist page, runs stored scripts on it and takes answers back
 * through a JavaScript bridge. loadPlaylist records the title and loads a URL built from
 * preferences. PageClient and ChromeClient then re-run the user-info and language scripts as the
 * page starts, progresses and finishes, and the finish step also runs the add-to-library script.
 * Calls from page scripts arrive on JsInterface, which posts its work to javaScriptCallBackHandler
 * so it runs on the main thread. A ReservedEvent on EventBus, or the saved-to-library callback,
 * destroys the view, which also unregisters it from EventBus.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.annotation.SuppressLint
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
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.formatNew
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.StringUtils

class PlaylistLibraryWebView(context: Context) : WebView(context) {
    //prefs
    var domainName: String = Prefs.getString(App.activityRef, AppConfig.dnisTag,"")

    //properties
    var hasTaskFinished: Boolean = false
    /**
     * Written by loadPlaylist and read later by the saved-to-library toast, so the toast names the
     * playlist of the most recent load.
     */
    var playlistTitle: String = ""

    //functions
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        isNestedScrollingEnabled = true
        //setup webViewClientFor the webview
        webViewClient = PageClient()
        webChromeClient = ChromeClient()
        // The cache is cleared and disabled so every load fetches the page fresh.
        this.clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.useWideViewPort = true
        settings.mediaPlaybackRequiresUserGesture = true
        // offscreenPreRaster exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings.offscreenPreRaster = true
        }
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        // Together with useWideViewPort, a 1 percent initial scale makes the page open fully
        // zoomed out.
        setInitialScale(1)
        // The hardware layer is used only when this shared-preference flag is true, and the flag
        // defaults to true when unset.
        if ("eha8y2".toSharedPrefBoolean(true))
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Page scripts reach JsInterface under this name.
        addJavascriptInterface(JsInterface(), "AndroidAddPlaylistToLibrary")
    }
    fun runJavascript(javascript: String) {
        evaluateJavascript(javascript, null)
    }
    fun loadPlaylist(playlistId:String, playlistTitle: String){
        this.playlistTitle = playlistTitle
        stopLoading()
        // The URL comes from the standardPlaylistURL preference, with domainName and playlistId
        // filled in by injectPlaceholders.
        loadUrl(WebScriptHelper.injectPlaceholders(Prefs.getString(App.activityRef, "standardPlaylistURL"), domainName, playlistId=playlistId))
    }
    fun injectLanguageJs() {
        // The language-pack and desktop-switch scripts from preferences are joined and evaluated
        // in a single call.
        runJavascript(StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "languagePackJS")) + StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "switchUrlFromMobileToDesktopJS")))
    }
    override fun destroy(){
        hasTaskFinished=true
        super.destroy()
        loadUrl(App.activityRef.getString(R.string.blank_url))
        // Each instance receives ReservedEvent until this runs, whether destruction came from the
        // event, the toast callback or the owner.
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }
    /**
     * Always passes VISIBLE to the superclass, so the WebView behaves as visible even when its
     * window is hidden or gone.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(View.VISIBLE)
    }
    /**
     * JavaScript Interfaces
     */
    private inner class JsInterface {
        /**
         * JavaScript bridge methods are called on a background thread, so their UI work is posted
         * to the main-thread handler.
         */
        @JavascriptInterface
        fun showSavedToLibraryToast(){
            javaScriptCallBackHandler.post(object:Runnable{
                override fun run() {
                    val savedToLibrary = App.getLanguageContext().getString(R.string.saved_xx)
                    // The localized saved_xx format is filled with playlistTitle, and the view is
                    // then destroyed, which ends its single task.
                    FunctionHelper.showToastAndLog(String.formatNew(savedToLibrary, playlistTitle))
                    destroy()
                }
            })
        }
        @JavascriptInterface
        fun showCustomMessage(
                popUpId:String, title:String, message:String, subMessage:String,
                buttonNoCancelText:String, buttonYesOkText:String,
                showUnderLockScreen:Boolean, iso3C:String, iso3L:String,
                uid:Int, notificationId:Int
        ) {
            // All arguments are captured in a PopUpMessageRunnable that runs later on the main
            // thread.
            javaScriptCallBackHandler.post(PopUpMessageRunnable(popUpId, title, message, subMessage,
                    buttonNoCancelText, buttonYesOkText, showUnderLockScreen, iso3C, iso3L, uid, notificationId)
            )
        }
    }
    inner class PageClient : WebViewClient() {//custom webviewclient
        //initialises scripts
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The user-info and language scripts run at start and again at finish, but only the
            // finish step adds the add-to-library script, so that script runs once the page has
            // loaded.
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectLanguageJs()
        }
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectLanguageJs()
            runJavascript(Prefs.getString(App.activityRef, "addPlaylistToLibraryJS"))
        }
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // This callback runs off the main thread, so the URL read in UrlLogRunnable is posted
            // to the main-thread handler, and the request itself is left to default handling.
            javaScriptCallBackHandler.post(UrlLogRunnable(view))
            return super.shouldInterceptRequest(view, request)
        }
    }
    inner class ChromeClient : WebChromeClient(){
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Re-injects user info on every progress update, so it runs several times per load.
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }
    /**
     * Declared before the init block, so Kotlin initializes it before setupWebView and
     * registration run.
     */
    internal var javaScriptCallBackHandler: Handler = Handler(Looper.getMainLooper())
    init {
        // From here until destroy unregisters it, every instance is tied to EventBus.
        EventBus.getDefault().register(this)
        setupWebView()
    }
}
