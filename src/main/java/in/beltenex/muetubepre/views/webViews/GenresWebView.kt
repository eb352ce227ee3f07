/*
 * Hosts a genres page in a nested-scroll WebView and links it to the app in both directions. Init
 * reads the home page and domain from Prefs, sets up the view and loads the home page. The page
 * clients then inject stored scripts as a page starts, loads resources, progresses, finishes and
 * changes history. Page JavaScript calls back through the AndroidGenres bridge, which hands each
 * request to a main-thread Handler that opens content in MainActivity, shows dialogs, or reads and
 * writes Prefs. PageOrigin records URLs opened through loadUrl and each page start, and the pref
 * methods act only while it reports the page as trusted.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.config.AppConfig as Constants
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.StringUtils
import java.io.ByteArrayInputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

class GenresWebView(context: Context, attrs: AttributeSet) : NestedScrollWebView(context, attrs) {
    /**
     * Declared above the init block, so it already exists when init's configureWebView loads the
     * home page through the overridden loadUrl.
     */
    private val pageOrigin = PageOrigin()

    /** Notes the page that the app opens here, for the bridge's [PageOrigin] check. */
    override fun loadUrl(url: String) {
        // Recorded before super.loadUrl, so the entry is already in place when this load's
        // onPageStarted reports its URL.
        pageOrigin.opened(url)
        super.loadUrl(url)
    }

    
    /**
     * Compared with the view's URL in doUpdateVisitedHistory to decide whether scripts are
     * injected again; init sets it to the empty string.
     */
    internal var currentUrl: String
    var domainName: String
    var homePage: String
    /**
     * Bound to the main looper because bridge methods are called off the UI thread, and WebView
     * and activity calls must run on the main thread.
     */
    internal var javaScriptCallBackHandler: Handler

    /**
     * Must run after homePage is assigned, because it ends by loading the home page.
     */
    private fun configureWebView() {
        this.setNestedScrollingEnabled(true)
        this.webViewClient = WebPageEventClient()
        this.webChromeClient = WebChromeEventClient()
        // Clearing the cache and using LOAD_NO_CACHE makes every load fetch from the network
        // instead of stored copies.
        this.clearCache(true)
        this.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        this.settings.loadsImagesAutomatically = true
        this.settings.domStorageEnabled = true
        this.settings.javaScriptEnabled = true
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        this.settings.builtInZoomControls = true
        this.settings.displayZoomControls = false
        this.settings.useWideViewPort = true
        // Lets page media start without a tap.
        this.settings.mediaPlaybackRequiresUserGesture = false

        // Set scroll behavior
        this.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Together with useWideViewPort, a scale of 1 starts the page zoomed out to fit its width.
        this.setInitialScale(1)
        // Reads this key as a boolean pref that defaults to true, so hardware layering stays on
        // unless it is stored as false.
        if ("eha8y2".toSharedPrefBoolean(true)) {
            // Use hardware acceleration
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        // Add JavaScript interface
        this.addJavascriptInterface(JavaScriptBridge(), "AndroidGenres")
        // The AndroidGenres object is added before the first load, so the home page can already
        // call the bridge.
        loadHomePage()
    }

    override fun destroy() {
        super.destroy()
        // Runs after super.destroy, then stops this view receiving further EventBus events.
        this.loadUrl(App.activityRef.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
    }

    fun executeJavascript(javascript: String) {
        // The null callback discards any result; scripts report back by calling bridge methods
        // instead.
        this.evaluateJavascript(javascript, null)
    }

    fun loadHomePage() {
        this.loadUrl(homePage)
    }

    /**
     * Called from onPageFinished and from doUpdateVisitedHistory, so single-page navigations get
     * the scripts too.
     */
    fun injectPageScripts() {
        val script = WebScriptHelper.injectPlaceholders(
            Prefs.getString(App.activityRef, "genresJS"),
            App.searchURL,
            darkMode = App.isDarkMode()
        )

        // Order is desktop-switch script, then language pack, then the genres script. Pref entries
        // that are null become empty, so a missing one is simply skipped.
        val finalScript = StringUtils.nullToEmpty(
            Prefs.getString(App.activityRef, "switchUrlFromMobileToDesktopJS")
        ) + StringUtils.nullToEmpty(
            Prefs.getString(App.activityRef, "languagePackJS")
        ) + script

        executeJavascript(finalScript)
    }

    /**
     * Handled on the main thread, as destroy requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }

    init {
        // The stored domain is trimmed before normalizing, so surrounding spaces in the pref do
        // not reach WebScriptHelper.
        domainName =
            WebScriptHelper.normalizeDomain(
                Prefs.getString(
                    App.activityRef,
                    Constants.dnisTag, ""
                )
                    .trim())
        // A missing pref becomes the empty string rather than null, so loadHomePage always passes
        // a non-null URL.
        homePage =
            StringUtils.nullToEmpty(
                Prefs.getString(
                    App.activityRef, "genresURLHomePage"
                )
            )
        javaScriptCallBackHandler = Handler(Looper.getMainLooper())
        currentUrl = ""
        configureWebView()
        EventBus.getDefault().register(this) // Register EventBus
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        // Always forwards VISIBLE to the parent class, whatever visibility the window actually
        // reports.
        super.onWindowVisibilityChanged(VISIBLE)
    }

    // JavaScript Callback Interface
    private inner class JavaScriptBridge {
        // JavaScript Callback Tasks

        private inner class ItemClickTask(private val url: String) : Runnable {
            override fun run() {
                if (URLUtil.isValidUrl(url)) {
                    App.mainActivity?.loadSearchUrl(url)
                } else {
                    App.mainActivity?.handleItemClick(url)
                }
            }
        }

        private inner class PlaylistClickTask(private val playlistId: String) : Runnable {
            override fun run() {
                App.mainActivity?.loadPlaylist(playlistId)
            }
        }

        private inner class PlaylistLongClickTask(
            private val playlistId: String,
            private val playlistTitle: String
        ) : Runnable {
            override fun run() {
                App.mainActivity?.showPlaylistSheet(playlistId, playlistTitle)
            }
        }

        private inner class OpenUrlInBrowserTask(private val url: String) : Runnable {
            override fun run() {
                FunctionHelper.openUrlInBrowser(url)
            }
        }

        private inner class OpenWebsiteInAppTask(private val url: String) : Runnable {
            override fun run() {
                FunctionHelper.openInWebView(url)
            }
        }

        private inner class PutBooleanPrefTask(private val key: String, private val value: Boolean) :
            Runnable {
            override fun run() {
                Prefs.put(App.activityRef, key, value)
            }
        }

        private inner class PutIntPrefTask(private val key: String, private val value: Int) : Runnable {
            override fun run() {
                Prefs.put(App.activityRef, key, value)
            }
        }

        private inner class PutStringPrefTask(
            private val value: String,
            private val append: Boolean,
            private val key: String
        ) :
            Runnable {
            override fun run() {
                // When appending, the stored value and the new value are joined with a space. For
                // example, stored "a" plus "b" gives "a b"; with nothing stored, the "" default
                // gives " b".
                val combinedValue =
                    if (append) Prefs.getString(App.activityRef, key, "") + " " + value else value
                Prefs.put(App.activityRef, key, combinedValue)
            }
        }

        private inner class ShowEmptyMessageTask(private val playerMode: Boolean) : Runnable {
            override fun run() {
                App.mainActivity?.setDiscoverEmptyState(playerMode)
            }
        }

        private inner class ShowCustomMessageTask(
            private val popUpId: String,
            private val title: String,
            private val message: String,
            private val subMessage: String,
            private val buttonNoCancelText: String,
            private val buttonYesOkText: String,
            private val showCancel: Boolean,
            private val iso3C: String,
            private val iso3L: String,
            private val dialogType: Int,
            private val dialogStyle: Int
        ) : Runnable {
            override fun run() {
                // Only the nine text and flag arguments are passed on; dialogType and dialogStyle
                // are held by the task but not forwarded.
                FunctionHelper.showCustomMessage(popUpId = popUpId, title = title, message = message, subMessage = subMessage, buttonNoCancelText = buttonNoCancelText, buttonYesOkText = buttonYesOkText, cancelable = showCancel, iso3C = iso3C, iso3L = iso3L)
            }
        }

        @JavascriptInterface
        fun getBooleanValueInSharedPrefs(key: String, value: Boolean) {
            // The value is not returned to the caller. It arrives later when the page's global
            // handleSharedPrefBoolean runs, for example "handleSharedPrefBoolean(true);".
            if (!pageOrigin.isTrusted()) return
            val storedValue = key.toSharedPrefBoolean(value)
            // Posted because evaluateJavascript must run on the UI thread, and bridge calls arrive
            // on a background thread.
            javaScriptCallBackHandler.post(object : Runnable {
                override fun run() {
                    executeJavascript("handleSharedPrefBoolean(" + storedValue + ");")
                }
            })
        }

        @JavascriptInterface
        fun getIntValueInSharedPrefs(key: String, value: Int) {
            // Returns silently unless the current page is trusted; otherwise the stored int, or
            // the given default, is sent to handleSharedPrefInt.
            if (!pageOrigin.isTrusted()) return
            val storedValue = Prefs.getInt(App.activityRef, key, value)
            javaScriptCallBackHandler.post(object : Runnable {
                override fun run() {
                    executeJavascript("handleSharedPrefInt(" + storedValue + ");")
                }
            })
        }

        @JavascriptInterface
        fun getStringValueInSharedPrefs(key: String, defaultValue: String) {
            if (!pageOrigin.isTrusted()) return
            // The stored string is placed between single quotes inside handleSharedPrefString(...)
            // exactly as read.
            val storedValue = Prefs.getString(App.activityRef, key, defaultValue)
            javaScriptCallBackHandler.post(object : Runnable {
                override fun run() {
                    executeJavascript("handleSharedPrefString('" + storedValue + "');")
                }
            })
        }

        @JavascriptInterface
        fun longClickPlaylistToAndroid(playlistTitle: String, playlistId: String) {
            // Arguments reach the task in the opposite order from this method's parameters: id
            // first, then title.
            javaScriptCallBackHandler.post(PlaylistLongClickTask(playlistId, playlistTitle))
        }

        @JavascriptInterface
        fun onItemClicked(urlOfItemClicked: String) {
            javaScriptCallBackHandler.post(ItemClickTask(urlOfItemClicked))
        }

        @JavascriptInterface
        fun onPlaylistClicked(idOfPlaylistClicked: String) {
            javaScriptCallBackHandler.post(PlaylistClickTask(idOfPlaylistClicked))
        }

        @JavascriptInterface
        fun openURLInBrowser(urlToOpen: String) {
            javaScriptCallBackHandler.post(OpenUrlInBrowserTask(urlToOpen))
        }

        @JavascriptInterface
        fun openWebsiteInApp(urlToOpen: String) {
            javaScriptCallBackHandler.post(OpenWebsiteInAppTask(urlToOpen))
        }

        @JavascriptInterface
        fun putBooleanValueInSharedPrefs(key: String, value: Boolean) {
            // Writes are queued on the main thread, so a read posted right after may still see the
            // old value if it runs first.
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(PutBooleanPrefTask(key, value))
        }

        @JavascriptInterface
        fun putIntValueInSharedPrefs(key: String, value: Int) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(PutIntPrefTask(key, value))
        }

        @JavascriptInterface
        fun putStringValueInSharedPrefs(key: String, value: String, append: Boolean) {
            // The append flag is passed in the task's own parameter order: value, append, key.
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(PutStringPrefTask(value, append, key))
        }

        @JavascriptInterface
        fun showCustomMessage(
            popUpId: String,
            title: String,
            message: String,
            subMessage: String,
            buttonNoCancelText: String,
            buttonYesOkText: String,
            showCancel: Boolean,
            iso3C: String,
            iso3L: String,
            dialogType: Int,
            dialogStyle: Int
        ) {
            javaScriptCallBackHandler.post(
                ShowCustomMessageTask(
                    popUpId, title, message, subMessage, buttonNoCancelText,
                    buttonYesOkText, showCancel, iso3C, iso3L, dialogType, dialogStyle
                )
            )
        }

        @JavascriptInterface
        fun showEmptyMessage(playerMode: Boolean) {
            javaScriptCallBackHandler.post(ShowEmptyMessageTask(playerMode))
        }
    }

    // Custom WebViewClient
    inner class WebPageEventClient : WebViewClient() {
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // Filtering applies only while App.adFilterEnabled is true and App.downloader holds a
            // non-empty, comma-separated list.
            if (App.adFilterEnabled) {
                val youtubeDownloadInitiators: String? = App.downloader
                if (youtubeDownloadInitiators != null && youtubeDownloadInitiators.isNotEmpty()) {
                    val sources: List<String> = youtubeDownloadInitiators.split(",")
                    for (source in sources) {
                        // A request matches when its URL contains any list entry as a substring.
                        // With "a.com,b.com", a URL containing b.com gets the empty text response
                        // instead of network content.
                        if (request?.url.toString().contains(source)) {
                            return WebScriptHelper.createTextResponse(
                                Constants.emptyStream
                            )
                        }
                    }
                }
            }
            return super.shouldInterceptRequest(view, request)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Check for offline errors and handle accordingly
            if (error != null && error.errorCode == ERROR_HOST_LOOKUP) {
                if (!FunctionHelper.isNetworkAvailable()) {
                    val activity: MainActivity? = App.mainActivity
                    if (activity != null) {
                        if (!activity.isOnline()) {
                            setAlpha(0.0f)
                        }
                    }
                }
            }
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Check for offline errors and handle accordingly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (errorCode == ERROR_HOST_LOOKUP) {
                    if (!FunctionHelper.isNetworkAvailable()) {
                        val activity: MainActivity? = App.mainActivity
                        if (activity != null) {
                            if (!activity.isOnline()) {
                                setAlpha(0.0f)
                            }
                        }
                    }
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Passes the starting URL to PageOrigin before any script runs, so bridge checks
            // during this page see the new page.
            pageOrigin.started(url)
            executeJavascript(WebScriptHelper.buildUserInfoScript())
            // Resets visibility, so a page hidden by an earlier offline error reappears; it is
            // hidden again right away if the device is still offline.
            setAlpha(1.0f)
            if (!FunctionHelper.isNetworkAvailable()) {
                val activity: MainActivity? = App.mainActivity
                if (activity != null) {
                    if (!activity.isOnline()) {
                        setAlpha(0.0f)
                    }
                }
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The user info script runs here as well as at page start and on each progress change,
            // so the finished document also receives it.
            executeJavascript(WebScriptHelper.buildUserInfoScript())
            injectPageScripts()
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            // Runs for every resource the page loads, so ad parts added later are hidden too; a
            // missing pref runs an empty script.
            super.onLoadResource(view, url)
            // Inject JavaScript to hide ad parts
            executeJavascript(
                StringUtils.nullToEmpty(
                    Prefs.getString(
                        App.activityRef, "hideStaticAdJS"
                    )
                )
            )
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            // Inject script if URL is different
            if (view != null) {
                if (view.url != null) {
                    // While currentUrl holds the empty string from init, any non-null view URL
                    // triggers injection.
                    if (view.url != currentUrl) {
                        injectPageScripts()
                    }
                }
            }
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        init {
            val emptyStream = ByteArrayInputStream("".toByteArray())
        }
    }

    // Custom WebChromeClient
    inner class WebChromeEventClient : WebChromeClient() {
        /**
         * Re-sends the user info script on every progress update while the page loads.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            executeJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }
}
