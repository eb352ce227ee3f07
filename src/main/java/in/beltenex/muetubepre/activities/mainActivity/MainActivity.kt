package `in`.beltenex.muetubepre.activities.mainActivity

import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import `in`.beltenex.muetubepre.views.webViews.LyricsWebView
import `in`.beltenex.muetubepre.views.webViews.SearchWebView
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.database.m.VideoQueueEntityModel
import `in`.beltenex.muetubepre.database.m.VideoQueueRepository
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryEntity
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryRepository
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntity
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntityRepo
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.normalize
import `in`.beltenex.muetubepre.views.webViews.MainWebView
import androidx.appcompat.app.AppCompatActivity
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper

/**
 * The launcher activity: hosts the main tabs, the players, the bottom controls and the drawers.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // wiring: service
        // wiring: tabs
        // wiring: webviews
        setupWebViews()
        // wiring: sheets
        // wiring: misc
        // wiring: activities
    }

    fun isOnline(): Boolean = FunctionHelper.isNetworkAvailable()

    /** A view of the main layout by id, or null when the layout has none. */
    fun getCachedView(id: Int): View? = findViewById(id)

    // region service

    // endregion service

    // region tabs

    // endregion tabs

    // region webviews

    /** The main web view made by setupWebViews while no layout has brought one. */
    private var createdMainWebView: MainWebView? = null

    @get:JvmName("mainWebViewOrCreated")
    val mainWebView: MainWebView?
        get() = findViewById(R.id.mainWebView) ?: createdMainWebView

    fun getMainWebView(): MainWebView? = mainWebView

    /** Puts a main web view in the draggable panel container when the layout holds none. */
    private fun setupWebViews() {
        if (findViewById<View>(R.id.mainWebView) == null) {
            val container = findViewById<ViewGroup>(R.id.draggablePanelContainer)
            createdMainWebView =
                layoutInflater.inflate(R.layout.webviews_main_web_view, container, false) as MainWebView
            container.addView(createdMainWebView)
        }
    }

    fun loadVideoById(videoId: String, playNow: Boolean) {
        mainWebView?.loadByVideoId2(videoId)
        if (playNow) {
            mainWebView?.playVideo2()
        }
    }

    fun playVideoById(videoId: String, playInMuse: Boolean) {
        loadVideoById(videoId, playInMuse)
    }

    /** A video page was opened in the main web view: it becomes the one restored on the next start. */
    fun loadVideoAt(videoId: String, title: String?) {
        saveLastPlayingToMemory(videoId, title, null)
    }

    /** A video clicked in a search or browser page plays in the main web view. */
    fun loadVideoUrl(url: String) {
        mainWebView?.loadUrlFromSearchBrowser(url)
    }

    fun openLinkInMainWebView(url: String) {
        mainWebView?.clearLastPlayingVideoUrl()
        mainWebView?.loadUrl(url)
    }

    /** Keeps what the main web view plays (prefs `93f`, `2gf`, `33b`, `D32`) for the next start. */
    fun saveLastPlayingToMemory(videoId: String?, trackName: String?, channelTitle: String?) {
        val webView = mainWebView
        Prefs.put(this, "93f", videoId ?: webView?.currentVideoId ?: "")
        Prefs.put(this, "2gf", trackName ?: webView?.currentVideoTitle ?: "")
        Prefs.put(this, "33b", channelTitle ?: webView?.currentPlaylistAuthorTitleCombined ?: "")
        Prefs.put(this, "D32", webView?.url ?: "")
    }

    fun onPlayerStateChanged(isPlaying: Boolean) {
        isMainPlayerPlaying = isPlaying
    }

    fun setViewPosition(current: Int, total: Int) {
        playbackProgress = Pair(current, total)
    }

    fun setVideoAndPlaylistTitle(title: String, subtitle: String) {
        saveLastPlayingToMemory(null, title, subtitle)
    }

    /** The page's fullscreen button: the main web view switches between fullscreen and maximised. */
    fun onCustomViewRequested() {
        val webView = mainWebView ?: return
        if (webView.closedMinimisedOrFullscreen == MainWebView.WindowMode.FULLSCREEN) {
            webView.closedMinimisedOrFullscreen = MainWebView.WindowMode.MAXIMISED
            webView.unsetPip16by9()
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            webView.closedMinimisedOrFullscreen = MainWebView.WindowMode.FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        applyFullScreen()
    }

    /** In fullscreen the video fills the main web view (16:9 script). */
    fun applyFullScreen() {
        if (mainWebView?.closedMinimisedOrFullscreen == MainWebView.WindowMode.FULLSCREEN) {
            mainWebView?.applyPip16by9()
        }
    }

    /** The site's desktop or mobile form, kept for the next start (pref `kl3`). */
    fun setMobileDesktopMode(isDesktop: Boolean) {
        Prefs.put(this, "kl3", isDesktop)
    }

    /** Sets the controls again from what the main web view last reported. */
    fun resumePlaylistVideo(force: Boolean) {
        val webView = mainWebView ?: return
        onPlayerStateChanged(webView.currentlyIsPlaying)
        setViewPosition(webView.originalCurrent, webView.originalTotal)
        if (force) {
            webView.applyRepeatSetting()
        }
    }

    /** A new page starts in the main web view: it opens at its top. */
    fun refreshWebViewScroll(toTop: Boolean) {
        if (toTop) {
            mainWebView?.scrollTo(0, 0)
        }
    }

    fun sendToBack() {
        moveTaskToBack(true)
    }

    /** After queueing from a page: optionally play now and show the Queue tab. */
    fun setPlaybackFlags(playNow: Boolean, showQueue: Boolean) {
        if (playNow) {
            mainWebView?.playVideo2()
        }
        if (showQueue) {
            findViewById<ViewPager>(R.id.mainTabsViewPager)?.currentItem = 2
        }
    }

    fun addNewQueueVideoId(videoIdId: String, titl: String, playNext: Boolean) {
        VideoQueueRepository().addVideo(
            VideoQueueEntityModel(videoIdToQueue = videoIdId, videoTitleToQueue = titl, position = if (playNext) -1 else 0)
        )
        mainWebView?.setNewQueueVideoIdInJavaScript(videoIdId)
    }

    /** A track the main web view played goes to the previous-history list. */
    fun saveLastPlayingTrack(videoId: String, videoTitle: String, authorTitle: String, playlistTitle: String, playlistAuthorTitle: String) {
        val subtitle = playlistAuthorTitle.ifEmpty { playlistTitle.ifEmpty { authorTitle } }
        TrackEntityRepo().insert(
            TrackEntity(
                videoId = videoId, videoTitle = videoTitle, videoSubtitle = subtitle,
                videoTitleNormalised = normalize(videoTitle), videoSubtitleNormalised = normalize(subtitle)
            )
        )
    }

    fun savePlaylistToHistory(playlistId: String, playlistTitle: String, authorTitle: String) {
        PlaylistHistoryRepository().addPlaylists(
            PlaylistHistoryEntity(
                playlistId = playlistId, title = playlistTitle, author = authorTitle,
                titleNormalised = normalize(playlistTitle), authorNormalised = normalize(authorTitle)
            )
        )
    }

    /** The search tab's web view, while the search tab has been made. */
    private val searchWebView: SearchWebView?
        get() = findViewById(R.id.searchBrowserWebView)

    /** A URL opens in the search tab's web view. */
    fun loadSearchUrl(url: String) {
        searchWebView?.stopLoading()
        searchWebView?.loadUrl(url)
    }

    /** Text that is no URL is searched for in the search tab's web view. */
    fun loadSearchUrl2(text: String) {
        searchWebView?.loadSearchTerm2(text)
    }

    fun loadSearchQuery(url: String) {
        loadSearchUrl2(url)
    }

    /** A page of the site that is no video, clicked in the main web view, opens in the search tab. */
    fun loadUrlInSearch(url: String) {
        searchWebView?.loadNonVideoUrl(url)
        findViewById<ViewPager>(R.id.mainTabsViewPager)?.currentItem = 0
    }

    /** A subscription clicked in the subscriptions page opens in the search tab. */
    fun loadSubscriptionUrl(url: String) {
        searchWebView?.loadSubscriptionUrl(url)
        findViewById<ViewPager>(R.id.mainTabsViewPager)?.currentItem = 0
    }

    /** A URL opens in the side menu's web view (right drawer), which is then shown. */
    fun loadLyricsUrl(url: String) {
        findViewById<LyricsWebView>(R.id.lyricsWebView)?.loadUrl(url)
        findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(GravityCompat.END)
    }

    // endregion webviews

    // region sheets

    // endregion sheets

    // region misc

    // endregion misc

    // region activities

    // endregion activities
}
