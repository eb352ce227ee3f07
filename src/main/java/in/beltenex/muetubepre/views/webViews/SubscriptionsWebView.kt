/*
 * Shows the subscriptions page in a WebView and runs scripts stored in preferences on it at page
 * start, on resource loads, on history updates and at page finish. It also exposes a JavaScript
 * bridge named AndroidSubscriptions through which the page calls back into the app. The
 * constructor reads the domain and home page from preferences, configures the view, loads the home
 * page and registers with EventBus; a ReservedEvent triggers destroy, which unregisters. Bridge
 * calls arrive off the UI thread and post their work to the main-looper handler. Some bridge
 * methods first consult pageOrigin, which loadUrl and onPageStarted keep informed.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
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
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.normalize
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.getPrefString
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.StringUtils

class SubscriptionsWebView : NestedScrollWebView {
    /**
     * Shared by loadUrl and PageLoadClient.onPageStarted, which record URLs into it, and by the
     * bridge methods that check isTrusted() and drop the call when it returns false.
     */
    private val pageOrigin = PageOrigin()

    /** Notes the page that the app opens here, for the bridge's [PageOrigin] check. */
    override fun loadUrl(url: String) {
        // Recorded before super.loadUrl, so the note exists before any callback that this load
        // triggers.
        pageOrigin.opened(url)
        super.loadUrl(url)
    }

    internal var javaScriptCallBackHandler : Handler
    /**
     * Compared with the view's URL in doUpdateVisitedHistory; scripts are injected again whenever
     * the two differ.
     */
    internal var currentUrl = ""
    /**
     * Holds the raw term from the latest applySearchFilter call; only its encoded form reaches the
     * page.
     */
    internal var currentSearchTerm = ""
    var domainName: String
    /**
     * Read once at construction from "subscriptionURLHomePage", with null turned into an empty
     * string; loadHomePage and reloadHomePageIfNeeded use this cached value.
     */
    var homePage: String
    /**
     * Short-lived guard set by doUpdateVisitedHistory and cleared 500 ms later, so
     * switchFromMobileToDesktop(false) runs at most once in that window.
     */
    var hasRecentlySwitchedFromDesktopToMobile = false

    /**
     * Field order matters here: homePage and the handler must be assigned before setupWebView,
     * because it registers the bridge that posts to the handler and ends by loading homePage.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        domainName = normalize(Prefs.getString(App.activityRef,
                AppConfig.dnisTag, "").trim())
        homePage = StringUtils.nullToEmpty(App.activityRef.getPrefString("subscriptionURLHomePage"))
        javaScriptCallBackHandler = Handler(Looper.getMainLooper())
        setupWebView()
        EventBus.getDefault().register(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        isNestedScrollingEnabled = true
        webViewClient = PageLoadClient()
        webChromeClient = ProgressChromeClient()
        // The cache is cleared and then disabled, so every load fetches the page again rather than
        // reusing stored copies.
        clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.useWideViewPort = true
        settings.mediaPlaybackRequiresUserGesture = false
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Together with useWideViewPort, a 1 percent initial scale starts the page zoomed out as
        // far as the view allows.
        setInitialScale(1)
        // Hardware layering is on unless the "eha8y2" preference is stored as false; an absent
        // preference counts as true.
        if ("eha8y2".toSharedPrefBoolean(true)) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        // Registered before loadHomePage, because an added interface only becomes visible to pages
        // loaded after the call.
        addJavascriptInterface(JsBridge(), "AndroidSubscriptions")
        loadHomePage()
    }

    /**
     * Also reached through onEvent on any ReservedEvent; unregistering pairs with the
     * constructor's register so the bus stops delivering to this view.
     */
    override fun destroy() {
        super.destroy()
        loadUrl(App.activityRef.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
    }

    fun enterEmail(email : String) {
        // JSONObject.quote yields a double-quoted, escaped JavaScript string literal, so quotes or
        // backslashes in the email cannot break the call.
        runJavascript("enterEmailAndClickNext(${JSONObject.quote(email)});")
    }

    fun runJavascript(javascript: String) {
        // The result is discarded because the callback is null; evaluateJavascript needs the UI
        // thread, which is why bridge code reaches here only through posted runnables.
        evaluateJavascript(javascript, null)
    }

    fun applySearchFilter(filterTerm : String) {
        currentSearchTerm = filterTerm
        // Uri.encode percent-encodes the term, so the page receives for example "a%20b" for the
        // input "a b".
        runJavascript("doSubscriptionSearchFilter(\"${Uri.encode(currentSearchTerm)}\");")
    }

    fun hasWwwInUrl():Boolean {
        // url is null before the first load, which counts as no www host.
        val pageUrl = url
        return pageUrl != null && pageUrl.contains("://www.")
    }

    fun loadHomePage() {
        loadUrl(homePage)
    }

    fun reloadHomePageIfNeeded() {
        // Exact string comparison, so a page that redirected or gained extra query text counts as
        // different and is reloaded.
        if (url != homePage) {
            loadHomePage()
        }
    }

    fun injectScripts() {
        // The subscription script from preferences gets its placeholders filled with App.searchURL
        // and the current dark-mode flag.
        val injectedScripts = WebScriptHelper.injectPlaceholders(
                App.activityRef.getPrefString("subscriptionJS"),
                App.searchURL, darkMode = App.isDarkMode())
        // All four scripts go out in one evaluation, in this order, with the redirect-block script
        // last; a missing preference adds nothing instead of the text null.
        runJavascript(
            StringUtils.nullToEmpty(App.activityRef.getPrefString("switchUrlFromMobileToDesktopJS")) +
            StringUtils.nullToEmpty(App.activityRef.getPrefString("languagePackJS")) +
            injectedScripts +
            StringUtils.nullToEmpty(App.activityRef.getPrefString("subscriptionRedirectBlockJS"))
        )
    }

    /**
     * MAIN thread mode makes the bus deliver on the UI thread, where destroy must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        // Always passes VISIBLE, so the base WebView handling behaves as if the window were shown
        // even when it is hidden.
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    /**
     * Called from onPageStarted and onLoadResource and also appended by injectScripts, so the same
     * script runs many times per page.
     */
    fun blockRedirects() {
        runJavascript(StringUtils.nullToEmpty(App.activityRef.getPrefString("subscriptionRedirectBlockJS")))
    }

    private inner class JsBridge {
        @JavascriptInterface
        fun callBackGetChannelId(channelId: String) {
            javaScriptCallBackHandler.post {
                // The incoming id is the default, so when nothing is stored yet no refresh
                // happens. Stored "A" with incoming "B" refreshes and stores "B"; a blank incoming
                // id is stored without a refresh.
                var oldChannelId = Prefs.getString(App.activityRef, "uv0", channelId)
                if (channelId.trim().isNotEmpty() && oldChannelId != channelId) {
                    App.mainActivity?.onRefresh()
                }
                Prefs.put(App.activityRef, "uv0", channelId)
            }
        }

        @JavascriptInterface
        fun copyToAppClipboard(urlToCopy: String) {
            javaScriptCallBackHandler.post {
                FunctionHelper.copyToClipboard(urlToCopy)
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.copied_to_clipboard))
            }
        }

        @JavascriptInterface
        fun doAdUnlockCheck(stringToCheck: String) {
            javaScriptCallBackHandler.post {
                FunctionHelper.handleSpecialLink(stringToCheck)
            }
        }

        @JavascriptInterface
        fun exitApp() {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                FunctionHelper.closeActivityTask()
            }
        }

        @JavascriptInterface
        fun gAPB(key: String, def: Boolean, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            // The preference is read on the bridge thread; only the reply is posted. It calls the
            // page function named by methodName, so methodName "cb" with value true evaluates
            // "cb(true);". gAPI and gAPL reply the same way with numeric literals.
            val result = Prefs.getBoolean(App.activityRef, key, def)
            javaScriptCallBackHandler.post {
                runJavascript("$methodName($result);")
            }
        }

        @JavascriptInterface
        fun gAPI(key: String, def: Int, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val result = Prefs.getInt(App.activityRef, key, def)
            javaScriptCallBackHandler.post {
                runJavascript("$methodName($result);")
            }
        }

        @JavascriptInterface
        fun gAPL(key: String, def: Long, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val result = Prefs.getLong(App.activityRef, key, def)
            javaScriptCallBackHandler.post {
                runJavascript("$methodName($result);")
            }
        }

        @JavascriptInterface
        fun gAPS(key: String, default: String, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val result = Prefs.getString(App.activityRef, key, default)
            javaScriptCallBackHandler.post {
                // Quoting turns the value into a string literal, so the text He said "hi" arrives
                // as "He said \"hi\"".
                runJavascript("$methodName(${JSONObject.quote(result)});")
            }
        }

        @JavascriptInterface
        fun getDoesPackageExist(target : String) {
            // Unlike the gAP getters, the reply always goes to the fixed page function
            // handleDoesPackageExist, with true or false.
            val exists = FunctionHelper.isPackageInstalled(target)
            javaScriptCallBackHandler.post {
                runJavascript("handleDoesPackageExist($exists);")
            }
        }

        @JavascriptInterface
        fun hideSubscriptionsFilter(isHidden: Boolean) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.setSubscriptionsFilterHidden(isHidden)
            }
        }

        @JavascriptInterface
        fun longClickPlaylistToApp(playlistTitle: String, playlistId: String) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.showPlaylistSheet(playlistId, playlistTitle)
            }
        }

        @JavascriptInterface
        fun longClickVideoToApp(videoTitle: String, videoId: String) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.openLongPressVideoMenu(videoId, videoTitle, false)
            }
        }

        @JavascriptInterface
        fun minimiseApp() {
            javaScriptCallBackHandler.post {
                App.mainActivity?.sendToBack()
            }
        }

        @JavascriptInterface
        fun onSubscriptionClicked(urlOfSubscriptionClicked : String) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.loadSubscriptionUrl(urlOfSubscriptionClicked)
            }
        }

        @JavascriptInterface
        fun openAppDeepLink(link: String, packageToOpen: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                FunctionHelper.openLinkInPackage(link, packageToOpen)
            }
        }

        @JavascriptInterface
        fun openURLInApp(urlToOpen: String) {
            javaScriptCallBackHandler.post {
                FunctionHelper.openInWebView(urlToOpen)
            }
        }

        @JavascriptInterface
        fun openURLInExternalBrowser(urlToOpen: String) {
            javaScriptCallBackHandler.post {
                FunctionHelper.openUrlInBrowser(urlToOpen)
            }
        }

        @JavascriptInterface
        fun openURLInMainPlayer(linkToOpen: String) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.openLinkInMainWebView(linkToOpen)
            }
        }

        @JavascriptInterface
        fun openURLInSearchView(linkToOpen: String) {
            javaScriptCallBackHandler.post {
                // A string that URLUtil accepts as a URL loads as a search page, and any other
                // string is run as a search query; either way the search tab is opened afterwards.
                if (URLUtil.isValidUrl(linkToOpen)) {
                    App.mainActivity?.loadSearchUrl(linkToOpen)
                } else {
                    App.mainActivity?.loadSearchQuery(linkToOpen)
                }
                App.mainActivity?.openMainSearchTab()
            }
        }

        @JavascriptInterface
        fun openURLInSideMenu(urlToOpen: String) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.loadLyricsUrl(urlToOpen)
            }
        }

        @JavascriptInterface
        fun pAPB(key : String, value : Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                Prefs.put(App.activityRef, key, value)
            }
        }

        @JavascriptInterface
        fun pAPI(key : String, value : Int) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                Prefs.put(App.activityRef, key, value)
            }
        }

        @JavascriptInterface
        fun pAPL(key : String, value : Long) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                Prefs.put(App.activityRef, key, value)
            }
        }

        @JavascriptInterface
        fun pAPS(key : String, value: String, queue: Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                // With queue set, the value is appended after a space: stored "a" plus "b" gives
                // "a b", and with nothing stored the result is " b". Without queue the value
                // replaces the stored one.
                var val1 = value
                if (queue) {
                    val1 = Prefs.getString(App.activityRef, key, "") + " $value"
                }
                Prefs.put(App.activityRef, key, val1)
            }
        }

        @JavascriptInterface
        fun playVideo(videoIdToOpen: String, playNow : Boolean) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.loadVideoById(videoIdToOpen, playNow)
            }
        }

        @JavascriptInterface
        fun addVideoToQueue(videoId: String, videoTitle : String, playNow : Boolean) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.addNewQueueVideoId(videoId, videoTitle)
                if (playNow) {
                    App.mainActivity?.setPlaybackFlags(false, true)
                }
            }
        }

        @JavascriptInterface
        fun restartApp(titleToSet: String, messageToSet: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                App.mainActivity?.restartAppWithTitleMessage(titleToSet, messageToSet)
            }
        }

        @JavascriptInterface
        fun sendEmail(recipient : String, subject : String, message : String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                FunctionHelper.sendEmail(recipient, subject, message)
            }
        }

        @JavascriptInterface
        fun setTheAlpha(alphaInt : Int) {
            javaScriptCallBackHandler.post {
                // Converts before dividing, so 50 becomes 0.5 rather than being cut to 0 by
                // integer division.
                alpha = alphaInt.toFloat() / 100
            }
        }

        @JavascriptInterface
        fun shareLink(linkToShare: String) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.shareUrl(linkToShare)
            }
        }

        @JavascriptInterface
        fun showCustomMessage(popUpId: String, title: String, message: String, subMessage: String,
            buttonNoCancelText: String, buttonYesOkText: String,
            isCancelable: Boolean, iso3C : String, iso3L : String, colour: Int, duration:Int) {
            javaScriptCallBackHandler.post {
                FunctionHelper.showCustomMessage(popUpId = popUpId, title = title, message = message, subMessage = subMessage, buttonNoCancelText = buttonNoCancelText, buttonYesOkText = buttonYesOkText, cancelable = isCancelable, iso3C = iso3C, iso3L = iso3L)
            }
        }

        @JavascriptInterface
        fun showEmptyMessage(show: Boolean) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.setPlayerMode(show)
            }
        }

        @JavascriptInterface
        fun showToast(toastToShow: String) {
            javaScriptCallBackHandler.post {
                FunctionHelper.showToastAndLog(toastToShow)
            }
        }

        @JavascriptInterface
        fun updateApp() {
            javaScriptCallBackHandler.post {
                FunctionHelper.openUpdatePage()
            }
        }
    }

    /**
     * These callbacks run on the UI thread, so they call runJavascript directly, with the
     * exception of shouldInterceptRequest.
     */
    inner class PageLoadClient : WebViewClient() {
        val emptyStream = "".byteInputStream()

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            // hasWwwInUrl reads the view's current url, not the url parameter passed to this
            // callback.
            if (url != null && hasWwwInUrl() && !hasRecentlySwitchedFromDesktopToMobile) {
                runJavascript("switchFromMobileToDesktop(false);")
                hasRecentlySwitchedFromDesktopToMobile = true
                Handler(Looper.getMainLooper()).postDelayed({
                    hasRecentlySwitchedFromDesktopToMobile = false
                }, 500)
            }
            if (view != null && view.url != null && view.url != currentUrl) {
                injectScripts()
            }
            // Runs on every history update, reloads included, whatever the outcome of the checks
            // above.
            runJavascript(WebScriptHelper.wrapFunctionCall("checkIfSearchingBarClicked",
                    "checkIfSearchingBarClicked();"))
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            // onLoadResource fires once per fetched resource, so the ad-hiding and
            // redirect-blocking scripts are re-run many times during a single page load.
            runJavascript(StringUtils.nullToEmpty(App.activityRef.getPrefString("hideStaticAdJS")))
            blockRedirects()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The user info script is sent at page start, at finish and on every progress change,
            // so the page gets it whatever stage its scripts reach.
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectScripts()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Records the URL the frame actually starts loading, including navigations the page
            // makes itself that never pass through loadUrl.
            pageOrigin.started(url)
            runJavascript(WebScriptHelper.buildUserInfoScript())
            blockRedirects()
            // Alpha is reset on every start and then set to zero only when both the helper and the
            // activity report no connection.
            alpha = 1.0f
            if (!FunctionHelper.isNetworkAvailable() && App.mainActivity?.isOnline() == false) {
                alpha = 0.0f
            }
        }

        @TargetApi(android.os.Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, req: WebResourceRequest?, rerr: WebResourceError?) {
            super.onReceivedError(view, req, rerr)
            // Only host-lookup failures while offline hide the view; any other error leaves alpha
            // unchanged.
            if (rerr != null && rerr.errorCode == ERROR_HOST_LOOKUP && !FunctionHelper.isNetworkAvailable() &&
                App.mainActivity?.isOnline() == false) {
                alpha = 0.0f
            }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            //Android version below 23
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && errorCode == ERROR_HOST_LOOKUP &&
                !FunctionHelper.isNetworkAvailable() && App.mainActivity?.isOnline() == false) {
                alpha = 0.0f
            }
        }

        override fun shouldInterceptRequest(view : WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // Runs on a WebView background thread. App.downloader is split on commas, and a
            // request whose URL contains any of the parts gets an empty text response; with "x,y",
            // a URL containing "y" is answered empty. An empty part, as in "a,,b", matches every
            // URL.
            if (App.adFilterEnabled){
                if (!App.downloader.isNullOrEmpty()) {
                    if (App.downloader.split(",").any { request?.url.toString().contains(it) }) {
                        return WebScriptHelper.createTextResponse(AppConfig.emptyStream)
                    }
                }
            }
            // Returning the default null lets WebView fetch the resource normally.
            return super.shouldInterceptRequest(view, request)
        }
    }

    inner class ProgressChromeClient : WebChromeClient() {
        /**
         * Fires repeatedly while a page loads, re-sending the user info script on every step.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }
}
