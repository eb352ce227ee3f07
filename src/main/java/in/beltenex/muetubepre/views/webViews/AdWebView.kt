/*
 * Hosts an ad page in a WebView and connects its JavaScript to the app. Construction configures
 * the settings and clients, registers the view on the default EventBus and exposes AdJsInterface
 * to page scripts as window.AndroidAd. A ReservedEvent or a direct call to destroy() unregisters
 * it. Every load goes through the loadUrl override so pageOrigin records the opened URL,
 * PageClient reports each started URL to it, and several bridge methods check
 * pageOrigin.isTrusted() first. Bridge methods post their work to javaScriptCallBackHandler on the
 * main looper; getters answer by evaluating a named JavaScript callback.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.net.HttpURLConnection
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

/**
 * Each instance stays registered on the default EventBus from construction until destroy() runs.
 */
class AdWebView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WebView(context, attrs, defStyleAttr) {
    /**
     * Declared above the init block, so it exists before configureWebView installs the clients
     * that read and update it.
     */
    private val pageOrigin = PageOrigin()

    /** Notes the page that the app opens here, for the bridge's [PageOrigin] check. */
    override fun loadUrl(url: String) {
        // Recorded before super.loadUrl, so the origin is already noted when the page starts and
        // its scripts can reach the bridge.
        pageOrigin.opened(url)
        super.loadUrl(url)
    }

    /**
     * Every use goes through ?., so with no callback set, the onFinish, onUpdate and onReset
     * signals are simply dropped.
     */
    var iCustomAdCallback: WebViewCallbacks? = null
    /**
     * JavascriptInterface methods run on a WebView background thread, so the bridge posts view,
     * activity and evaluateJavascript work here to run it on the main thread.
     */
    internal var javaScriptCallBackHandler: Handler = Handler(Looper.getMainLooper())

    init {
        configureWebView()
        // Paired with the unregister call in destroy(); onEvent relies on this registration.
        EventBus.getDefault().register(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        isNestedScrollingEnabled = false
        // Both clients are inner classes, so they read and change this view's alpha, pageOrigin
        // and iCustomAdCallback directly.
        webViewClient = PageClient()
        webChromeClient = ChromeClient()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = true
        }

        // Cache Settings
        this.clearCache(true)
        // Together with the clearCache(true) call above, this makes each load fetch from the
        // network rather than from the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        isScrollContainer = true
        // Img Settings
        settings.loadsImagesAutomatically = true
        // JS storage setting
        settings.domStorageEnabled = true
        // JavaScript
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        // Lets ad media start playing without a tap on the page.
        settings.mediaPlaybackRequiresUserGesture = false

        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        // remove scrollbar
        isVerticalScrollBarEnabled = false

        // A 1 percent initial scale combined with useWideViewPort starts the view fully zoomed
        // out, fitting the page width.
        setInitialScale(1)

        // SET HARDWARE ACCELERATION
        if ("eha8y2".toSharedPrefBoolean(true)) {
            // Uses a hardware layer only when the stored flag read by toSharedPrefBoolean comes
            // out true; true is passed as its argument.
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }
        // On API 17 and above, page scripts can call only the @JavascriptInterface methods of this
        // object.
        addJavascriptInterface(AdJsInterface(), "AndroidAd")
    }

    /**
     * Routed through the loadUrl override, so pageOrigin also records the blank page.
     */
    fun loadBlankPage() {
        loadUrl(App.activityRef.getString(R.string.blank_url))
    }

    /**
     * The result callback is null, so whatever the script returns, or any error it throws, is
     * discarded.
     */
    fun runJavascript(javascript: String) {
        evaluateJavascript(javascript, null)
    }

    fun loadAd(adUrl: String) {
        loadUrl(adUrl)
    }

