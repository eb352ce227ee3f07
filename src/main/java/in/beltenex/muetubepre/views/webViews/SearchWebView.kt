/*
 * Hosts search pages in a WebView and connects them to the rest of the app in both directions. It
 * loads a home page built from a domain read from preferences, then injects script bundles, also
 * read from preferences, at page start, finish, history change and each resource load. Kotlin
 * calls page functions through runJavascript, and the page calls back through the JsBridge object
 * registered as "AndroidSearch". Every bridge call posts its work to a main-thread handler and
 * forwards it to App.mainActivity, FunctionHelper or Prefs. Some bridge calls first ask
 * pageOrigin, which loadUrl and onPageStarted keep informed, and return early when it does not
 * pass. The view registers with EventBus when created, and a ReservedEvent destroys it, which also
 * unregisters it.
 */
package `in`.beltenex.muetubepre.views.webViews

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
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.normalize

class SearchWebView : WebView {
    /**
     * Declared before the init block, so it already exists when init loads the home page through
     * the overridden loadUrl. Kotlin runs property initializers and init blocks in the order they
     * appear.
     */
    private val pageOrigin = PageOrigin()

    /** Notes the page that the app opens here, for the bridge's [PageOrigin] check. */
    override fun loadUrl(url: String) {
        pageOrigin.opened(url)
        super.loadUrl(url)
    }

    /**
     * Set for 500 ms after doUpdateVisitedHistory asks the page to switch to desktop, so history
     * updates inside that window do not repeat the request.
     */
    var hasRecentlySwitchedFromDesktopToMobile = false

    /**
     * Read once, when the view is built. Later changes to the stored value take effect only in a
     * new view, or if this field is reassigned.
     */
    var domainName = normalize(Prefs.getString(App.activityRef, AppConfig.dnisTag, "").trim())

    /**
     * JavascriptInterface methods run on a WebView background thread. The bridge posts its work
     * here so that UI calls, Prefs writes and evaluateJavascript run on the main thread.
     */
    internal var javaScriptCallBackHandler = Handler(Looper.getMainLooper())

    /**
     * Compared with the WebView's URL in doUpdateVisitedHistory. A difference triggers a new
     * injection of the search scripts.
     */
    internal var currentUrl = ""

    internal var currentSearchTerm = ""

    /**
     * This is the only constructor, so the view can only be inflated from a layout that supplies
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Must stay below the property declarations, because initWebView loads a page that reads
     * domainName and pageOrigin.
     */
    init {
        initWebView()
        EventBus.getDefault().register(this)
    }

    /**
     * The clients and the JavaScript bridge are installed before loadHomePage, so the first load
     * already gets the callbacks and the AndroidSearch object.
     */
    private fun initWebView() {
        isNestedScrollingEnabled = true

        webViewClient = PageClient()

        webChromeClient = SearchChromeClient()

        // Safe Browsing settings exist only from API 26, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = true
        }

        // Clearing the cache and disabling it means every load is fetched from the network instead
        // of being served from cache.
        clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        isScrollContainer = true
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.mediaPlaybackRequiresUserGesture = false
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // An initial scale of 1 percent, together with the wide viewport, makes WebView start
        // fully zoomed out, so the page fits the view's width.
        setInitialScale(1)

        // A hardware layer is used unless the preference "eha8y2" has been stored as false. Its
        // default is true.
        if ("eha8y2".toSharedPrefBoolean(true)) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        // Page scripts reach JsBridge under the global name AndroidSearch. Each bridge method must
        // keep its @JavascriptInterface annotation to be callable from the page.
        addJavascriptInterface(JsBridge(), "AndroidSearch")

