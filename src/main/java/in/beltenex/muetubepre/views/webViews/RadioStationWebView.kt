/*
 * Finds a radio station's stream URL by loading a search page for the station's name in a hidden
 * WebView and running injected scripts in it. When a page finishes loading, the injected scripts
 * are run and then the page's doWork function is called with the station's name, homepage and
 * country code. The page reports a result through a JavaScript bridge; the callback runs on the
 * main thread and the view then destroys itself. searchRadioStation must set the station and
 * callback before pages finish loading. Each instance registers on the EventBus when built and
 * unregisters in destroy.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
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
import `in`.beltenex.muetubepre.config.AppConfig as Constants
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.io.ByteArrayInputStream
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.getPrefString

@SuppressLint("SetJavaScriptEnabled")
class RadioStationWebView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Station of the current search, read in onPageFinished; if it is null, the homepage and
     * country code reach doWork as the text "null".
     */
    var radioStationEntityModel: StationEntity? = null
    var found: ((String) -> Unit)? = null
    /**
     * Set only in destroy, so it marks a view that has finished or been torn down.
     */
    var hasTaskFinished = false
    /**
     * JavaScript bridge methods are called off the main thread, so results are posted here before
     * the callback runs and the view is touched.
     */
    internal var javaScriptCallBackHandler = Handler(Looper.getMainLooper())

    init {
        setupWebView()
        // Paired with the unregister in destroy; an instance that never reaches destroy stays held
        // by the bus.
        EventBus.getDefault().register(this)
    }

    fun runJavascript(javascript: String) {
        evaluateJavascript(javascript, null)
    }

    private fun setupWebView() {
        webViewClient = RadioWebViewClient()
        webChromeClient = RadioChromeClient()
        // With the cache cleared and no-cache mode set, each search fetches fresh pages, and image
        // loading is turned off.
        clearCache(true)
        settings.apply {
            cacheMode = WebSettings.LOAD_NO_CACHE
            loadsImagesAutomatically = false
            blockNetworkImage = true
            domStorageEnabled = true
            javaScriptEnabled = true
            mediaPlaybackRequiresUserGesture = true
        }
        // Hardware layer is used unless this preference is stored as false; it defaults to true
        // when absent.
        if ("eha8y2".toSharedPrefBoolean(true))
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Injected scripts must call foundUrl through this exact name.
        addJavascriptInterface(RadioJsInterface(), "AndroidRadioStationTryGet")
    }

    fun searchRadioStation(
        radioStationEntityModel: StationEntity,
        found: ((String) -> Unit)?
    ) {
        this.radioStationEntityModel = radioStationEntityModel
        this.found = found
        // Dots become spaces before encoding, e.g. "Radio.FM 1" is sent as Radio%20FM%201.
        val trimmedStationName = radioStationEntityModel.name.replace(".", " ")
        loadUrl("https://onlineradiobox.com/search?q=${Uri.encode(trimmedStationName)}")
    }

    private inner class RadioJsInterface {
        @JavascriptInterface
        @SuppressWarnings("unused")
        fun foundUrl(foundUrl: String) {
            javaScriptCallBackHandler.post {
                this@RadioStationWebView.found?.invoke(foundUrl)
                // Destroying right after the callback ends the search once the first result is
                // delivered.
                this@RadioStationWebView.destroy()
            }
        }
    }

    inner class RadioWebViewClient : WebViewClient() {
        init {
            ByteArrayInputStream("".toByteArray())
        }

        // Requests whose URL contains an entry of the comma-separated filter list get a canned response.
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            if (App.adFilterEnabled)
                App.downloader.let {
                    // With no filter list, every request passes through unchanged.
                    if (it.isNullOrEmpty()) return super.shouldInterceptRequest(view, request)
                    val requestUrl = request?.url.toString()
                    // Plain substring test against each comma-separated entry, e.g. filters
                    // "ads.,track" match any URL containing "track".
                    if (it.split(",").any { filter -> requestUrl.contains(filter) })
                        return WebScriptHelper.createTextResponse(Constants.emptyStream)
                }
            return super.shouldInterceptRequest(view, request)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The user info script is also run on page start and on every progress change, so it
            // is present whenever the page runs.
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectScripts()
            // doWork is defined by the scripts injected on the line above; the name is URI-encoded
            // to sit inside single quotes, and the other two arguments are JSON-quoted strings.
            runJavascript(
                "doWork('" + Uri.encode(this@RadioStationWebView.radioStationEntityModel?.name) + "', " +
                        JSONObject.quote(this@RadioStationWebView.radioStationEntityModel?.homepage.toString()) + ", " +
                        JSONObject.quote(this@RadioStationWebView.radioStationEntityModel?.countryCode.toString()) + ")"
            )
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }

    fun injectScripts() {
        val scriptCombo: StringBuilder = StringBuilder()
        scriptCombo.append(App.activityRef.getPrefString("languagePackJS"))
        scriptCombo.append(App.activityRef.getPrefString("switchUrlFromMobileToDesktopJS"))
        // Placeholders in the track script are filled from App.radioServer before it is joined
        // with the other scripts and run in a single evaluation.
        scriptCombo.append(WebScriptHelper.injectRadioPlaceholders(App.activityRef.getPrefString("getRadioTrackURLWebViewJS"), App.radioServer))
        runJavascript(scriptCombo.toString())
    }

    inner class RadioChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            runJavascript(WebScriptHelper.buildUserInfoScript())
        }
    }

    override fun destroy() {
        hasTaskFinished = true
        super.destroy()
        // A blank page URL from resources is loaded after the base destroy.
        loadUrl(App.activityRef.getString(R.string.blank_url))
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: ReservedEvent) {
        // Any ReservedEvent tears this view down, whatever it carries.
        destroy()
    }

    // The window is always reported as visible, whatever its real visibility.
    @SuppressLint("MissingSuperCall")
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(View.VISIBLE)
    }
}
