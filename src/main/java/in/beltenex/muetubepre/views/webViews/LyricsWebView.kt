/*
 * Hosts a lyrics search page and exposes a JavaScript bridge named AndroidLyrics through which
 * that page can drive the app. loadLyricsSearch builds a search URL from a stored template and the
 * query. The overridden loadUrl reports each app-opened address to pageOrigin, and PageClient
 * reports each started page to the same object. After a page finishes, the client injects a
 * user-info script and the stored lyrics script, then fires lyricCallback. Bridge methods that
 * touch preferences, deep links, email, exit or restart first check pageOrigin.isTrusted(), and
 * most bridge methods post their work to the main looper.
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
import java.io.ByteArrayInputStream
import java.io.InputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

class LyricsWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr) {
    /**
     * Shared by loadUrl, PageClient.onPageStarted and the bridge. It receives each app-opened URL
     * and each started URL, and the guarded bridge methods return early when its isTrusted() is
     * false.
     */
    private val pageOrigin = PageOrigin()

    /** Notes the page that the app opens here, for the bridge's [PageOrigin] check. */
    override fun loadUrl(url: String) {
        // Runs before super.loadUrl, so the note is made before onPageStarted reports the same
        // page. loadLyricsSearch and destroy both load through this override.
        pageOrigin.opened(url)
        super.loadUrl(url)
    }

    /**
     * Invoked with null after each finished page and whenever the page calls returnLyrics. The
     * Void parameter carries no data, so listeners only learn that one of these events happened.
     */
    var lyricCallback: ((Void?) -> Unit)? = null

    /**
     * Registration here pairs with the unregister in destroy. A view that is never destroyed stays
     * registered with the default bus.
     */
    init {
        setupWebView()
        EventBus.getDefault().register(this)
    }

    private fun setupWebView() {
        this.isNestedScrollingEnabled = false
        webViewClient = PageClient()
        webChromeClient = ChromeClient()

        // offscreenPreRaster needs API 23 and safeBrowsingEnabled below needs API 26, hence the
        // two version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings.offscreenPreRaster = true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = true
        }

        // The cache is cleared and LOAD_NO_CACHE is set, so each search is fetched from the
        // network rather than served from stored copies.
        clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportMultipleWindows(false)
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.useWideViewPort = true
        settings.mediaPlaybackRequiresUserGesture = true
        // Scale 1 together with useWideViewPort lays the page out at its viewport width and starts
        // zoomed out to fit the view.
        setInitialScale(1)
        // Whether the hardware layer is used depends on the stored flag read through
        // toSharedPrefBoolean. Otherwise the view keeps its default layer type.
        if ("eha8y2".toSharedPrefBoolean(true)) setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The page reaches JsInterface as window.AndroidLyrics. With JavaScript enabled above, any
        // page loaded in this view can call these methods, so the sensitive ones consult
        // pageOrigin.
        addJavascriptInterface(JsInterface(), "AndroidLyrics")
    }

    /**
     * The null callback discards whatever the script returns. evaluateJavascript must run on the
     * UI thread, so bridge methods post through javaScriptCallBackHandler before calling this.
     */
    fun evaluateScript(javascript: String) { this.evaluateJavascript(javascript, null) }

    fun loadLyricsSearch(query: String) {
        // Stops the page in progress before the new search URL replaces it.
        stopLoading()

        // The query and the localized lyrics word are joined with a space and URI-encoded, then
        // passed as the ninth argument to injectPlaceholders over the stored lyricsSearchURL
        // template. For example, if the string is lyrics, the query Hello becomes Hello%20lyrics.
        // Every other placeholder gets null.
        loadUrl(WebScriptHelper.injectPlaceholders(
                Prefs.getString(App.activityRef, "lyricsSearchURL"), null, null, null,
                null, null, null, null, Uri.encode(query + " " + App.getLanguageContext().getString(R.string.lyrics)),
                null, null, null, null))
    }

    fun injectLyricsScript() {
        // Runs the stored lyricsWebViewJS script in the current page. onPageFinished calls this
        // after the user-info script on every finished page.
        evaluateScript(Prefs.getString(App.activityRef, "lyricsWebViewJS"))
    }

    /**
     * After the EventBus unregister below, ReservedEvent no longer reaches this view.
     */
    override fun destroy() {
        super.destroy()
        this.loadUrl(App.activityRef.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any ReservedEvent on the default bus destroys this view on the main thread, whatever the
     * event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }

    // Always reports the window as visible, whatever the real visibility is.
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    /**
     * Ties the view's alpha to connectivity: it sets 0 when a page starts, or a host lookup fails,
     * while offline, and sets 1 when a page finishes while online. It also injects scripts and
     * blocks filtered requests.
     */
    inner class PageClient : WebViewClient() {

        private val emptyStream: InputStream = ByteArrayInputStream("".toByteArray())

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The user-info script is queued before the stored lyrics script, and lyricCallback
            // fires only after both are queued.
            evaluateScript(WebScriptHelper.buildUserInfoScript())
            injectLyricsScript()
            // Alpha returns to 1 only when both the network check and the main activity report
            // online. A null mainActivity gives null here and leaves alpha unchanged.
            if (FunctionHelper.isNetworkAvailable() && App.mainActivity?.isOnline() == true) {
                this@LyricsWebView.setAlpha(1F)
            }
            if (lyricCallback != null) lyricCallback!!.invoke(null)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Each started URL reaches pageOrigin before any script is evaluated for that page.
            pageOrigin.started(url)
            evaluateScript(WebScriptHelper.buildUserInfoScript())
            // Hides the view only when isOnline() returns false. A null mainActivity yields null,
            // which is not false, so the view stays visible.
            if (!FunctionHelper.isNetworkAvailable() && App.mainActivity?.isOnline() == false) {
                this@LyricsWebView.setAlpha(0F)
            }
        }

        /**
         * This overload exists from API 23. The SDK check in the older overload below stops both
         * from acting on the same error.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
            super.onReceivedError(view, request, e)
            // Only a host lookup failure while both checks report offline hides the view. Other
            // error codes, or a failure while online, leave alpha as it is.
            if (e != null && e.errorCode == ERROR_HOST_LOOKUP && !FunctionHelper.isNetworkAvailable() && App.mainActivity?.isOnline() == false) {
                this@LyricsWebView.setAlpha(0F)
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            if (errorResponse != null && errorResponse.statusCode == 404 && !FunctionHelper.isNetworkAvailable()) {
                App.mainActivity?.isOnline()
            }
            super.onReceivedHttpError(view, request, errorResponse)
        }

        // Requests whose URL contains one of the comma-separated filters get a local response instead.
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // Filters come from App.downloader as one comma-separated string and are matched by
            // plain substring. For example, "ads.,track" gives two filters. An empty segment, as
            // from a trailing comma, is contained in every URL and so matches every request.
            if (App.adFilterEnabled && !App.downloader.isNullOrEmpty()) {
                val filters = App.downloader!!.split(",")
                // A null request yields the text "null", which matches only filters contained in
                // that word.
                val requestUrl = request?.url.toString()
                // A matched request gets the response built from AppConfig.emptyStream instead of
                // reaching the network.
                if (filters.any { requestUrl.contains(it) }) return WebScriptHelper.createTextResponse(AppConfig.emptyStream)
            }
            return super.shouldInterceptRequest(view, request)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // On API 23 and above, the request-based overload already handles host lookup
            // failures, so this path acts only on older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && errorCode == ERROR_HOST_LOOKUP && !FunctionHelper.isNetworkAvailable() && App.mainActivity?.isOnline() == false) {
                this@LyricsWebView.setAlpha(0F)
            }
        }

    }

    inner class ChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Runs on every progress update, so the page receives the user-info script repeatedly
            // while loading, not only at start and finish.
            evaluateScript(WebScriptHelper.buildUserInfoScript())
        }
    }

    /**
     * WebView calls these methods on a background thread, and each hands app or UI work to
     * javaScriptCallBackHandler. Preference reads and writes, deep links, email, exit and restart
     * return early when pageOrigin.isTrusted() is false, before posting anything.
     */
    private inner class JsInterface {
        @JavascriptInterface
        fun openURLInApp(urlToOpen: String) { javaScriptCallBackHandler.post { FunctionHelper.openInWebView(urlToOpen) } }

        @JavascriptInterface
        fun shareLink(linkToShare: String) { javaScriptCallBackHandler.post { App.mainActivity?.shareUrl(linkToShare) } }

        @JavascriptInterface
        fun copyToAppClipboard(urlToCopy: String) { javaScriptCallBackHandler.post {
            FunctionHelper.copyToClipboard(urlToCopy)
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.copied_to_clipboard))
        } }

        @JavascriptInterface
        fun openURLInSearchView(linkToOpen: String) { javaScriptCallBackHandler.post {
            // A valid URL goes to loadSearchUrl and anything else, such as a plain phrase, goes to
            // loadSearchUrl2. The search tab opens afterwards in both cases.
            if (URLUtil.isValidUrl(linkToOpen)) App.mainActivity?.loadSearchUrl(linkToOpen)
            else App.mainActivity?.loadSearchUrl2(linkToOpen)
            App.mainActivity?.openMainSearchTab()
        } }

        @JavascriptInterface
        fun openURLInMainPlayer(linkToOpen: String) { javaScriptCallBackHandler.post { App.mainActivity?.openLinkInMainWebView(linkToOpen) } }

        @JavascriptInterface
        fun openURLInSideMenu(urlToOpen: String) { javaScriptCallBackHandler.post { App.mainActivity?.loadLyricsUrl(urlToOpen) } }

        @JavascriptInterface
        fun doAdUnlockCheck(stringToCheck: String) { javaScriptCallBackHandler.post { FunctionHelper.handleSpecialLink(stringToCheck) } }

        @JavascriptInterface
        fun openAppDeepLink(link: String, packageToOpen: String) {
            // The trust check runs on the bridge thread, so an untrusted page queues nothing on
            // the main thread.
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { FunctionHelper.openLinkInPackage(link, packageToOpen) }
        }

        @JavascriptInterface
        fun openURLInExternalBrowser(urlToOpen: String) { javaScriptCallBackHandler.post { FunctionHelper.openUrlInBrowser(urlToOpen) } }

        @JavascriptInterface
        fun sendEmail(recipient: String, subject: String, message: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { FunctionHelper.sendEmail(recipient, subject, message) }
        }

        @JavascriptInterface
        fun getDoesPackageExist(target: String) {
            // The package check runs on the bridge thread, and only the script call is posted. The
            // Boolean is inserted as text, for example handleDoesPackageExist(true);, so the page
            // must define that global function.
            val targetExists = FunctionHelper.isPackageInstalled(target)
            javaScriptCallBackHandler.post { evaluateScript("handleDoesPackageExist(" + targetExists + ");") }
        }

        @JavascriptInterface
        fun updateApp() { javaScriptCallBackHandler.post { FunctionHelper.openUpdatePage() } }

        @JavascriptInterface
        fun gAPS(key: String, default: String, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            // The string is read on the bridge thread and wrapped by JSONObject.quote, which
            // escapes quotes and backslashes. For example, say "hi" arrives as methodName("say
            // \"hi\"");. methodName is inserted as given and must name a function in the page.
            val sharedPreference = Prefs.getString(App.activityRef, key, default)
            javaScriptCallBackHandler.post { evaluateScript("$methodName(${JSONObject.quote(sharedPreference)});") }
        }

        @JavascriptInterface
        fun gAPI(key: String, defVal: Int, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            // Numbers and Booleans are inserted as literal text without quoting, for example
            // methodName(42);.
            val sharedPreference = Prefs.getInt(App.activityRef, key, defVal)
            javaScriptCallBackHandler.post { evaluateScript("$methodName($sharedPreference);") }
        }

        @JavascriptInterface
        fun gAPB(key: String, defVal: Boolean, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val sharedPreference = Prefs.getBoolean(App.activityRef, key, defVal)
            javaScriptCallBackHandler.post { evaluateScript("$methodName($sharedPreference);") }
        }

        @JavascriptInterface
        fun gAPL(key: String, defVal: Long, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val sharedPreference = Prefs.getLong(App.activityRef, key, defVal)
            javaScriptCallBackHandler.post { evaluateScript("$methodName($sharedPreference);") }
        }

        @JavascriptInterface
        fun pAPS(key: String, value: String, append: Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post {
            // With append, the old and new values are joined by a space, so old a and new b store
            // "a b". When the read returns the empty default, the result keeps a leading space: "
            // b".
            var valueToSave = value
            if (append) {
                val previousString = Prefs.getString(App.activityRef, key, "")
                valueToSave = "$previousString $value"
            }
            Prefs.put(App.activityRef, key, valueToSave)
        } }

        @JavascriptInterface
        fun pAPI(key: String, value: Int) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { Prefs.put(App.activityRef, key, value) }
        }

        @JavascriptInterface
        fun pAPB(key: String, value: Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { Prefs.put(App.activityRef, key, value) }
        }

        @JavascriptInterface
        fun pAPL(key: String, value: Long) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { Prefs.put(App.activityRef, key, value) }
        }

        @JavascriptInterface
        fun longClickVideoToApp(videoTitle: String, videoId: String) {javaScriptCallBackHandler.post {
            App.mainActivity?.openLongPressVideoMenu(videoId, videoTitle, false)
        } }

        @JavascriptInterface
        fun longClickPlaylistToApp(playlistTitle: String, playlistId: String) { javaScriptCallBackHandler.post {
            App.mainActivity?.showPlaylistSheet(playlistId, playlistTitle)
        } }

        @JavascriptInterface
        fun playVideo(videoIdToOpen: String, playInVideoPlayer: Boolean) { javaScriptCallBackHandler.post {
            App.mainActivity?.loadVideoById(videoIdToOpen, playInVideoPlayer)
        } }

        @JavascriptInterface
        fun addVideoToQueue(videoId: String, videoTitle: String, playInVideoPlayer: Boolean) { javaScriptCallBackHandler.post {
            App.mainActivity?.addNewQueueVideoId(videoId, videoTitle)
            if (playInVideoPlayer) App.mainActivity?.setPlaybackFlags(false, true)
        } }

        @JavascriptInterface
        fun exitApp() {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { FunctionHelper.closeActivityTask() }
        }

        @JavascriptInterface
        fun returnLyrics(lyrics: String) { javaScriptCallBackHandler.post {
            if (lyricCallback != null) lyricCallback!!.invoke(null)
        } }

        @JavascriptInterface
        fun restartApp(titleToSet: String, messageToSet: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post { App.mainActivity?.restartAppWithTitleMessage(titleToSet, messageToSet) }
        }

        @JavascriptInterface
        fun minimiseApp() { javaScriptCallBackHandler.post { App.mainActivity?.sendToBack() } }

        @JavascriptInterface
        fun setTheAlpha(alphaPercent: Int) { javaScriptCallBackHandler.post { this@LyricsWebView.setAlpha(alphaPercent.toFloat() / 100) } }

        @JavascriptInterface
        fun showToast(toastToShow: String) { javaScriptCallBackHandler.post { FunctionHelper.showToastAndLog(toastToShow) } }

        @JavascriptInterface
        fun showCustomMessage(popUpId: String, title: String, message: String, subMessage: String, buttonNoCancelText: String, buttonYesOkText: String, cancelable: Boolean, iso3C: String, iso3L: String, imageUrl: Int, duration: Int) {
            // Of the page's arguments, only the text fields, button labels, cancelable and the two
            // iso values are forwarded. null fills the first slot and the two slots after
            // buttonYesOkText.
            javaScriptCallBackHandler.post { FunctionHelper.showCustomMessage(null, popUpId, title, message, subMessage, buttonNoCancelText, buttonYesOkText, null, null, cancelable, iso3C, iso3L)  }
        }
    }

    /**
     * Bound to the main looper, so posted blocks run on the UI thread in posting order.
     * Initializers run in textual order, so this is assigned after the init block. The bridge
     * cannot be called before then, because nothing is loaded during construction.
     */
    internal var javaScriptCallBackHandler = Handler(Looper.getMainLooper())
}
