package `in`.beltenex.muetubepre.activities.mainActivity

import android.os.Bundle
import android.view.View
import androidx.core.view.children
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoRepository
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.views.webViews.DarkModeWebView
import `in`.beltenex.muetubepre.views.webViews.PlaylistLibraryWebView
import `in`.beltenex.muetubepre.views.webViews.PlaylistListWebView
import `in`.beltenex.muetubepre.views.webViews.TaskAwareWebView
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

    /** The hidden container the playlists tab puts its PlaylistListWebViews in. */
    fun getJunkPlaylistsView(): ViewGroup = findViewById(R.id.junkPlaylistsListViewFrameLayout)

    /** Takes every hidden task web view whose task has finished out of its container. */
    fun removeJunkViews() {
        removeFinishedViews(R.id.junkPlaylistsListViewFrameLayout, ProgressWebViewFilter)
        removeFinishedViews(R.id.junkPlaylistVideosViewFrameLayout, TaskAwareWebViewFilter)
        removeFinishedViews(R.id.junkAddToPlaylistViewFrameLayout, AddToPlaylistFilter)
        removeFinishedViews(R.id.junkAddPlaylistToLibraryViewFrameLayout, TaskWebViewFilter)
        removeFinishedViews(R.id.junkDarkModeViewFrameLayout, TaskFinishedPredicate)
    }

    private fun removeFinishedViews(containerId: Int, finished: (View) -> Boolean) {
        val container = findViewById<ViewGroup>(containerId) ?: return
        container.children.filter(finished).toList().forEach { container.removeView(it) }
    }

    /** The playlists list of one kind (created or saved) has been read: its hidden web view is done. */
    fun setDarkMode(isCreated: Boolean) {
        val channelUrl = Prefs.getString(this, if (isCreated) "createdPlaylistsChannelURL" else "savedPlaylistsChannelURL")
        getJunkPlaylistsView().children.filterIsInstance<PlaylistListWebView>()
            .filter { it.playlistChannelURL == channelUrl }
            .forEach { it.hasTaskFinished = true }
        removeJunkViews()
    }

    /** A hidden web view runs the site's dark-mode script; it asks for a restart when done. */
    fun addDarkModeWebView(dark: Boolean) {
        removeJunkViews()
        findViewById<ViewGroup>(R.id.junkDarkModeViewFrameLayout)?.addView(DarkModeWebView(this, dark))
    }

    /** A hidden web view saves the playlist to the signed-in user's library. */
    fun addPlaylistToLibrary(playlistId: String, playlistTitle: String) {
        removeJunkViews()
        val webView = PlaylistLibraryWebView(this)
        findViewById<ViewGroup>(R.id.junkAddPlaylistToLibraryViewFrameLayout)?.addView(webView)
        webView.loadPlaylist(playlistId, playlistTitle)
    }

    /** Opens the playlist's page in the search tab. */
    fun loadPlaylist(playlistId: String) {
        searchWebView?.loadByPlaylistId2(playlistId)
        findViewById<ViewPager>(R.id.mainTabsViewPager)?.currentItem = 0
    }

    fun searchPlaylist(playlistId: String) {
        searchWebView?.sharePlaylistById(playlistId)
    }

    /** Whether the videos of the playlist being read are shuffled when stored (see extractPlaylist). */
    private var randomizeExtractedPlaylist = false

    /**
     * Reads the videos of a playlist (the main web view's one when none is given) in a hidden web
     * view into the mix; they play after the read unless disablePlayNext is true.
     */
    fun extractPlaylist(providedId: String?, disableRandomize: Boolean, disablePlayNext: Boolean?) {
        val playlistId = providedId ?: WebScriptHelper.extractListId(mainWebView?.originalURL)
        if (playlistId.isEmpty()) {
            return
        }
        randomizeExtractedPlaylist = !disableRandomize
        removeJunkViews()
        findViewById<ViewGroup>(R.id.junkPlaylistVideosViewFrameLayout)
            ?.addView(TaskAwareWebView(this, playlistId, disablePlayNext != true))
    }

    fun startPlaylist(playlistId: String, shuffle: Boolean, playNow: Boolean) {
        extractPlaylist(playlistId, !shuffle, !playNow)
    }

    /** The main web view plays the playlist's page when asked to play it right away. */
    fun playPlaylist(playlistId: String, playAfterLoad: Boolean) {
        if (playAfterLoad) {
            mainWebView?.clearLastPlayingVideoUrl()
            mainWebView?.loadUrl(
                WebScriptHelper.injectPlaceholders(Prefs.getString(this, "standardPlaylistURL"), App.searchURL, playlistId = playlistId)
            )
        }
    }

    /** Stores the videos read from a playlist in the mix, shuffled when asked (off the main thread). */
    fun updatePlaylistVideos(videos: MutableList<PlaylistVideoEntity>, playAfterLoad: Boolean) {
        val shuffledPositions = videos.indices.shuffled()
        videos.forEachIndexed { index, video ->
            video.videoCurrentlyInQueue = true
            video.videoCurrentlyShuffling = randomizeExtractedPlaylist
            video.videoCurrentlyShufflingPosition = if (randomizeExtractedPlaylist) shuffledPositions[index] else index
        }
        PlaylistVideoRepository().addToQueue(null, videos)
    }

    /** The hidden playlist web view has done its task: it is destroyed and taken out. */
    fun handlePlaylistExtracted() {
        findViewById<ViewGroup>(R.id.junkPlaylistVideosViewFrameLayout)?.children
            ?.filterIsInstance<TaskAwareWebView>()?.toList()?.forEach { it.destroy() }
        removeJunkViews()
    }

    /** A genre item that is no URL is searched for in the search tab. */
    fun handleItemClick(url: String) {
        loadSearchUrl2(url)
        findViewById<ViewPager>(R.id.mainTabsViewPager)?.currentItem = 0
    }

    /** The subscriptions page reports whether it has anything to show: its empty screen follows. */
    fun setPlayerMode(showEmpty: Boolean) {
        findViewById<View>(R.id.subscriptionsMainView)?.findViewById<View>(R.id.emptyScreen)?.visibility =
            if (showEmpty) View.VISIBLE else View.GONE
    }

    fun setSubscriptionsFilterHidden(isHidden: Boolean) {
        findViewById<View>(R.id.subscriptionsFilterAppBarLayout)?.visibility =
            if (isHidden) View.GONE else View.VISIBLE
    }

    // endregion webviews

    // region sheets

    // endregion sheets

    // region misc

    // endregion misc

    // region activities

    // endregion activities
}