    inner class PageClient constructor() : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The user info script is injected on page start, on every progress change and again
            // here, so it is present at whatever stage the page's own scripts read it.
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Resets alpha to 1 on every start, so a page hidden while offline shows again once a
            // later load begins with a connection.
            pageOrigin.started(url)
            runJavascript(WebScriptHelper.buildUserInfoScript())
            alpha = 1f
            if (!FunctionHelper.isNetworkAvailable()) {
                val activity = App.mainActivity
                if (activity != null && !activity.isOnline()) {
                    // Hidden only when both FunctionHelper.isNetworkAvailable() and the activity's
                    // isOnline() report offline.
                    alpha = 0f
                }
            }
        }

        /**
         * Handles API 23 and above. On those versions, its super call can forward main-frame
         * errors to the deprecated overload, which is why that overload acts only below M.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (error != null) {
                val errCode: Int = error.errorCode
                // Only host-lookup failures while offline hide the view and end the ad; every
                // other error code is ignored.
                if (errCode == WebViewClient.ERROR_HOST_LOOKUP && !FunctionHelper.isNetworkAvailable()) {
                    val activity = App.mainActivity
                    if (activity != null && !activity.isOnline()) {
                        alpha = 0f
                        if (iCustomAdCallback != null) {
                            iCustomAdCallback?.onFinish()
                        }
                    }
                }
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            if (errorResponse != null) {
                if (errorResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (!FunctionHelper.isNetworkAvailable()) {
                        val activity = App.mainActivity
                        if (activity != null && !activity.isOnline()) {
                            // Unlike the load-error paths, an offline 404 leaves alpha unchanged
                            // and posts onFinish to the main handler instead of calling it
                            // directly.
                            javaScriptCallBackHandler.post { if (iCustomAdCallback != null) iCustomAdCallback?.onFinish() }
                        }
                    }
                }
            }
            super.onReceivedHttpError(view, request, errorResponse)
        }

        @Suppress("Deprecation")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Limited to versions below M, so an error already handled by the newer overload is
            // not handled a second time.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    if (!FunctionHelper.isNetworkAvailable()) {
                        val activity = App.mainActivity
                        if (activity != null && !activity.isOnline()) {
                            alpha = 0f
                            if (iCustomAdCallback != null) {
                                iCustomAdCallback?.onFinish()
                            }
                        }
                    }
                }
            }
        }

    }

    fun pause() {
        // Calls a function the ad page is expected to define; if the page lacks it, the error is
        // ignored along with the result.
        runJavascript("pauseAd();")
    }

    /** Empties the page, as a dropped ad leaves it. */
    fun reset() {
        // Loads the same blank URL as loadBlankPage, but resolves the string through this view's
        // context instead of App.activityRef.
        loadUrl(context.getString(R.string.blank_url))
    }

    override fun destroy() {
        super.destroy()
        loadUrl(App.activityRef.getString(R.string.blank_url))
        // Because onEvent calls destroy(), a ReservedEvent also ends this registration.
        EventBus.getDefault().unregister(this)
    }

    fun resume() {
        runJavascript("resumeAd();")
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread whatever thread posted it, as
     * destroy() requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }

    /**
     * Passing VISIBLE for every value means that hiding the window never reaches the WebView's own
     * visibility handling.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        // Always report the window as visible
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    inner class ChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Progress changes several times per load, so the script can run many times for one
            // page.
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }

    /**
     * Methods that check pageOrigin.isTrusted() return at once when it is false, doing nothing and
     * sending no reply to the page; the remaining methods act for any page.
     */
    private inner class AdJsInterface {

        @JavascriptInterface
        fun showToast(toastToShow: String) {
            javaScriptCallBackHandler.post { FunctionHelper.showToastAndLog(toastToShow) }
        }

        @JavascriptInterface
        fun exitApp() {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { FunctionHelper.closeActivityTask() }
        }

        @JavascriptInterface
        fun restartApp(titleToSet: String, messageToSet: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                App.mainActivity?.restartAppWithTitleMessage(titleToSet, messageToSet)
            }
        }

        @JavascriptInterface
        fun updateApp() {
            javaScriptCallBackHandler.post { FunctionHelper.openUpdatePage() }
        }

        @JavascriptInterface
        fun setTheHeight(adHeight: Int) {
            // The height is in dp and goes through setNewHeight.
            javaScriptCallBackHandler.post { setNewHeight(adHeight) }
        }

        @JavascriptInterface
        fun setTheAlpha(alphaValue:Int) {
            javaScriptCallBackHandler.post {
                // Percent to alpha: 50 gives 0.5 and 100 gives 1.0. The value is not clamped here.
                alpha = (alphaValue.toFloat()/100)
            }
        }


        @JavascriptInterface
        fun loadNormalAd() {
            javaScriptCallBackHandler.post { if (iCustomAdCallback != null) iCustomAdCallback?.onUpdate() }
        }

        @JavascriptInterface
        fun hideShimmerShowCustomAd() {
            javaScriptCallBackHandler.post { if (iCustomAdCallback != null) iCustomAdCallback?.onReset() }
        }

        @JavascriptInterface
        fun longClickPlaylistToApp(playlistTitle: String, playlistId: String) {
            javaScriptCallBackHandler.post { App.mainActivity?.showPlaylistSheet(playlistId, playlistTitle) }
        }

        @JavascriptInterface
        fun longClickVideoToApp(videoTitle: String, videoId: String) {
            javaScriptCallBackHandler.post { App.mainActivity?.openLongPressVideoMenu(videoId, videoTitle, false) }
        }

        @JavascriptInterface
        fun shareLink(linkToShare: String) {
            javaScriptCallBackHandler.post { App.mainActivity?.shareUrl(linkToShare) }
        }


        @JavascriptInterface
        fun addVideoToQueue(videoId: String, videoTitle: String, playNow: Boolean) {
            javaScriptCallBackHandler.post {
                App.mainActivity?.addNewQueueVideoId(videoId, videoTitle)
                // The video is queued first, and the playback flags are set only when playNow is
                // true.
                if (playNow) {
                    App.mainActivity?.setPlaybackFlags(false, true)
                }
            }
        }

        @JavascriptInterface
        fun sendEmail(recipient: String, subject: String, message: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { FunctionHelper.sendEmail(recipient, subject, message) }
        }

        @JavascriptInterface
        fun playVideo(videoIdToOpen: String, openNow: Boolean) {
            javaScriptCallBackHandler.post { App.mainActivity?.loadVideoById(videoIdToOpen, openNow) }
        }

        @JavascriptInterface
        fun openURLInSideMenu(urlToOpen: String) {
            javaScriptCallBackHandler.post { App.mainActivity?.loadLyricsUrl(urlToOpen) }
        }

        @JavascriptInterface
        fun openURLInMainPlayer(linkToOpen: String) {
            javaScriptCallBackHandler.post { App.mainActivity?.openLinkInMainWebView(linkToOpen) }
        }

        @JavascriptInterface
        fun openURLInSearchView(linkToOpen: String) {
            javaScriptCallBackHandler.post {
                // A full URL goes to loadSearchUrl, and anything else, such as plain query text,
                // goes to loadSearchUrl2. The search tab opens in both cases.
                if (URLUtil.isValidUrl(linkToOpen)) {
                    App.mainActivity?.loadSearchUrl(linkToOpen)
                } else {
                    App.mainActivity?.loadSearchUrl2(linkToOpen)
                }
                App.mainActivity?.openMainSearchTab()
            }
        }

        @JavascriptInterface
        fun openURLInExternalBrowser(urlToOpen: String) {
            javaScriptCallBackHandler.post { FunctionHelper.openUrlInBrowser(urlToOpen) }
        }

        @JavascriptInterface
        fun openURLInApp(urlToOpen: String) {
            javaScriptCallBackHandler.post { FunctionHelper.openInWebView(urlToOpen) }
        }

        @JavascriptInterface
        fun minimiseApp() {
            javaScriptCallBackHandler.post { App.mainActivity?.sendToBack() }
        }

        @JavascriptInterface
        fun openAppDeepLink(link: String, packageToOpen: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { FunctionHelper.openLinkInPackage(link, packageToOpen) }
        }

        @JavascriptInterface
        fun doAdUnlockCheck(stringToCheck: String) {
            javaScriptCallBackHandler.post { FunctionHelper.handleSpecialLink(stringToCheck) }
        }

        @JavascriptInterface
        fun pAPI(key: String, value: Int) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { Prefs.put(App.activityRef, key, value) }
        }

        @JavascriptInterface
        fun gAPI(key: String, defaultVal: Int, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            // The preference is read on the bridge thread, and only the reply is posted. For
            // example, methodName onVal with 7 stored evaluates onVal(7); in the page.
            val valueToReturn: Int = Prefs.getInt(App.activityRef, key, defaultVal)
            javaScriptCallBackHandler.post { runJavascript("$methodName($valueToReturn);") }
        }

        @JavascriptInterface
        fun pAPL(key: String, value: Long) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { Prefs.put(App.activityRef, key, value) }
        }

        @JavascriptInterface
        fun gAPL(key: String, defaultVal: Long, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            // Same reply shape as gAPI, with the Long printed as a bare number literal.
            val valueToReturn: Long = Prefs.getLong(App.activityRef, key, defaultVal)
            javaScriptCallBackHandler.post { runJavascript("$methodName($valueToReturn);") }
        }

        @JavascriptInterface
        fun pAPS(key: String, value: String, append: Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
                var valueToSave = value
                if (append) {
                    val currentValue: String = Prefs.getString(App.activityRef, key, "")
                    // With append, a stored value a plus b saves a b. When nothing is stored, the
                    // empty default gives a leading space, so b is saved as " b".
                    valueToSave = "$currentValue $value"
                }
                Prefs.put(App.activityRef, key, valueToSave)
            }
        }

        @JavascriptInterface
        fun gAPS(key: String, default: String, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            // For example, a stored value a"b is passed as "a\"b", giving cb("a\"b"); for
            // methodName cb.
            val valueToReturn: String = Prefs.getString(App.activityRef, key, default)
            // the stored value is passed as an escaped JavaScript string literal
            javaScriptCallBackHandler.post { runJavascript("$methodName(${JSONObject.quote(valueToReturn)});") }
        }

        @JavascriptInterface
        fun pAPB(key: String, value: Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { Prefs.put(App.activityRef, key, value) }
        }

        @JavascriptInterface
        fun gAPB(key: String, defaultVal: Boolean, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val valueToReturn: Boolean = Prefs.getBoolean(App.activityRef, key, defaultVal)
            // Kotlin prints the Boolean as true or false, which JavaScript reads as a boolean
            // literal.
            javaScriptCallBackHandler.post { runJavascript("$methodName($valueToReturn);") }
        }

        @JavascriptInterface
        fun copyToAppClipboard(urlToCopy: String) {
            javaScriptCallBackHandler.post {
                FunctionHelper.copyToClipboard(urlToCopy)
                // The confirmation text comes from the language context, so the toast follows the
                // app's chosen language.
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.copied_to_clipboard))
            }
        }

        @JavascriptInterface
        fun showCustomMessage(popUpId: String, title: String, message: String, subMessage: String, buttonNoCancelText: String,
                              buttonYesOkText: String, cancelable: Boolean, iso3C: String, iso3L: String,
                              actionParameterPositive: Int, actionParameterNegative: Int) {
            javaScriptCallBackHandler.post {
                // Forwards the texts, the cancelable flag and the two iso3 codes to
                // FunctionHelper.showCustomMessage by name.
                FunctionHelper.showCustomMessage(popUpId = popUpId, title = title, message = message, subMessage = subMessage, buttonNoCancelText = buttonNoCancelText, buttonYesOkText = buttonYesOkText, cancelable = cancelable, iso3C = iso3C, iso3L = iso3L)
            }
        }

        @JavascriptInterface
        fun getDoesPackageExist(target: String) {
            // The check runs on the bridge thread. The result always goes to the page's
            // handleDoesPackageExist function, whatever the caller named.
            val packageExists: Boolean = FunctionHelper.isPackageInstalled(target)
            javaScriptCallBackHandler.post { runJavascript("handleDoesPackageExist($packageExists);") }
        }
    }

    fun setNewHeight(height: Int) {
        // Replaces the layout params with new FrameLayout params. The width is MATCH_PARENT and
        // the height is the dp value converted by FunctionHelper.dpToPx, so earlier margins or
        // gravity are not kept.
        val params:ViewGroup.LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FunctionHelper.dpToPx(height).toInt())
        layoutParams = params
    }
}
