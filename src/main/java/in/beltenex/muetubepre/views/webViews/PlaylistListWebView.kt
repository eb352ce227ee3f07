/*
 * Loads a channel's playlist page in an off-screen WebView, injects stored scripts into it, and
 * receives the scraped playlists back through a JavaScript bridge. Construction configures the
 * view, registers it on EventBus and starts loading at once, so both constructor arguments must be
 * valid when the object is created. The bridge parses the JSON on a background coroutine into
 * PlaylistEntity rows, then either saves them or first reads the stored playlists through an Rx
 * Single and merges ids before updating. The success path loads the blank URL and the error path
 * destroys the view. A ReservedEvent or a direct destroy() call tears everything down through the
 * same method.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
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
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import java.io.ByteArrayInputStream
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.config.AppConfig.emptyStream
import `in`.beltenex.muetubepre.config.AppConfig.gson
import `in`.beltenex.muetubepre.database.playlist.PlaylistEntity
import `in`.beltenex.muetubepre.database.playlist.PlaylistRepository
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.models.PlaylistObject
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.normalize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.StringUtils

class PlaylistListWebView(context: Context, var channelID: String, var playlistChannelURL: String) : WebView(context) {

    /**
     * Set to true only inside destroy(), so callers can read it to tell whether teardown has run.
     */
    var hasTaskFinished: Boolean = false

    /**
     * Holds the observers from getPlaylists subscriptions, so destroy() can cancel a read that is
     * still pending.
     */
    private val compositeDisposable = CompositeDisposable()

    var playlistEntityRepo = PlaylistRepository()

    /**
     * Bound to the main looper: JavascriptInterface methods are called on a WebView worker thread,
     * so each bridge method posts its work here.
     */
    internal var javaScriptCallBackHandler: Handler = Handler(Looper.getMainLooper())

    init {
        // configure() ends in loadChannelUrl, so the page starts loading during construction.
        configure()

        // Needed for onEvent to receive ReservedEvent; destroy() performs the matching unregister.
        EventBus.getDefault().register(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configure() {
        webViewClient = PageViewClient()
        webChromeClient = ChromeClient()
        // Together with the next three settings, this makes every load fetch the page fresh, with
        // images neither loaded nor requested.
        clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.loadsImagesAutomatically = false
        settings.blockNetworkImage = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = true

        // Hardware layering is on unless that shared-preference flag has been stored as false; the
        // default when unset is true.
        if ("eha8y2".toSharedPrefBoolean(true))
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The name "AndroidPlaylistList" is the JS global that the injected scripts call; changing
        // it breaks the bridge.
        addJavascriptInterface(JavaScriptInterfaceSearchBrowser(), "AndroidPlaylistList")
        loadChannelUrl(channelID)
    }

    fun runJavascript(javascript: String) {
        // After finishing or destroying, the view sits on the blank URL, and this check keeps
        // scripts from running there.
        if (url != App.activityRef.getString(R.string.blank_url))
            evaluateJavascript(javascript, null)
    }

    inner class PageViewClient() : WebViewClient() {

        init {
            ByteArrayInputStream("".toByteArray())
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The user-info script runs at page start, on every progress change and again here;
            // only at finish is the extractor injected, so it runs against the loaded page.
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectScripts()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // Requests whose URL contains one of the comma-separated patterns get the stub response
            if (App.adFilterEnabled && !App.downloader.isNullOrEmpty()) {
                // For example, "a.com,b.net" gives two patterns, and any request whose URL
                // contains either one gets the stub response.
                val blockedPatterns = App.downloader.split(",")
                if (blockedPatterns.any { request?.url.toString().contains(it) })
                    return WebScriptHelper.createTextResponse(emptyStream)
            }
            return super.shouldInterceptRequest(view, request)
        }
    }
    inner class ChromeClient() : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }

    private inner class JavaScriptInterfaceSearchBrowser {

        @JavascriptInterface
        fun listOfPlaylistsToAndroid(isCreated: Boolean, playlistsJSON: String, observe: Boolean) {
            javaScriptCallBackHandler.post {
                // Success path: loading the blank URL ends the page work and stops further script
                // injection through runJavascript.
                fun onSavedOnMain() {
                    CoroutineScope(Dispatchers.Main).launch {
                        App.mainActivity?.setDarkMode(isCreated)
                        FunctionHelper.log("confirmExtractionOfPlaylists $isCreated")
                        loadUrl(App.activityRef.getString(R.string.blank_url))
                    }
                }

                // Error path: tears the whole view down instead of only blanking it.
                fun onErrorOnMain() {
                    CoroutineScope(Dispatchers.Main).launch {
                        App.mainActivity?.setDarkMode(isCreated)
                        FunctionHelper.log("confirmExtractionOfPlaylists $isCreated")
                        destroy()
                    }
                }

                // An empty string skips parsing and saving entirely, and neither completion path
                // runs.
                if (playlistsJSON.isNotEmpty()) {
                    CoroutineScope(Dispatchers.Default).launch {
                        val list = ArrayList<PlaylistEntity>()

                        // Called from the finally block, so it runs after a full parse and also
                        // after a JSONException, using whatever entries were added before the
                        // failure.
                        fun saveOrObserve() {
                            if (observe) {
                                val observer = object : DisposableSingleObserver<List<PlaylistEntity>>() {
                                    override fun onSuccess(playlistVideoEntityModels: List<PlaylistEntity>) {
                                        if (playlistVideoEntityModels.isEmpty()) {
                                            playlistEntityRepo.savePlaylists(null, list)
                                            onSavedOnMain()
                                        } else {
                                            // Example: stored ids {A,B} and parsed ids {B,C} give
                                            // the union {A,B,C}, each wrapped as an id-only
                                            // entity; a null stored id becomes "".
                                            val oldList = playlistVideoEntityModels.map { it?.playlistId }.toSet()
                                            val newSet = list.map { it.playlistId }.toSet()
                                            val ids = oldList + newSet
                                            val fullList = ArrayList<PlaylistEntity>()
                                            for (id in ids) {
                                                fullList.add(PlaylistEntity(id ?: ""))
                                            }
                                            playlistEntityRepo.updatePlaylists(list, fullList)
                                            onSavedOnMain()
                                        }
                                    }

                                    // Even when the read fails, the parsed list is still saved
                                    // before the view is destroyed.
                                    override fun onError(e: Throwable) {
                                        playlistEntityRepo.savePlaylists(null, list)
                                        onErrorOnMain()
                                    }
                                }

                                // Reads the playlists stored for the same isCreated flag; the
                                // observer is tracked so destroy() can dispose it.
                                playlistEntityRepo.getPlaylists(isCreated)!!.subscribeWith(observer)
                                compositeDisposable.add(observer)
                            } else {
                                // Without observe, the rows are only saved; no main-thread
                                // callback follows and the page stays loaded.
                                playlistEntityRepo.savePlaylists(null, list)
                            }
                        }

                        try {
                            val arr = JSONArray(playlistsJSON)
                            // Each entry records its array index i as its order and gets its own
                            // timestamp, and normalized copies of its title and author are stored
                            // for matching.
                            for (i in 0..arr.length() - 1) {
                                val playlistObj = arr.getJSONObject(i)
                                val type = object : TypeToken<PlaylistObject>() {}.type
                                val playlistObject = gson.fromJson<PlaylistObject>(playlistObj.toString(), type)
                                list.add(PlaylistEntity(
                                        playlistObject.id,
                                        "",
                                        playlistObject.title,
                                        playlistObject.author,
                                        isCreated,
                                        java.util.Calendar.getInstance().time,
                                        i,
                                        normalize(playlistObject.title),
                                        normalize(playlistObject.author)))
                            }
                        } catch (e: JSONException) {
                            // Malformed JSON: the entries parsed so far are still saved below
                        } finally {
                            saveOrObserve()
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        fun sendUpdateToAndroid(status: Boolean, progress: Int, total: Int) {
            // Progress reports from the page are only logged.
            javaScriptCallBackHandler.post { FunctionHelper.log("$status $progress $total") }
        }

        @JavascriptInterface
        fun showCustomMessage(popUpId: String, title: String, message: String, subMessage: String, buttonNoCancelText: String, buttonYesOkText: String, cancelable: Boolean, iso3C: String, iso3L: String, posterWidth: Int, posterHeight: Int) {
            javaScriptCallBackHandler.post {
                FunctionHelper.showCustomMessage(null, popUpId, title, message, subMessage, buttonNoCancelText, buttonYesOkText, null, null, cancelable, iso3C, iso3L)
            }
        }
    }

    fun injectScripts() {
        // Scripts run as one string in this order: language pack, mobile-to-desktop switch, then
        // the playlist extractor; a missing first or second script counts as empty.
        runJavascript(StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "languagePackJS")) +
                StringUtils.nullToEmpty(Prefs.getString(App.activityRef, "switchUrlFromMobileToDesktopJS")) +
                Prefs.getString(App.activityRef, "getPlaylistsWebViewJS"))
    }

    fun loadChannelUrl(channelID: String) {
        // Fills the placeholders of playlistChannelURL with App.searchURL and the channelID
        // argument, which shadows the property; all other slots are null.
        loadUrl(WebScriptHelper.injectPlaceholders(playlistChannelURL, App.searchURL, null, null, null, null, null, null, null, channelID, null, null, null))
    }

    // Always reports the window as visible, whatever the real visibility is
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    override fun destroy() {
        // Order matters: the flag and blank page come first, then EventBus and Rx cleanup, and
        // super.destroy() last; after dispose(), any observer added later is disposed at once.
        hasTaskFinished = true
        loadUrl(App.activityRef.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
        compositeDisposable.clear()
        compositeDisposable.dispose()
        super.destroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        // Any ReservedEvent, delivered on the main thread, tears this view down.
        destroy()
    }

}
