/*
 * Hosts the app's main web page in an Android WebView and controls playback by injecting
 * JavaScript into it. Native commands go through runJavascript, which wraps evaluateJavascript.
 * The page calls back through the JavaScriptBridge registered as "AndroidMain", and each bridge
 * method posts its work to javaScriptCallBackHandler so view state changes run on the main looper.
 * PageClient and ChromeClient react to navigation, resource loads and progress, and keep
 * originalURL set to the last visited-history URL; most playback commands check hasVideoId against
 * it first. pageOrigin decides whether the bridge's preference methods may run, and today's listen
 * totals live in a HistoryCountEntity saved through HistoryRepository.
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
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import io.reactivex.observers.DisposableSingleObserver

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.database.history.HistoryCountEntity
import `in`.beltenex.muetubepre.database.history.HistoryRepository
import `in`.beltenex.muetubepre.e.ReservedEvent
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.StringUtils
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.startOfDay
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

class MainWebView : WebView {
    /**
     * Fed by loadUrl and by onPageStarted. The bridge's pAP* and gAP* methods return early unless
     * its isTrusted reports true. Because it is declared with an initialiser, it already exists
     * when the secondary constructor's body calls initWebView.
     */
    private val pageOrigin = PageOrigin()

    /** Notes the page that the app opens here, for the bridge's [PageOrigin] check. */
    override fun loadUrl(url: String) {
        // Every loadUrl call made by this class goes through this override, including those from
        // initWebView during construction and from destroy, so the origin is recorded before the
        // WebView starts the request.
        pageOrigin.opened(url)
        super.loadUrl(url)
    }

    /**
     * Values held in closedMinimisedOrFullscreen. Among the shown code, only onPageFinished reads
     * the value: it reapplies the 16:9 PiP script when the mode is MINIMISED and the URL has a
     * video id.
     */
    enum class WindowMode {
        CLOSED,
        MINIMISED,
        MAXIMISED,
        PIP,
        FULLSCREEN
    }

    /**
     * Registers on EventBus first, so a ReservedEvent can destroy this view at any later point. It
     * then reads the stored domain and the "irlo3" flag, which applyRepeatSetting also passes to
     * setRepeat2, and builds the WebView in initWebView. historyCountEntityRepo is already
     * assigned here: with no primary constructor, property initialisers and init blocks run before
     * a secondary constructor's body.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        EventBus.getDefault().register(this)
        domainName = Prefs.getString(App.AppContext, AppConfig.dnisTag, "")
        startUrl = ""
        doesSingleRepeatNeedToBeSet =
            Prefs.getBoolean(App.AppContext, "irlo3", false)
        initWebView()
    }

    /**
     * Stays null until getTodaysEntry completes, and stays null for good if that call returns no
     * Single. incrementTodaysCount and addToTodaysCount return early while it is null. A failed
     * lookup replaces it with HistoryCountEntity(0, 0), so counting starts from zero.
     */
    var todaysHistoryCountEntityModel: HistoryCountEntity? = null
    /**
     * Limits the no-connection toast to one per page load. onPageStarted clears it, and both
     * onReceivedError overloads set it before showing the toast.
     */
    var hasShownCheckInternetConnectionMessage = false

    /**
     * True when originalURL ends with any comma-separated entry of the "hashEndings" preference,
     * and the loop stops at the first match. Example: with "#a,#b" stored, ".../watch#b" gives
     * true and ".../watch" gives false. An empty preference splits into one empty entry, and every
     * string ends with that entry, so the result is then true.
     */
    val endsWithHash: Boolean
        get() {
            var doesEndWithHash = false
            val splitHashEndingsArray =
                Prefs.getString(App.AppContext, "hashEndings").split(",")
            for (hashString in splitHashEndingsArray) {
                if (originalURL.endsWith(hashString)) {
                    doesEndWithHash = true
                    break
                }
            }
            return doesEndWithHash
        }

    /**
     * The two flags form a small state machine driven by hasListenedTo1or7Eighths. A track is
     * counted only when the 1/8 mark arrives before the 7/8 mark, and both flags are cleared once
     * 7/8 is reported.
     */
    var hasListenedTo1Eighth = false
    var hasListenedTo7Eighths = false
    /**
     * Read once in onPageFinished, which clears it before calling clickShuffle, so the shuffle
     * fires for only one page load.
     */
    var shouldStartAsPlaylistShuffleAfterAlarm = false
    /**
     * This field and the two counters below mirror the page's player state as pushed by
     * updateNotification and updateTime. originalCurrent and originalTotal feed setViewPosition.
     * All three are reset when a URL without a video id enters history.
     */
    var currentlyIsPlaying = false
    /**
     * Read from "kl3" in initWebView. It only chooses between the desktop and mobile start URL
     * when startUrl is the default mobile address.
     */
    private var useDesktopSite = false
    var originalCurrent = 0
    var originalTotal = 0

    /**
     * When non-null, holds a saved page URL that the next play request reloads instead of toggling
     * the page player. updateNotification ignores page updates while it is set. Every navigation
     * command clears it first.
     */
    var lastPlayingVideoURL: String? = null
    /**
     * Counts auto-stop checks that ran while the "sdaxxt492" flag was true. When it equals the
     * "sdaxxti492" count (default 1), both flags are cleared and the service is asked to stop.
     * Example: a stored count of 3 stops on the third check.
     */
    var currentFinishedVideosForAutoStop = 0
    var historyCountEntityRepo: HistoryRepository

    /**
     * Runs before the secondary constructor's body, so the repository exists when initWebView
     * subscribes to it.
     */
    init {
        historyCountEntityRepo = HistoryRepository()
    }

    /**
     * Starts the async lookup of today's history row, works out startUrl, applies the WebView
     * settings, registers the bridge, and then loads either a blank page (when restoring a saved
     * video) or the start page. addJavascriptInterface takes effect on the next page load, so it
     * has to come before the first loadUrl for the page to reach AndroidMain.
     */
    @SuppressLint("SetJavaScriptEnabled", "CheckResult")
    private fun initWebView() {
        // The safe call skips the subscription when getTodaysEntry returns null, which leaves
        // todaysHistoryCountEntityModel null and turns the count methods into no-ops.
        historyCountEntityRepo.getTodaysEntry()?.subscribeWith(object :
            DisposableSingleObserver<HistoryCountEntity>() {
            override fun onSuccess(model: HistoryCountEntity) {
                todaysHistoryCountEntityModel = model
            }

            override fun onError(e: Throwable) {
                todaysHistoryCountEntityModel = HistoryCountEntity(0, 0)
            }
        })
        startUrl = Prefs.getString(
            App.AppContext, "b1f", (Prefs.getString(
                App.AppContext,
                "mobilePrefix"
            ) + domainName + ".com/?"
                    + Prefs.getString(
                App.AppContext,
                "mobileSuffix"
            ))
        )

        useDesktopSite = Prefs.getBoolean(App.AppContext, "kl3", false)
        isNestedScrollingEnabled = true
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        webViewClient = PageClient()
        webChromeClient = ChromeClient()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings.offscreenPreRaster = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = true
        }
        // Clears anything cached by earlier sessions. The next setting only stops new cache use,
        // so together they make every page and script come from the network.
        clearCache(true)

        // do not use the cache, load from network only
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportMultipleWindows(false)
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.useWideViewPort = true
        // Lets calls such as playVideo() from runJavascript start media without a tap on the page.
        settings.mediaPlaybackRequiresUserGesture = false
        setInitialScale(1)
        // The hardware layer is used unless "eha8y2" is stored as false, since its default here is
        // true.
        if ("eha8y2".toSharedPrefBoolean(true)) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        // Exposes every @JavascriptInterface method of JavaScriptBridge to page scripts as
        // window.AndroidMain.
        addJavascriptInterface(JavaScriptBridge(), "AndroidMain")
        // A stored video id means a session is being restored. The title, combined subtitle and
        // last URL are read back, and a blank page is shown instead of the start page. The first
        // playPauseVideo2 then reloads lastPlayingVideoURL.
        val videoIdToRestore = Prefs.getString(App.AppContext, "93f", "")
        if (videoIdToRestore.isNotEmpty()) {
            currentVideoId = videoIdToRestore
            currentVideoTitle = Prefs.getString(App.AppContext, "2gf", "")
            currentPlaylistAuthorTitleCombined =
                Prefs.getString(App.AppContext, "33b", "")
            lastPlayingVideoURL =
                Prefs.getString(App.AppContext, "D32", "")
            loadUrl(App.AppContext.getString(R.string.blank_url))
        } else {
            when {
                startUrl!!.startsWith(
                    Prefs.getString(
                        App.AppContext,
                        "mobilePrefix"
                    ) + domainName + ".com/?"
                            + Prefs.getString(
                        App.AppContext,
                        "mobileSuffix"
                    ), true
                ) -> {
                    when {
                        useDesktopSite -> {
                            loadUrl(
                                Prefs.getString(
                                    App.AppContext,
                                    "desktopPrefix"
                                )
                                        + domainName
                                        + ".com/?"
                                        + Prefs.getString(
                                    App.AppContext,
                                    "desktopSuffix"
                                )
                            )
                        }
                        Prefs.getString(App.AppContext, "mobilePrefix").isEmpty() -> {
                            loadUrl(
                                "https://" + domainName + ".com/?"
                                        + Prefs.getString(
                                    App.AppContext,
                                    "mobileSuffix"
                                )
                            )
                        }
                        else -> {
                            loadUrl(
                                Prefs.getString(
                                    App.AppContext,
                                    "mobilePrefix"
                                ) + domainName + ".com/?"
                                        + Prefs.getString(
                                    App.AppContext,
                                    "mobileSuffix"
                                )
                            )
                        }
                    }
                }
                else -> {
                    loadUrl(startUrl ?: "")
                }
            }
        }
    }

    /**
     * This wrapper and the one-line wrappers below only call functions that the injected page
     * scripts define. Their result is discarded, so native code learns nothing if the function is
     * missing or throws.
     */
    fun scrollToWhatsUpNext2() {
        runJavascript("scrollToWhatsUpNext();")
    }

    fun scrollYAfterExitPIPMode2() {
        runJavascript("scrollYAfterExitPIPMode()")
    }

    /**
     * Commands such as this one check hasVideoId first, so they do nothing on pages whose
     * originalURL has no extractable video id.
     */
    fun openChangeQualityDialog() {
        if (hasVideoId()) {
            runJavascript("selectOpenChangeQualityDialog();")
        }
    }

    /**
     * Pushes the stored "irlo3" repeat choice into the page. It is re-sent after most bridge
     * callbacks and after progress and finish events, so the page keeps following the preference
     * across navigations.
     */
    fun applyRepeatSetting() {
        setRepeat2(
            Prefs.getBoolean(
                App.AppContext, "irlo3", false
            )
        )
    }

    /**
     * Joins three stored scripts into one evaluation, in this order: language pack,
     * mobile-to-desktop switch, main. A missing key adds nothing through nullToEmpty. Because the
     * three are evaluated as one script, a syntax error in any part stops all of them.
     */
    fun injectPageScripts() {
        runJavascript(
            StringUtils.nullToEmpty(Prefs.getString(App.AppContext, "languagePackJS"))
                    + StringUtils.nullToEmpty(
                Prefs.getString(
                    App.AppContext,
                    "switchUrlFromMobileToDesktopJS"
                )
            )
                    + StringUtils.nullToEmpty(Prefs.getString(App.AppContext, "mainJS"))
        )
    }

    /**
     * Sends setVideoEnabled(true) or setVideoEnabled(false) based on
     * FunctionHelper.isEvFlagEnabled(). The same flag decides in shouldInterceptRequest whether
     * the mime filters are applied.
     */
    fun applyVideoEnabled() {
        runJavascript(
            WebScriptHelper.wrapInTryCatch(
                "setVideoEnabled("
                        + FunctionHelper.isEvFlagEnabled() + ");"
            )
        )
    }

    fun injectLongPressJs() {
        runJavascript(Prefs.getString(App.AppContext, "longPressJS"))
    }

    /**
     * Clears lastPlayingVideoURL first, so a later play or pause acts on the page instead of
     * reloading a saved URL.
     */
    fun playNextSingle() {
        if (hasVideoId()) {
            clearLastPlayingVideoUrl()
            runJavascript("newSingleNextButtonPressed(true);")
        }
    }

    /**
     * seconds is inserted without quotes, so it becomes a numeric argument. Example: "90" yields
     * skipVideoTo(90).
     */
    fun skipToSeconds(seconds: String) {
        FunctionHelper.logTouchEvent("skipVideoToSeconds")
        runJavascript("skipVideoTo($seconds);")
    }

    fun switchToDesktop(desktop: Boolean) {
        if (desktop) {
            runJavascript("switchFromMobileToDesktop(true)")
        } else {
            runJavascript("switchFromMobileToDesktop(false)")
        }
    }

    fun blurAddToPlaylist() {
        runJavascript(
            WebScriptHelper.wrapInTryCatch(
                StringUtils.nullToEmpty(
                    Prefs.getString(
                        App.AppContext,
                        "blurDesktopAddToPlaylistJS"
                    )
                )
            )
        )
    }

    fun pressedBackOnSearchTab() {
        runJavascript("androidPressedBackOnSearchTab();")
    }

    fun triggerLikeVideo() {
        runJavascript("triggerLikeVideoInJavaScript();")
    }

    fun setRepeat2(repeat: Boolean) {
        if (repeat) {
            runJavascript(WebScriptHelper.wrapInTryCatch("setRepeat(true);"))
        } else {
            runJavascript(WebScriptHelper.wrapInTryCatch("setRepeat(false);"))
        }
    }

    fun addToPlaylist2() {
        runJavascript("addToPlaylist();")
    }

    fun triggerShare2() {
        runJavascript("triggerShare();")
    }

    fun triggerShareSpecificVideoId(videoId: String) {
        runJavascript("triggerShareSpecificVideoId('$videoId');")
    }

    fun clickShuffle() {
        runJavascript("clickedShuffleFromAndroid();")
    }

    /**
     * The page works out the new mode from its own isDesktop(), so native code does not need to
     * know the current mode.
     */
    fun toggleDesktop() {
        runJavascript("switchFromMobileToDesktop(!isDesktop());")
    }

    /**
     * Counts one listened track for today. If the stored date equals today's start-of-day
     * timestamp, trackCount goes up by one. Otherwise the row is moved to today with trackCount 1.
     * Example: a row dated yesterday with count 5 becomes today with count 1. The row is saved
     * through insertEntry in both cases.
     */
    fun incrementTodaysCount() {
        val todaysHistoryCountEntityModel: HistoryCountEntity =
            this.todaysHistoryCountEntityModel ?: return
        // Compares millisecond values, so only a stored date that is exactly a start-of-day value
        // matches today.
        if (Calendar.getInstance().time.startOfDay().time == todaysHistoryCountEntityModel.date.time) {
            todaysHistoryCountEntityModel.trackCount += 1
        } else {
            todaysHistoryCountEntityModel.date = Calendar.getInstance().time.startOfDay()
            todaysHistoryCountEntityModel.trackCount = 1
        }
        historyCountEntityRepo.insertEntry(todaysHistoryCountEntityModel)
    }

    /**
     * Adds played seconds to today's row. Example: 120 stored plus 30 gives 150 on the same day.
     * On a new day the row moves to today with trackCount 1 and the duration set to the given
     * seconds.
     */
    fun addToTodaysCount(seconds: Int) {
        val todaysHistoryCountEntityModel: HistoryCountEntity =
            this.todaysHistoryCountEntityModel ?: return
        if (Calendar.getInstance().time.startOfDay().time == todaysHistoryCountEntityModel.date.time) {
            todaysHistoryCountEntityModel.tracksTotalDurationSeconds += seconds
        } else {
            todaysHistoryCountEntityModel.date = Calendar.getInstance().time.startOfDay()
            todaysHistoryCountEntityModel.trackCount = 1
            todaysHistoryCountEntityModel.tracksTotalDurationSeconds = seconds
        }
        historyCountEntityRepo.insertEntry(todaysHistoryCountEntityModel)
    }

    /**
     * Queues the desktop or mobile blocked/deleted check to run 3000 ms later on the main looper.
     * The variant is chosen by isWwwUrl when the check is scheduled, not when it runs. It is
     * called from doUpdateVisitedHistory, so each history change queues one run.
     */
    fun scheduleBlockedCheck() {
        if (isWwwUrl()) {
            javaScriptCallBackHandler.postDelayed(
                {
                    runJavascript(
                        StringUtils.nullToEmpty(
                            Prefs.getString(
                                App.AppContext,
                                "checkIfBlockedOrDeletedAndGoToNextVideoIfSoDesktopJS"
                            )
                        )
                    )
                },
                3000L
            )
        } else {
            javaScriptCallBackHandler.postDelayed(
                {
                    runJavascript(
                        StringUtils.nullToEmpty(
                            Prefs.getString(
                                App.AppContext,
                                "checkIfBlockedOrDeletedAndGoToNextVideoIfSoMobileJS"
                            )
                        )
                    )
                },
                3000L
            )
        }
    }

    /**
     * Sets both totals to zero in memory and saves the row. When the model is null, all three safe
     * calls do nothing.
     */
    fun resetTodaysCount() {
        todaysHistoryCountEntityModel?.tracksTotalDurationSeconds = 0
        todaysHistoryCountEntityModel?.trackCount = 0
        todaysHistoryCountEntityModel?.let { historyCountEntityRepo.insertEntry(it) }
    }

    override fun destroy() {
        super.destroy()
        FunctionHelper.writeLogToFile("loadingSensibleBlankUrl")
        loadUrl(App.AppContext.getString(R.string.blank_url))
        // Pairs with the registration in the constructor, so ReservedEvent delivery stops with
        // this view.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The HTML reaches ScriptResultCallback as a JSON-encoded string, asynchronously; this method
     * itself returns nothing.
     */
    fun fetchPageHtml() {
        evaluateJavascript(
            "(function() { return document.getElementsByTagName('html')[0].outerHTML; })();",
            ScriptResultCallback
        )
    }

    fun dismissHashDialog2() {
        runJavascript("dismissHashDialog();")
    }

    /**
     * The single path for native-to-page calls. WebView methods must be called on the main thread,
     * which is why bridge and request code posts to javaScriptCallBackHandler before calling this.
     * The null callback discards each script's result.
     */
    fun runJavascript(javascript: String) {
        evaluateJavascript(javascript, null)
    }

    fun getTracksInVideo() {
        runJavascript("getTracksInVideo();")
    }

    /**
     * Applies the stored "pip16by9SetJS" script, scrolls both the document and this view to the
     * top, resets the page zoom to 1, and then runs the same script again after the scroll and
     * zoom reset.
     */
    fun applyPip16by9() {
        runJavascript(
            StringUtils.nullToEmpty(
                Prefs.getString(
                    App.AppContext,
                    "pip16by9SetJS"
                )
            )
        )
        runJavascript("document.body.scrollTop = document.documentElement.scrollTop = 0;")
        scrollTo(0, 0)
        runJavascript("document.body.style.zoom=(1);")
        runJavascript(
            StringUtils.nullToEmpty(
                Prefs.getString(
                    App.AppContext,
                    "pip16by9SetJS"
                )
            )
        )
    }

    /**
     * Counterpart of applyPip16by9: runs the stored "pip16by9UnsetJS" script once.
     */
    fun unsetPip16by9() {
        runJavascript(
            StringUtils.nullToEmpty(
                Prefs.getString(
                    App.AppContext,
                    "pip16by9UnsetJS"
                )
            )
        )
    }

    /**
     * seconds defaults to 10 and is sent as is; direction comes only from forward. Example:
     * fastForwardOrRewind(false, 5) sends fastForwardsOrBackwardsBy(false, 5).
     */
    fun fastForwardOrRewind(forward: Boolean, seconds: Int = 10) {
        if (hasVideoId()) {
            if (forward) {
                FunctionHelper.logTouchEvent("fastForwardVideo")
                runJavascript("fastForwardsOrBackwardsBy(true, $seconds);")
            } else {
                FunctionHelper.logTouchEvent("fastRewindVideo")
                runJavascript("fastForwardsOrBackwardsBy(false, $seconds);")
            }
        }
    }

    /**
     * On a video page, back means the previous track. Otherwise the WebView history goes back one
     * step, and nothing happens when there is no history.
     */
    fun handleBackPress() {
        if (hasVideoId()) {
            clearLastPlayingVideoUrl()
            runJavascript("newSinglePreviousButtonPressed();")
        } else if (canGoBack()) {
            goBack()
        }

    }

    /**
     * Once cleared, updateNotification mirrors page state again and playPauseVideo2 toggles the
     * page player.
     */
    fun clearLastPlayingVideoUrl() {
        if (lastPlayingVideoURL != null) {
            lastPlayingVideoURL = null
        }
    }

    fun isWwwUrl(): Boolean {
        return originalURL.contains("://www.")
    }

    /**
     * Track metadata. All of it is cleared in doUpdateVisitedHistory for URLs without a video id.
     * currentVideoId is also kept in step with originalURL inside shouldInterceptRequest.
     */
    var currentVideoId = ""
    var currentVideoTitle = ""
    var currentPlaylistTitle = ""
    var currentAuthorTitle = ""
    var currentPlaylistAuthorTitleCombined = ""
    var domainName = ""
    var autoPlayUpNextVideoTitle = ""
    private var startUrl: String? = ""
    /**
     * javaScriptCallBackHandler carries bridge and request work onto the main looper.
     * autoStopHandler holds only the pending auto-stop check, so clearing it leaves other posts
     * alone.
     */
    internal var javaScriptCallBackHandler = Handler(Looper.getMainLooper())
    internal var autoStopHandler = Handler(Looper.getMainLooper())
    /**
     * Set to true by the bridge's goBackAndroid just before it navigates back.
     */
    var wasBackRequestedByJavaScript: Boolean? = false
    var doesSingleRepeatNeedToBeSet = false
    /**
     * Defaults to CLOSED, and onPageFinished reads it. The shown code never assigns it.
     */
    var closedMinimisedOrFullscreen: WindowMode = WindowMode.CLOSED

    /**
     * Any ReservedEvent posted on the default EventBus destroys this view, delivered on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReservedEvent) {
        destroy()
    }

    // Always report the window as visible
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(VISIBLE)
    }

    /**
     * True when WebScriptHelper.extractListId finds a non-empty list id in originalURL.
     */
    fun hasOriginalUrl(): Boolean {
        return WebScriptHelper.extractListId(originalURL).isNotEmpty()
    }

    /**
     * Guard used by most playback commands. It reads originalURL, which only
     * doUpdateVisitedHistory sets, so it reflects the last committed history entry rather than a
     * load still in progress.
     */
    fun hasVideoId(): Boolean {
        return WebScriptHelper.extractVideoId(originalURL).isNotEmpty()
    }

    /**
     * stopLoading cancels any pending navigation, then the page's loadByVideoId is told whether it
     * is on the www site and which id to open.
     */
    fun loadByVideoId2(videoId: String) {
        clearLastPlayingVideoUrl()
        stopLoading()
        runJavascript(
            "loadByVideoId("
                    + isWwwUrl() + ", '" + videoId + "');"
        )
    }

    /**
     * Always rebuilds the mobile URL from prefix, domainName and suffix. useDesktopSite and the
     * "b1f" start URL are ignored here.
     */
    fun reloadMobile() {
        clearLastPlayingVideoUrl()
        loadUrl(
            Prefs.getString(
                App.AppContext,
                "mobilePrefix"
            ) + domainName + ".com/?"
                    + Prefs.getString(App.AppContext, "mobileSuffix")
        )
    }

    /**
     * Same order as loadByVideoId2: clear the saved URL, stop loading, then let the page open the
     * clicked URL in its current site mode.
     */
    fun loadUrlFromSearchBrowser(urlOnVideoClicked: String) {
        clearLastPlayingVideoUrl()
        stopLoading()
        runJavascript(
            "loadURLFromSearchBrowser("
                    + isWwwUrl() + ", '" + urlOnVideoClicked + "');"
        )
    }

    /**
     * Loads the saved URL once and clears it afterwards, so the next play or pause acts on the
     * page player.
     */
    fun resumeLastPlayingUrl() {
        if (lastPlayingVideoURL != null) {
            stopLoading()
            loadUrl(lastPlayingVideoURL!!)
            clearLastPlayingVideoUrl()
        }
    }

    fun pauseVideo2() {
        if (hasVideoId()) {
            runJavascript("pauseVideo();")
        }
    }

    /**
     * After a restore, the first call reloads the saved page instead of toggling; later calls
     * toggle playback in the page, and only when a video id is present.
     */
    fun playPauseVideo2() {
        if (lastPlayingVideoURL != null) {
            resumeLastPlayingUrl()
        } else if (hasVideoId()) {
            runJavascript("playPauseVideo();")
        }
    }

    fun playVideo2() {
        if (hasVideoId()) {
            runJavascript("playVideo();")
        }
    }

    /**
     * z1 is sent as the script's boolean argument. doUpdateVisitedHistory calls this with the
     * default false on every history change.
     */
    fun saveScrollYBeforePip(z1: Boolean = false) {
        if (z1) {
            runJavascript("saveLatestScrollYBeforePIPMode(true)")
        } else {
            runJavascript("saveLatestScrollYBeforePIPMode(false)")
        }
    }

    /**
     * volume is inserted as a number. onProgressChanged reapplies the stored "djmpv3" volume
     * (default 100) on video pages.
     */
    fun setMainVolume(volume: Int) {
        if (hasVideoId()) {
            FunctionHelper.logTouchEvent("setMainVolume")
            runJavascript("setVolume($volume);")
        }
    }

    fun setNewQueueVideoIdInJavaScript(videoId: String) {
        runJavascript(
            WebScriptHelper.wrapInTryCatch(
                "setNewQueueVideoIdInJavaScript("
                        + "'" + videoId + "');"
            )
        )
    }

    /**
     * Last URL reported by doUpdateVisitedHistory, and empty when that URL is null. hasVideoId,
     * hasOriginalUrl, isWwwUrl, endsWithHash and the request handling in shouldInterceptRequest
     * all work from it.
     */
    var originalURL = ""

    /* ###############################################################################
		BEGIN JAVA_SCRIPT_BRIDGE
		###############################################################################*/
    private inner class JavaScriptBridge {
        /**
         * The WebView calls bridge methods on a background thread of its own, so each one posts to
         * javaScriptCallBackHandler before touching view state or calling runJavascript. The
         * posted work then runs in posting order on the main looper, and the page never receives a
         * return value.
         */
        @JavascriptInterface
        fun callBackToLetAndroidShowCantShuffleToast() {
            javaScriptCallBackHandler.post(ShuffleWarningTask)
        }

        @JavascriptInterface
        fun callBackGetChannelId(channelId: String) {
            javaScriptCallBackHandler.post(PrefsUpdateUvTask(channelId))
        }

        /**
         * Stored for the activity's updateUpNextTitle, which onProgressChanged calls.
         * doUpdateVisitedHistory clears it on pages without a video id.
         */
        @JavascriptInterface
        fun callBackToLetAndroidKnowWhatsUpNext(upNextTitle: String) {
            javaScriptCallBackHandler.post {
                autoPlayUpNextVideoTitle = upNextTitle
            }
        }

        /**
         * This is the only code shown that changes shouldDispatchTouchEvent, and it only ever sets
         * it to false.
         */
        @JavascriptInterface
        fun dispatchTouchEventHandler() {
            javaScriptCallBackHandler.post {
                shouldDispatchTouchEvent = false
            }
        }

        @JavascriptInterface
        fun showToast(toastToShow: String) {
            javaScriptCallBackHandler.post(LogJ1Task(toastToShow))
        }

        @JavascriptInterface
        fun triggerLogToast(message: String) {
            javaScriptCallBackHandler.post(MainWebViewStringTask(message))
        }

        @JavascriptInterface
        fun goBackAndroid() {
            javaScriptCallBackHandler.post {
                // The flag is already true when the resulting history change reaches
                // doUpdateVisitedHistory.
                wasBackRequestedByJavaScript = true
                goBack()
            }
        }

        /**
         * This method and the similar ones around it only wrap their arguments in a task object
         * and post it. The order of arguments passed to the task can differ from the bridge
         * signature, as with videoId and videoTitle here.
         */
        @JavascriptInterface
        fun longClickVideoToApp(videoTitle: String, videoId: String) {
            javaScriptCallBackHandler.post(ActivitySTask(videoId, videoTitle))
        }

        @JavascriptInterface
        fun onNonVideoClicked(urlToDirectToSearchView: String) {
            javaScriptCallBackHandler.post(ActivityP2Task(urlToDirectToSearchView))
        }

        @JavascriptInterface
        fun longClickPlaylistToApp(playlistTitle: String, playlistId: String) {
            javaScriptCallBackHandler.post(ActivityK2Task(playlistId, playlistTitle))
        }

        @JavascriptInterface
        fun addTrackToLastPlayingSideMenu(
            videoId: String,
            videoTitle: String,
            authorTitle: String,
            playlistTitle: String,
            playlistAuthorTitle: String
        ) {
            javaScriptCallBackHandler.post(
                ActivityI0PrefsTask(
                    videoId,
                    videoTitle,
                    authorTitle,
                    playlistTitle,
                    playlistAuthorTitle
                )
            )
        }

        @JavascriptInterface
        fun addVideoToQueue(videoId: String, videoTitle: String, sanitisedQueueString: Boolean) {
            javaScriptCallBackHandler.post(ShowAlertDialogTask(videoId, videoTitle, sanitisedQueueString))
        }

        @JavascriptInterface
        fun addPlaylistToLastPlayingSideMenu(
            playlistId: String,
            playlistTitle: String,
            authorTitle: String
        ) {
            javaScriptCallBackHandler.post(ActivityThreeStringTask(playlistId, playlistTitle, authorTitle))
        }

        @JavascriptInterface
        fun sendEmail(recipient: String, subject: String, message: String) {
            javaScriptCallBackHandler.post(LogW0Task(recipient, subject, message))
        }

        @JavascriptInterface
        fun shareLink(linkToShare: String) {
            javaScriptCallBackHandler.post(ActivityR4Task(linkToShare))
        }

        @JavascriptInterface
        fun callBackToLetAndroidKnowAboutShuffle(isShuffleOn: Boolean) {
            javaScriptCallBackHandler.post(ShuffleStateTask(isShuffleOn))
        }

        @JavascriptInterface
        fun callBackToLetAndroidKnowAboutVolume(volume: Int) {
            javaScriptCallBackHandler.post(VolumeStateTask(volume))
        }

        @JavascriptInterface
        fun callBackToLetAndroidKnowAboutRepeat(isRepeatOn: Boolean) {
            javaScriptCallBackHandler.post(ControlsSheetTask(isRepeatOn))
        }

        @JavascriptInterface
        fun callBackIsDarkMode(isDarkMode: Boolean) {
            javaScriptCallBackHandler.post(PrefsSetBoolTask(isDarkMode))
        }

        @JavascriptInterface
        fun playVideo(videoIdToOpen: String, checkedQueueString: Boolean) {
            javaScriptCallBackHandler.post(ActivityJ2Task(videoIdToOpen, checkedQueueString))
        }

        @JavascriptInterface
        fun exitApp() {
            javaScriptCallBackHandler.post(LogZTask)
        }

        @JavascriptInterface
        fun doAdUnlockCheck(stringToCheck: String) {
            javaScriptCallBackHandler.post(LogMTask(stringToCheck))
        }

        @JavascriptInterface
        fun openURLInApp(urlToOpen: String) {
            javaScriptCallBackHandler.post(LogP0Task(urlToOpen))
        }

        /**
         * Seconds count toward today's total only while "ehc832" is true (default true). That
         * preference is read on the bridge thread; the count update runs on the main looper. The
         * repeat setting is re-sent afterwards either way.
         */
        @JavascriptInterface
        fun addSecondsToDuration(b: Int) {
            if (Prefs.getBoolean(
                    App.AppContext,
                    "ehc832",
                    true
                )
            ) {
                javaScriptCallBackHandler.post {
                        addToTodaysCount(b)
                    }
            }
            javaScriptCallBackHandler.post { applyRepeatSetting() }
        }

        /**
         * b is the mark in eighths and c says whether it was reached. 1/true sets the 1/8 flag and
         * clears the 7/8 flag. 7/true with the 1/8 flag set counts one track. Any b of 7 then
         * clears both flags, whatever c is, and any other b clears both too. Example: 1/true then
         * 7/true adds one play; 7/true alone adds none.
         */
        @JavascriptInterface
        fun hasListenedTo1or7Eighths(b: Int, c: Boolean) {
            if (Prefs.getBoolean(
                    App.AppContext,
                    "ehc832",
                    true
                )
            ) {
                javaScriptCallBackHandler.post {
                        when (b) {
                            1 -> {
                                hasListenedTo1Eighth = c
                                if (c) {
                                    hasListenedTo7Eighths = false
                                }
                            }
                            7 -> {
                                hasListenedTo7Eighths = c
                                if (c && hasListenedTo1Eighth) {
                                    incrementTodaysCount()
                                }
                                hasListenedTo1Eighth = false
                                hasListenedTo7Eighths = false
                            }
                            else -> {
                                hasListenedTo1Eighth = false
                                hasListenedTo7Eighths = false
                            }
                        }

                    }
            }
            javaScriptCallBackHandler.post { applyRepeatSetting() }
        }

        @JavascriptInterface
        fun videoEndingSoonIfShutDownTimerIsOn(secondsLeft: Int) {
            // Cancels any pending check first, so only the latest ending-soon notice can trigger
            // the stop, and it runs after a delay of secondsLeft.toLong().
            autoStopHandler.removeCallbacksAndMessages(null)
            autoStopHandler.postDelayed(
                {
                        if (Prefs.getBoolean(
                                App.AppContext,
                                "sdaxxt492",
                                false
                            )
                        ) {
                            // Increments on every run while the flag is true, and compares with ==
                            // against the stored count.
                            currentFinishedVideosForAutoStop++
                            if (currentFinishedVideosForAutoStop == Prefs.getInt(
                                    App.AppContext,
                                    "sdaxxti492",
                                    1
                                )
                            ) {
                                Prefs.put(
                                    App.AppContext,
                                    "sdaxxt492",
                                    false
                                )
                                Prefs.put(App.AppContext, "0fhj2", false)
                                FunctionHelper.logTouchEvent("selfDismissAfterXXTracksTriggered")
                                App.mainActivity?.mainService?.stopAfterDelay(
                                    secondsLeft
                                )
                            }
                        }
                    }, secondsLeft.toLong()
            )
            // Like the other playback callbacks, this re-sends the repeat preference to the page
            // after handling the event.
            javaScriptCallBackHandler.post { applyRepeatSetting() }
        }

        @JavascriptInterface
        fun setTheAlpha(b: Int) {
            // b is treated as a percentage: 40 gives alpha 0.4 and 100 makes the view opaque.
            // onPageStarted sets alpha back to 1 on the next load.
            javaScriptCallBackHandler.post {
                alpha = (b / 100f)
            }
        }

        @JavascriptInterface
        fun openURLInSearchView(linkToOpen: String) {
            javaScriptCallBackHandler.post(OpenUrlTask(linkToOpen))
        }

        @JavascriptInterface
        fun openURLInSideMenu(urlToOpen: String) {
            javaScriptCallBackHandler.post(ActivityS2Task(urlToOpen))
        }

        @JavascriptInterface
        fun showCustomMessage(
            popUpId: String,
            title: String,
            message: String,
            subMessage: String,
            buttonNoCancelText: String,
            buttonYesOkText: String,
            shouldReinitialiseMain: Boolean,
            iso3C: String,
            iso3L: String,
            payPalRedirectInterval: Int,
            setRepeatInterval: Int
        ) {
            javaScriptCallBackHandler.post(PopUpMessageRunnable(popUpId, title, message, subMessage, buttonNoCancelText, buttonYesOkText, shouldReinitialiseMain, iso3C, iso3L, payPalRedirectInterval, setRepeatInterval))
        }

        /**
         * Evaluated when each call arrives, so the answer follows whatever page pageOrigin last
         * recorded.
         */
        private fun isTrustedPage(): Boolean = pageOrigin.isTrusted()

        /**
         * The four pAP* setters below give the page write access to Prefs by key. Each returns
         * without effect unless the current page is trusted, and otherwise only posts the matching
         * task.
         */
        @JavascriptInterface
        fun pAPI(key: String, value: Int) {
            if (!isTrustedPage()) return
            javaScriptCallBackHandler.post(PrefsStringIntTask(key, value))
        }

        @JavascriptInterface
        fun pAPS(key: String, value: String, appendComma: Boolean) {
            if (!isTrustedPage()) return
            javaScriptCallBackHandler.post(PrefsAppendTask(value, appendComma, key))
        }

        @JavascriptInterface
        fun pAPL(key: String, value: Long) {
            if (!isTrustedPage()) return
            javaScriptCallBackHandler.post(PrefsStringLongTask(key, value))
        }

        @JavascriptInterface
        fun pAPB(key: String, value: Boolean) {
            if (!isTrustedPage()) return
            javaScriptCallBackHandler.post(PrefsStringBoolTask(key, value))
        }

        /**
         * The getters read the preference on the bridge thread, then call back the page function
         * named methodName on the main thread. Ints, longs and booleans are written as bare
         * literals. Example: key value 7 with methodName "f" runs f(7).
         */
        @JavascriptInterface
        fun gAPI(key: String, def: Int, methodName: String) {
            if (!isTrustedPage()) return
            val actualValue: Int = Prefs.getInt(App.AppContext, key, def)
            javaScriptCallBackHandler.post(
                Runnable { runJavascript("$methodName($actualValue);") })
        }

        @JavascriptInterface
        fun gAPS(
            key: String,
            default: String,
            methodName: String
        ) {
            if (!isTrustedPage()) return
            // JSONObject.quote turns the stored string into a double-quoted, escaped literal.
            // Example: a stored a"b is passed as "a\"b", so the quote stays inside the argument.
            val actualValue: String = Prefs.getString(App.AppContext, key, default)
            javaScriptCallBackHandler.post(
                Runnable { runJavascript("$methodName(${JSONObject.quote(actualValue)});") })
        }

        @JavascriptInterface
        fun gAPL(key: String, def: Long, methodName: String) {
            if (!isTrustedPage()) return
            val actualValue: Long = Prefs.getLong(App.AppContext, key, def)
            javaScriptCallBackHandler.post(
                Runnable { runJavascript("$methodName($actualValue);") })
        }

        @JavascriptInterface
        fun gAPB(key: String, def: Boolean, methodName: String) {
            if (!isTrustedPage()) return
            val actualValue: Boolean = Prefs.getBoolean(App.AppContext, key, def)
            javaScriptCallBackHandler.post(
                Runnable { runJavascript("$methodName($actualValue);") })
        }

        @JavascriptInterface
        fun appendLogFile(toAppend: String) {
            javaScriptCallBackHandler.post(LogAppendTask(toAppend))
        }

        @JavascriptInterface
        fun logToRemove(toastToShow: String) {
            javaScriptCallBackHandler.post(AppActionTask)
        }

        @JavascriptInterface
        fun restartApp(titleToSet: String, messageToSet: String) {
            javaScriptCallBackHandler.post(ShowDialogTask(titleToSet, messageToSet))
        }

        @JavascriptInterface
        fun tracksInVideo(litOfTracks: String) {
            javaScriptCallBackHandler.post(MainWebViewTracksTask(litOfTracks))
        }

        @JavascriptInterface
        fun copyToAppClipboard(urlToCopy: String) {
            javaScriptCallBackHandler.post(CopyToClipboardTask(urlToCopy))
        }

        @JavascriptInterface
        fun minimiseApp() {
            javaScriptCallBackHandler.post(ActivityK3Task)
        }

        @JavascriptInterface
        fun openAppDeepLink(link: String, packageToOpen: String) {
            javaScriptCallBackHandler.post(LogWriteTask(link, packageToOpen))
        }

        @JavascriptInterface
        fun triggerShuffleMode(shouldStartAsPlaylistShuffle: Boolean) {
            javaScriptCallBackHandler.post(MainActivityRefreshTask)
        }

        @JavascriptInterface
        fun openURLInExternalBrowser(urlToOpen: String) {
            javaScriptCallBackHandler.post(LogQ0Task(urlToOpen))
        }

        @JavascriptInterface
        fun openURLInMainPlayer(linkToOpen: String) {
            javaScriptCallBackHandler.post(ActivityQ2Task(linkToOpen))
        }

        @JavascriptInterface
        fun getDoesPackageExist(target: String) {
            // The lookup runs on the bridge thread. The page gets the answer later through
            // handleDoesPackageExist(true) or handleDoesPackageExist(false), not as this method's
            // result.
            val packageExists: Boolean = FunctionHelper.isPackageInstalled(target)
            javaScriptCallBackHandler.post(Runnable {
                runJavascript(
                    "handleDoesPackageExist($packageExists);"
                )
            })
        }

        @JavascriptInterface
        fun updateNotification(
            videoTitle: String,
            playlistTitle: String,
            authorTitle: String,
            isThisTrackPlaying: Boolean,
            currentSeconds: Int,
            totalSeconds: Int
        ) {
            // Ignored while a saved URL is waiting to be resumed, so a restored session keeps its
            // saved titles until playback resumes.
            if (lastPlayingVideoURL == null) {
                javaScriptCallBackHandler.post {
                        // url is read inside the post, on the main thread. While the WebView shows
                        // the blank page, page updates are dropped.
                        val isScreenOff =
                            url == App.AppContext.getString(R.string.blank_url)
                        if (!isScreenOff) {
                            currentVideoTitle = videoTitle
                            currentPlaylistTitle = playlistTitle
                            currentAuthorTitle = authorTitle
                            currentlyIsPlaying = isThisTrackPlaying
                            originalCurrent = currentSeconds
                            originalTotal = totalSeconds
                            // With both playlist and author present, the formatted string is used;
                            // with only one, that value alone is used; with neither, the result is
                            // empty. Example: playlist "Mix" and author "" give "Mix".
                            currentPlaylistAuthorTitleCombined = when {
                                playlistTitle.isNotEmpty() && authorTitle.isNotEmpty() -> {
                                    String.formatNew(
                                        App.AppContext.getString(R.string.playlist_author_for_last_playing),
                                        playlistTitle,
                                        authorTitle
                                    )
                                }
                                playlistTitle.isNotEmpty() -> {
                                    playlistTitle
                                }
                                authorTitle.isNotEmpty() -> {
                                    authorTitle
                                }
                                else -> {
                                    ""
                                }
                            }
                            App.mainActivity?.setVideoAndPlaylistTitle(
                                videoTitle,
                                currentPlaylistAuthorTitleCombined
                            )
                            App.mainActivity?.onPlayerStateChanged(isThisTrackPlaying)
                            App.mainActivity?.setViewPosition(currentSeconds, totalSeconds)
                        }
                    }
            }
            javaScriptCallBackHandler.post { applyRepeatSetting() }
        }

        @JavascriptInterface
        fun updateTime(b: Int) {
            // Only the current position changes here. The total stays as set by the last
            // updateNotification, and the activity is told only once App.isAppReady() returns
            // true.
            javaScriptCallBackHandler.post {
                originalCurrent = b
                if (App.isAppReady()) {
                    val mainActivity = App.mainActivity
                    mainActivity?.setViewPosition(originalCurrent, originalTotal)
                }
            }
        }

        @JavascriptInterface
        fun updateApp() {
            javaScriptCallBackHandler.post(EngineResetTask)
        }
    }

    /**
     * ###############################################################################
     * END OF JAVA_SCRIPT_BRIDGE
     * ###############################################################################
     */

    inner class ChromeClient : WebChromeClient() {

        /**
         * Used by onShowCustomView to defer hiding until that callback has returned.
         */
        private val handler = Handler(Looper.getMainLooper())

        private var customViewCallback: CustomViewCallback? = null
        /**
         * Returns a 10 by 10 ARGB_8888 bitmap, whose pixels start as zero and therefore fully
         * transparent, in place of the WebView's default video poster.
         */
        override fun getDefaultVideoPoster(): Bitmap? {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }

        /**
         * Tells the WebView the custom view is hidden at most once per shown view, then drops the
         * callback, so repeated calls only reach super.
         */
        override fun onHideCustomView() {
            super.onHideCustomView()
            if (customViewCallback != null) {
                customViewCallback?.onCustomViewHidden()
            }
            customViewCallback = null
        }

        /**
         * Called many times per load, so the user-info script, the repeat setting and the stored
         * volume are sent again at each progress step. The page functions they call must tolerate
         * being called repeatedly.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            runJavascript(
                    WebScriptHelper.buildUserInfoScript(
                )
            )
            if (WebScriptHelper.extractVideoId(originalURL).isNotEmpty()) {
                applyRepeatSetting()
                setMainVolume(Prefs.getInt(App.AppContext, "djmpv3", 100))
            }
            App.mainActivity?.updateUpNextTitle()
        }

        override fun onReceivedIcon(view: WebView?, bitmap: Bitmap?) {
            super.onReceivedIcon(view, bitmap)
            // The favicon, which may be null, goes to the activity's search tab with true as the
            // second argument.
            App.mainActivity?.setSearchTabBitmap(bitmap, true)
        }

        /**
         * Keeps the callback, then on the next main-loop turn hides the custom view again and
         * hands the request to the activity through onCustomViewRequested.
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            super.onShowCustomView(view, callback)
            this.customViewCallback = callback
            handler.post {
                onHideCustomView()
                App.mainActivity?.onCustomViewRequested()
            }
        }

    }

    /**
     * Follows navigation for this view. It updates originalURL and the track fields on history
     * changes, injects scripts on page start, resource load and finish, filters requests, and
     * shows the offline toast once per load.
     */
    inner class PageClient : WebViewClient() {

        /**
         * Debounces MainActivityActionTask: each resource load cancels the pending run and
         * schedules a new one 500 ms out, so it runs once loads have been quiet for half a second.
         */
        private val handler = Handler(Looper.getMainLooper())

        /**
         * Runs for every committed history change, including URL changes made inside the page.
         * originalURL is assigned first because every later step here reads it.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            originalURL = url ?: ""
            App.mainActivity?.setMobileDesktopMode(isWwwUrl())
            scheduleBlockedCheck()
            saveScrollYBeforePip()
            // Focuses the main search bar unless the URL ends with one of the "hashEndings"
            // entries, the same test endsWithHash performs.
            if (originalURL.isNotEmpty()) {
                val splitHashEndingsArray =
                    Prefs.getString(App.AppContext, "hashEndings").split(",")
                var doesEndWithHash = false
                for (hashString in splitHashEndingsArray) {
                    if (originalURL.endsWith(hashString)) {
                        doesEndWithHash = true
                        break
                    }
                }
                if (!doesEndWithHash) {
                    runJavascript("setMainSearchBarOnFocus();")
                }
            }
            // On video pages, when "3b5" is true (its default), the activity loads the extracted
            // video id unless the URL has a hash ending. Any other page resets every track field
            // and time, updates the activity's controls, and then calls resumePlaylistVideo(true).
            if (hasVideoId()) {
                if (Prefs.getBoolean(App.AppContext, "3b5", true)
                    && WebScriptHelper.extractVideoId(originalURL).isNotEmpty()) {
                    val splitHashEndingsArray =
                        Prefs.getString(App.AppContext, "hashEndings").split(",")
                    var doesEndWithHash = false
                    for (hashString in splitHashEndingsArray) {
                        if (originalURL.endsWith(hashString)) {
                            doesEndWithHash = true
                            break
                        }
                    }
                    if (!doesEndWithHash) {
                        App.mainActivity?.loadVideoAt(
                            WebScriptHelper.extractVideoId(
                                originalURL
                            ), null)
                    }
                }
            } else {
                currentVideoId = ""
                currentVideoTitle = ""
                currentAuthorTitle = ""
                currentPlaylistAuthorTitleCombined = ""
                currentPlaylistTitle = ""
                autoPlayUpNextVideoTitle = ""
                currentlyIsPlaying = false
                originalCurrent = 0
                originalTotal = 0

                App.mainActivity?.updateUpNextTitle()
                App.mainActivity?.onPlayerStateChanged(currentlyIsPlaying)
                App.mainActivity?.bottomControlsItem2?.resetControls()


                App.mainActivity?.resumePlaylistVideo(true)
            }
            // When the ad filter is off, refreshAdView runs only if the domain of url starts with
            // the part of AppConfig.dnisTag before "_", and that part ends in "y" and contains
            // "e". All three checks ignore case.
            if (!App.adFilterEnabled) {
                val unlockAllAds =
                    StringUtils.substringBefore(AppConfig.dnisTag, "_")
                if (WebScriptHelper.extractDomain(url?: "").startsWith(unlockAllAds, ignoreCase = true)
                    && unlockAllAds.endsWith("y", ignoreCase = true)
                    && unlockAllAds.contains("e", ignoreCase = true)) {
                    App.mainActivity?.refreshAdView()
                }
            }
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        /**
         * Called for each subresource. On video pages it re-sends the mobile video setup,
         * full-screen state and video-enabled flag every time a subresource loads. The long-press
         * script is injected for all pages.
         */
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            if (hasVideoId()) {
                runJavascript(
                    WebScriptHelper.wrapFunctionCall(
                        "setUpMobileVideoFunctions",
                        "setUpMobileVideoFunctions();"
                    )
                )
                App.mainActivity?.applyFullScreen()
                applyVideoEnabled()
            }
            injectLongPressJs()
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(MainActivityActionTask, 500L)
            // The app bar is raised only on the mobile site while the view is scrolled to the top;
            // on the desktop site it is always flat.
            if (!isWwwUrl()) {
                if (scrollY == 0) {
                    App.mainActivity?.setAppBarElevation(true)
                } else {
                    App.mainActivity?.setAppBarElevation(false)
                }
            } else {
                App.mainActivity?.setAppBarElevation(false)
            }
        }

        /**
         * Runs the same user-info and page scripts again now that the document is complete, then
         * applies the settings that depend on the page: repeat, blank-page recovery, the PiP
         * layout and the pending alarm shuffle.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            if (App.isDebugMode()) {
                FunctionHelper.writeLogToFile("onPageFinished " + url)
            }
            super.onPageFinished(view, url)
            runJavascript(WebScriptHelper.buildUserInfoScript())
            injectPageScripts()
            if (originalURL.isNotEmpty()) {
                applyRepeatSetting()
            }
            if (WebScriptHelper.extractVideoId(originalURL).isEmpty()
                && WebScriptHelper.extractVideoId(originalURL).isEmpty()) {
                App.mainActivity?.onNetworkChanged(true)
            }
            if (originalURL == StringUtils.nullToEmpty(
                    Prefs.getString(
                        App.AppContext,
                        "desktopPlaylistUrlToCheckIfBlankPage"
                    )
                )
            ) {
                evaluateJavascript(
                    "(function() { return document.documentElement.innerHTML.substring" + "(0,48); })" + "();",
                    object : ValueCallback<String?> {
                        override fun onReceiveValue(html: String?) {
                            if (html == "\"\\u003Chead>\\u003C/head>\\u003Cbody>\\u003C/body>\"") {
                                loadUrl(
                                    StringUtils.nullToEmpty(
                                        Prefs.getString(
                                            App.AppContext,
                                            "signinURL"
                                        )
                                    )
                                )
                            }
                        }
                    })
            }
            // Reapplies the 16:9 layout after each load while the player is minimised, since a new
            // page does not keep it.
            if (hasVideoId() && closedMinimisedOrFullscreen == WindowMode.MINIMISED) {
                applyPip16by9()
            }
            if (shouldStartAsPlaylistShuffleAfterAlarm) {
                shouldStartAsPlaylistShuffleAfterAlarm = false
                clickShuffle()
            }
            App.mainActivity?.setMobileDesktopMode(isWwwUrl())
        }

        /**
         * pageOrigin.started runs first, so the trust check follows the page now loading before
         * any script is injected or any bridge call can arrive from it.
         */
        override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
            pageOrigin.started(url)
            if (App.isDebugMode()) {
                FunctionHelper.writeLogToFile("onPageStarted " + url)
            }
            super.onPageStarted(view, url, bitmap)
            hasShownCheckInternetConnectionMessage = false
            runJavascript(WebScriptHelper.buildUserInfoScript())
            alpha = 1f

            // The view is made fully transparent only when both FunctionHelper and the activity
            // report no connection. It stays transparent until the next page start or a
            // setTheAlpha call.
            if (!FunctionHelper.isNetworkAvailable()) {
                val mainActivity = App.mainActivity
                if (mainActivity != null) {
                    if (!mainActivity.isOnline()) {
                        alpha = 0f
                    }
                }
            }
            App.mainActivity?.refreshWebViewScroll(true)
            // Scripts are injected at page start and again in onPageFinished.
            injectPageScripts()
            runJavascript(StringUtils.nullToEmpty(Prefs.getString(App.AppContext, "hideStaticAdJS")))
        }

        /**
         * Shows the connection toast only for host-lookup failures while FunctionHelper and the
         * activity both report offline, and only once per page load because of
         * hasShownCheckInternetConnectionMessage.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (error != null) {
                if (error.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    if (!FunctionHelper.isNetworkAvailable()) {
                        val mainActivity = App.mainActivity
                        if (mainActivity != null) {
                            if (!mainActivity.isOnline()) {
                                if (!hasShownCheckInternetConnectionMessage) {
                                    hasShownCheckInternetConnectionMessage = true
                                    val toastActivity = App.mainActivity
                                    if (toastActivity != null) {
                                        val string = App.getLanguageContext().getString(R.string.check_internet_connection_message)
                                        FunctionHelper.showToastAndLog(string)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        /**
         * Runs on a WebView background thread for every request. Returning the text response built
         * from AppConfig.emptyStream replaces the resource; returning super's result lets it load
         * normally. Track fields are changed through javaScriptCallBackHandler so they are only
         * written on the main thread.
         */
        override fun shouldInterceptRequest(
            view: WebView?,
            b: WebResourceRequest?
        ): WebResourceResponse? {
            val unlockAllAds =
                App.adFilterEnabled
            // When the request is null this becomes the string "null", which the substring checks
            // below treat like any other URL.
            val urlToBlock: String = b?.url.toString()
            if (unlockAllAds) {
                val blockAds =
                    App.adFilter
                if (blockAds.isNotEmpty()) {
                    val ads = App.adFilter.split(",")
                    for (ad in ads) {
                        if (urlToBlock.contains(ad)) {
                            return WebScriptHelper.createTextResponse(
                                AppConfig.emptyStream
                            )
                        }
                    }
                }
            }
            if (App.isDebugMode()) {
                FunctionHelper.writeLogToFile("shouldInterceptRequest " + b?.url)
            }
            // Keeps currentVideoId in step with originalURL: a new id clears the title, and a page
            // without a video id, other than the blank page, clears both fields.
            javaScriptCallBackHandler.post {
                if (hasVideoId()) {
                    val videoId: String = WebScriptHelper.extractVideoId(
                        originalURL
                    )
                    if (videoId.isNotEmpty()) {
                        if (currentVideoId != videoId) {
                            currentVideoId = videoId
                            currentVideoTitle = ""
                        }
                    }
                } else if (url != App.AppContext.getString(R.string.blank_url)) {
                    currentVideoId = ""
                    currentVideoTitle = ""
                }
            }
            if (App.adFilterEnabled) {
                val baseURL: String =
                    App.adFilter
                if (baseURL.isNotEmpty()) {
                    val ads = App.adFilter.split(",")
                    for (ad in ads) {
                        if (urlToBlock.contains(ad)) {
                            if (App.isDebugMode()) {
                                FunctionHelper.writeLogToFile(
                                    "shouldInterceptRequest blockedAd " + b?.url
                                )
                            }
                            return WebScriptHelper.createTextResponse(
                                AppConfig.emptyStream
                            )
                        }
                    }
                }
            }
            // Applies only while the ad filter is on and isEvFlagEnabled is false. A URL that
            // contains every "mimeVideoFilter" entry gets an empty response. One that contains
            // every "mimeAudioFilter" entry is passed to the page's processRequest and still
            // loads. Example: the entries "mime=video,itag" match ".../x?mime=video&itag=1" but
            // not ".../x?itag=1".
            if (App.adFilterEnabled) {
                if (!FunctionHelper.isEvFlagEnabled()) {
                    val mimeVideoFilter =
                        Prefs.getString(App.AppContext, "mimeVideoFilter")
                    if (mimeVideoFilter.isNotEmpty()) {
                        val ads = Prefs.getString(App.AppContext, "mimeVideoFilter").split(",")
                        // Becomes true as soon as any entry is missing from the URL, so the block
                        // below is reached only when all entries matched.
                        var areAllFalse = false
                        for (ad in ads) {
                            if (!urlToBlock.contains(ad)) {
                                areAllFalse = true
                            }
                        }
                        if (!areAllFalse) {
                            return WebScriptHelper.createTextResponse(
                                AppConfig.emptyStream
                            )
                        }
                    }
                    val mimeAudioFilter =
                        Prefs.getString(App.AppContext, "mimeAudioFilter")
                    if (mimeAudioFilter.isNotEmpty()) {
                        val ads = Prefs.getString(App.AppContext, "mimeAudioFilter").split(",")
                        var areAllFalse = false
                        for (ad in ads) {
                            if (!urlToBlock.contains(ad)) {
                                areAllFalse = true
                            }
                        }
                        if (!areAllFalse) {
                            javaScriptCallBackHandler.post {
                                FunctionHelper.log(
                                    "audioonly 0 " + b?.url
                                )
                                // Escape the URL so it stays inside the JavaScript string literal
                                runJavascript(
                                    "processRequest(" + "'" + b?.url.toString()
                                        .replace("\\", "\\\\")
                                        .replace("'", "\\'") + "')"
                                )
                            }
                        }
                    }
                }
            }
            return super.shouldInterceptRequest(view, b)
        }

        /**
         * Returns super's result, so the WebView loads every link itself; this override only adds
         * a debug log.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            if (App.isDebugMode()) {
                FunctionHelper.writeLogToFile("shouldOverrideUrlLoading " + request?.url)
            }
            return super.shouldOverrideUrlLoading(view, request)

        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // On API 23 and above, the super call in the request-based overload forwards
            // main-frame errors to this overload. The version check stops this path from handling
            // them a second time, so the toast logic here runs only on older releases.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    if (!FunctionHelper.isNetworkAvailable()) {
                        val mainActivity = App.mainActivity
                        if (mainActivity != null) {
                            if (!mainActivity.isOnline()) {
                                if (!hasShownCheckInternetConnectionMessage) {
                                    hasShownCheckInternetConnectionMessage = true
                                    val toastActivity = App.mainActivity
                                    if (toastActivity != null) {
                                        val string = App.getLanguageContext().getString(R.string.check_internet_connection_message)
                                        FunctionHelper.showToastAndLog(string)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts true and is changed only by the bridge's dispatchTouchEventHandler, which sets it to
     * false on the main looper.
     */
    var shouldDispatchTouchEvent = true

}
