package `in`.beltenex.muetubepre.views.webViews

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

import androidx.constraintlayout.widget.ConstraintLayout

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

/**
 * Web view used by the app
 * Exposes a JavaScript bridge to the loaded pages
 */
class WebViewHost
/**
 * @param context      acquired from parent
 * @param attrs        declaration used in child layouts or programmatically
 * @param defStyleAttr declaration used in child layouts or programmatically
 */
(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr) {
    private val pageOrigin = PageOrigin()

    /** Notes the page that the app opens here, for the bridge's [PageOrigin] check. */
    override fun loadUrl(url: String) {
        pageOrigin.opened(url)
        super.loadUrl(url)
    }

    /**
     * Handler to send messages to UI thread Used in JS interface
     *
     * @see JsBridge
     */
    internal var javaScriptCallBackHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Javascript interface class Methods can be accessed via 'AndroidImpMessage'
     *
     * @see JsBridge
     */
    private inner class JsBridge {

        /* =============================================================================================
		    UI & DEVICE INTERFACE
        ============================================================================================= */

        @JavascriptInterface
        fun getDoesPackageExist(target: String) {
            val returnResult = FunctionHelper.isPackageInstalled(target)
            javaScriptCallBackHandler.post { runJavascript("handleDoesPackageExist($returnResult);") }
        }

        /**
         * Set the transparency of the view.
         *
         * @param webAlpha alpha percentage (0-100)
         */
        @JavascriptInterface
        fun setTheAlpha(webAlpha: Int) {
            javaScriptCallBackHandler.post { alpha = webAlpha.toFloat() / 100 }
        }

        /**
         * Set the height of the view.
         */
        @JavascriptInterface
        fun setTheHeight(newHeight: Int) {
            javaScriptCallBackHandler.post { setNewHeight(newHeight) }
        }

        /**
         * Remove the view from its parent and destroy it
         */
        @JavascriptInterface
        fun closeAndRemoveView() {
            javaScriptCallBackHandler.post { closeWebView() }
        }

        /**
         * Exit the app
         *
         * @see ExitAppRunnable
         */
        @JavascriptInterface
        fun exitApp() {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(ExitAppRunnable.instance)
        }

        /**
         * Minimise the app from view
         *
         * @see MinimiseAppRunnable
         */
        @JavascriptInterface
        fun minimiseApp() {
            javaScriptCallBackHandler.post(MinimiseAppRunnable.instance)
        }

        /**
         * Restart the app
         *
         * @see RestartAppRunnable
         */
        @JavascriptInterface
        fun restartApp(titleToSet: String, messageToSet: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(RestartAppRunnable(titleToSet, messageToSet))
        }

        /**
         * Show toast
         *
         * @see ShowToastRunnable
         */
        @JavascriptInterface
        fun showToast(toastToShow: String) {
            javaScriptCallBackHandler.post(ShowToastRunnable(toastToShow))
        }

        /* =============================================================================================
		    IN APP METHODS
        ============================================================================================= */

        /**
         * Open video in a media player as queue item
         *
         * @see AddVideoToQueueRunnable
         */
        @JavascriptInterface
        fun addVideoToQueue(videoId: String, videoTitle: String, inBackground: Boolean) {
            javaScriptCallBackHandler.post(AddVideoToQueueRunnable(videoId, videoTitle, inBackground))
        }

        /**
         * Open video in a media player
         *
         * @see PlayVideoRunnable
         */
        @JavascriptInterface
        fun playVideo(videoIdToOpen: String, videoOnly: Boolean) {
            javaScriptCallBackHandler.post(PlayVideoRunnable(videoIdToOpen, videoOnly))
        }

        /**
         * Opens long press menu on a video
         *
         * @see LongClickVideoRunnable
         */
        @JavascriptInterface
        fun longClickVideoToApp(videoTitle: String, videoId: String) {
            javaScriptCallBackHandler.post(LongClickVideoRunnable(videoId, videoTitle))
        }

        /**
         * Opens long press menu on a playlist
         *
         * @see LongClickPlaylistRunnable
         */
        @JavascriptInterface
        fun longClickPlaylistToApp(playlistTitle: String, playlistId: String) {
            javaScriptCallBackHandler.post(LongClickPlaylistRunnable(playlistId, playlistTitle))
        }

        /**
         * Open the URL inside the app
         *
         * @see OpenUrlInAppRunnable
         */
        @JavascriptInterface
        fun openURLInApp(urlToOpen: String) {
            javaScriptCallBackHandler.post(OpenUrlInAppRunnable(urlToOpen))
        }

        /**
         * Open a deep link in the given package
         *
         * @see OpenAppDeepLinkRunnable
         */
        @JavascriptInterface
        fun openAppDeepLink(link: String, packageToOpen: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(OpenAppDeepLinkRunnable(link, packageToOpen))
        }

        /**
         * Open the post to use in the search tab
         *
         * @see OpenUrlSearchViewRunnable
         */
        @JavascriptInterface
        fun openURLInSearchView(linkToOpen: String) {
            javaScriptCallBackHandler.post(OpenUrlSearchViewRunnable(linkToOpen))
        }

        /* =============================================================================================
		    EXTERNAL METHODS
        ============================================================================================= */

        /**
         * Open link in main video player
         *
         * @see OpenUrlMainPlayerRunnable
         */
        @JavascriptInterface
        fun openURLInMainPlayer(linkToOpen: String) {
            javaScriptCallBackHandler.post(OpenUrlMainPlayerRunnable(linkToOpen))
        }

        /**
         * Copy text to app clipboard
         *
         * @see CopyToClipboardRunnable
         */
        @JavascriptInterface
        fun copyToAppClipboard(urlToCopy: String) {
            javaScriptCallBackHandler.post(CopyToClipboardRunnable(urlToCopy))
        }

        /**
         * Check the given string for unlocking
         *
         * @see DoAdUnlockCheckRunnable
         */
        @JavascriptInterface
        fun doAdUnlockCheck(stringToCheck: String) {
            javaScriptCallBackHandler.post(DoAdUnlockCheckRunnable(stringToCheck))
        }

        /**
         * Share a link
         *
         * @see ShareLinkRunnable
         */
        @JavascriptInterface
        fun shareLink(linkToShare: String) {
            javaScriptCallBackHandler.post(ShareLinkRunnable(linkToShare))
        }

        /**
         * Open the post to use in side menu
         *
         * @see OpenUrlSideMenuRunnable
         */
        @JavascriptInterface
        fun openURLInSideMenu(urlToOpen: String) {
            javaScriptCallBackHandler.post(OpenUrlSideMenuRunnable(urlToOpen))
        }

        /**
         * Open URL in the external browser
         *
         * @see OpenUrlExternalRunnable
         */
        @JavascriptInterface
        fun openURLInExternalBrowser(urlToOpen: String) {
            javaScriptCallBackHandler.post(OpenUrlExternalRunnable(urlToOpen))
        }

        /**
         * Open email client to send email
         *
         * @see SendEmailRunnable
         */
        @JavascriptInterface
        fun sendEmail(recipient: String, subject: String, message: String) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(SendEmailRunnable(recipient, subject, message))
        }

        /**
         * Update the app
         *
         * @see UpdateAppRunnable
         */
        @JavascriptInterface
        fun updateApp() {
            javaScriptCallBackHandler.post(UpdateAppRunnable.instance)
        }

        /* =============================================================================================
		    PREFERENCE GET METHODS
        ============================================================================================= */

        /**
         * Return the boolean preference back to the webpage invoker
         */
        @JavascriptInterface
        fun gAPB(key: String, defaultValue: Boolean, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val retrievedValue = Prefs.getBoolean(App.AppContext, key, defaultValue)
            javaScriptCallBackHandler.post { runJavascript("$methodName($retrievedValue);") }
        }

        /**
         * Return the integer preference back to the webpage invoker
         */
        @JavascriptInterface
        fun gAPI(key: String, defaultValue: Int, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val retrievedValue = Prefs.getInt(App.AppContext, key, defaultValue)
            javaScriptCallBackHandler.post { runJavascript("$methodName($retrievedValue);") }
        }

        /**
         * Return the long preference back to the webpage invoker
         */
        @JavascriptInterface
        fun gAPL(key: String, defaultValue: Long, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val retrievedValue = Prefs.getLong(App.AppContext, key, defaultValue)
            javaScriptCallBackHandler.post { runJavascript("$methodName($retrievedValue);") }
        }

        /**
         * Return the string preference back to the webpage invoker
         */
        @JavascriptInterface
        fun gAPS(key: String, default: String, methodName: String) {
            if (!pageOrigin.isTrusted()) return
            val retrievedValue = Prefs.getString(App.AppContext, key, default)
            // The value is passed as an escaped string literal
            javaScriptCallBackHandler.post { runJavascript("$methodName(${JSONObject.quote(retrievedValue)});") }
        }

        /* =============================================================================================
		    PREFERENCE PUT METHODS
        ============================================================================================= */

        /**
         * Save boolean type preference based on string
         */
        @JavascriptInterface
        fun pAPB(key: String, saveValue: Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(PutBooleanPrefRunnable(key, saveValue))
        }

        /**
         * Save integer type preference based on string
         */
        @JavascriptInterface
        fun pAPI(key: String, saveValue: Int) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(PutIntPrefRunnable(key, saveValue))
        }

        /**
         * Save long type preference based on string
         */
        @JavascriptInterface
        fun pAPL(key: String, saveValue: Long) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(PutLongPrefRunnable(key, saveValue))
        }

        /**
         * Save string type preference based on string
         * If append is set, the value is added to the stored one
         */
        @JavascriptInterface
        fun pAPS(key: String, value: String, append: Boolean) {
            if (!pageOrigin.isTrusted()) return
            javaScriptCallBackHandler.post(PutStringPrefRunnable(value, append, key))
        }

        /* =============================================================================================
		    DIALOG BUILDER METHODS
        ============================================================================================= */

        /**
         * Show Android dialog
         *
         * @see ShowCustomMessageRunnable
         */
        @JavascriptInterface
        fun showCustomMessage(popUpId: String, title: String, message: String, subMessage: String,
                              buttonNoCancelText: String, buttonYesOkText: String, negativeButtonIsOnLeftSide: Boolean,
                              iso3C: String, iso3L: String, customBackgroundColour: Int, customTextColour: Int) {
            javaScriptCallBackHandler.post(ShowCustomMessageRunnable(popUpId, title, message, subMessage,
                                                                     buttonNoCancelText, buttonYesOkText,
                                                                     negativeButtonIsOnLeftSide, iso3C, iso3L,
                                                                     customBackgroundColour, customTextColour))
        }
    }

    /**
     * Action to run when exiting app
     *
     * @see ExitAppRunnable
     */
    private class ExitAppRunnable : Runnable {
        override fun run() {
            FunctionHelper.closeActivityTask()
        }

        companion object {
            val instance = ExitAppRunnable()
        }
    }

    /**
     * Action to run when minimising app
     *
     * @see MinimiseAppRunnable
     */
    private class MinimiseAppRunnable : Runnable {
        override fun run() {
            App.mainActivity?.sendToBack()
        }

        companion object {
            val instance = MinimiseAppRunnable()
        }
    }

    /**
     * Action to run when the app is updating
     *
     * @see UpdateAppRunnable
     */
    private class UpdateAppRunnable : Runnable {
        override fun run() {
            FunctionHelper.openUpdatePage()
        }

        companion object {
            val instance = UpdateAppRunnable()
        }
    }

    /**
     * Action to run when restarting app
     *
     * @see RestartAppRunnable
     */
    private class RestartAppRunnable(val titleToSet: String,
                                     val messageToSet: String) : Runnable {
        override fun run() {
            App.mainActivity?.restartAppWithTitleMessage(titleToSet, messageToSet)
        }
    }

    /**
     * Action to run when showing toast
     *
     * @see ShowToastRunnable
     */
    private class ShowToastRunnable(
        private val toastToShow: String): Runnable {
        override fun run() {
            FunctionHelper.showToastAndLog(toastToShow)
        }
    }

    /**
     * Action to run when the video needs to be opened in main player
     *
     * @see PlayVideoRunnable
     */
    private class PlayVideoRunnable(private val videoIdToOpen: String,
                                    private val backgroundVideoOnly: Boolean)
            : Runnable {
        override fun run() {
            App.mainActivity?.loadVideoById(videoIdToOpen, backgroundVideoOnly)
        }
    }

    /**
     * Action to run when the video needs to be added to queue
     *
     * @see AddVideoToQueueRunnable
     */
    private class AddVideoToQueueRunnable(private val videoIdToQueue: String,
                                          private val videoTitle: String,
                                          private val goToTab: Boolean)
            : Runnable {
        override fun run() {
            App.mainActivity?.addNewQueueVideoId(videoIdToQueue, videoTitle)
            if (goToTab) {
                App.mainActivity?.setPlaybackFlags(false, true)
            }
        }
    }

    /**
     * Action to run when long pressing a video
     *
     * @see LongClickVideoRunnable
     */
    private class LongClickVideoRunnable(private val videoId: String,
                                         private val videoTitle: String)
            : Runnable {
        override fun run() {
            App.mainActivity?.openLongPressVideoMenu(videoId, videoTitle, false)
        }
    }

    /**
     * Action to run when long pressing a playlist
     *
     * @see LongClickPlaylistRunnable
     */
    private class LongClickPlaylistRunnable(private val playlistId: String,
                                            private val playlistTitle: String)
            : Runnable {
        override fun run() {
            App.mainActivity?.showPlaylistSheet(playlistId, playlistTitle)
        }
    }

    /**
     * Action to run when the video needs to be shared externally
     *
     * @see ShareLinkRunnable
     */
    private class ShareLinkRunnable(private val linkToShare: String) : Runnable {
        override fun run() {
            App.mainActivity?.shareUrl(linkToShare)
        }
    }

    /**
     * Action to run when the URL needs to be opened in the external browser
     *
     * @see OpenUrlExternalRunnable
     */
    private class OpenUrlExternalRunnable(private val urlToOpen: String) : Runnable {
        override fun run() {
            FunctionHelper.openUrlInBrowser(urlToOpen)
        }
    }

    /**
     * Action to run when a package deep link needs to be opened
     *
     * @see OpenAppDeepLinkRunnable
     */
    private class OpenAppDeepLinkRunnable(private val link: String,
                                          private val packageToOpen: String) : Runnable {
        override fun run() {
            FunctionHelper.openLinkInPackage(link, packageToOpen)
        }
    }

    /**
     * Action to run when the video needs to be opened in side menu webview
     *
     * @see OpenUrlSideMenuRunnable
     */
    private class OpenUrlSideMenuRunnable(private val urlToOpen: String) : Runnable {
        override fun run() {
            App.mainActivity?.loadLyricsUrl(urlToOpen)
        }
    }

    /**
     * Action to run when the video needs to be opened in sub search webview
     * A valid URL is loaded directly, anything else is searched for
     *
     * @see OpenUrlSearchViewRunnable
     */
    private class OpenUrlSearchViewRunnable(private val linkToOpen: String) : Runnable {
        override fun run() {
            if (URLUtil.isValidUrl(linkToOpen)) {
                App.mainActivity?.loadSearchUrl(linkToOpen)
            } else {
                App.mainActivity?.loadSearchQuery(linkToOpen)
            }
            App.mainActivity?.openMainSearchTab()
        }
    }

    /**
     * Action to run when the URL needs to be opened in app
     *
     * @see OpenUrlInAppRunnable
     */
    private class OpenUrlInAppRunnable(private val urlToOpen: String) : Runnable {
        override fun run() {
            FunctionHelper.openInWebView(urlToOpen)
        }
    }

    /**
     * Action to run when the URL needs to be opened in main web video webview
     *
     * @see OpenUrlMainPlayerRunnable
     */
    private class OpenUrlMainPlayerRunnable(private val linkToOpen: String) : Runnable {
        override fun run() {
            App.mainActivity?.openLinkInMainWebView(linkToOpen)
        }
    }

    /**
     * Action to run when the email needs to be sent
     *
     * @see SendEmailRunnable
     */
    private class SendEmailRunnable(private val recipient: String,
                                    private val subject: String,
                                    private val message: String) : Runnable {
        override fun run() {
            FunctionHelper.sendEmail(recipient, subject, message)
        }
    }

    /**
     * Action to copy string to clipboard
     *
     * @see CopyToClipboardRunnable
     */
    private class CopyToClipboardRunnable(private val urlToCopy: String) : Runnable {
        override fun run() {
            FunctionHelper.copyToClipboard(urlToCopy)
            FunctionHelper.showToastAndLog(App.AppContext.getString(R.string.copied_to_clipboard))
        }
    }

    /**
     * Action to run when the video needs check for unlocking
     *
     * @see DoAdUnlockCheckRunnable
     */
    private class DoAdUnlockCheckRunnable(private val stringToCheck: String) : Runnable {
        override fun run() {
            FunctionHelper.handleSpecialLink(stringToCheck)
        }
    }

    /**
     * Action to save a boolean preference
     */
    private class PutBooleanPrefRunnable(private val key: String,
                                         private val saveValue: Boolean) : Runnable {
        override fun run() {
            Prefs.put(App.AppContext, key, saveValue)
        }
    }

    /**
     * Action to save an integer preference
     */
    private class PutIntPrefRunnable(private val key: String,
                                     private val saveValue: Int) : Runnable {
        override fun run() {
            Prefs.put(App.AppContext, key, saveValue)
        }
    }

    /**
     * Action to save a long preference
     */
    private class PutLongPrefRunnable(private val key: String,
                                      private val saveValue: Long) : Runnable {
        override fun run() {
            Prefs.put(App.AppContext, key, saveValue)
        }
    }

    /**
     * Action to save a string preference, optionally appended to the stored one
     */
    private class PutStringPrefRunnable(private val value: String,
                                        private val append: Boolean,
                                        private val key: String) : Runnable {
        override fun run() {
            val valueToSave = if (append) Prefs.getString(App.AppContext, key, "") + " " + value else value
            Prefs.put(App.AppContext, key, valueToSave)
        }
    }

    /**
     * Action to run when showing message
     *
     * @see ShowCustomMessageRunnable
     */
    private class ShowCustomMessageRunnable(private val popUpId: String, private val title: String,
                                            private val message: String, private val subMessage: String,
                                            private val buttonNoCancelText: String, private val buttonYesOkText: String,
                                            private val negativeButtonIsOnLeftSide: Boolean, private val iso3C: String,
                                            private val iso3L: String, private val customBackgroundColour: Int,
                                            private val customTextColour: Int) : Runnable {
        override fun run() {
            FunctionHelper.showCustomMessage(null, popUpId, title, message, subMessage, buttonNoCancelText, buttonYesOkText, null, null, negativeButtonIsOnLeftSide, iso3C, iso3L)
        }
    }

        /* =============================================================================================
                    WEB VIEW HOST SETUP
           ============================================================================================= */

    /**
     * Apply the settings for the core web view
     */
    private fun applySettings() {

        setBackgroundColor(App.AppContext.resources.getColour(R.color.colorVideoGrey))
        isNestedScrollingEnabled = false

        webViewClient = AppWebViewClient()
        webChromeClient = AppWebChromeClient()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = true
        }

        clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        this.setScrollContainer(true)
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        isVerticalScrollBarEnabled = false
        setInitialScale(1)

        if ("eha8y2".toSharedPrefBoolean(true)) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        addJavascriptInterface(JsBridge(), "AndroidImpMessage")
    }

    inner class AppWebViewClient : WebViewClient() {

        /**
         * Things to run when loading page has finished
         *
         * @param view       webview loading the page
         * @param currentUrl current URL
         */
        override fun onPageFinished(view: WebView?, currentUrl: String?) {
            super.onPageFinished(view, currentUrl)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }

        /**
         * Things to run when loading page has started
         *
         * @param view       webview loading the page
         * @param currentUrl current URL
         * @param favicon    favicon being used
         */
        override fun onPageStarted(view: WebView?, currentUrl: String?, favicon: Bitmap?) {
            super.onPageStarted(view, currentUrl, favicon)
            pageOrigin.started(currentUrl)
            runJavascript(WebScriptHelper.buildUserInfoScript())
            if (!FunctionHelper.isNetworkAvailable() && App.mainActivity?.isOnline() == false) {
                closeWebView()
            }
        }

        /**
         * Things to check when the webpage errors out
         *
         * @param view    webview loading the page
         * @param request original page request
         * @param error   error head
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (error?.errorCode == WebViewClient.ERROR_HOST_LOOKUP && !FunctionHelper.isNetworkAvailable()
                    && App.mainActivity?.isOnline() == false) {
                closeWebView()
            }
        }

        /**
         * Things to check when the webpage errors out in HTTP way
         *
         * @param view    webview loading the page
         * @param request original page request
         * @param error   error response
         */
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, error: WebResourceResponse?) {
            if (error?.statusCode == 404 && !FunctionHelper.isNetworkAvailable()
                    && App.mainActivity?.isOnline() == false) {
                closeWebView()
            }
            super.onReceivedHttpError(view, request, error)
        }

        /**
         * Things to check when the webpage errors out in < API 23 way
         *
         * @param view        webview loading the page
         * @param errorCode   error code
         * @param description error type
         * @param failingUrl  url that failed to load
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    && errorCode == WebViewClient.ERROR_HOST_LOOKUP && !FunctionHelper.isNetworkAvailable()
                    && App.mainActivity?.isOnline() == false) {
                closeWebView()
            }
        }
    }

    /**
     * Chrome client that runs the user info script on every progress change
     */
    inner class AppWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, progress: Int) {
            super.onProgressChanged(view, progress)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }

        /* =============================================================================================
                    CLASS METHODS
           ============================================================================================= */

    /**
     * Initialise the core web view
     * Register with EventBus and set up JS bridge
     */
    init {
        applySettings()
        EventBus.getDefault().register(this)
    }

    /**
     * Run javascript in the web view
     *
     * @param javascript command to pass to javascript
     */
    fun runJavascript(javascript: String) {
        evaluateJavascript(javascript, null)
    }

    /**
     * Remove all views from the parent and destroy the web view
     */
    fun closeWebView() {
        val videoLayer = parent as? ViewGroup?
        videoLayer?.removeAllViews()
        destroy()
    }

    /**
     * Destroy the web view
     * Removes object from EventBus
     */
    override fun destroy() {
        super.destroy()
        loadUrl(App.AppContext.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
    }

    /**
     * Bus catcher to check if object in the stack needs to be closed
     *
     * @param event abstract parent event from which others inherit
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }

    /**
     * Always reports the window as visible to the web view
     *
     * @param visibility visibility status of the web view
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    fun setNewHeight(newHolderHeight: Int) {
        this.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FunctionHelper.dpToPx(newHolderHeight).toInt())
    }
}