        loadHomePage()
    }

    fun dismissHashDialog3() {
        runJavascript("dismissHashDialog();")
    }

    /**
     * evaluateJavascript must be called on the UI thread, which is why bridge callbacks post to
     * javaScriptCallBackHandler before calling this. The result is discarded.
     */
    fun runJavascript(javascript: String) {
        evaluateJavascript(javascript, null)
    }

    /**
     * Records the touch event, then leaves the back handling to the page's
     * goBackToAndroidCallback, passing along whether the caller can go back.
     */
    fun goBack(canGoBack: Boolean) {
        FunctionHelper.logTouchEvent("searchBack")
        runJavascript("goBackToAndroidCallback($canGoBack);")
    }

    /**
     * A null URL yields false, because null == true is false.
     */
    fun isWwwPage(): Boolean {
        val currentUrl = this.url
        return currentUrl?.contains("://www.") == true
    }

    /**
     * Loads the blank page and unregisters from EventBus before the WebView is torn down. The
     * blank load also goes through the overridden loadUrl, so pageOrigin records it.
     */
    override fun destroy() {
        loadUrl(App.activityRef.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
        super.destroy()
    }

    /**
     * Calls stopLoading first, so a load already in progress does not compete with the one the
     * page script starts.
     */
    fun loadByPlaylistId2(channelId: String) {
        stopLoading()
        runJavascript("loadByPlaylistId(false, '$channelId');")
    }

    fun loadHomePage() {
        if (App.adFilterEnabled) {
            loadUrl("${Prefs.getString(App.activityRef, "mobilePrefix")}${domainName}.com/?${Prefs.getString(App.activityRef, "mobileSuffix")}")
        } else {
            loadUrl("http://www.${domainName}.com")
        }
    }

    /**
     * Uri.encode percent-escapes quotes and backslashes, so the value cannot end the double-quoted
     * JavaScript string early.
     */
    fun loadNonVideoUrl(nonVideoURL: String) {
        stopLoading()
        runJavascript("loadNonVideoURL(false, \"${Uri.encode(nonVideoURL)}\");")
    }

    /**
     * Checks the current URL against the comma-separated endings in "hashEndings". If the setting
     * is empty, the split yields one empty ending, which every URL ends with, so the result is
     * then true.
     */
    fun getEndsWithHash(): Boolean {
        val hashEndings = Prefs.getString(App.activityRef, "hashEndings").split(",")
        for (hashEnding in hashEndings) {
            if ((url ?: "").endsWith(hashEnding)) {
                return true
            }
        }
        return false
    }

    /**
     * The query is percent-encoded before it goes inside the JavaScript string, so spaces and
     * quotes arrive encoded.
     */
    fun loadSearchTerm2(query: String) {
        stopLoading()
        runJavascript("loadSearchTerm(\"${Uri.encode(query)}\");")
    }

    fun loadSubscriptionUrl(urlOfSubscriptionClicked: String) {
        stopLoading()
        runJavascript("loadURLFromSubscriptionBrowser(false, '$urlOfSubscriptionClicked');")
    }

    /**
     * The four stored scripts run as one evaluation, in this order. A missing entry becomes an
     * empty string and is skipped.
     */
    fun injectSearchScripts() {
        runJavascript(
            StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "switchUrlFromMobileToDesktopJS")) +
                StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "languagePackJS")) +
                StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "searchJS")) +
                StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "searchVideoBlockJS"))
        )
    }

    /**
     * Also runs from onLoadResource, once per loaded resource, so the stored script runs many
     * times on one page.
     */
    fun injectVideoBlockScript() {
        runJavascript(StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "searchVideoBlockJS")))
    }

    fun injectLongPressScript() {
        runJavascript(Prefs.getString(App.activityRef, "longPressSearchJS"))
    }

    /**
     * The stored sign-out URL goes through WebScriptHelper.injectPlaceholders with domainName
     * before it is loaded.
     */
    fun loadSignOut() {
        loadUrl(WebScriptHelper.injectPlaceholders(Prefs.getString(App.activityRef, "signoutURL"), domainName))
    }

    fun injectTapSearchScript() {
        runJavascript(StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "tapSearchIfDefinitiveJS")))
    }

    /**
     * Delivered on the main thread, as destroy requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }

    /**
     * The app bar gets elevation only while the page is scrolled to the very top, where scrollY is
     * 0.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (scrollY == 0) {
            App.mainActivity?.setAppBarElevation(true)
        } else {
            App.mainActivity?.setAppBarElevation(false)
        }
    }

    // Always reports the window as visible, whatever the real visibility is
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    fun loadHistoryUrl(loadImmediately: Boolean, identifier: String) {
        runJavascript("loadHistoryUrl($loadImmediately, '$identifier');")
    }

    fun loadPlaylistUrl(loadImmediately: Boolean, identifier: String, channelId: String) {
        runJavascript("loadPlaylistUrl($loadImmediately, '$identifier', '$channelId');")
    }

    /**
     * JSONObject.quote produces a complete, escaped, double-quoted literal, so the URL is passed
     * to the page as one string argument.
     */
    fun loadUrlFromShare(urlToLoad: String) {
        runJavascript("loadURLFromShare(${JSONObject.quote(urlToLoad)});")
    }

    fun triggerShare() {
        runJavascript("triggerShare();")
    }

    fun sharePlaylistById(playlistId: String) {
        runJavascript("triggerSharePlaylistBySpecificIdInJavaScript('$playlistId');")
    }

    /**
     * Each method runs on a WebView background thread. Anything that touches the UI, Prefs or
     * runJavascript is posted to the main looper, and calls guarded by pageOrigin.isTrusted()
     * return before posting anything.
     */
    private inner class JsBridge {
        @JavascriptInterface
        fun addVideoToQueue(videoId: String, videoTitle: String, refreshQueue: Boolean) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.addNewQueueVideoId(videoId, videoTitle)
                if (refreshQueue) {
                    App.mainActivity?.updateQueue(false, true)
                }
            }
        }

        @JavascriptInterface
        fun callBackIsDarkMode(bool: Boolean) {
            javaScriptCallBackHandler.post {
                Prefs.put(App.activityRef, "42fw", bool)
            }
        }

        @JavascriptInterface
        fun callBackGetChannelId(channelId: String) {
            // Reads the previous ID with the new ID as the default. On a first call with nothing
            // stored, the two match and no refresh happens. Stored "A" followed by a call with "B"
            // triggers onRefresh, then stores "B".
            javaScriptCallBackHandler.post {
                val previousChannelId = Prefs.getString(App.activityRef, "uv0", channelId)
                if (channelId.trim().isNotEmpty() && previousChannelId != channelId) {
                    App.mainActivity?.onRefresh()
                }
                Prefs.put(App.activityRef, "uv0", channelId)
            }
        }

        @JavascriptInterface
        fun copyToAppClipboard(urlToCopy: String) {
            javaScriptCallBackHandler.post {
                FunctionHelper.copyToClipboard(urlToCopy)
                FunctionHelper.showToastAndLog(App.AppContext.getString(R.string.copied_to_clipboard))
            }
        }

        @JavascriptInterface
        fun doAdUnlockCheck(stringToCheck: String) {
            javaScriptCallBackHandler.post {
                FunctionHelper.handleSpecialLink(stringToCheck)
            }
        }

        /**
         * When the origin check fails, nothing is posted and the call does nothing.
         */
        @JavascriptInterface
        fun exitApp() {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                FunctionHelper.closeActivityTask()
            }
        }

        /**
         * The preference is read on the bridge thread, and the callback runs on the main thread.
         * For example, gAPB("k", true, "cb") with nothing stored evaluates "cb(true);".
         */
        @JavascriptInterface
        fun gAPB(key: String, defaultValue: Boolean, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val value = Prefs.getBoolean(App.activityRef, key, defaultValue)
            javaScriptCallBackHandler.post {
                runJavascript("$methodName($value);")
            }
        }

        /**
         * Same flow as gAPB. With nothing stored, gAPI("k", 3, "cb") evaluates "cb(3);".
         */
        @JavascriptInterface
        fun gAPI(key: String, defaultValue: Int, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val value = Prefs.getInt(App.activityRef, key, defaultValue)
            javaScriptCallBackHandler.post {
                runJavascript("$methodName($value);")
            }
        }

        @JavascriptInterface
        fun gAPL(key: String, defaultValue: Long, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val value = Prefs.getLong(App.activityRef, key, defaultValue)
            javaScriptCallBackHandler.post {
                runJavascript("$methodName($value);")
            }
        }

        /**
         * The string value is written inside single quotes in the call passed to the callback
         * named by methodName.
         */
        @JavascriptInterface
        fun gAPS(key: String, default: String, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val value = Prefs.getString(App.activityRef, key, default)
            javaScriptCallBackHandler.post {
                runJavascript("$methodName('$value');")
            }
        }

        /**
         * The installed check runs on the bridge thread. Only the callback to
         * handleDoesPackageExist is posted to the main thread.
         */
        @JavascriptInterface
        fun getDoesPackageExist(target: String) {
            val isInstalled = FunctionHelper.isPackageInstalled(target)
            javaScriptCallBackHandler.post {
                runJavascript("handleDoesPackageExist($isInstalled);")
            }
        }

        @JavascriptInterface
        fun invalidResponseReceived() {
            javaScriptCallBackHandler.post {
                App.mainActivity?.setNoInternetVisibility(false, true)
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
        fun onVideoClicked(urlOnVideoClicked: String) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.loadVideoUrl(urlOnVideoClicked)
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

        /**
         * A string that URLUtil accepts as a URL goes to loadSearchUrl, and anything else goes to
         * loadSearchUrl2. In both cases the search tab is opened afterwards.
         */
        @JavascriptInterface
        fun openURLInSearchView(linkToOpen: String) {
            javaScriptCallBackHandler.post {
                if (URLUtil.isValidUrl(linkToOpen)) {
                    App.mainActivity?.loadSearchUrl(linkToOpen)
                } else {
                    App.mainActivity?.loadSearchUrl2(linkToOpen)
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

        /**
         * The pAP* writers share the same rule: only calls that pass the origin check reach Prefs,
         * and the write itself happens on the main thread.
         */
        @JavascriptInterface
        fun pAPB(key: String, value: Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                Prefs.put(App.activityRef, key, value)
            }
        }

        @JavascriptInterface
        fun pAPI(key: String, value: Int) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                Prefs.put(App.activityRef, key, value)
            }
        }

        @JavascriptInterface
        fun pAPL(key: String, value: Long) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                Prefs.put(App.activityRef, key, value)
            }
        }

        /**
         * With append true, the new value is joined to the stored one with a space. Stored "a"
         * plus "b" becomes "a b". With nothing stored, the result is " b", because the default is
         * an empty string.
         */
        @JavascriptInterface
        fun pAPS(key: String, value: String, append: Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                Prefs.put(App.activityRef, key, if (append) "${Prefs.getString(App.activityRef, key, "")} $value" else value)
            }
        }

        @JavascriptInterface
        fun playVideo(videoIdToOpen: String, open: Boolean) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.loadVideoById(videoIdToOpen, open)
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
        fun sendEmail(recipient: String, subject: String, message: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                FunctionHelper.sendEmail(recipient, subject, message)
            }
        }

        /**
         * Converts a percentage to the 0-to-1 alpha scale. For example, 50 becomes 0.5.
         */
        @JavascriptInterface
        fun setTheAlpha(alphaPercent: Int) {
            javaScriptCallBackHandler.post {
                alpha = alphaPercent.toFloat() / 100
            }
        }

        @JavascriptInterface
        fun shareLink(linkToShare: String) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.shareUrl(linkToShare)
            }
        }

        /**
         * Only some of the arguments reach FunctionHelper.showCustomMessage, and okActionRequired
         * is passed as its cancelable argument.
         */
        @JavascriptInterface
        fun showCustomMessage(
            popUpId: String,
            title: String,
            message: String,
            subMessage: String,
            buttonNoCancelText: String,
            buttonYesOkText: String,
            okActionRequired: Boolean,
            iso3C: String,
            iso3L: String,
            key: Int,
            keyEventAction: Int
        ) {
            javaScriptCallBackHandler.post {
                FunctionHelper.showCustomMessage(popUpId = popUpId, title = title, message = message, subMessage = subMessage, buttonNoCancelText = buttonNoCancelText, buttonYesOkText = buttonYesOkText, cancelable = okActionRequired, iso3C = iso3C, iso3L = iso3L)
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
     * Drives script injection, bar elevation and error display from page events, and filters
     * requests when ad filtering is on.
     */
    inner class PageClient : WebViewClient() {
        init {
            "".byteInputStream()
        }

        /**
         * Runs on every history change, including in-page URL changes that do not fire
         * onPageStarted, so the injection and focus steps here also cover those navigations.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            // On a www page, asks the page to switch and then ignores further www history updates
            // for 500 ms, so a burst of updates produces a single request.
            if (url != null && isWwwPage() && !hasRecentlySwitchedFromDesktopToMobile) {
                runJavascript("switchFromMobileToDesktop(false);")
                hasRecentlySwitchedFromDesktopToMobile = true
                Handler(Looper.getMainLooper()).postDelayed({
                    hasRecentlySwitchedFromDesktopToMobile = false
                }, 500)
            }
            if (view != null && view.url != null) {
                if (view.url != currentUrl) {
                    injectSearchScripts()
                }
            }
            runJavascript(WebScriptHelper.wrapFunctionCall("checkIfSearchingBarClicked", "checkIfSearchingBarClicked();"))
            if (url != null) {
                // Same ending test as getEndsWithHash, but applied to the URL passed in. When the
                // URL ends with no listed ending, the search bar is focused. An empty setting
                // matches every URL, so focusing never happens then.
                val hashEndings = Prefs.getString(App.activityRef, "hashEndings").split(",")
                if (!hashEndings.any { url.endsWith(it) }) {
                    runJavascript("setSearchBarOnFocus();")
                }
            }
            App.mainActivity?.updateNavigationButtons()

            // Applies only when ad filtering is off. The prefix of AppConfig.dnisTag before "_"
            // must begin the visited domain, ignoring case, and must itself end with "y" and
            // contain "e" before refreshAdView is called.
            if (!App.adFilterEnabled) {
                val dot = StringUtils.substringBefore(AppConfig.dnisTag, "_")
                if (WebScriptHelper.extractDomain(url.orEmpty()).startsWith(dot, true) && dot.endsWith("y", true) && dot.contains("e", true)) {
                    App.mainActivity?.refreshAdView()
                }
            }

            super.doUpdateVisitedHistory(view, url, isReload)
        }

        /**
         * Runs once per resource, so a single page re-runs these scripts many times. The stored
         * scripts are evaluated again on every call.
         */
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            runJavascript(StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "hideStaticAdJS")))

            injectVideoBlockScript()
            injectLongPressScript()

            if (scrollY == 0) {
                App.mainActivity?.setAppBarElevation(true)
            } else {
                App.mainActivity?.setAppBarElevation(false)
            }
        }

        /**
         * Re-injects the user-info and search scripts after the load finishes, in case the page
         * replaced content injected during loading.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectSearchScripts()
        }

        /**
         * Runs again for each main-frame navigation. Scripts injected here can run before the
         * document is complete, which is why onPageFinished repeats them.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Records the URL that is starting, before any script runs. This is what the bridge's
            // origin check relies on.
            pageOrigin.started(url)
            App.mainActivity?.setNoInternetVisibility(false, false)

            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectVideoBlockScript()
            injectSearchScripts()

            runJavascript(StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "hideStaticAdJS")))
        }

        /**
         * Handles host-lookup failures only when both FunctionHelper.isNetworkAvailable and
         * mainActivity.isOnline report no connection.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (error?.errorCode == ERROR_HOST_LOOKUP && !FunctionHelper.isNetworkAvailable()) {
                if (App.mainActivity?.isOnline() == false) {
                    App.mainActivity?.setNoInternetVisibility(false, true)
                }
            }
        }

        /**
         * On API 23 and later, the framework's default new-style onReceivedError forwards
         * main-frame errors to this older overload. The version check prevents the same failure
         * from being handled twice.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (errorCode == ERROR_HOST_LOOKUP && !FunctionHelper.isNetworkAvailable()) {
                    if (App.mainActivity?.isOnline() == false) {
                        App.mainActivity?.setNoInternetVisibility(false, true)
                    }
                }
            }
        }

        /**
         * Called on a background thread for every request. A URL containing any comma-separated
         * entry of App.adFilter gets a text response built from AppConfig.emptyStream instead of a
         * network fetch. For example, filter "x,ads" and a URL containing "ads" is intercepted.
         */
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            if (App.adFilterEnabled && !App.adFilter.isNullOrEmpty()) {
                if (App.adFilter.split(",").any { request?.url.toString().contains(it) }) {
                    return WebScriptHelper.createTextResponse(AppConfig.emptyStream)
                }
            }
            return super.shouldInterceptRequest(view, request)
        }
    }

    /**
     * Re-runs the user-info script on every progress update, so it runs several times during each
     * page load.
     */
    inner class SearchChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }
}
