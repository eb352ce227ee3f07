package `in`.beltenex.muetubepre.activities.mainActivity

import android.content.Context
import android.os.PowerManager
import android.os.Vibrator
import androidx.lifecycle.Lifecycle
import android.os.Bundle
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryEntity
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntity
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntityRepo
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView.DrawerLayoutHorizontalSupport
import java.util.concurrent.Executors
import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import `in`.beltenex.muetubepre.views.customSnackbar.SignInSnackbar
import `in`.beltenex.muetubepre.views.customSnackbar.SnackbarView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import `in`.beltenex.muetubepre.database.radio.recording.RecordingEntity
import `in`.beltenex.muetubepre.database.radio.recording.RecordingViewModel
import `in`.beltenex.muetubepre.helpers.findRecordingInStorageAndOpenInAnotherApp
import `in`.beltenex.muetubepre.net.openTracksFolderTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import `in`.beltenex.muetubepre.activities.thanksActivity.ThanksActivity

/**
 * The launcher activity: hosts the main tabs, the players, the bottom controls and the drawers.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // wiring: service
        setupMainService()
        // wiring: tabs
        setupTabs()
        // wiring: webviews
        // wiring: sheets
        // wiring: misc
        setupMisc()
        // wiring: activities
        setupActivities()
    }

    fun isOnline(): Boolean = FunctionHelper.isNetworkAvailable()

    /** A view of the main layout by id, or null when the layout has none. */
    fun getCachedView(id: Int): View? = findViewById(id)

    // region service

    private var pendingPlayState: Boolean? = null

    /**
     * Starts MainService (in the foreground from O on), by its class name as FunctionHelper does. An
     * alarm this activity was opened for (extra "g32v") goes with it: the service hands it back with
     * its alarm key.
     */
    private fun setupMainService() {
        val serviceIntent = Intent().setClassName(this, "in.beltenex.muetubepre.services.MainService")
        intent?.getStringExtra("g32v")?.let {
            serviceIntent.putExtra("4il", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LOAD_VIDEO_FROM_ALARM").putExtra("g32v", it)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(serviceIntent) else startService(serviceIntent)
    }

    fun getPendingBoolean(): Boolean? = pendingPlayState

    fun setPendingPlayState(playing: Boolean) { pendingPlayState = playing }

    /** The next key of a headset or notification: next station while the radio plays, else next video. */
    fun handleLipbState() {
        if (Prefs.getBoolean(this, "lipbrp1", false)) FunctionHelper.startMainService("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_RADIO")
        else FunctionHelper.sendServiceCallback("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO")
    }

    /**
     * Runs the action chosen for a gesture (its index in the action list) when the gesture is on,
     * the screen is on if [bso] asks it, the app is in front if [bmv] asks it; vibrates if [voa].
     */
    fun handleGesture(enabled: Boolean, actionIndex: Int, bso: Boolean, bmv: Boolean, voa: Boolean) {
        val key = gestureActionKeys.getOrNull(actionIndex)
        if (!enabled || key == null) return
        if (bso && !(getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive) return
        if (bmv && !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (voa) {
            @Suppress("DEPRECATION")
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(100)
        }
        FunctionHelper.startMainService(key)
    }

    fun applyVolumeGesture(enabled: Boolean, actionIndex: Int, bso: Boolean, bmv: Boolean, voa: Boolean) =
        handleGesture(enabled, actionIndex, bso, bmv, voa)

    /** The gesture actions in the order of the action list, as the keys MainService takes. */
    private val gestureActionKeys = listOf(
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_DOWNLOAD_MP3_FROM_NOTIFICATION",
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_ADD_TO_PLAYLIST_FROM_NOTIFICATION",
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LIKE_FROM_NOTIFICATION",
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO",
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_VIDEO",
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_PAUSE_VIDEO",
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_RADIO",
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_RADIO",
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_RADIO_SHUFFLE",
        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING"
    )

    /** A track the radio played, kept in the history. */
    fun addTrackToHistory(trackEntity: TrackEntity) = TrackEntityRepo().insert(trackEntity)

    /** The radio started: the widgets show it. */
    fun onRadioStarted() {
        FunctionHelper.updateWidgetFourByOne()
    }

    // endregion service

    // region tabs

    private val mainTabsPager: ViewPager? get() = findViewById(ViewIds.mainTabsViewPager)

    /** Pref holding the main tab shown last. */
    private val LAST_MAIN_TAB_PREF = "lastMainTab"

    /** Builds the Search, Library, Queue and Radio tabs and shows the tab shown last time. */
    private fun setupMainTabs() {
        val pager = mainTabsPager ?: return
        findViewById<TabLayout>(ViewIds.navigationViewTabLayout)?.setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                saveViewState()
                updateNavigationButtons()
            }
        })
        findViewById<Toolbar>(ViewIds.toolbar)?.setNavigationOnClickListener { navigateBack() }
    }

    /** Shows main tab index (0 Search, 1 Library, 2 Queue, 3 Radio); any other index is ignored. */
    fun onTabSelected(index: Int) {
        val pager = mainTabsPager ?: return
        if (index < 0 || index >= (pager.adapter?.count ?: 0)) return
        pager.setCurrentItem(index, false)
    }

    fun openMainSearchTab() {
        onTabSelected(0)
    }

    /** Stores the main tab shown, so the next start opens on it. */
    fun saveViewState() {
        val pager = mainTabsPager ?: return
        Prefs.put(this, LAST_MAIN_TAB_PREF, pager.currentItem)
    }

    /** The inner pager (search, library, queue or radio pages) of the main tab shown. */
    private fun currentInnerPager(): ViewPager? {
        val pager = mainTabsPager ?: return null
        val page = (pager.adapter as? FragmentPagerAdapter)?.getItem(pager.currentItem)?.view ?: return null
        return findInnerPager(page)
    }

    private fun findInnerPager(v: View): ViewPager? {
        if (v is ViewPager) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findInnerPager(v.getChildAt(i))?.let { return it }
        return null
    }

    /** Shows the toolbar's back arrow while the tab shown has an inner page before the one shown. */
    fun updateNavigationButtons() {
        findViewById<Toolbar>(ViewIds.toolbar)?.navigationIcon =
            if ((currentInnerPager()?.currentItem ?: 0) > 0) AppCompatResources.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material) else null
    }

    /** Goes to the inner page before the one shown in the current tab. */
    private fun navigateBack() {
        val inner = currentInnerPager() ?: return
        if (inner.currentItem > 0) inner.setCurrentItem(inner.currentItem - 1, true)
        updateNavigationButtons()
    }

    /** Lifts the app bar off the page unless the page is scrolled to its top. */
    fun setAppBarElevation(atTop: Boolean) {
        findViewById<AppBarLayout>(ViewIds.mainAppBarLayout)?.elevation =
            if (atTop) 0f else FunctionHelper.dpToPx(4f)
    }

    /** Shows or hides the no-internet cover of the main web view (isMain) or of the search web view. */
    fun setNoInternetVisibility(isMain: Boolean, visible: Boolean) {
        findViewById<View>(if (isMain) ViewIds.noInternetMainWebView else ViewIds.noInternetSearchWebView)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /** A page of the main web view has loaded (online true) or failed for want of a network. */
    fun onNetworkChanged(online: Boolean) {
        setNoInternetVisibility(true, !online)
    }

    /** Cleans the downloads table off the main thread, then builds the main tabs. */
    private fun setupTabs() {
        Executors.newSingleThreadExecutor().execute(DatabaseOpenTask)
        setupMainTabs()
    }

    /** Opens the folder holding the downloaded videos (video true) or music and recordings. */
    fun setStorageChoice(video: Boolean) {
        val folderName = if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_MUSIC
        val folder = Ref.ObjectRef<String?>()
        folder.element = Environment.getExternalStoragePublicDirectory(folderName).path
        lifecycleScope.launch { openTracksFolderTask(false, folderName, null, folder) }
    }

    /** Asks for the storage permission recordings and downloads are written with, where the system needs it and it is missing. */
    fun checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)
    }

    private val STORAGE_PERMISSION_REQUEST = 4207

    /** The menu of a recording row: open it in another app, or delete it. */
    fun showRecordingItemMenu(view: View, recording: RecordingEntity) {
        val menu = PopupMenu(this, view)
        menu.inflate(R.menu.recording_item_menu)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                ViewIds.downloadOpen -> lifecycleScope.launch(Dispatchers.IO) { findRecordingInStorageAndOpenInAnotherApp(recording, "") }
                ViewIds.downloadDelete -> ViewModelProvider(this)[RecordingViewModel::class.java].delete(recording)
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        menu.show()
    }

    /** The menu of a queued video: remove it from the queue. */
    fun showQueueItemMenu(view: View, videoId: String, title: String, position: Int) {
        val menu = PopupMenu(this, view)
        menu.inflate(R.menu.queue_item_menu)
        menu.setOnMenuItemClickListener { item ->
            if (item.itemId != ViewIds.removeFromQueue) return@setOnMenuItemClickListener false
            Executors.newSingleThreadExecutor().execute {
                val dao = AppDatabase.getDatabase(this).getVideoQueueDao()
                // The row must still be the one shown at this position.
                dao.getAll().getOrNull(position)?.takeIf { it.videoIdToQueue == videoId }?.let { dao.delete(it) }
            }
            true
        }
        menu.show()
    }

    // endregion tabs

    // region webviews

    // endregion webviews

    // region sheets
    private var signInSnackbar: SignInSnackbar? = null
    private var changeQualitySnackbar: SnackbarView? = null

    /**
     * Shows the bar asking to sign in to the video site over the main layout; its action opens the
     * sign-in page. With [signedIn] (asked for by a tab that cannot work signed out) it stays until
     * used or hidden, else it goes after a while.
     */
    fun showSignInSnackbar(signedIn: Boolean) {
        hideSignInSnackBar(true)
        val root = findViewById<View>(ViewIds.mainCoordinatorLayout) ?: return
        val bar = SignInSnackbar.create(root)
        bar.duration = if (signedIn) BaseTransientBottomBar.LENGTH_INDEFINITE else BaseTransientBottomBar.LENGTH_LONG
        signInSnackbar = bar
        bar.show()
    }

    /** Asks the user to sign in (the sign-in bar), for an action that needs the signed-in site. */
    fun promptSignIn(persistent: Boolean) = showSignInSnackbar(persistent)

    /** Hides the sign-in bar if it is shown; [cancel] also forgets it without the exit animation. */
    fun hideSignInSnackBar(cancel: Boolean) {
        signInSnackbar?.let { if (cancel) it.view.visibility = View.GONE; it.dismiss() }
        signInSnackbar = null
    }

    /** Hides the change-quality bar if it is shown; [cancel] without the exit animation. */
    fun hideChangeQualitySnackBar(cancel: Boolean) {
        changeQualitySnackbar?.let { if (cancel) it.view.visibility = View.GONE; it.dismiss() }
        changeQualitySnackbar = null
    }
    // endregion sheets

    // region misc

    /** Shows the side menu's ad-removal banner while the user has not paid. */
    fun maybeShowRssBanner() {
        getCachedView(ViewIds.sideUnlockBannerAdRemovalBox)?.visibility =
            if (Prefs.getBoolean(this, "uhp232", false)) View.GONE else View.VISIBLE
    }

    /** Removes the side menu's ad-removal banner once the paid flag is set; unpaid, it stays. */
    fun dismissSideUnlockBanner() {
        if (Prefs.getBoolean(this, "uhp232", false)) {
            getCachedView(ViewIds.sideUnlockBannerAdRemovalBox)?.visibility = View.GONE
        }
    }

    /** Tells [tit] and [mess]; the [okay] button starts the app anew so a changed setting applies. */
    fun restartAppWithTitleMessage(tit: String, mess: String, okay: String) {
        AlertDialog.Builder(this)
            .setTitle(tit.ifEmpty { null })
            .setMessage(mess.ifEmpty { null })
            .setCancelable(false)
            .setPositiveButton(okay) { _, _ ->
                startActivity(
                    Intent(this, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
            }
            .show()
    }

    /** Lets [recycler], the history drawer's horizontal list, scroll sideways without closing the drawer. */
    fun attachDrawerRecycler(recycler: RecyclerView?) {
        findViewById<DrawerLayoutHorizontalSupport>(ViewIds.drawer_layout)
            ?.setScrollViews(findViewById<NavigationView>(ViewIds.rightSideMenuView), recycler)
    }

    /** A menu on [view] that removes the played track or playlist from the history. */
    fun showRemoveFromLastPlayingDropDownMenu(view: View, trackEntity: TrackEntity?, playlistHistoryEntity: PlaylistHistoryEntity?) {
        val popup = PopupMenu(this, view)
        popup.menu.add(App.getLanguageContext().getString(R.string.remove_from_last_playing))
        popup.setOnMenuItemClickListener {
            trackEntity?.let { TrackEntityRepo().delete(it) }
            playlistHistoryEntity?.let { removePlaylistFromHistory(it.playlistId) }
            true
        }
        popup.show()
    }

    private fun removePlaylistFromHistory(playlistId: String) {
        val db = AppDatabase.getDatabase(this)
        Executors.newSingleThreadExecutor().execute {
            db.runInTransaction {
                db.openHelper.writableDatabase.execSQL(
                    "DELETE FROM previous_history_playlists_entity_table WHERE playlist_id = ?", arrayOf<Any>(playlistId)
                )
            }
        }
    }

    /** Closes the left drawer and shows its tune of the day only while that setting is on. */
    fun hideTuneOfTheDayDrawer() {
        findViewById<DrawerLayout>(ViewIds.drawer_layout)?.closeDrawer(GravityCompat.START)
        getCachedView(ViewIds.tuneOfTheDayView)?.visibility =
            if (Prefs.getBoolean(this, "stotd232", true)) View.VISIBLE else View.GONE
    }

    private var psychedelicAnimator: ValueAnimator? = null

    /** Cycles the main screen's background through the colour wheel while on; off restores it. */
    fun triggerPsychedelicMode(inPsychedelicMode: Boolean) {
        val root = getCachedView(ViewIds.mainRootViewOfMainActivity) ?: return
        psychedelicAnimator?.cancel()
        psychedelicAnimator = null
        if (inPsychedelicMode) {
            psychedelicAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
                duration = 6000
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener { root.setBackgroundColor(Color.HSVToColor(floatArrayOf(it.animatedValue as Float, 0.6f, 0.35f))) }
                start()
            }
        } else {
            root.background = null
        }
    }

    fun shareUrl(url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        startActivity(Intent.createChooser(send, null))
    }

    /** Applies the gestures switch (pref `gae423`): the full-screen touch areas take gestures only while it is on. */
    fun refreshFeatureState() {
        val enabled = Prefs.getBoolean(this, "gae423", true)
        (getCachedView(ViewIds.fullscreenTouchOverlayParent) as? ViewGroup)?.let { parent ->
            parent.isEnabled = enabled
            for (i in 0 until parent.childCount) parent.getChildAt(i).isEnabled = enabled
        }
    }

    /**
     * Keeps the banner clear of a minimised player: with [minimize] the banner's bottom margin is the
     * height of the player strip shown at the bottom, otherwise none.
     */
    fun setAdViewMarginBottom(minimize: Boolean?) {
        val adView = getCachedView(ViewIds.myAdView) ?: return
        val params = adView.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val player = listOf(ViewIds.draggablePanelMainPlayer, ViewIds.draggablePanelRadioPlayer)
            .mapNotNull { getCachedView(it) }.firstOrNull { it.visibility == View.VISIBLE }
        val margin = if (minimize == true && adView.visibility == View.VISIBLE) player?.height ?: 0 else 0
        if (params.bottomMargin != margin) {
            params.bottomMargin = margin
            adView.layoutParams = params
        }
    }

    /** The floating window over other apps (an OverlayView added to the window manager), while it shows. */
    var overlayView: View? = null

    fun setOverlayAlpha(alpha: Float) {
        overlayView?.alpha = alpha
    }

    /**
     * Applies the floating window's lock (pref `pipl3`): a locked window lets touches through to what
     * lies below it; [refreshSize] also re-applies its saved width (pref `lk2`, in dp, 16:9).
     */
    fun updateOverlayLayout(refreshSize: Boolean) {
        val overlay = overlayView ?: return
        val params = overlay.layoutParams as? WindowManager.LayoutParams ?: return
        params.flags = if (Prefs.getBoolean(this, "pipl3", false)) {
            params.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        } else {
            params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
        }
        if (refreshSize) {
            val width = FunctionHelper.dpToPx(Prefs.getInt(this, "lk2", 240)).toInt()
            params.width = width
            params.height = Math.ceil(width / 16.0 * 9).toInt()
        }
        try {
            windowManager.updateViewLayout(overlay, params)
        } catch (e: IllegalArgumentException) {
            // The window was removed meanwhile.
        }
    }

    /** A tap on the floating window: its saved place (prefs `si3`, `m0d`), size and alpha (`pipa3`) apply again. */
    fun refreshLayout() {
        val overlay = overlayView ?: return
        (overlay.layoutParams as? WindowManager.LayoutParams)?.let {
            it.x = Prefs.getInt(this, "si3", it.x)
            it.y = Prefs.getInt(this, "m0d", it.y)
        }
        setOverlayAlpha(Prefs.getInt(this, "pipa3", 100) / 100f)
        updateOverlayLayout(true)
    }

    /** The banner (MyAdView in the layout) loads its networks anew, or goes while ads are not wanted. */
    fun refreshAdView() {
        getCachedView(ViewIds.myAdView)?.let { it.javaClass.getMethod("refresh").invoke(it) }
    }

    /** The ads setting (pref `wa232`) changed: the banner follows it. */
    fun releaseAds() {
        refreshAdView()
        setAdViewMarginBottom(false)
    }

    /** Opens [videoId] ([title]), or the playlist of that id when [isPlaylist], in the main player. */
    fun openVideo(videoId: String, title: String, isPlaylist: Boolean) {
        val template = Prefs.getString(this, if (isPlaylist) "standardPlaylistURL" else "standardVideoURL")
        val url = if (isPlaylist) WebScriptHelper.injectPlaceholders(template, App.searchURL, playlistId = videoId)
        else WebScriptHelper.injectPlaceholders(template, App.searchURL, videoId)
        (getCachedView(ViewIds.mainWebView) as? WebView)?.loadUrl(url)
    }

    private fun setupMisc() {
        maybeShowRssBanner()
        hideTuneOfTheDayDrawer()
        refreshFeatureState()
    }

    // endregion misc

    // region activities

    /** The side menu's entries to the settings and the special-thanks screen. */
    private fun setupActivities() {
        getCachedView(ViewIds.sideMueTubeSettingsBox)?.setOnClickListener { openSettings() }
        getCachedView(ViewIds.sideSpecialThanksBox)?.setOnClickListener {
            startActivity(Intent(this, ThanksActivity::class.java))
        }
    }

    /** Opens the settings screen (named by class, so this activity builds without it). */
    private fun openSettings() {
        startActivity(Intent().setClassName(this, "in.beltenex.muetubepre.activities.settingsActivity.SettingsActivity"))
    }

    /**
     * The settings' banner-ad message; its unlock button opens the settings, whose banner row asks
     * the store for the ad-removal purchase.
     */
    fun showUnlockAdDialog() {
        FunctionHelper.showCustomMessage(
            this, null,
            App.getLanguageContext().getString(R.string.ads_title),
            App.getLanguageContext().getString(R.string.ads_message),
            null,
            App.getLanguageContext().getString(R.string.close),
            App.getLanguageContext().getString(R.string.unlock),
            Runnable { openSettings() }, null, false
        )
    }

    // endregion activities
}
