package `in`.beltenex.muetubepre.activities.mainActivity

import `in`.beltenex.muetubepre.views.webViews.TrackSearchWebView
import androidx.core.view.children
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoRepository
import `in`.beltenex.muetubepre.views.webViews.DarkModeWebView
import `in`.beltenex.muetubepre.views.webViews.PlaylistLibraryWebView
import `in`.beltenex.muetubepre.views.webViews.PlaylistListWebView
import `in`.beltenex.muetubepre.views.webViews.TaskAwareWebView
import `in`.beltenex.muetubepre.views.webViews.LyricsWebView
import `in`.beltenex.muetubepre.views.webViews.SearchWebView
import `in`.beltenex.muetubepre.database.m.VideoQueueEntityModel
import `in`.beltenex.muetubepre.database.m.VideoQueueRepository
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryRepository
import `in`.beltenex.muetubepre.utils.normalize
import `in`.beltenex.muetubepre.views.webViews.MainWebView
import android.content.Context
import com.bumptech.glide.Glide
import android.widget.ImageView
import `in`.beltenex.muetubepre.models.MyID3V2Item
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.views.dialogs.SongTagDialogFragment
import `in`.beltenex.muetubepre.views.dialogs.SelectSongLyricsDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import `in`.beltenex.muetubepre.database.radio.stations.RadioStationEntityViewModel
import `in`.beltenex.muetubepre.views.MyAdView
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import android.view.animation.Animation
import `in`.beltenex.muetubepre.views.bottomSheets.controls.BottomControlsView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.disposables.CompositeDisposable
import androidx.coordinatorlayout.widget.CoordinatorLayout
import `in`.beltenex.muetubepre.views.bottomSheets.controls.dj.DjControlsSheet
import androidx.constraintlayout.widget.Guideline
import `in`.beltenex.muetubepre.utils.JsonMapper
import `in`.beltenex.muetubepre.views.bottomSheets.LongPressPlaylistBottomSheetView
import `in`.beltenex.muetubepre.views.bottomSheets.LongPressVideoBottomSheetView
import `in`.beltenex.muetubepre.activities.draggableViews.custom.MainPlayerDraggableSource
import `in`.beltenex.muetubepre.views.bottomSheets.controls.player.MainPlayerFragment
import `in`.beltenex.muetubepre.activities.draggableViews.custom.RadioPlayerDraggableSource
import `in`.beltenex.muetubepre.views.bottomSheets.controls.radio.RadioPlayerFragment
import `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo.RadioStationInfoBottomSheetView
import `in`.beltenex.muetubepre.database.radio.station.RadioStationRepository
import `in`.beltenex.muetubepre.activities.equalizer.ResumingServiceManager
import android.view.animation.ScaleAnimation
import io.reactivex.schedulers.Schedulers
import `in`.beltenex.muetubepre.activities.equalizer.ServiceBinderHelper
import `in`.beltenex.muetubepre.activities.equalizer.ServiceConnectionHolder
import io.reactivex.Single
import kotlinx.coroutines.runBlocking
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo.StationInfoRefresher
import `in`.beltenex.muetubepre.activities.draggableViews.fragment.TouchLayerClickListener
import `in`.beltenex.muetubepre.activities.draggableViews.fragment.TopMainPlayerFragment
import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import `in`.beltenex.muetubepre.services.MainService
import `in`.beltenex.muetubepre.interfaces.MainActions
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
import `in`.beltenex.muetubepre.views.customSnackbar.SnackbarContentView
import `in`.beltenex.muetubepre.views.customSnackbar.SnackbarView
import `in`.beltenex.muetubepre.views.customSnackbar.ViewRecordingsSnackbar
import androidx.fragment.app.FragmentPagerAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.AlarmScheduler
import androidx.activity.result.contract.ActivityResultContracts
import org.greenrobot.eventbus.EventBus
import `in`.beltenex.muetubepre.e.SongTagSelectImageFromGalleryEvent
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
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab.DownloadsViewFragment
import `in`.beltenex.muetubepre.helpers.findMediaDelete
import `in`.beltenex.muetubepre.helpers.findMediaInStorageAndOpenSongTagEditor
import `in`.beltenex.muetubepre.helpers.findMediaOpen
import `in`.beltenex.muetubepre.views.customSnackbar.ViewDownloadsSnackbar
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.PixelFormat
import android.view.Gravity
import android.widget.FrameLayout
import `in`.beltenex.muetubepre.activities.draggableViews.fragment.RadioPlayerTopFragment
import `in`.beltenex.muetubepre.views.OverlayView
import `in`.beltenex.muetubepre.widgets.WidgetFourByOneProvider
import `in`.beltenex.muetubepre.widgets.WidgetOneByOneProvider
import `in`.beltenex.muetubepre.widgets.WidgetTwoByOneProvider
import `in`.beltenex.muetubepre.activities.settingsActivity.MainRefreshRunnable
import `in`.beltenex.muetubepre.views.dialogs.ChooseEmailReasonDialog

/**
 * The launcher activity: hosts the main tabs, the players, the bottom controls and the drawers.
 */
class MainActivity : AppCompatActivity(), MainActions, View.OnClickListener, View.OnLongClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The setup steps below find their views in this layout, so it must be set first.
        setContentView(R.layout.activity_main)
        // wiring: service
        setupMainService()
        // wiring: tabs
        setupTabs()
        // wiring: webviews
        setupWebViews()
        // wiring: sheets
        setupSheets()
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
     * Starts MainService (in the foreground from O on), then binds it. An
     * alarm this activity was opened for (extra "g32v") goes with it: the service hands it back with
     * its alarm key.
     */
    private fun setupMainService() {
        val serviceIntent = Intent(this, MainService::class.java)
        // An alarm rides on the start intent and comes back through onServiceCallback with the
        // alarm key.
        intent?.getStringExtra("g32v")?.let {
            serviceIntent.putExtra("4il", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LOAD_VIDEO_FROM_ALARM").putExtra("g32v", it)
        }
        // From O on, a service started from the background must be started in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(serviceIntent) else startService(serviceIntent)
        // The service is started before it is bound, so it keeps running when the activity
        // unbinds.
        bindMainService()
    }

    fun getPendingBoolean(): Boolean? = pendingPlayState

    fun setPendingPlayState(playing: Boolean) { pendingPlayState = playing }

    /** The next key of a headset or notification: next station while the radio plays, else next video. */
    fun handleLipbState() {
        // lipbrp1 is the radio's playing flag, kept by saveWidgetFlag. The radio key goes to the
        // service, the video key to this activity.
        if (Prefs.getBoolean(this, "lipbrp1", false)) FunctionHelper.startMainService("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_RADIO")
        else FunctionHelper.sendServiceCallback("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO")
    }

    /**
     * Runs the action chosen for a gesture (its index in the action list) when the gesture is on,
     * the screen is on if [bso] asks it, the app is in front if [bmv] asks it; vibrates if [voa].
     */
    fun handleGesture(enabled: Boolean, actionIndex: Int, bso: Boolean, bmv: Boolean, voa: Boolean) {
        // An index outside the list gives null, and nothing runs.
        val key = gestureActionKeys.getOrNull(actionIndex)
        if (!enabled || key == null) return
        // The gesture sheet's master switch (GestureSwitchListener) turns every gesture off.
        if (!Prefs.getBoolean(this, "gae423", true)) return
        // isInteractive is false while the screen is off.
        if (bso && !(getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive) return
        // RESUMED means this activity is in front.
        if (bmv && !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (voa) {
            // vibrate(long) is deprecated but still runs; it vibrates for 100 ms.
            @Suppress("DEPRECATION")
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(100)
        }
        // The key goes to MainService, which may relay it back to onServiceCallback.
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

    /** The radio started: its panel shows, and the widgets and the notification show it. */
    fun onRadioStarted() {
        setBottomSheetShown(true)
        FunctionHelper.updateWidgetFourByOne()
        updateNotification()
    }

    /** What the notification last showed (video playing, radio text), to redraw it when either changes. */
    private var notifiedState = ""

    /**
     * The notification and the media session follow what plays: the main web view's video and the current
     * station; [force] redraws it for a change only the prefs hold (repeat).
     */
    fun updateNotification(force: Boolean = false) {
        val service = mainService ?: return
        val webView = mainWebView
        // For example, "true Station - Track". A change in either part redraws the notification.
        val state = "$isMainPlayerPlaying ${service.getDisplayText()}"
        // Position and length are multiplied by 1000 into the values passed on; for example, 95
        // becomes 95000.
        service.updateNotificationState(Prefs.getBoolean(this, "islo4", false), webView?.currentVideoTitle ?: "",
            webView?.currentPlaylistTitle ?: "", webView?.currentAuthorTitle ?: "", webView?.currentVideoId ?: "", force || state != notifiedState,
            (webView?.originalCurrent ?: 0) * 1000L, (webView?.originalTotal ?: 0) * 1000L, service.getCurrentStation() != null)
        // Kept after every call, forced or not, so the next call compares with what was last
        // drawn.
        notifiedState = state
    }

    /** The 1x1, 2x1 and 4x1 widgets redraw (play/pause, shuffle and repeat from their prefs). */
    fun updateWidgets() {
        // Only providers with placed widgets get an update broadcast; an empty id list sends
        // nothing.
        for (provider in listOf(WidgetOneByOneProvider::class.java, WidgetTwoByOneProvider::class.java, WidgetFourByOneProvider::class.java)) {
            val ids = AppWidgetManager.getInstance(this).getAppWidgetIds(ComponentName(this, provider))
            // setClass makes the broadcast explicit, so only this provider receives it.
            if (ids.isNotEmpty()) sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(this, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        }
    }


    /** The bound MainService, null until the activity is bound to it. */
    @get:JvmName("mainServiceRef")
    val mainService: MainService?
        get() = ServiceConnectionHolder.serviceBinder?.getService()

    /**
     * The property's getter is renamed (mainServiceRef) so this function can keep the JVM name
     * getMainService.
     */
    fun getMainService(): MainService? = mainService

    /**
     * Guards unbindService: unbinding a connection that is not bound throws.
     */
    private var mainServiceBound = false
    /**
     * Guards unregisterReceiver, so the receiver is unregistered at most once.
     */
    private var serviceCallbackRegistered = false
    private val mainServiceCompositeDisposable = CompositeDisposable()

    /** Gets the keys MainService relays (extra "4il"; "g32v" with the alarm of an alarm key). */
    private val serviceCallbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts without the "4il" key are ignored.
            val key = intent?.getStringExtra("4il") ?: return
            onServiceCallback(key, intent.getStringExtra("g32v"))
        }
    }

    private fun onServiceCallback(key: String, alarmJson: String?) {
        // Keys that need the page do nothing while no main web view exists.
        val webView = getMainWebView()
        when (key) {
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING" -> webView?.pauseVideo2()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_VIDEO_IF_PAUSED" -> webView?.playVideo2()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_PAUSE_VIDEO" -> webView?.playPauseVideo2()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO" -> webView?.playNextSingle()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_VIDEO" -> webView?.handleBackPress()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LIKE_FROM_NOTIFICATION" -> webView?.triggerLikeVideo()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_REPEAT_ON" -> setRepeatFromNotification(true)
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_REPEAT_OFF" -> setRepeatFromNotification(false)
            "PIP_TO_MAIN_ACTIITY_CALLBACK_METHOD_CLOSE_PIP_OPEN_ACTIVITY" -> closeOverlay()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_SHUFFLE" -> webView?.clickShuffle()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_SHARE_FROM_NOTIFICATION" -> webView?.triggerShare2()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_ADD_TO_PLAYLIST_FROM_NOTIFICATION" -> webView?.addToPlaylist2()
            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LOAD_VIDEO_FROM_ALARM" -> alarmJson?.let { playAlarm(it) }
        }
    }

    /** The notification's repeat toggle: shown on the player and kept, then told to the page. */
    private fun setRepeatFromNotification(on: Boolean) {
        // The player shows the new state first; then the pref, the widgets and the notification
        // follow, and the page is told last.
        bottomControlsItem2?.setRepeatState(on)
        onRepeatChanged(on)
        mainWebView?.setRepeat2(on)
    }

    /** The repeat state (from the page or the notification) is kept (pref `irlo3`); the widgets and the notification show it. */
    fun onRepeatChanged(on: Boolean) {
        Prefs.put(this, "irlo3", on)
        updateWidgets()
        // Forced, because the text compared in updateNotification does not contain repeat.
        updateNotification(true)
    }

    /** Binds MainService and listens for its callbacks; after a shutdown it is started again when the activity comes back. */
    private fun bindMainService() {
        val serviceIntent = Intent(this, MainService::class.java)
        // bindService returns false when the service cannot be bound; onStart then tries again.
        mainServiceBound = bindService(serviceIntent, ServiceConnectionHolder, Context.BIND_AUTO_CREATE)
        val filter = IntentFilter("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_ID")
        // From Tiramisu on, the exported flag can be given; not exported means only this app's
        // broadcasts arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(serviceCallbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(serviceCallbackReceiver, filter)
        // Set only after both the bind and the register have been attempted, so prepareForShutdown
        // undoes both.
        serviceCallbackRegistered = true
        val serviceManager = ResumingServiceManager(lifecycle)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // The service is started again only after prepareForShutdown or a failed bind has
                // left the activity unbound.
                if (!mainServiceBound) serviceManager.startServiceSafely(this@MainActivity, serviceIntent) {
                    mainServiceBound = bindService(serviceIntent, ServiceConnectionHolder, Context.BIND_AUTO_CREATE)
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // Unbinding first lets the service stop once nothing else holds it.
                prepareForShutdown()
                closeOverlay()
                // clear disposes pending lookups but leaves the container usable, unlike dispose.
                mainServiceCompositeDisposable.clear()
            }
        })
    }

    /**
     * Plays an alarm given as JSON: a video or playlist URL loads in the main web view (shuffled
     * when the alarm says so), anything else is the uuid of the station it names.
     */
    private fun playAlarm(alarmJson: String) {
        // Malformed JSON gives no alarm, and nothing plays.
        val alarm = try { JsonMapper.fromJson(alarmJson, AlarmEntity()) } catch (e: Exception) { null } ?: return
        if (alarm.videoUrl.isEmpty()) return
        // True for http and https URLs.
        if (android.webkit.URLUtil.isNetworkUrl(alarm.videoUrl)) {
            // Set before the load, so the page that loads can read it.
            mainWebView?.shouldStartAsPlaylistShuffleAfterAlarm = alarm.isPlaylistShuffle
            return openLinkInMainWebView(alarm.videoUrl)
        }
        // Not a URL: the text is a station uuid. The first match plays; no match, or an error,
        // plays nothing.
        RadioStationRepository().observeStationByUuid(alarm.videoUrl)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ stations -> stations.firstOrNull()?.let { playRadioStation(it, true) } }, { })
            ?.let { mainServiceCompositeDisposable.add(it) }
    }

    /** Lets MainService stop: unbinds from it and stops listening to its callbacks. */
    fun prepareForShutdown() {
        // Each part is guarded by its flag, so a second call does nothing.
        if (mainServiceBound) {
            mainServiceBound = false
            // Throws IllegalArgumentException when the connection is not registered; that case is
            // ignored.
            try { unbindService(ServiceConnectionHolder) } catch (e: IllegalArgumentException) { }
            // Cleared by hand, because onServiceDisconnected is not called on a normal unbind.
            ServiceConnectionHolder.serviceBinder = null
        }
        if (serviceCallbackRegistered) {
            serviceCallbackRegistered = false
            try { unregisterReceiver(serviceCallbackReceiver) } catch (e: IllegalArgumentException) { }
        }
    }

    /** Closes MainService (and with it the app's playback). */
    fun stopMainService() = ServiceBinderHelper.stopService()

    fun playRadioStation(station: StationEntity, forceRestart: Boolean) {
        mainService?.playStation(station, forceRestart)
    }

    /** Plays the station before (-1) or after (1) the current one in the list, or a random one (0). */
    fun switchRadioStation(direction: Int) {
        // Null while no station plays.
        val current = mainService?.getCurrentStation()?.stationuuid
        val repository = RadioStationRepository()
        // Direction 0 picks a random station. The blocking lookup runs on the io scheduler, never
        // on the main thread.
        val next: Single<StationEntity> = if (direction == 0) Single.fromCallable {
            runBlocking { repository.getSingleRandomFromSearch(current, true, "", emptyList(), emptyList(), emptyList()) }
                ?: throw NoSuchElementException()
        } else (repository.liveAllStations() ?: return).map { stations ->
            val index = stations.indexOfFirst { it.stationuuid == current }
            // Wraps at both ends. With 5 stations, index 0 and -1 gives 4, and index 4 and +1
            // gives 0. An unknown current station gives index 0. An empty list throws, and the
            // empty error handler drops it.
            stations[Math.floorMod(if (index < 0) 0 else index + direction, stations.size)]
        }
        // Added to the container, so the activity's onDestroy cancels a lookup still running.
        mainServiceCompositeDisposable.add(
            next.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ playRadioStation(it, true) }, { })
        )
    }

    /** What the radio plays now ("artist - track"), the text a radio download searches for; null when unknown. */
    fun getCurrentRadioUrl(): String? = mainService?.getStreamLiveInfo()?.streamTitle?.takeIf { it.isNotBlank() }

    /** A new station was set: kept as the last station (pref "lprsu13") for the 2x1 widget. */
    fun onStationChanged() {
        // With no station, the last one stays saved.
        mainService?.getCurrentStation()?.let { Prefs.put(this, "lprsu13", JsonMapper.toJson(it)) }
        updateNotification()
    }

    // endregion service

    // region tabs

    private val mainTabsPager: ViewPager? get() = findViewById(ViewIds.mainTabsViewPager)

    /** Pref holding the main tab shown last. */
    private val LAST_MAIN_TAB_PREF = "lastMainTab"

    private var mainTabsAdapter: MainTabsPagerAdapter? = null

    /** Builds the Search, Library, Queue and Radio tabs and shows the tab shown last time. */
    private fun setupMainTabs() {
        val pager = mainTabsPager ?: return
        mainTabsAdapter = MainTabsPagerAdapter(pager, supportFragmentManager)
        // Moves to the tab without a scroll animation.
        pager.setCurrentItem(Prefs.getInt(this, LAST_MAIN_TAB_PREF, 0), false)
        // The tabs are built from the adapter's pages.
        findViewById<TabLayout>(ViewIds.navigationViewTabLayout)?.setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Saved on every page change, not only on exit.
                saveViewState()
                // The back arrow follows the inner pager of the newly shown tab.
                updateNavigationButtons()
            }
        })
        findViewById<Toolbar>(ViewIds.toolbar)?.setNavigationOnClickListener { navigateBack() }
    }

    /** Shows main tab index (0 Search, 1 Library, 2 Queue, 3 Radio); any other index is ignored. */
    fun onTabSelected(index: Int) {
        val pager = mainTabsPager ?: return
        // An index outside the adapter's pages is ignored, so a stale index moves nothing.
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
        // A page whose view is not made yet gives null.
        val page = (pager.adapter as? FragmentPagerAdapter)?.getItem(pager.currentItem)?.view ?: return null
        return findInnerPager(page)
    }

    private fun findInnerPager(v: View): ViewPager? {
        if (v is ViewPager) return v
        // Depth first; the first ViewPager found wins, and that can be the page itself.
        if (v is ViewGroup) for (i in 0 until v.childCount) findInnerPager(v.getChildAt(i))?.let { return it }
        return null
    }

    /** Shows the toolbar's back arrow while the tab shown has an inner page before the one shown. */
    fun updateNavigationButtons() {
        // Item 0, or no inner pager, shows no icon.
        findViewById<Toolbar>(ViewIds.toolbar)?.navigationIcon =
            if ((currentInnerPager()?.currentItem ?: 0) > 0) AppCompatResources.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material) else null
    }

    /** Goes to the inner page before the one shown in the current tab. */
    private fun navigateBack() {
        val inner = currentInnerPager() ?: return
        // On the first inner page nothing moves, but the icon is still refreshed.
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

    /** Cleans the downloads table off the main thread, then builds the main tabs and realigns the panels. */
    private fun setupTabs() {
        Executors.newSingleThreadExecutor().execute(DatabaseOpenTask)
        setupMainTabs()
        val handler = Handler(Looper.getMainLooper())
        // Posted, so it runs after onCreate returns.
        handler.post(LayoutRefreshTask(handler, this))
    }

    // Observed state: each assignment updates the bound views (see the observer classes).
    var isMainPlayerPlaying: Boolean by PlayingStateObserver(null, false, this)
    /**
     * The setter is renamed (assignRadioPlaying) so setRadioPlaying below can keep its JVM name.
     */
    @set:JvmName("assignRadioPlaying")
    var isRadioPlaying: Boolean by RadioPlayingObserver(null, false, this)
    var isRadioRecording: Boolean by RadioRecordingObserver(null, false, this)
    var playbackProgress: Pair<Int, Int> by PanelPositionObserver(null, Pair(0, 0), this)
    var panelTitle: Pair<String, String> by PanelTitleObserver(null, Pair("", ""), this)
    var stationTitle: String by RadioStationObserver(null, "", this)

    fun setRadioPlaying(playing: Boolean) {
        isRadioPlaying = playing
        saveWidgetFlag("lipbrp1", playing)
        updateNotification()
        // A stream that stops ends its recording with it (RadioPlayer.stop): the record buttons follow.
        if (isRadioRecording && mainService?.isRecording() != true) setRecordingState(false)
    }

    /**
     * Keeps a flag the widgets show: whether a player plays (`lipb1` main player, `lipbrp1` radio; the
     * media keys read them too) or shuffle is on (`islo4`); the widgets redraw on a change.
     */
    private fun saveWidgetFlag(key: String, on: Boolean) {
        // Read with !on as the default, so a missing pref counts as different. For example, on =
        // true with no pref stored reads false, and true is written.
        if (Prefs.getBoolean(this, key, !on) == on) return
        Prefs.put(this, key, on)
        updateWidgets()
    }
    fun setRecordingState(recording: Boolean) {
        // True only on a change from recording to not recording, so a stop shows the bar once.
        val saved = isRadioRecording && !recording
        isRadioRecording = recording
        if (saved) showViewRecordingsSnackbar()
    }
    fun setRadioDisplayText(title: String) {
        stationTitle = title
        updateNotification()
    }

    private val downloadsFragment: DownloadsViewFragment?
        get() = mainTabsAdapter?.libraryFragment?.pagerAdapter?.getDownloadsFragment()

    /** Shows on the player what plays next: the first queued video while queue continue (pref "3b5") is on. */
    fun updateUpNextTitle() {
        val queueOn = Prefs.getBoolean(this, "3b5", false)
        Executors.newSingleThreadExecutor().execute {
            // The queue is read on the executor's thread; the view is set on the UI thread.
            val next = if (queueOn) AppDatabase.getDatabase(this).getVideoQueueDao().getAll().firstOrNull()?.videoTitleToQueue else null
            runOnUiThread { bottomControlsItem2?.setUpNextText(next) }
        }
    }

    fun updateLikeState(showDownload: Boolean) { bottomControlsItem2?.updateLikeDownload(showDownload) }

    /** The page's shuffle state: shown on the player, kept (pref `islo4`) for the widgets and the notification. */
    fun setShuffleState(enabled: Boolean) {
        bottomControlsItem2?.setShuffleEnabled(enabled)
        saveWidgetFlag("islo4", enabled)
        updateNotification()
    }

    /** The queue changed: the up-next line follows it. */
    fun updateQueueState() = updateUpNextTitle()

    /** Keeps the screen on while the playlists load (true), lets it go again after (false). */
    fun setPlayerOption(loading: Boolean) {
        if (loading) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun setSearchTabTitle(title: String) { mainTabsAdapter?.searchFragment?.setSecondaryTitle(title) }

    fun setSearchTabBitmap(bitmap: Bitmap?, primary: Boolean) { mainTabsAdapter?.searchFragment?.setTabIcon(bitmap, primary) }

    /** Downloads asked for before the Downloads page was made (id, title, video); the page queues them when made. */
    private val pendingDownloads = ArrayList<Triple<String, String, Boolean>>()

    /**
     * Queues the download of [videoId] on the Downloads page (kept until the page is made); with no
     * id there is nothing to download, which is told as a search that found nothing is.
     */
    override fun triggerDownload(isAudio: Boolean, title: String, videoId: String, isMusicDownloadMode: Boolean, canDownload: Boolean?, dontAddIfDownloading: Boolean) {
        // Only an explicit false blocks; null counts as allowed.
        if (canDownload == false) return
        if (videoId.isEmpty()) {
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(if (isAudio) R.string.cant_find_song else R.string.cant_find_video))
            return
        }
        val page = downloadsFragment
        // The page must be added, not just made, to queue at once.
        if (page != null && page.isAdded) page.queueDownload(videoId, title, !isAudio)
        else pendingDownloads.add(Triple(videoId, title, !isAudio))
        // The bar shows for queued and pending downloads alike.
        showViewDownloadsSnackbar()
    }

    /** The Downloads page was made: it queues the downloads asked for before. */
    fun queuePendingDownloads(page: DownloadsViewFragment) {
        // Copied and cleared first, so queueDownload can add to the list again safely.
        val pending = pendingDownloads.toList()
        pendingDownloads.clear()
        pending.forEach { (videoId, title, video) -> page.queueDownload(videoId, title, video) }
    }

    /** The bar telling a download started; its action opens the Downloads page. */
    private fun showViewDownloadsSnackbar() {
        val root = findViewById<View>(ViewIds.mainCoordinatorLayout) ?: return
        val bar = ViewDownloadsSnackbar.create(root)
        bar.onAction {
            bar.dismiss()
            onTabSelected(MainTabsPagerAdapter.LIBRARY)
            mainTabsAdapter?.libraryFragment?.selectDownloadsTab()
        }
        bar.show()
    }

    override fun updateDownloadPercentage(videoId: String, isAudio: Boolean, title: String, percent: Int, messageText: String?) {
        // At 100 or more the status becomes DS2, else DS1; for example, 99 gives DS1.
        downloadsFragment?.updateDownloadStatus(videoId, !isAudio, if (percent >= 100) "DS2" else "DS1", percent, title)
    }

    override fun removeThisVideoIdFromTheDownloadQueue(videoId: String, remove: Boolean, mWorkerId: Int) {
        downloadsFragment?.deleteDownload(videoId, remove, mWorkerId)
    }

    /** The menu of the secondary search browser: back, forward, reload, start page (pref "secondarySearchBrowserURL"). */
    fun showSecondarySearchDropDownMenu(view: View) {
        val webView = findViewById<WebView>(ViewIds.searchPlainWebView) ?: return
        val menu = PopupMenu(this, view)
        // Item ids 0 to 3 are matched below. Back and forward are disabled when there is no
        // history that way.
        menu.menu.add(0, 0, 0, R.string.secondary_search_back).isEnabled = webView.canGoBack()
        menu.menu.add(0, 1, 1, R.string.secondary_search_forward).isEnabled = webView.canGoForward()
        menu.menu.add(0, 2, 2, R.string.secondary_search_reload)
        menu.menu.add(0, 3, 3, R.string.secondary_search_home)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                0 -> webView.goBack()
                1 -> webView.goForward()
                2 -> webView.reload()
                else -> webView.loadUrl(Prefs.getString(this, "secondarySearchBrowserURL"))
            }
            true
        }
        menu.show()
    }

    /**
     * The menu of a download row: open the downloaded file, edit its tags (a finished mp3), download
     * it again, delete the file with its row, or remove the row from the downloads.
     */
    fun showDownloadQueueMenu(view: View, position: Int, entity: VideoDownloadEntity): PopupMenu {
        val menu = PopupMenu(this, view)
        menu.inflate(R.menu.download_item_menu)
        // Open, delete and tag editing are offered only for status DS4.
        val done = entity.downloadStatus == "DS4"
        menu.menu.findItem(ViewIds.downloadOpen)?.isVisible = done
        menu.menu.findItem(ViewIds.downloadDelete)?.isVisible = done
        // Tag editing is only offered for audio downloads.
        menu.menu.findItem(R.id.downloadEditTags)?.isVisible = done && !entity.requestMp4ToDownload
        // Retry is also offered for status DS3.
        menu.menu.findItem(R.id.downloadRetry)?.isVisible = entity.downloadStatus == "DS3" || done
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                ViewIds.downloadOpen -> lifecycleScope.launch(Dispatchers.IO) {
                    // The storage lookup runs on the IO dispatcher, off the main thread.
                    findMediaOpen(entity, if (entity.requestMp4ToDownload) "video/*" else "audio/*")
                }
                R.id.downloadEditTags -> lifecycleScope.launch(Dispatchers.IO) { findMediaInStorageAndOpenSongTagEditor(entity) }
                R.id.downloadRetry ->
                    triggerDownload(!entity.requestMp4ToDownload, entity.videoTitleToDownload, entity.videoIdToDownload, false, null)
                ViewIds.downloadDelete -> {
                    lifecycleScope.launch(Dispatchers.IO) {
                        // The file is deleted on IO while the row goes at once on the main thread.
                        findMediaDelete(entity.videoMp3EditedDownloadName, entity.requestMp4ToDownload, true)
                    }
                    downloadsFragment?.deleteDownload(entity.videoIdToDownload, entity.requestMp4ToDownload, position)
                }
                ViewIds.removeFromQueueDownload ->
                    downloadsFragment?.deleteDownload(entity.videoIdToDownload, entity.requestMp4ToDownload, position)
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        menu.show()
        return menu
    }

    /** Opens the folder holding the downloaded videos (video true) or music and recordings. */
    fun setStorageChoice(video: Boolean) {
        val folderName = if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_MUSIC
        // The path is handed to openTracksFolderTask in a Ref holder.
        val folder = Ref.ObjectRef<String?>()
        folder.element = Environment.getExternalStoragePublicDirectory(folderName).path
        lifecycleScope.launch { openTracksFolderTask(false, folderName, null, folder) }
    }

    /** Asks for the storage permission recordings and downloads are written with, where the system needs it and it is missing. */
    fun checkStoragePermissions() {
        // From Q on, nothing is asked for here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            // The request code is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)
    }

    /**
     * Must fit in the lower 16 bits, as ActivityCompat.requestPermissions requires.
     */
    private val STORAGE_PERMISSION_REQUEST = 4207

    /** A record button was pressed while the storage permission was being asked for. */
    private var recordAfterStoragePermission = false

    /**
     * The record button, when not recording: the radio recording starts at once where storage
     * needs no permission or has it, else once the permission asked for is granted.
     */
    fun startRadioRecording() {
        if (FunctionHelper.hasStoragePermission()) {
            mainService?.startRecording()
            return
        }
        // Set before asking, so a grant starts the recording.
        recordAfterStoragePermission = true
        checkStoragePermissions()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != STORAGE_PERMISSION_REQUEST) return
        // A cancelled request gives empty results and no recording. The flag is cleared either
        // way.
        if (recordAfterStoragePermission && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) mainService?.startRecording()
        recordAfterStoragePermission = false
    }

    /** Sets the action of one of the app's bars, whose content view is a [SnackbarContentView]. */
    private fun BaseTransientBottomBar<*>.onAction(action: View.OnClickListener) =
        ((view as ViewGroup).getChildAt(0) as? SnackbarContentView)?.setOnActionClickListener(action)

    private var viewRecordingsSnackbar: ViewRecordingsSnackbar? = null

    /** A recording was saved: the "view recordings" bar, whose action opens the Recordings page of the radio tab. */
    fun showViewRecordingsSnackbar() {
        val root = findViewById<View>(ViewIds.mainCoordinatorLayout) ?: return
        // The previous bar goes first, so only one shows.
        viewRecordingsSnackbar?.dismiss()
        val bar = ViewRecordingsSnackbar.create(root)
        bar.onAction {
            // Tab 3 is Radio.
            onTabSelected(3)
            mainTabsAdapter?.radioFragment?.selectRecordingsTab()
            bar.dismiss()
        }
        bar.duration = BaseTransientBottomBar.LENGTH_LONG
        viewRecordingsSnackbar = bar
        bar.show()
    }

    /** The menu of a recording row: open it in another app, or delete it. */
    fun showRecordingItemMenu(view: View, recording: RecordingEntity) {
        val menu = PopupMenu(this, view)
        menu.inflate(R.menu.recording_item_menu)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                ViewIds.downloadOpen -> lifecycleScope.launch(Dispatchers.IO) { findRecordingInStorageAndOpenInAnotherApp(recording, "audio/*") }
                // Scoped to this activity, so the same view model is reused.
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
            // The row must still be the one shown at this position.
            queueViewFragment?.removeVideo(videoId, position)
            true
        }
        menu.show()
    }

    /** The station the radio plays, null when none. */
    val currentStation: StationEntity? get() = mainService?.getCurrentStation()

    /** The radio is on in the settings (pref `er04fjq`), so starting the video player may stop it. */
    fun isNavigationEnabled(): Boolean = Prefs.getBoolean(this, "er04fjq", true)

    /** The main (video) player is playing. */
    val isPlaybackActive: Boolean get() = isMainPlayerPlaying

    /** Pauses the main player, as starting the radio does. */
    fun stopPlayback(@Suppress("UNUSED_PARAMETER") reason: String?) = pauseVideo()

    /** Shows the picture of the video played last over the main player until it loads again. */
    fun loadLastPlayingImage() {
        val image = findViewById<ImageView>(ViewIds.lastPlayingMainWebViewImage) ?: return
        val videoId = Prefs.getString(this, "93f", "")
        // Nothing is saved: the picture stays hidden.
        if (videoId.isEmpty()) return
        image.visibility = View.VISIBLE
        Glide.with(this).load(WebScriptHelper.injectPlaceholders(App.ownerName, App.searchURL, videoId)).into(image)
    }

    /** Whether the picture of the last video is taken away once the main player shows its page. */
    private var pendingDismiss = false
    fun setPendingDismiss(dismiss: Boolean) { pendingDismiss = dismiss }

    /** A video was queued: the up-next line follows ([updateTitle]); the queue list follows the table itself. */
    fun updateQueue(@Suppress("UNUSED_PARAMETER") scrollToTop: Boolean, updateTitle: Boolean) {
        // scrollToTop has no effect here.
        if (updateTitle) updateUpNextTitle()
    }

    /** The signed-in channel changed: the screen is built again so every page loads for it. */
    fun onRefresh() = recreate()

    /** The secondary search page was switched on or off (pref `dwsst43`): the search pages follow. */
    fun updateSearchTab() {
        mainTabsAdapter?.searchFragment?.updateTabVisibility()
    }

    // endregion tabs

    // region webviews

    /** The main web view made by setupWebViews while no layout has brought one. */
    private var createdMainWebView: MainWebView? = null

    /**
     * The getter is renamed (mainWebViewOrCreated) so getMainWebView can keep its JVM name.
     */
    @get:JvmName("mainWebViewOrCreated")
    val mainWebView: MainWebView?
        get() = findViewById(R.id.mainWebView) ?: overlayView?.findViewById(R.id.mainWebView) ?: createdMainWebView

    fun getMainWebView(): MainWebView? = mainWebView

    /**
     * Puts a main web view in the draggable panel container when, once the first layout pass is
     * done, neither the layout nor the main player's fragment holds one.
     */
    private fun setupWebViews() {
        // Posted, so it runs after the first layout pass, when a layout or fragment would already
        // have added its web view.
        window.decorView.post {
            if (findViewById<View>(R.id.mainWebView) == null) {
                // With no container, none is made.
                val container = findViewById<ViewGroup>(R.id.draggablePanelContainer) ?: return@post
                createdMainWebView =
                    layoutInflater.inflate(R.layout.webviews_main_web_view, container, false) as MainWebView
                container.addView(createdMainWebView)
            }
        }
    }

    fun loadVideoById(videoId: String, playNow: Boolean) {
        // The video is loaded before it is played.
        mainWebView?.loadByVideoId2(videoId)
        if (playNow) {
            mainWebView?.playVideo2()
        }
    }

    fun playVideoById(videoId: String, playInMuse: Boolean) {
        // playInMuse is passed as playNow.
        loadVideoById(videoId, playInMuse)
    }

    /** A video page was opened in the main web view: it becomes the one restored on the next start. */
    fun loadVideoAt(videoId: String, title: String?) {
        saveLastPlayingToMemory(videoId, title, null)
        // Shows the main player panel.
        setQueueShown(true)
        // The queue's head leaves the queue once it plays (QueueViewFragment.removeVideo).
        queueViewFragment?.removeVideo(videoId, null)
    }

    /** The Queue page of the queue tab, once the tabs are made. */
    private val queueViewFragment get() = mainTabsAdapter?.queueFragment?.getQueueFragment()

    /** A video clicked in a search or browser page plays in the main web view. */
    fun loadVideoUrl(url: String) {
        mainWebView?.loadUrlFromSearchBrowser(url)
        setQueueShown(true)
    }

    fun openLinkInMainWebView(url: String) {
        mainWebView?.clearLastPlayingVideoUrl()
        mainWebView?.loadUrl(url)
    }

    /** Keeps what the main web view plays (prefs `93f`, `2gf`, `33b`, `D32`) for the next start. */
    override fun saveLastPlayingToMemory(videoId: String?, trackName: String?, channelTitle: String?) {
        val webView = mainWebView
        // A value passed in takes precedence over the web view's; with neither, an empty string is
        // stored.
        Prefs.put(this, "93f", videoId ?: webView?.currentVideoId ?: "")
        Prefs.put(this, "2gf", trackName ?: webView?.currentVideoTitle ?: "")
        Prefs.put(this, "33b", channelTitle ?: webView?.currentPlaylistAuthorTitleCombined ?: "")
        // The URL always comes from the web view.
        Prefs.put(this, "D32", webView?.url ?: "")
    }

    fun onPlayerStateChanged(isPlaying: Boolean) {
        isMainPlayerPlaying = isPlaying
        // lipb1 is the main player's flag for the widgets and the media keys.
        saveWidgetFlag("lipb1", isPlaying)
        updateNotification()
    }

    fun setViewPosition(current: Int, total: Int) {
        playbackProgress = Pair(current, total)
    }

    /** The page reported the video's title and its playlist/author line: kept, and shown on the controls. */
    fun setVideoAndPlaylistTitle(title: String, subtitle: String) {
        saveLastPlayingToMemory(null, title, subtitle)
        panelTitle = Pair(title, subtitle)
    }

    /** The page's fullscreen button: the main web view switches between fullscreen and maximised. */
    fun onCustomViewRequested() {
        val webView = mainWebView ?: return
        if (webView.closedMinimisedOrFullscreen == MainWebView.WindowMode.FULLSCREEN) {
            webView.closedMinimisedOrFullscreen = MainWebView.WindowMode.MAXIMISED
            // The 16:9 script is undone before fullscreen is left.
            webView.unsetPip16by9()
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            webView.closedMinimisedOrFullscreen = MainWebView.WindowMode.FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Runs after the mode switch, so only the newly entered fullscreen gets the script.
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
        // This also keeps the widget flag and redraws the notification.
        onPlayerStateChanged(webView.currentlyIsPlaying)
        setViewPosition(webView.originalCurrent, webView.originalTotal)
        panelTitle = Pair(webView.currentVideoTitle, webView.currentPlaylistAuthorTitleCombined)
        if (force) {
            // Only a forced resume sends the repeat setting back to the page.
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
            // Tab 2 is Queue.
            findViewById<ViewPager>(R.id.mainTabsViewPager)?.currentItem = 2
        }
    }

    override fun addNewQueueVideoId(videoIdId: String, titl: String, playNext: Boolean) {
        // The Queue page holds the position rule (after the last one; play next shifts the others).
        val queue = queueViewFragment
        // Once the page has a view, it places the video. Otherwise the video goes straight to the
        // table with position -1 for play next, else 0.
        if (queue?.view != null) queue.addVideo(videoIdId, titl, playNext)
        else VideoQueueRepository().addVideo(
            VideoQueueEntityModel(videoIdToQueue = videoIdId, videoTitleToQueue = titl, position = if (playNext) -1 else 0)
        )
        // The page is told after the video is stored.
        mainWebView?.setNewQueueVideoIdInJavaScript(videoIdId)
    }

    /** A track the main web view played goes to the previous-history list. */
    fun saveLastPlayingTrack(videoId: String, videoTitle: String, authorTitle: String, playlistTitle: String, playlistAuthorTitle: String) {
        // The first non-empty of playlist author, playlist title and author. For example, "",
        // "Mix" and "Ann" give "Mix".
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
        // Stopped first, so a page still loading cannot finish over the new one.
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
        // Tab 0 is Search.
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
        // Each container has its own test for a finished view.
        removeFinishedViews(R.id.junkPlaylistsListViewFrameLayout, ProgressWebViewFilter)
        removeFinishedViews(R.id.junkPlaylistVideosViewFrameLayout, TaskAwareWebViewFilter)
        removeFinishedViews(R.id.junkAddToPlaylistViewFrameLayout, AddToPlaylistFilter)
        removeFinishedViews(R.id.junkAddPlaylistToLibraryViewFrameLayout, TaskWebViewFilter)
        removeFinishedViews(R.id.junkDarkModeViewFrameLayout, TaskFinishedPredicate)
    }

    private fun removeFinishedViews(containerId: Int, finished: (View) -> Boolean) {
        val container = findViewById<ViewGroup>(containerId) ?: return
        // Collected first, so removing does not change the children while they are filtered.
        container.children.filter(finished).toList().forEach { container.removeView(it) }
    }

    /**
     * The playlists list of one kind (created or saved) has been read: its hidden web view is done,
     * and the playlists page ends its load once both kinds are in.
     */
    fun setDarkMode(isCreated: Boolean) {
        val channelUrl = Prefs.getString(this, if (isCreated) "createdPlaylistsChannelURL" else "savedPlaylistsChannelURL")
        // Only the views whose channel URL matches this kind's pref are marked finished.
        getJunkPlaylistsView().children.filterIsInstance<PlaylistListWebView>()
            .filter { it.playlistChannelURL == channelUrl }
            .forEach { it.hasTaskFinished = true }
        // Marked first, so these views are taken out now.
        removeJunkViews()
        mainTabsAdapter?.libraryFragment?.getPlaylistsFragment()?.onLoadStateChanged(isCreated)
    }

    /** A hidden web view runs the site's dark-mode script; it asks for a restart when done. */
    fun addDarkModeWebView(dark: Boolean) {
        // Finished views go before a new one is added.
        removeJunkViews()
        findViewById<ViewGroup>(R.id.junkDarkModeViewFrameLayout)?.addView(DarkModeWebView(this, dark))
    }

    /** An add-to-playlist web view works hidden in its container until it is done. */
    fun addHiddenAddToPlaylistView(webView: View) {
        removeJunkViews()
        findViewById<ViewGroup>(R.id.junkAddToPlaylistViewFrameLayout)?.addView(webView)
    }

    /** A hidden web view saves the playlist to the signed-in user's library. */
    fun addPlaylistToLibrary(playlistId: String, playlistTitle: String) {
        removeJunkViews()
        val webView = PlaylistLibraryWebView(this)
        findViewById<ViewGroup>(R.id.junkAddPlaylistToLibraryViewFrameLayout)?.addView(webView)
        // Loaded only after it is in its container.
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
    override fun extractPlaylist(providedId: String?, disableRandomize: Boolean, disablePlayNext: Boolean?) {
        // With no id given, the list id comes from the main web view's URL. An empty id reads
        // nothing.
        val playlistId = providedId ?: WebScriptHelper.extractListId(mainWebView?.originalURL)
        if (playlistId.isEmpty()) {
            return
        }
        // Kept in a field because updatePlaylistVideos reads it later, when the hidden view
        // reports.
        randomizeExtractedPlaylist = !disableRandomize
        removeJunkViews()
        findViewById<ViewGroup>(R.id.junkPlaylistVideosViewFrameLayout)
            ?.addView(TaskAwareWebView(this, playlistId, disablePlayNext != true))
    }

    fun startPlaylist(playlistId: String, shuffle: Boolean, playNow: Boolean) {
        // For example, shuffle = true and playNow = false give disableRandomize false and
        // disablePlayNext true.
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
        // The mix page appends a playlist after the ones stored, and plays it when asked.
        val mix = mainTabsAdapter?.queueFragment?.getPlaylistFragment()
        // The mix page is used only once it has a view and there are videos; otherwise they go
        // straight to the table.
        if (mix?.view != null && videos.isNotEmpty()) {
            val shuffle = randomizeExtractedPlaylist
            // Shuffled in place before the page gets them.
            videos.forEach { it.videoCurrentlyInQueue = true }
            if (shuffle) videos.shuffle()
            // Returns, so the table path below does not run too. The page is changed on the UI
            // thread.
            return runOnUiThread {
                if (shuffle) mix.selectShuffleButton()
                mix.replacePlaylistVideos(videos, playAfterLoad)
                // The list is non-empty here, so first() cannot throw.
                if (!playAfterLoad) showPlaylistExtractedSnackbar(videos.first().playlistId)
            }
        }
        // A shuffled order of the indices. For example, 3 videos may give [2, 0, 1], so each video
        // gets a distinct position.
        val shuffledPositions = videos.indices.shuffled()
        videos.forEachIndexed { index, video ->
            video.videoCurrentlyInQueue = true
            video.videoCurrentlyShuffling = randomizeExtractedPlaylist
            video.videoCurrentlyShufflingPosition = if (randomizeExtractedPlaylist) shuffledPositions[index] else index
        }
        PlaylistVideoRepository().addToQueue(null, videos)
    }

    /** A playlist was loaded into the mix without playing: a bar offers to play it now. */
    private fun showPlaylistExtractedSnackbar(playlistId: String) {
        val root = findViewById<View>(ViewIds.mainCoordinatorLayout) ?: return
        val bar = `in`.beltenex.muetubepre.views.customSnackbar.PlaylistExtractedSnackbar.create(root)
        bar.onAction {
            playPlaylist(playlistId, true)
            bar.dismiss()
        }
        bar.show()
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

    /**
     * The subscriptions page reports whether it has anything to show: empty, its empty screen shows
     * in place of the page (no filter bar, no refresh button, pull to refresh); else the page and
     * its filter bar and refresh button come back.
     */
    fun setPlayerMode(showEmpty: Boolean) {
        val subscriptions = mainTabsAdapter?.libraryFragment?.getCurrentFragment() ?: return
        if (showEmpty) subscriptions.setEmptyState(true) else subscriptions.setSearchMode(false)
    }

    /** The Discover page reports whether it has anything to show: its empty screen shows in place of the page. */
    fun setDiscoverEmptyState(showEmpty: Boolean) {
        val page = findViewById<View>(ViewIds.genresMainView) ?: return
        // The empty screen and the page always have opposite visibilities.
        page.findViewById<View>(R.id.emptyScreen)?.visibility = if (showEmpty) View.VISIBLE else View.GONE
        page.findViewById<View>(R.id.genresBrowserWebView)?.visibility = if (showEmpty) View.GONE else View.VISIBLE
    }

    fun setSubscriptionsFilterHidden(isHidden: Boolean) {
        findViewById<View>(R.id.subscriptionsFilterAppBarLayout)?.visibility =
            if (isHidden) View.GONE else View.VISIBLE
    }

    fun playVideo() {
        mainWebView?.playVideo2()
    }

    fun pauseVideo() {
        mainWebView?.pauseVideo2()
    }

    fun pausePlayVideo() {
        mainWebView?.playPauseVideo2()
    }

    /** Playback stopped from outside (media session): the main web view's video pauses. */
    fun stopVideo() {
        mainWebView?.pauseVideo2()
    }

    fun playNextVideo() {
        mainWebView?.playNextSingle()
    }

    fun playPreviousVideo() {
        mainWebView?.handleBackPress()
    }

    /** The media session's "previous": the main web view goes to its previous video (or page). */
    fun handleBackPress() {
        mainWebView?.handleBackPress()
    }

    fun canPauseMainPlayer(): Boolean = mainWebView?.currentlyIsPlaying == true

    fun pauseMainPlayer() {
        mainWebView?.pauseVideo2()
    }

    /** The listening history was cleared: the main web view's count of today starts again from 0. */
    fun pauseWebView() {
        mainWebView?.resetTodaysCount()
    }

    fun reloadMainWebView() {
        mainWebView?.reloadMobile()
    }

    fun loadVideoInWebView(url: String) {
        loadVideoUrl(url)
    }

    /** A radio track is searched for in the search tab. */
    fun playSong(trackName: String) {
        loadSearchUrl2(trackName)
        findViewById<ViewPager>(R.id.mainTabsViewPager)?.currentItem = 0
    }

    /** The hidden web view that looks a radio track up to download it (see openTrack). */
    private var trackSearchWebView: TrackSearchWebView? = null

    /** A radio track is looked up on the site and its first video downloaded as audio. */
    fun openTrack(trackName: String) {
        // A new lookup replaces the field's previous view.
        trackSearchWebView = TrackSearchWebView(this).also { it.searchTrack(trackName) }
    }

    // endregion webviews

    // region sheets
    private var signInSnackbar: SignInSnackbar? = null
    private var changeQualitySnackbar: SnackbarView? = null

    /**
     * Shows the bar asking to sign in to the video site over the main layout; its action opens the
     * sign-in page. With [signedIn] (asked for by a tab that cannot work signed out) it stays until
     * used or hidden, else it goes after a while.
     */
    override fun showSignInSnackbar(signedIn: Boolean) {
        // Any earlier bar is dropped first, so only one shows.
        hideSignInSnackBar(true)
        val root = findViewById<View>(ViewIds.mainCoordinatorLayout) ?: return
        val bar = SignInSnackbar.create(root)
        // With signedIn the bar stays until it is used or hidden.
        bar.duration = if (signedIn) BaseTransientBottomBar.LENGTH_INDEFINITE else BaseTransientBottomBar.LENGTH_LONG
        bar.onAction {
            // Hidden before the sign-in page loads.
            hideSignInSnackBar()
            loadSearchUrl(WebScriptHelper.injectPlaceholders(Prefs.getString(this, "signinURL"), App.searchURL))
            openMainSearchTab()
        }
        signInSnackbar = bar
        bar.show()
    }

    /** Asks the user to sign in (the sign-in bar), for an action that needs the signed-in site. */
    fun promptSignIn(persistent: Boolean) = showSignInSnackbar(persistent)

    /** Hides the sign-in bar if it is shown; [cancel] also forgets it without the exit animation. */
    override fun hideSignInSnackBar(cancel: Boolean) {
        // With cancel the view is hidden at once, so dismiss shows no exit animation.
        signInSnackbar?.let { if (cancel) it.view.visibility = View.GONE; it.dismiss() }
        signInSnackbar = null
    }

    /**
     * The quality button: with a video in the main player, the change-quality bar offers the page's
     * quality dialog; its action opens the player and the dialog, and hides the bar.
     */
    fun showChangeQualitySnackbar() {
        hideChangeQualitySnackBar(true)
        // Without a video no bar shows; any earlier one is already gone.
        val webView = mainWebView?.takeIf { it.hasVideoId() } ?: return
        val root = findViewById<View>(ViewIds.mainCoordinatorLayout) ?: return
        val bar = SnackbarView.create(root)
        bar.onAction {
            mainPlayerDraggable?.maximize()
            webView.openChangeQualityDialog()
            hideChangeQualitySnackBar()
        }
        bar.duration = BaseTransientBottomBar.LENGTH_LONG
        changeQualitySnackbar = bar
        bar.show()
    }

    /** Hides the change-quality bar if it is shown; [cancel] without the exit animation. */
    override fun hideChangeQualitySnackBar(cancel: Boolean) {
        changeQualitySnackbar?.let { if (cancel) it.view.visibility = View.GONE; it.dismiss() }
        changeQualitySnackbar = null
    }
    // The bottom controls (bottomControlsView): main player, DJ and radio pages.
    private val bottomControlsView: BottomControlsView? get() = findViewById(ViewIds.bottomControlsView)
    /** The DJ page (both players). */
    val bottomControlsItem: DjControlsSheet? get() = bottomControlsView?.bottomControlsPagerAdapter?.getPage(DjControlsSheet::class.java)
    /** The main player page. */
    val bottomControlsItem2: MainPlayerFragment? get() = bottomControlsView?.bottomControlsPagerAdapter?.getPage(MainPlayerFragment::class.java)
    /** The radio page. */
    val bottomControlsPopup: RadioPlayerFragment? get() = bottomControlsView?.bottomControlsPagerAdapter?.getPage(RadioPlayerFragment::class.java)
    fun getMiniControlsSheet(): DjControlsSheet? = bottomControlsItem
    fun getRadioControlsSheet(): RadioPlayerFragment? = bottomControlsPopup

    /** The little squeeze a tapped control plays. */
    @get:JvmName("bounceAnimation")
    val bounceAnim: Animation by lazy {
        // Shrinks to 0.8 around the centre in 100 ms, then plays back once: 200 ms in all.
        ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 100
            repeatCount = 1
            repeatMode = Animation.REVERSE
        }
    }
    fun getBounceAnim(): Animation? = bounceAnim

    // The two draggable players, side by side at the bottom (split by verticalGuidelineForDraggableViews).
    val mainPlayerDraggable: MainPlayerDraggableSource? get() = findViewById(ViewIds.draggablePanelMainPlayer)
    /**
     * The getter is renamed (radioPlayerDraggableView) so getRadioPlayerDraggable can keep its JVM
     * name.
     */
    @get:JvmName("radioPlayerDraggableView")
    val radioPlayerDraggable: RadioPlayerDraggableSource? get() = findViewById(ViewIds.draggablePanelRadioPlayer)
    fun getRadioPlayerDraggable(): RadioPlayerDraggableSource? = radioPlayerDraggable

    /** The main player panel is shown (a video is loaded or will be restored: pref `93f`). */
    var isQueuePlaying: Boolean = false
        private set
    /** The radio player panel is shown. */
    var isPanelVisible: Boolean = false
        private set

    /** Puts the main player's top part (TopMainPlayerFragment: the main web view in its touch layout) in the panel. */
    override fun onContentChanged() {
        super.onContentChanged()
        // A layout without the frame gets no fragment.
        if (findViewById<ViewGroup>(ViewIds.frameTopMainPlayer) == null) return
        // onContentChanged can run again, so the fragment is added only when the frame has none.
        if (supportFragmentManager.findFragmentById(ViewIds.frameTopMainPlayer) == null)
            // commitNow adds it at once, before onCreate's setup steps look for the main web view.
            supportFragmentManager.beginTransaction().add(ViewIds.frameTopMainPlayer, TopMainPlayerFragment()).commitNow()
    }

    private fun setupSheets() {
        // The main panel shows whenever a last video id is kept.
        isQueuePlaying = Prefs.getString(this, "93f", "").isNotEmpty()
        bottomControlsView?.setupView(supportFragmentManager)
        findViewById<`in`.beltenex.muetubepre.views.previousHistoryView.PreviousHistoryView>(ViewIds.previousHistoryView)?.setupView(supportFragmentManager)
        // Each sheet starts hidden and skips the collapsed state.
        for (id in intArrayOf(ViewIds.longPressBottomSheetViewPlaylist, ViewIds.longPressBottomSheetViewVideo, ViewIds.radioStationInfoBottomSheet)) {
            val sheet = findViewById<View>(id) ?: continue
            (sheet.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = BottomSheetBehavior<View>().apply {
                isHideable = true
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
        // The first argument is true only once the drag percent reaches 1.
        mainPlayerDraggable?.onPercentChanged = { percent ->
            mainPlayerDraggable?.applyMinimiseState(percent >= 1f, isPanelVisible)
        }
        radioPlayerDraggable?.onPercentChanged = { percent ->
            radioPlayerDraggable?.updateLayoutVisibility(percent >= 1f, isQueuePlaying)
        }
        // Both flags are applied in turn; the split is computed again after each.
        setQueueShown(isQueuePlaying)
        setBottomSheetShown(isPanelVisible)
        // The radio player's top part: the station carousel over the current station's blurred art, and the stations played.
        if (findViewById<View>(ViewIds.frameTopRadioPlayer) != null && supportFragmentManager.findFragmentById(ViewIds.frameTopRadioPlayer) == null) {
            // Replaced only when the frame holds no fragment yet.
            supportFragmentManager.beginTransaction().replace(ViewIds.frameTopRadioPlayer, RadioPlayerTopFragment()).commit()
        }
        // The top bar's buttons that open the alarm, gesture and equalizer sheets
        for (id in intArrayOf(ViewIds.selfShutdownTimer, ViewIds.selfShutdownTimerInverse, ViewIds.gesture, ViewIds.equalizer)) {
            // onClick below handles these buttons.
            findViewById<View>(id)?.setOnClickListener(this)
        }
        updateInverseButtons()
    }

    /** Shows or hides the main player panel, then shares the width between the panels. */
    fun setQueueShown(show: Boolean) {
        isQueuePlaying = show
        mainPlayerDraggable?.visibility = if (show) View.VISIBLE else View.GONE
        applyPanelSplit()
    }

    /** Shows or hides the radio player panel, then shares the width between the panels. */
    fun setBottomSheetShown(show: Boolean) {
        isPanelVisible = show
        radioPlayerDraggable?.visibility = if (show) View.VISIBLE else View.GONE
        applyPanelSplit()
    }

    /** Both panels: 3/4 of the width to the main player; one panel: all of it. */
    private fun applyPanelSplit() {
        // Both panels give 0.75, the main panel alone gives 1, and the radio panel alone gives 0,
        // so the radio panel takes the full width.
        findViewById<Guideline>(ViewIds.verticalGuidelineForDraggableViews)?.setGuidelinePercent(
            if (isQueuePlaying && isPanelVisible) 0.75f else if (isQueuePlaying) 1f else 0f)
    }

    /** A tap on a player's bar or touch layer: a minimised player opens, an open one goes back to its bar. */
    fun collapseMainPlayer() {
        mainPlayerDraggable?.let { if (it.isMinimized()) it.maximize() else it.minimize() }
    }

    fun collapseRadioPlayer() {
        radioPlayerDraggable?.let { if (it.isMinimized()) it.maximize() else it.minimize() }
    }

    /** The main player is shown as its bar. */
    fun isPlayerMinimized(): Boolean = mainPlayerDraggable?.let { it.visibility == View.VISIBLE && it.isMinimized() } == true

    /** The radio player panel is on screen. */
    fun isRadioViewVisible(): Boolean = radioPlayerDraggable?.visibility == View.VISIBLE

    /** Shows the current station's art in the radio panel. */
    fun updateRadioView() {
        radioPlayerDraggable?.loadArt(mainService?.getCurrentStation())
    }

    /** Clicks of the bottom controls' buttons (main player, DJ and radio pages). */
    override fun onClick(v: View) {
        // The bounce plays on every click, even for ids not handled below.
        v.startAnimation(bounceAnim)
        val webView = mainWebView
        val service = mainService
        when (v.id) {
            ViewIds.play_pause_main, ViewIds.playPauseMainDJ -> webView?.playPauseVideo2()
            // With an empty key, the user is asked to sign in first.
            ViewIds.addToPlaylist -> if (FunctionHelper.isUvKeyEmpty()) promptSignIn(false) else webView?.addToPlaylist2()
            ViewIds.pipMode -> toggleOverlay()
            ViewIds.fullscreen -> onCustomViewRequested()
            ViewIds.repeat -> bottomControlsItem2?.toggleRepeat()
            ViewIds.shuffle -> webView?.clickShuffle()
            ViewIds.videoTitle, ViewIds.videoTitleMain -> mainPlayerDraggable?.maximize()
            ViewIds.upNextTextView -> {
                mainPlayerDraggable?.maximize()
                webView?.scrollToWhatsUpNext2()
            }
            ViewIds.settingsImageView -> showChangeQualitySnackbar()
            // Switches to the form the current URL is not in.
            ViewIds.mobileDesktop -> webView?.let { it.switchToDesktop(!it.isWwwUrl()) }
            ViewIds.lyricsImageView -> webView?.getTracksInVideo()
            ViewIds.like -> webView?.triggerLikeVideo()
            ViewIds.download -> webView?.let { triggerDownload(true, it.currentVideoTitle, it.currentVideoId, true, null) }
            ViewIds.playPauseRadio, ViewIds.playPauseRadioDJ ->
                if (service?.getRadioPlayer()?.isPlaying() == true) service.stopRadio() else service?.startRadio()
            // 0 picks a random station; -1 and 1 step through the list.
            ViewIds.shuffleRadio, ViewIds.shuffleRadioDJ -> switchRadioStation(0)
            ViewIds.previousRadio -> switchRadioStation(-1)
            ViewIds.nextRadio -> switchRadioStation(1)
            // With no text shown, nothing is searched.
            ViewIds.searchRadio -> service?.getDisplayText()?.takeIf { it.isNotEmpty() }?.let {
                loadSearchUrl2(it)
                openMainSearchTab()
            }
            ViewIds.radioRadio -> onTabSelected(3)
            ViewIds.downloadRadio -> getCurrentRadioUrl()?.let { openTrack(it) }
            ViewIds.upNextBoxRadio -> service?.getCurrentStation()?.let { showRadioStationInfo(it) }
            ViewIds.radioLyricsImageView -> service?.getDisplayText()?.takeIf { it.isNotEmpty() }?.let { showLyrics(it) }
            // Stops a running recording; a start may wait for the storage permission.
            ViewIds.recordingAnimationView, ViewIds.recordingAnimationViewDJ ->
                if (service?.isRecording() == true) service.stopRecording() else startRadioRecording()
            ViewIds.enableRadioButton, ViewIds.enableRadioButtonDJ -> {
                // The radio is switched on in the settings, and a restart makes it apply.
                Prefs.put(this, "er04fjq", true)
                restartAppWithTitleMessage(App.getLanguageContext().getString(R.string.radio_enabled),
                    App.getLanguageContext().getString(R.string.restart_app), App.getLanguageContext().getString(R.string.okay))
            }
            ViewIds.videoTitleRadio, ViewIds.videoTitleRadioDJ -> radioPlayerDraggable?.maximize()
            // The top bar's timer (weekday alarms and auto-stop), gesture and equalizer buttons
            ViewIds.selfShutdownTimer, ViewIds.selfShutdownTimerInverse ->
                `in`.beltenex.muetubepre.views.bottomSheets.AlarmDaysBottomSheet().show(supportFragmentManager, "AlarmDaysBottomSheet")
            ViewIds.gesture ->
                `in`.beltenex.muetubepre.views.bottomSheets.gestures.GestureSettingsBottomSheet().show(supportFragmentManager, "GestureSettingsBottomSheet")
            ViewIds.equalizer ->
                `in`.beltenex.muetubepre.views.bottomSheets.equalizer.EqualizerBottomSheet().show(supportFragmentManager, "EqualizerBottomSheet")
        }
    }

    /** Long presses of the bottom controls' buttons. */
    override fun onLongClick(v: View): Boolean {
        val webView = mainWebView
        val service = mainService
        when (v.id) {
            // The menu opens only when a video is loaded.
            ViewIds.addToPlaylist, ViewIds.videoTitle, ViewIds.videoTitleMain ->
                webView?.takeIf { it.hasVideoId() }?.let { openLongPressVideoMenu(it.currentVideoId, it.currentVideoTitle, false) }
            ViewIds.pipMode -> mainPlayerDraggable?.maximize()
            // A long press downloads the video; a short press (above) downloads audio.
            ViewIds.download -> webView?.let { triggerDownload(false, it.currentVideoTitle, it.currentVideoId, false, null) }
            ViewIds.videoTitleRadio, ViewIds.videoTitleRadioDJ -> service?.getDisplayText()?.takeIf { it.isNotEmpty() }
                ?.let { showRadioHistoryTrackDropDownMenu(v, it, service.getCurrentStation()?.name) }
            else -> return false
        }
        return true
    }

    /** Behaviour of an in-layout sheet (long-press playlist, radio station info). */
    private fun sheetBehavior(id: Int): BottomSheetBehavior<View>? =
        (findViewById<View>(id)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<View>

    /** The long-press sheet of a playlist: its actions (play, shuffle, view, add to library, load, alarm). */
    fun showPlaylistSheet(link: String, title: String) {
        findViewById<LongPressPlaylistBottomSheetView>(ViewIds.longPressBottomSheetViewPlaylist)?.showPlaylist(link, title)
        sheetBehavior(ViewIds.longPressBottomSheetViewPlaylist)?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun hideSettingsSheet() {
        sheetBehavior(ViewIds.longPressBottomSheetViewPlaylist)?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /** The long-press sheet of a video; [isPlaylist] opens the playlist sheet for that id instead. */
    override fun openLongPressVideoMenu(videoId: String, title: String, isPlaylist: Boolean) {
        // A playlist id opens the playlist sheet instead.
        if (isPlaylist) return showPlaylistSheet(videoId, title)
        findViewById<LongPressVideoBottomSheetView>(ViewIds.longPressBottomSheetViewVideo)?.showVideo(videoId, title)
        sheetBehavior(ViewIds.longPressBottomSheetViewVideo)?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun hideMenuSheet() {
        sheetBehavior(ViewIds.longPressBottomSheetViewVideo)?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /** The radio station info sheet: track history, favourite, play now, alarms, share. */
    fun showRadioStationInfo(station: StationEntity) {
        findViewById<RadioStationInfoBottomSheetView>(ViewIds.radioStationInfoBottomSheet)?.bindRadioStation(station, supportFragmentManager)
        sheetBehavior(ViewIds.radioStationInfoBottomSheet)?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun hideControlsSheet() {
        sheetBehavior(ViewIds.radioStationInfoBottomSheet)?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /** What refreshes the station shown in the info sheet. */
    fun getCurrentTrackInfo(): StationInfoRefresher = StationInfoRefresher

    /** Auto-stop after N tracks counts again from zero. */
    fun resetAutoStopCounter() {
        // The count starts again from 0.
        mainWebView?.currentFinishedVideosForAutoStop = 0
    }

    /** The self-shutdown timer shows its inverse icon while an auto-stop mode is on. */
    fun updateInverseButtons() {
        // Either pref alone turns auto-stop on.
        val autoStopOn = Prefs.getBoolean(this, "sdaxxt492", false) || Prefs.getBoolean(this, "0fhj2", false)
        findViewById<View>(ViewIds.selfShutdownTimerInverse)?.visibility = if (autoStopOn) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.selfShutdownTimer)?.visibility = if (autoStopOn) View.GONE else View.VISIBLE
    }

    /** The lyrics of a track are searched for in the side menu's web view, which is then shown. */
    fun showLyrics(trackName: String) {
        findViewById<LyricsWebView>(R.id.lyricsWebView)?.loadLyricsSearch(trackName)
        findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(GravityCompat.END)
    }

    /** The feedback e-mail for the reason picked in ChooseEmailReasonDialog (address: config pref). */
    fun sendFeedbackEmail(reasonIndex: Int) {
        // The index is shown counted from 1; for example, 0 appears as 1.
        val subject = getString(R.string.feedback_email_subject, getString(R.string.app_name), reasonIndex + 1)
        FunctionHelper.sendEmail(Prefs.getString(this, "feedbackEmail"), subject, "")
    }

    /** The song tag dialog's gallery pick: the chosen image goes to the dialog as an event. */
    private val songTagImagePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        EventBus.getDefault().post(SongTagSelectImageFromGalleryEvent(uri))
    }

    fun pickSongTagImage() = songTagImagePicker.launch("image/*")

    /** The add-to-playlist page is done: the long-press sheets close and its message shows. */
    fun dismissLongPressSheet(message: String) {
        hideMenuSheet()
        hideSettingsSheet()
        // An empty message shows nothing.
        if (message.isNotEmpty()) FunctionHelper.showToastAndLog(message)
    }

    /** The tag editor for a downloaded mp3 (its tags read into [tag], the file copied to [cachePath]). */
    fun showSongTagPopup(tag: MyID3V2Item, entity: VideoDownloadEntity, cachePath: String) {
        SongTagDialogFragment(tag, entity, cachePath).show(supportFragmentManager, "songTag")
    }

    /** The tracks found in a video, to pick the one whose lyrics are looked up. */
    fun showTracksList(tracks: ArrayList<String>) {
        // The tracks go in as the argument "KEY".
        SelectSongLyricsDialog().apply { arguments = Bundle().apply { putStringArrayList("KEY", tracks) } }
            .show(supportFragmentManager, "tracks")
    }

    // endregion sheets

    // region misc

    /** Shows the side menu's ad-removal banner while the user has not paid. */
    fun maybeShowRssBanner() {
        // uhp232 is the paid flag: set, the banner is hidden.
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
    override fun restartAppWithTitleMessage(tit: String, mess: String, okay: String) {
        AlertDialog.Builder(this)
            .setTitle(tit.ifEmpty { null })
            .setMessage(mess.ifEmpty { null })
            .setCancelable(false)
            .setPositiveButton(okay) { _, _ ->
                startActivity(
                    Intent(this, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                // The old instance is finished as well.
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
    override fun showRemoveFromLastPlayingDropDownMenu(view: View, trackEntity: TrackEntity?, playlistHistoryEntity: PlaylistHistoryEntity?) {
        val popup = PopupMenu(this, view)
        popup.menu.add(App.getLanguageContext().getString(R.string.remove_from_last_playing))
        popup.setOnMenuItemClickListener {
            trackEntity?.let { TrackEntityRepo().delete(it) }
            // Either entity, or both, may be given; each given one is removed.
            playlistHistoryEntity?.let { removePlaylistFromHistory(it.playlistId) }
            true
        }
        popup.show()
    }

    private fun removePlaylistFromHistory(playlistId: String) {
        val db = AppDatabase.getDatabase(this)
        Executors.newSingleThreadExecutor().execute {
            // The delete runs on the executor's thread, with the id bound as a parameter.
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
        // Shown by default when the pref is missing.
        getCachedView(ViewIds.tuneOfTheDayView)?.visibility =
            if (Prefs.getBoolean(this, "stotd232", true)) View.VISIBLE else View.GONE
    }

    private var psychedelicAnimator: ValueAnimator? = null

    /** Cycles the main screen's background through the colour wheel while on; off restores it. */
    override fun triggerPsychedelicMode(inPsychedelicMode: Boolean) {
        val root = getCachedView(ViewIds.mainRootViewOfMainActivity) ?: return
        // Any running animator is cancelled first, so at most one runs.
        psychedelicAnimator?.cancel()
        psychedelicAnimator = null
        if (inPsychedelicMode) {
            psychedelicAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
                duration = 6000
                repeatCount = ValueAnimator.INFINITE
                // The hue runs once around the wheel every 6 s, at saturation 0.6 and value 0.35.
                addUpdateListener { root.setBackgroundColor(Color.HSVToColor(floatArrayOf(it.animatedValue as Float, 0.6f, 0.35f))) }
                start()
            }
        } else {
            root.background = null
        }
    }

    fun shareUrl(url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        // The chooser shows no title.
        startActivity(Intent.createChooser(send, null))
    }

    /** Applies the gestures switch (pref `gae423`): the full-screen touch areas take gestures only while it is on. */
    fun refreshFeatureState() {
        val enabled = Prefs.getBoolean(this, "gae423", true)
        (getCachedView(ViewIds.fullscreenTouchOverlayParent) as? ViewGroup)?.let { parent ->
            parent.isEnabled = enabled
            // Disabling a parent does not disable its children, so each child is set too.
            for (i in 0 until parent.childCount) parent.getChildAt(i).isEnabled = enabled
        }
    }

    /**
     * Keeps the banner clear of a minimised player: with [minimize] the banner's bottom margin is the
     * height of the player strip shown at the bottom, otherwise none.
     */
    override fun setAdViewMarginBottom(minimize: Boolean?) {
        val adView = getCachedView(ViewIds.myAdView) ?: return
        val params = adView.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val player = listOf(ViewIds.draggablePanelMainPlayer, ViewIds.draggablePanelRadioPlayer)
            .mapNotNull { getCachedView(it) }.firstOrNull { it.visibility == View.VISIBLE }
        val margin = if (minimize == true && adView.visibility == View.VISIBLE) player?.height ?: 0 else 0
        // The params are reassigned only on a change, which avoids a needless layout pass.
        if (params.bottomMargin != margin) {
            params.bottomMargin = margin
            adView.layoutParams = params
        }
    }

    /** The floating window over other apps (an OverlayView added to the window manager), while it shows. */
    var overlayView: View? = null

    /** Where the main web view stood before it went to the floating window. */
    private var overlayWebViewParent: ViewGroup? = null

    /**
     * The pip button: with the overlay permission the main web view goes to a floating window over other
     * apps (placed, sized and faded as saved), a second tap brings it back; without it the panel opens or
     * goes to its bar.
     */
    fun toggleOverlay() {
        // A second tap closes the window.
        if (overlayView != null) return closeOverlay()
        val webView = mainWebView
        // Without the permission or a web view, the panel opens or goes to its bar instead.
        if (!FunctionHelper.canDrawOverlays() || webView == null) return collapseMainPlayer()
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT).apply { gravity = Gravity.TOP or Gravity.START }
        val overlay = OverlayView(this)
        // The parent is remembered for closeOverlay. The view must leave it first, since a view
        // can have only one parent.
        overlayWebViewParent = webView.parent as? ViewGroup
        overlayWebViewParent?.removeView(webView)
        // Index 0 puts the web view below the overlay's other children.
        overlay.addView(webView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        windowManager.addView(overlay, params)
        overlayView = overlay
        // Runs only after addView, which gives the overlay its WindowManager params.
        refreshLayout()
        webView.applyPip16by9()
    }

    /** Closes the floating window; the main web view goes back to its panel. */
    fun closeOverlay() {
        val overlay = overlayView as? ViewGroup ?: return
        // Cleared first, so a second call returns at once.
        overlayView = null
        overlay.findViewById<MainWebView>(R.id.mainWebView)?.let { webView ->
            overlay.removeView(webView)
            // Put back at index 0 of the parent it had.
            overlayWebViewParent?.addView(webView, 0)
            webView.unsetPip16by9()
        }
        // removeView throws IllegalArgumentException for a view that is not attached.
        try {
            windowManager.removeView(overlay)
        } catch (e: IllegalArgumentException) {
            // The window was removed meanwhile.
        }
    }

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
            // Locked adds FLAG_NOT_TOUCHABLE; unlocked clears only that bit and keeps the others.
            params.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        } else {
            params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
        }
        if (refreshSize) {
            val width = FunctionHelper.dpToPx(Prefs.getInt(this, "lk2", 240)).toInt()
            params.width = width
            // For example, 240 dp at density 2 is 480 px wide and ceil(480 / 16 × 9) = 270 px
            // high.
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
            // Without a saved place, the current x and y stay.
            it.x = Prefs.getInt(this, "si3", it.x)
            it.y = Prefs.getInt(this, "m0d", it.y)
        }
        // Alpha is saved as a percentage; for example, 100 gives 1.0 and 50 gives 0.5.
        setOverlayAlpha(Prefs.getInt(this, "pipa3", 100) / 100f)
        updateOverlayLayout(true)
    }

    /** The banner (MyAdView in the layout) loads its networks anew, or goes while ads are not wanted. */
    fun refreshAdView() {
        (getCachedView(ViewIds.myAdView) as? MyAdView)?.refresh()
    }

    /** The ads setting (pref `wa232`) changed: the banner follows it. */
    fun releaseAds() {
        refreshAdView()
        // false sets the margin to 0.
        setAdViewMarginBottom(false)
    }


    private fun setupMisc() {
        maybeShowRssBanner()
        hideTuneOfTheDayDrawer()
        refreshFeatureState()
        // A configured message stored before this screen existed (the configuration answered first) shows now.
        App.showConfiguredMessage(this)
    }

    /** The station lookups of the radio history menu. */
    val historyStore: RadioStationEntityViewModel by lazy { ViewModelProvider(this)[RadioStationEntityViewModel::class.java] }
    /** Lookups started from this activity, disposed with it. */
    val compositeDisposable = CompositeDisposable()

    /** The menu of a track the radio played: open its station, search it, download it or share it. */
    override fun showRadioHistoryTrackDropDownMenu(view: View, trackName: String, channelTitle: String?) {
        val menu = MenuBuilder(this)
        menuInflater.inflate(R.menu.radio_history_track_menu, menu)
        menu.setCallback(PlaylistMenuListener(this, channelTitle ?: "", trackName))
        MenuPopupHelper(this, menu, view).show()
    }

    fun openVideo(videoId: String, title: String, isPlaylist: Boolean) {
        // A playlist opens in the search tab; a video plays at once.
        if (isPlaylist) loadPlaylist(videoId) else loadVideoById(videoId, true)
    }

    // endregion misc

    // region activities

    /** The side menu's entries to the settings and the special-thanks screen. */
    private fun setupActivities() {
        getCachedView(ViewIds.sideMueTubeSettingsBox)?.setOnClickListener { openSettings() }
        getCachedView(ViewIds.sideSpecialThanksBox)?.setOnClickListener {
            startActivity(Intent(this, ThanksActivity::class.java))
        }
        setupSideMenu()
        setupAdView()
    }

    /** The menu button opens the left side menu; each entry closes it and does its part. */
    private fun setupSideMenu() {
        val drawer = findViewById<DrawerLayout>(ViewIds.drawer_layout)
        getCachedView(ViewIds.openSideMenu)?.setOnClickListener { drawer?.openDrawer(GravityCompat.START) }
        // A local helper: each entry closes the drawer before its action.
        fun entry(id: Int, action: () -> Unit) = getCachedView(id)?.setOnClickListener {
            drawer?.closeDrawer(GravityCompat.START)
            action()
        }
        entry(ViewIds.sideFeedbackBox) {
            ChooseEmailReasonDialog().show(supportFragmentManager, "ChooseEmailReasonDialog")
        }
        // The help entry leaves the drawer open while its menu shows.
        getCachedView(ViewIds.sideHelpBox)?.setOnClickListener { showHelpMenu(it) }
        entry(ViewIds.sideHomepageMueTubeBox) { FunctionHelper.openUrlInBrowser(Prefs.getString(this, "homepageURL")) }
        entry(ViewIds.sideRateMueTubeBox) {
            FunctionHelper.logTouchEvent("rateMueTube")
            // Outside the store build, the rate URL from the prefs opens in the browser.
            if (App.isPlayStore()) {
                FunctionHelper.openAppStorePage()
            } else {
                FunctionHelper.openUrlInBrowser(Prefs.getString(this, "rateURL"))
            }
        }
        entry(ViewIds.sideShareMueTubeBox) {
            FunctionHelper.logTouchEvent("shareMueTube")
            startActivity(Intent.createChooser(FunctionHelper.createShareAppIntent(), getString(R.string.icon_long_press_share_muetube)))
        }
        entry(ViewIds.sideTipsGuidesBox) { FunctionHelper.openInWebView(Prefs.getString(this, "tipsGuidesURL")) }
        entry(ViewIds.sideUnlockBannerAdRemovalBox) { MainRefreshRunnable.run() }
    }

    /**
     * The help entry's menu: the support page, and on Huawei phones, whose battery saver stops
     * background playback, the page the configuration names for them (pref `huaweiHelpImage`).
     */
    private fun showHelpMenu(anchor: View) {
        val menu = MenuBuilder(this)
        menuInflater.inflate(R.menu.help_menu, menu)
        menu.findItem(R.id.huaweiHelp)?.apply {
            // The manufacturer check ignores case. An empty pref hides the item even on those
            // phones.
            isVisible = Build.MANUFACTURER.equals("huawei", ignoreCase = true) &&
                Prefs.getString(this@MainActivity, "huaweiHelpImage").isNotEmpty()
            // Returns true, so the click counts as handled.
            setOnMenuItemClickListener { HuaweiHelpTask.run(); true }
        }
        menu.setCallback(HelpMenuCallback())
        MenuPopupHelper(this, menu, anchor).show()
    }

    /**
     * The banner follows the screen: shown and resumed (loading its chain's next network once the
     * last load is old enough) while the screen is in front, hidden and paused behind others.
     */
    private fun setupAdView() {
        val adView = getCachedView(ViewIds.myAdView) as? MyAdView ?: return
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = adView.setVisible(false)
            override fun onPause(owner: LifecycleOwner) = adView.setVisible(true)
            override fun onDestroy(owner: LifecycleOwner) = adView.destroyAds()
        })
    }

    /** Opens the settings screen (named by class, so this activity builds without it). */
    private fun openSettings() {
        // Named by a string, so renaming or moving that class breaks this only at run time.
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
