/*
 * Loads a video page for a given ID and runs injected page scripts that add the video to a named
 * playlist, with results coming back through a JavaScript bridge. loadVideo stores the title, the
 * raw and URI-encoded playlist names and the vibrate flag, then loads the page. The WebView client
 * injects the user-info, language-pack and desktop-switch scripts as pages start and finish, and
 * on page start it also injects the add-to-playlist script filled in with the encoded name. Bridge
 * calls are posted to a main-looper Handler, which shows toasts, dismisses the long-press sheet or
 * notifies the sheet listener. A successful add, or any ReservedEvent on the EventBus, destroys
 * the view and unregisters it from the bus.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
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
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.views.bottomSheets.SheetUpdateListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.getPrefString
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.StringUtils

class AddToPlaylistWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr)
{
    /**
     * Notified when the page reports that its loading spinner is hidden; while null, that callback
     * does nothing.
     */
    var iLongPressVideoBottomSheetView: SheetUpdateListener? = null
    /**
     * JavascriptInterface methods are not called on the UI thread, so every bridge method posts
     * its work through this main-looper handler before touching UI.
     */
    internal var javaScriptCallBackHandler: Handler
    var domainName: String
    var hasTaskFinished = false
    var videoTitle = ""
    /**
     * The unencoded name is kept only for the success toast; the encoded copy below is what gets
     * substituted into the page script, so "Road Trip" is sent as "Road%20Trip".
     */
    var playlistNameToAddToOriginal = ""
    var playlistNameToAddTo = ""
    var vibrate = false
    init
    {
        configureWebView()
        // EventBus keeps a reference to each registered subscriber until it is unregistered, which
        // destroy does, so every instance must end up destroyed.
        EventBus.getDefault().register(this)
        domainName = Prefs.getString(App.activityRef, AppConfig.dnisTag, "")
        javaScriptCallBackHandler = Handler(Looper.getMainLooper())
    }
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView()
    {
        isNestedScrollingEnabled = true
        webViewClient = PlaylistWebViewClient()
        webChromeClient = PlaylistChromeClient()
        // Clearing the cache and using LOAD_NO_CACHE makes every video load fetch the page fresh
        // instead of reusing stored responses.
        clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.useWideViewPort = true
        settings.mediaPlaybackRequiresUserGesture = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) settings.offscreenPreRaster = true
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // With a wide viewport, an initial scale of 1 percent makes the page start fully zoomed
        // out to fit its width.
        setInitialScale(1)
        if ("eha8y2".toSharedPrefBoolean(true)) setLayerType(LAYER_TYPE_HARDWARE, null)
        // Injected page scripts call the bridge by this name, so renaming it would cut off every
        // callback below.
        addJavascriptInterface(JavascriptBridge(), "AndroidAddToPlaylist")
    }

    fun runJavascript(javascript: String)
    {
        evaluateJavascript(javascript, null)
    }

    fun hasUrl(): Boolean
    {
        // Reports whether the current URL yields a non-empty video ID; an empty extraction result
        // gives false.
        return WebScriptHelper.extractVideoId(url).isNotEmpty()
    }
    // pass the video ID
    fun loadVideo(videoId:String, videoTitle:String = "", playlistNameToAddTo:String = "", vibrate:Boolean = false)
    {
        this.videoTitle = videoTitle;
        this.playlistNameToAddToOriginal = playlistNameToAddTo
        this.playlistNameToAddTo = Uri.encode(playlistNameToAddTo);
        //stop whatever operation it was doing
        stopLoading()
        loadUrl(WebScriptHelper.buildVideoScript(videoId))
        this.vibrate = vibrate
    }
    override fun destroy()
    {
        hasTaskFinished = true
        super.destroy()
        loadUrl(App.activityRef.getString(R.string.blank_url))
        //needs to stop listening for the event bus
        EventBus.getDefault().unregister(this)
    }
    fun injectScripts()
    {
        // Both scripts are joined and run in a single evaluation; a missing preference becomes an
        // empty string, so the other script still runs.
        runJavascript(
                StringUtils.nullToEmpty(App.activityRef.getPrefString("languagePackJS")) +
                        StringUtils.nullToEmpty(
                                App.activityRef.getPrefString(
                                        "switchUrlFromMobileToDesktopJS"
                                )
                        )
        )
    }
    // Always reports the window as visible so the page keeps running while hidden
    override fun onWindowVisibilityChanged(visibility: Int)
    {
        super.onWindowVisibilityChanged(View.VISIBLE)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent)
    {
        // Any ReservedEvent tears this view down, whatever video or playlist it is working on.
        destroy()
    }
    internal inner class PlaylistWebViewClient : WebViewClient()
    {
        override fun onLoadResource(view: WebView?, url: String?)
        {
            super.onLoadResource(view, url)
            hasUrl()
        }
        private val emptyStream = "".toByteArray(Charsets.UTF_8).inputStream()
        override fun onPageFinished(view: WebView?, url: String?)
        {
            super.onPageFinished(view, url)
            // The user-info script also runs on page start and on every progress update, so it can
            // execute several times per load.
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectScripts()
        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
        {
            super.onPageStarted(view, url, favicon)
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectScripts()
            // The add-to-playlist script is taken from preferences and injected at page start with
            // the URI-encoded playlist name filled in.
            val addToPlaylistJS = App.activityRef.getPrefString("addToPlaylistJS")
            runJavascript(
                    WebScriptHelper.injectPlaceholders(
                            addToPlaylistJS,
                            addToPlaylistName = playlistNameToAddTo))
        }

        // Blocks requests whose URL contains one of the comma-separated filter entries
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse?
        {
            // Filtering applies only when the ad filter is enabled and the comma-separated list is
            // non-empty; otherwise every request takes the default path.
            if (!App.adFilterEnabled || App.downloader.isNullOrEmpty()) return super.shouldInterceptRequest(
                    view,
                    request
            )
            // Matching is by substring: with the list "ads,track", any URL that contains "track"
            // anywhere is blocked.
            if (App.downloader.split(",").any { request?.url.toString().contains(it) })
            {
                // A blocked request receives an empty text response instead of the network
                // content.
                return WebScriptHelper.createTextResponse(AppConfig.emptyStream)
            }
            return super.shouldInterceptRequest(view, request)
        }
    }

    inner class JavascriptBridge  {
        @JavascriptInterface
        fun callBackToLetAndroidKnowToShowWindow() {
            javaScriptCallBackHandler.post(ShowWindowRunnable())
        }
        @JavascriptInterface
        fun callBackToLetAndroidKnowToHideAddToPlaylistWindow(message: String) {
            // The message is handed to the main activity's dismissLongPressSheet on the UI thread.
            javaScriptCallBackHandler.post(HideWindowRunnable(message))
        }
        @JavascriptInterface
        fun showAddedToPlaylistToast() {
            javaScriptCallBackHandler.post {
                run {
                    // Titles of 40 or more characters are cut to their first 37, trimmed, and
                    // given an ellipsis, so a 50-character title shows at most 38 characters; a
                    // 39-character title is shown unchanged.
                    val videoTitle: String = if (this@AddToPlaylistWebView.videoTitle.length >= 40) {
                        this@AddToPlaylistWebView.videoTitle.take(37).trim() + "…"
                    } else {
                        this@AddToPlaylistWebView.videoTitle
                    }
                    val playlistNameToAddToOriginal: String =
                        if (this@AddToPlaylistWebView.playlistNameToAddToOriginal.length >= 40) {
                            this@AddToPlaylistWebView.playlistNameToAddToOriginal.take(37).trim() + "…"
                        } else {
                            this@AddToPlaylistWebView.playlistNameToAddToOriginal
                        }
                    // Vibrates only when the caller passed vibrate = true to loadVideo.
                    if (vibrate)
                    {
                        FunctionHelper.vibrate()
                    }
                    FunctionHelper.showToastAndLog(
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.added_xx_to_xx_playlist),
                            videoTitle,
                            playlistNameToAddToOriginal
                        )
                    )
                    // The view is single-use: after reporting success it destroys itself, which
                    // also unregisters it from the EventBus.
                    destroy()
                }
            }
        }
        @JavascriptInterface
        fun hideAddToPlaylistLoadingSpinner()
        {
            // The safe call skips the update when no listener is attached.
            javaScriptCallBackHandler.post(Runnable { iLongPressVideoBottomSheetView?.onSheetUpdate() })
        }
        @JavascriptInterface
        fun callBackToLetAndroidShowSignToast()
        {
            javaScriptCallBackHandler.post(ShowSignToastRunnable())
        }
        @JavascriptInterface
        fun showCustomMessage(
                popUpId: String,
                title: String,
                message: String,
                subMessage: String,
                buttonNoCancelText: String,
                buttonYesOkText: String,
                showByMobileClient: Boolean,
                iso3C: String,
                iso3L: String,
                left: Int,
                top: Int
        ) {
            javaScriptCallBackHandler.post(CustomMessageRunnable(popUpId,title,message,subMessage,buttonNoCancelText,buttonYesOkText,showByMobileClient,iso3C,iso3L,left,top))

        }
        @JavascriptInterface
        fun showToast(toastToShow: String) {
            javaScriptCallBackHandler.post(ShowToastRunnable(toastToShow))
        }

        private inner class CustomMessageRunnable(
                private val popUpId: String,
                private val title: String,
                private val message: String,
                private val subMessage: String,
                private val buttonNoCancelText: String,
                private val buttonYesOkText: String,
                private val showByMobileClient: Boolean,
                private val iso3C: String,
                private val iso3L: String,
                private val left: Int,
                private val top: Int
        ) : Runnable {
            override fun run() {
                // showByMobileClient is forwarded as the dialog's cancelable flag.
                FunctionHelper.showCustomMessage(popUpId = popUpId, title = title, message = message, subMessage = subMessage, buttonNoCancelText = buttonNoCancelText, buttonYesOkText = buttonYesOkText, cancelable = showByMobileClient, iso3C = iso3C, iso3L = iso3L)
            }
        }
        private inner class ShowToastRunnable(private val toastToShow: String) : Runnable {
            override fun run() {
                FunctionHelper.showToastAndLog(toastToShow)
            }
        }
        private inner class HideWindowRunnable(private val message: String) : Runnable {
            override fun run() {
                // The sheet is dismissed only when a main activity reference exists; when it is
                // null, this does nothing.
                App.mainActivity?.run {
                    this.dismissLongPressSheet(message)
                }
            }
        }

        private inner class ShowWindowRunnable : Runnable {
            override fun run() {
            }
        }

        private inner class ShowSignToastRunnable : Runnable
        {
            override fun run()
            {
            }
        }
    }
    internal inner class PlaylistChromeClient : WebChromeClient()
    {
        override fun onProgressChanged(view: WebView?, newProgress: Int)
        {
            super.onProgressChanged(view, newProgress)
            // Runs on every progress step, so the script may execute many times during one page
            // load.
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }
}
