/*
 * Shows the download queue on a library tab and runs the downloads themselves. onViewCreated wires
 * the list adapter, swipe-to-delete, the filter selector and the search box, and starts a
 * coroutine that switches between the empty screen and the queue views from the view model's
 * download stream. startDownload and downloadBackup each build a YoutubeDLRequest and execute it
 * on the io scheduler. Their progress callbacks write status and percentage back into the stored
 * row through updateDownloadStatus. checkUpdatesAndInit runs before downloads and after each
 * resume to initialise YoutubeDL and FFmpeg. onDestroy clears the Rx subscriptions and cancels the
 * two tracked coroutine jobs.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.github.florent37.expansionpanel.ExpansionLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.yausername.ffmpeg.FFmpeg
import com.yausername.youtubedl_android.DownloadProgressCallback
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLException
import com.yausername.youtubedl_android.YoutubeDLRequest

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereLayout
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereTouchListener
import `in`.beltenex.muetubepre.activities.mainActivity.ui.downloads.queue.DownloadQueueAdapter
import `in`.beltenex.muetubepre.database.l.DownloadViewModel
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import `in`.beltenex.muetubepre.utils.normalize
import `in`.beltenex.muetubepre.utils.toColour
import `in`.beltenex.muetubepre.views.ActionListener
import `in`.beltenex.muetubepre.views.DownloadsFilterSelectorView

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import `in`.beltenex.muetubepre.utils.scrollToThisPosition
import `in`.beltenex.muetubepre.utils.StringUtils

/**
 * The fragment passes itself as `this` to the adapter, the swipe callback, the filter selector,
 * InitLibrariesFunction, the response consumers and queuePendingDownloads, so those objects reach
 * back into its public methods and overrides.
 */
class DownloadsViewFragment : Fragment(), ActionListener, VideoCallback {

    /**
     * Only this class assigns it, once, in onViewCreated. getAudioFromVideo hands it to
     * AudioTrimmer, so a conversion started before onViewCreated passes null.
     */
    var filterCallback: ((File, VideoDownloadEntity) -> Unit)? = null
        private set
    /**
     * Holds the current search collection. resubmitSearch cancels it before launching a new one,
     * so results from an older query stop reaching the adapter.
     */
    private var searchJob: Job? = null
    /**
     * Holds the collector that toggles the empty screen. It is cancelled before a new one is
     * started and again in onDestroy.
     */
    private var initJob: Job? = null
    /**
     * Holds the download executions and the single-row lookups from updateDownloadStatus. After
     * onDestroy disposes it, RxJava disposes anything added to it straight away.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Built on first access with this fragment as its callback. The list and the swipe helper
     * share this one instance, and resubmitSearch feeds it through submitData.
     */
    val adapter: DownloadQueueAdapter by lazy { DownloadQueueAdapter(this@DownloadsViewFragment) }
    /**
     * Scoped to this fragment through ViewModelProvider(this), so every method here reads and
     * writes the same instance.
     */
    val viewModel: DownloadViewModel by lazy {
        ViewModelProvider(this).get(DownloadViewModel::class.java)
    }
    /**
     * Holds only the update-check subscription from checkUpdatesAndInit, kept apart from the
     * download subscriptions in disposables.
     */
    private val libraryDisposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_downloads_view, container, false)
        return view
    }

    /**
     * The jobs are launched in plain CoroutineScope(Dispatchers.Main) scopes rather than a
     * lifecycle scope, so they keep running until they are cancelled here by hand. clear() drops
     * the current subscriptions, and dispose() makes later additions dispose on arrival.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        disposables.dispose()
        searchJob?.cancel()
        initJob?.cancel()
        libraryDisposables.clear()
        libraryDisposables.dispose()
    }

    /**
     * Runs the init check on every resume, so a changed App.updateURL is picked up when the user
     * returns to the page. It also drops focus from the search box.
     */
    override fun onResume() {
        super.onResume()
        checkUpdatesAndInit()
        val searchView = view?.findViewById<SearchView>(ViewIds.downloadsFilterBox)
        searchView?.clearFocus()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When FunctionHelper.isDeviceLanguage() is false, the empty-screen title is reloaded from
        // App.getLanguageContext() instead of the fragment's own resources.
        if (!FunctionHelper.isDeviceLanguage()) {
            val message =
                requireView().findViewById<TextView>(ViewIds.emptyPlaceholderTitle)
            message?.text = App.getLanguageContext().getString(R.string.empty_downloads_message)
        }
        // The two format placeholders are filled with the standard public folder names from
        // Environment.DIRECTORY_MUSIC and DIRECTORY_MOVIES, which are "Music" and "Movies".
        val submessage = requireView().findViewById<TextView>(ViewIds.bottomEmptyMessage)
        if (submessage != null) {
            val originalText =
                getString(R.string.empty_downloads_submessage)
            val message = String.formatNew(
                originalText,
                Environment.DIRECTORY_MUSIC,
                Environment.DIRECTORY_MOVIES
            )
            submessage.text = message
        }
        if (App.isDarkMode()) {
            applyDarkTheme()
        }
        // The filter panel opens when the "dflsu3" preference is true, or when it has never been
        // stored, because the default is true. expand(false) opens it without animation.
        if (Prefs.getBoolean(
                App.AppContext,
                "dflsu3",
                true
            )
        ) {
            requireView().findViewById<ExpansionLayout>(
                ViewIds.downloadsFilterExpansionLayout
            )?.expand(false)
        }
        // The state listener is added after the initial expand.
        requireView().findViewById<ExpansionLayout>(
            ViewIds.downloadsFilterExpansionLayout
        )?.addListener(ExpansionStateListener)
        setupButtons()
        // Must be set before any audio conversion, because getAudioFromVideo passes the field on
        // as it stands.
        filterCallback = DownloadedFileHandler()
        // onResume also calls this right after view creation, so on first display the init check
        // is requested twice.
        checkUpdatesAndInit()
        val list = requireView().findViewById<RecyclerView>(ViewIds.downloadQueueList)
        val ia = list?.itemAnimator
        // Progress updates rewrite rows many times a second. With change animations off, those
        // rows are rebound without a cross-fade on each update.
        if (ia is SimpleItemAnimator) {
            ia.setSupportsChangeAnimations(false)
        }
        list?.adapter = adapter
        // A swipe is routed through SwipeToDeleteCallback with this fragment as its callback.
        val ith = ItemTouchHelper(DownloadQueueAdapter.SwipeToDeleteCallback(adapter, this))
        ith.attachToRecyclerView(list)
        // Any earlier collector is cancelled first, because onViewCreated runs again each time the
        // view is recreated.
        initJob?.cancel()
        initJob = CoroutineScope(Dispatchers.Main).launch {
            // collectLatest handles each emission in turn. The empty screen is shown only when the
            // emission is null, and the app bar, main layout and three action buttons take the
            // opposite visibility.
            viewModel.observeAllDownloads().collectLatest { downloads ->
                val isEmpty = downloads == null
                this@DownloadsViewFragment.view
                    ?.findViewById<ConstraintLayout>(ViewIds.emptyScreen)
                    ?.isVisible = isEmpty
                this@DownloadsViewFragment.view
                    ?.findViewById<AppBarLayout>(ViewIds.downloadsAppBarLayout)
                    ?.isVisible = !isEmpty
                this@DownloadsViewFragment.view
                    ?.findViewById<CoordinatorLayout>(ViewIds.downloadsMainLayout)
                    ?.isVisible = !isEmpty
                this@DownloadsViewFragment.view
                    ?.findViewById<ExtendedFloatingActionButton>(ViewIds.clearAllDownloadsFAB)
                    ?.isVisible = !isEmpty
                this@DownloadsViewFragment.view
                    ?.findViewById<SpeedDialView>(ViewIds.openFolderFAB)
                    ?.isVisible = !isEmpty
                this@DownloadsViewFragment.view
                    ?.findViewById<ExtendedFloatingActionButton>(ViewIds.oldFolderFAB)
                    ?.isVisible = !isEmpty
            }
        }
        // Restores the last search text stored by resubmitSearch under "dsfllxsy4". The query
        // listener is only attached further down, so this setQuery does not itself call
        // resubmitSearch.
        val last = Prefs.getString(
            App.AppContext,
            "dsfllxsy4",
            ""
        )
        if (!last.isNullOrEmpty()) {
            requireView().findViewById<SearchView>(ViewIds.downloadsFilterBox)?.setQuery(last, true)
        }
        val searchView = requireView().findViewById<SearchView>(ViewIds.downloadsFilterBox)
        // Both callbacks ignore their argument and call resubmitSearch, which reads the text from
        // the box. Returning false leaves the SearchView's default handling in place.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                resubmitSearch()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                resubmitSearch()
                return false
            }
        })
        // The selector gets this fragment as its change handler before its click listeners are set
        // and before refreshFilterViews runs. Any change those steps report therefore reaches
        // onAction.
        val filterSelector =
            requireView().findViewById<DownloadsFilterSelectorView>(
                ViewIds.downloadsFilterSelectorView
            )
        filterSelector?.iDownloadsFilterChanged = this
        val filterSelector2 =
            requireView().findViewById<DownloadsFilterSelectorView>(
                ViewIds.downloadsFilterSelectorView
            )
        filterSelector2?.setClickListeners()
        val filterSelector3 =
            requireView().findViewById<DownloadsFilterSelectorView>(
                ViewIds.downloadsFilterSelectorView
            )
        filterSelector3?.refreshFilterViews()
        // The touch listener is built around the same SphereLayout it is attached to.
        requireView().findViewById<SphereLayout>(
            ViewIds.sphereLayout
        )?.setOnTouchListener(
            SphereTouchListener(
                requireView().findViewById<SphereLayout>(
                    ViewIds.sphereLayout
                )
            )
        )
        // Downloads asked for before this page was made are queued now.
        App.mainActivity?.queuePendingDownloads(this)
    }

    /**
     * Uses `view`, so it must run after onCreateView has returned. onViewCreated satisfies that.
     */
    private fun setupButtons() {
        val clear = view?.findViewById<ExtendedFloatingActionButton>(ViewIds.clearAllDownloadsFAB)
        clear?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Runs only if the user confirms the dialog. The filter index maps to a flag: 0
                // gives null, 2 gives true, and any other value, such as 1, gives false. That flag
                // goes to setDownloadFlag.
                val successEvent = Runnable {
                    val downloadFilterView = view?.findViewById<DownloadsFilterSelectorView>(ViewIds.downloadsFilterSelectorView)
                    val index = downloadFilterView?.downloadFilterAllCreatedSharedIndex ?: 0
                    val flag = if (index == 0) null else if (index == 2) true else false
                    viewModel.setDownloadFlag(flag)
                }
                FunctionHelper.showCustomMessage(
                    message = App.getLanguageContext().getString(R.string.hide_all),
                    buttonNoCancelText = App.getLanguageContext().getString(R.string.cancel),
                    buttonYesOkText = App.getLanguageContext().getString(R.string.okay),
                    yesAction = successEvent
                )
            }
        })

        // Index 1 calls setStorageChoice(false). Every other index calls setStorageChoice(true),
        // including the default 0 used when the selector is missing.
        val oldFolderButton = view?.findViewById<ExtendedFloatingActionButton>(ViewIds.oldFolderFAB)
        oldFolderButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val downloadFilterView = view?.findViewById<DownloadsFilterSelectorView>(ViewIds.downloadsFilterSelectorView)
                val index = downloadFilterView?.downloadFilterAllCreatedSharedIndex ?: 0
                if(index == 1) {
                    val main = App.mainActivity
                    main?.setStorageChoice(false)
                } else {
                    val main = App.mainActivity
                    main?.setStorageChoice(true)
                }
            }
        })

        // Each call appends two more action items, so the speed dial is set up only from here.
        setupSpeedDial()
    }

    /**
     * Initialises both libraries with the application context. YoutubeDL's init is declared to
     * throw YoutubeDLException.
     */
    @Throws(YoutubeDLException::class)
    fun initLibraries() {
        YoutubeDL.getInstance().init(App.AppContext)
        FFmpeg.getInstance().init(App.AppContext)
    }

    /**
     * Compares the stored "dlUrl" preference, which defaults to "_", with App.updateURL. If they
     * differ, YoutubeDlUpdateTask runs on io and library init follows once it emits. If it errors,
     * IgnoreErrorConsumer receives the error and init is not started on that path. If they match,
     * init starts directly.
     */
    fun checkUpdatesAndInit() {
        val upd = Prefs.getString(
            App.AppContext,
            "dlUrl",
            "_"
        )
        if (App.updateURL != upd) {
            libraryDisposables.add(
                Observable.fromCallable(
                    YoutubeDlUpdateTask
                ).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(
                        object : Consumer<YoutubeDL.UpdateStatus> {
                            // The status value itself is not inspected. Any status the update task
                            // emits leads to the same init step on the computation scheduler.
                            override fun accept(status: YoutubeDL.UpdateStatus) {
                                Completable.fromAction(
                                    ActionRunnable(InitLibrariesFunction(this@DownloadsViewFragment))
                                )
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(Schedulers.io())
                                    .subscribe(SilentObserver())
                            }
                        },
                        IgnoreErrorConsumer
                    )
            )
        } else {
            // Same init step as the update branch. It is not added to libraryDisposables, so
            // onDestroy does not cancel it.
            Completable.fromAction(
                ActionRunnable(InitLibrariesFunction(this@DownloadsViewFragment))
            )
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(SilentCompletableObserver())
        }
    }

    /**
     * An explicit query wins. Otherwise the text comes from the search box, and "" is used if the
     * box is missing. The phrase is saved for onViewCreated to restore. When the selector is
     * missing, the filter values default to 0, 0 and ascending true.
     */
    fun resubmitSearch(query: String? = null) {
        val searchPhrase = query ?: view
            ?.findViewById<SearchView>(ViewIds.downloadsFilterBox)
            ?.query
            ?.toString()
            ?: ""
        Prefs.put(
            App.AppContext,
            "dsfllxsy4",
            searchPhrase
        )
        val downloadAllCreated =
            view?.findViewById<DownloadsFilterSelectorView>(
                ViewIds.downloadsFilterSelectorView
            )?.downloadFilterAllCreatedSharedIndex ?: 0
        val downloadNameDate =
            view?.findViewById<DownloadsFilterSelectorView>(
                ViewIds.downloadsFilterSelectorView
            )?.downloadFilterNameDateIndex ?: 0
        val downloadNameDateAsc =
            view?.findViewById<DownloadsFilterSelectorView>(
                ViewIds.downloadsFilterSelectorView
            )?.downloadFilterNameDateAsc ?: true
        // Cancelling first ensures only the newest search drives the adapter. collectLatest also
        // drops a result set when a newer one arrives.
        searchJob?.cancel()
        searchJob = CoroutineScope(Dispatchers.Main).launch {
            viewModel.searchDownloads(
                searchPhrase.normalize(),
                downloadAllCreated,
                downloadNameDate,
                downloadNameDateAsc
            ).collectLatest { results ->
                updateEmptyState()
                adapter.submitData(results)
            }
        }
    }

    /**
     * The snackbar is anchored to the clear-all button, so it appears above that button instead of
     * covering it.
     */
    override fun onVideoSelected(item: VideoDownloadEntity) {
        val message = App.getLanguageContext().getString(R.string.item_removed)
        val snack = Snackbar.make(
            requireView().findViewById<CoordinatorLayout>(ViewIds.downloadsMainLayout),
            message,
            Snackbar.LENGTH_SHORT
        )
        // Undo re-adds the very object captured here, so the row comes back with the field values
        // it had when it was swiped.
        snack.setAction(R.string.undo) {
            viewModel.addDownload(item)
        }
        snack.setActionTextColor(resources.getColour(R.color.colorRed))
        // Custom text and action colours apply only outside dark mode.
        if (!App.isDarkMode()) {
            snack.setTextColor(resources.getColour(R.color.white))
            snack.setBackgroundTint(resources.getColour(R.color.colorVideoGrey))
        }
        snack.setAnchorView(
            requireView().findViewById<ExtendedFloatingActionButton>(ViewIds.clearAllDownloadsFAB)
        )
        snack.show()
        // The removed item is deleted immediately; the undo action inserts the same item back
        // through addDownload.
        viewModel.deleteDownload(item)
    }

    /**
     * Adds a music-folder item and a video-folder item with the ids R.id.openMusicFolder and
     * R.id.openVideoFolder. Taps are reported to SpeedDialListener with one of those ids.
     * setLabelClickable(false) leaves only the small button clickable.
     */
    fun setupSpeedDial() {
        view?.findViewById<SpeedDialView>(ViewIds.openFolderFAB)?.addActionItem(
            SpeedDialActionItem.Builder(
                R.id.openMusicFolder,
                App.AppContext.resources.getDrawableNew(
                    R.drawable.ic_music_note_icon_24dp
                )
            )
                .setFabBackgroundColor(R.color.colorVideoGreyLighterTransparent96.toColour())
                .setFabImageTintColor(R.color.colorWhiteWashed.toColour())
                .setLabel(App.getLanguageContext().getString(R.string.menu_open_music_folder))
                .setLabelColor(Color.WHITE)
                .setLabelBackgroundColor(R.color.colorVideoGreyLighterTransparent96.toColour())
                .setLabelClickable(false)
                .create()
        )
        view?.findViewById<SpeedDialView>(ViewIds.openFolderFAB)?.addActionItem(
            SpeedDialActionItem.Builder(
                R.id.openVideoFolder,
                App.AppContext.resources.getDrawableNew(
                    R.drawable.ic_videocam_icon_24dp
                )
            )
                .setFabBackgroundColor(R.color.colorVideoGreyLighterTransparent96.toColour())
                .setFabImageTintColor(R.color.colorWhiteWashed.toColour())
                .setLabel(App.getLanguageContext().getString(R.string.menu_open_video_folder))
                .setLabelColor(Color.WHITE)
                .setLabelBackgroundColor(R.color.colorVideoGreyLighterTransparent96.toColour())
                .setLabelClickable(false)
                .create()
        )
        view?.findViewById<SpeedDialView>(ViewIds.openFolderFAB)
            ?.setOnActionSelectedListener(SpeedDialListener)
    }

    /**
     * Rules: when the empty screen is visible, both folder buttons are hidden. Otherwise filter
     * index 0 shows the speed dial and hides the old-folder button, and any other index does the
     * reverse. For example, index 2 hides the speed dial and shows the old-folder button.
     */
    fun updateEmptyState() {
        val emptyView = view?.findViewById<ConstraintLayout>(ViewIds.emptyScreen)
        if (emptyView != null && emptyView.isVisible) {
            view
                ?.findViewById<SpeedDialView>(
                    ViewIds.openFolderFAB
                )?.visibility = View.GONE
            view
                ?.findViewById<ExtendedFloatingActionButton>(
                    ViewIds.oldFolderFAB
                )?.visibility = View.GONE
        } else {
            val downloadFilterIndex = view?.findViewById<DownloadsFilterSelectorView>(ViewIds.downloadsFilterSelectorView)?.downloadFilterAllCreatedSharedIndex ?: 0
            if(downloadFilterIndex == 0) {
                view
                    ?.findViewById<SpeedDialView>(
                        ViewIds.openFolderFAB
                    )?.visibility = View.VISIBLE
                view
                    ?.findViewById<ExtendedFloatingActionButton>(
                        ViewIds.oldFolderFAB
                    )?.visibility = View.GONE
            } else {
                view
                    ?.findViewById<SpeedDialView>(
                        ViewIds.openFolderFAB
                    )?.visibility = View.GONE
                // close(false) collapses any expanded action items without animation, so the speed
                // dial is closed when it is next shown.
                view
                    ?.findViewById<SpeedDialView>(
                        ViewIds.openFolderFAB
                    )?.close(false)
                view
                    ?.findViewById<ExtendedFloatingActionButton>(
                        ViewIds.oldFolderFAB
                    )?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Re-runs the search with the box text and the selector's current filter values.
     */
    override fun onAction() {
        resubmitSearch()
    }

    /**
     * Called only when App.isDarkMode() is true. The title keeps its shadow radius and offsets,
     * and only the shadow colour becomes black.
     */
    fun applyDarkTheme() {
        view
            ?.findViewById<ConstraintLayout>(ViewIds.downloadsMainView)
            ?.setBackgroundColor(App.AppContext.resources.getColour(R.color.colorBlack))
        view
            ?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)
            ?.setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteExtraWashed))
        view
            ?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)
            ?.setShadowLayer(
                requireView().findViewById<TextView>(ViewIds.emptyPlaceholderTitle).shadowRadius,
                requireView().findViewById<TextView>(ViewIds.emptyPlaceholderTitle).shadowDx,
                requireView().findViewById<TextView>(ViewIds.emptyPlaceholderTitle).shadowDy,
                App.AppContext.resources.getColour(R.color.colorBlack)
            )
    }

    /**
     * Folder is filesDir plus Movies for video or Music for audio, then the sanitised id. For
     * example, id "abc" with videoFormat true gives ".../files/Movies/abc". position becomes
     * videoDownloadId, -1 by default, and the download starts at once on the calling thread.
     */
    fun addToQueue(videoId: String, videoTitle: String, videoFormat: Boolean, position: Int = -1) {
        val playlistPath = if (videoFormat) {
            "${App.AppContext.filesDir.path}${File.separator}${Environment.DIRECTORY_MOVIES}${File.separator}${StringUtils.sanitizeFileName(videoId)}"
        } else {
            "${App.AppContext.filesDir.path}${File.separator}${Environment.DIRECTORY_MUSIC}${File.separator}${StringUtils.sanitizeFileName(videoId)}"
        }
        val downloadItem = VideoDownloadEntity(
            videoIdToDownload = videoId,
            requestMp4ToDownload = videoFormat,
            downloadFullPath = playlistPath,
            videoTitleToDownload = StringUtils.sanitizeFileName(videoTitle),
            videoDownloadId = position
        )
        startDownload(downloadItem)
    }

    /**
     * Reports the sanitised title and format to FunctionHelper.onVideoTitleChanged before saving
     * the item.
     */
    fun queueDownload(videoId: String, videoTitle: String, videoFormat: Boolean) {
        FunctionHelper.onVideoTitleChanged(StringUtils.sanitizeFileName(videoTitle), videoFormat)
        saveDownloadItem(videoId, videoTitle, videoFormat)
    }

    /**
     * Uses the same folder scheme as addToQueue but leaves videoDownloadId at the entity's
     * default. It hands off on Dispatchers.IO to the five-argument startDownload, not to the
     * single-argument member of this class.
     */
    fun insertDownload(videoId: String, videoTitle: String, videoFormat: Boolean) {
        val playlistPath = if (videoFormat) {
            "${App.AppContext.filesDir.path}${File.separator}${Environment.DIRECTORY_MOVIES}${File.separator}${StringUtils.sanitizeFileName(videoId)}"
        } else {
            "${App.AppContext.filesDir.path}${File.separator}${Environment.DIRECTORY_MUSIC}${File.separator}${StringUtils.sanitizeFileName(videoId)}"
        }
        val downloadItem = VideoDownloadEntity(
            videoIdToDownload = videoId,
            requestMp4ToDownload = videoFormat,
            downloadFullPath = playlistPath,
            videoTitleToDownload = StringUtils.sanitizeFileName(videoTitle)
        )
        CoroutineScope(Dispatchers.IO).launch {
            startDownload(
                this@DownloadsViewFragment,
                videoTitle,
                videoFormat,
                downloadItem,
                videoId
            )
        }
    }

    /**
     * Returns at once if observeDownload yields null. Status "DS4" deletes the row. Any other
     * status writes a copy of the stored row with the new percentage and status. setTempTitle
     * replaces the title when it is not null, and a sequence position other than -1 replaces
     * videoDownloadId. For example, progress 42 with status "DS1" and no title keeps the title and
     * stores 42.
     */
    fun updateDownloadStatus(videoId: String, videoFormat: Boolean, downloadStatus: String, progress: Int, setTempTitle: String? = null, setTempWithSequencePosition: Int = -1) {
        val observable = viewModel.observeDownload(videoId, videoFormat) ?: return
        disposables.add(observable.subscribeWith(object : DisposableSingleObserver<VideoDownloadEntity>() {
            override fun onSuccess(downloadItemToUpdate: VideoDownloadEntity) {
                if (downloadStatus == "DS4") {
                    viewModel.removeDownload(videoId, videoFormat)
                } else {
                    viewModel.updateEntity(
                        VideoDownloadEntity(
                            videoIdToDownload = downloadItemToUpdate.videoIdToDownload,
                            videoTitleToDownload = setTempTitle ?: downloadItemToUpdate.videoTitleToDownload,
                            requestMp4ToDownload = downloadItemToUpdate.requestMp4ToDownload,
                            downloadFullPath = downloadItemToUpdate.downloadFullPath,
                            initialOrBackupFlag = downloadItemToUpdate.initialOrBackupFlag,
                            downloadAddedDate = downloadItemToUpdate.downloadAddedDate,
                            downloadPercentage = progress,
                            downloadStatus = downloadStatus,
                            videoMp3EditedDownloadName = downloadItemToUpdate.videoMp3EditedDownloadName,
                            videoDownloadId = if (setTempWithSequencePosition != -1) setTempWithSequencePosition else downloadItemToUpdate.videoDownloadId,
                            downloadFailedCount = downloadItemToUpdate.downloadFailedCount
                        )
                    )
                }
            }

            override fun onError(e: Throwable) {
            }
        }))
    }

    /**
     * Requests the init check first. The sanitised title and id then go to
     * AddQueueVideoIdCoroutine on Dispatchers.IO.
     */
    fun saveDownloadItem(videoId: String, videoTitle: String, videoFormat: Boolean) {
        checkUpdatesAndInit()
        val vTitleSanitized = StringUtils.sanitizeFileName(videoTitle)
        CoroutineScope(Dispatchers.IO).launch {
            AddQueueVideoIdCoroutine(this@DownloadsViewFragment, videoId, videoFormat, vTitleSanitized).run()
        }
    }

    /**
     * Removes the stored entry, then deletes the whole item folder, built with the same scheme as
     * addToQueue, together with everything inside it.
     */
    fun deleteDownload(videoId: String, videoFormat: Boolean, currentPosition: Int) {
        viewModel.removeDownloadEntry(videoId, videoFormat)
        val playlistPath = if (videoFormat) {
            "${App.AppContext.filesDir.path}${File.separator}${Environment.DIRECTORY_MOVIES}${File.separator}${StringUtils.sanitizeFileName(videoId)}"
        } else {
            "${App.AppContext.filesDir.path}${File.separator}${Environment.DIRECTORY_MUSIC}${File.separator}${StringUtils.sanitizeFileName(videoId)}"
        }
        val downloadDir = File(playlistPath)
        if (downloadDir.exists()) {
            downloadDir.deleteRecursively()
        }
    }

    /**
     * Requests mp4 whatever requestMp4ToDownload says, and writes to "%(title)s.%(ext)s" inside
     * the item's folder. startDownload calls it after an audio download fails. A failure here
     * writes "DS3" with 0 and shows the failure toast. There is no further retry.
     */
    fun downloadBackup(videoDownloadEntityModelToAdd: VideoDownloadEntity) {
        val playlistPath = videoDownloadEntityModelToAdd.downloadFullPath
        val downloadDir = File(playlistPath)
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        val request = YoutubeDLRequest(WebScriptHelper.buildVideoScript(videoDownloadEntityModelToAdd.videoIdToDownload))
        request.addOption("--format")
        request.addOption("mp4")
        request.addOption("-o")
        request.addOption(downloadDir.toString() + "/%(title)s.%(ext)s")
        request.addOption("--add-metadata")
        val callback = object : DownloadProgressCallback {
            override fun onProgressUpdate(progress: Float, etaInSeconds: Long) {
                // Exactly 100 writes "DS2". Any value above 0 writes "DS1" with the value
                // truncated, so 99.5 stores 99. Zero or negative progress writes nothing.
                if (progress == 100.0f) {
                    updateDownloadStatus(videoDownloadEntityModelToAdd.videoIdToDownload, videoDownloadEntityModelToAdd.requestMp4ToDownload, "DS2", progress.toInt())
                } else if (progress > 0) {
                    updateDownloadStatus(videoDownloadEntityModelToAdd.videoIdToDownload, videoDownloadEntityModelToAdd.requestMp4ToDownload, "DS1", progress.toInt())
                }
                FunctionHelper.log(progress)
            }
        }
        try {
            val observable = Observable.fromCallable(
                YoutubeDlExecuteTask(request, callback)
            )
            val disposable: Disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Mp4ResponseConsumer(this, videoDownloadEntityModelToAdd),
                    Consumer { e ->
                        e?.message?.let {
                            FunctionHelper.log(it)
                        }
                        updateDownloadStatus(videoDownloadEntityModelToAdd.videoIdToDownload, videoDownloadEntityModelToAdd.requestMp4ToDownload, "DS3", 0)
                        val message: String = App.getLanguageContext().getString(R.string.download_failed)
                        FunctionHelper.showToastAndLog(message)
                        FunctionHelper.log("dl backup failed")
                    })
            disposables.add(disposable)
        } catch (ignored: Exception) {
        }
    }

    /**
     * On low space, the passed entity gets "DS3" and is stored, and nothing is executed. Otherwise
     * the folder is created if needed, and the request asks for mp4 video or extracted mp3 audio.
     * The success result reaches DownloadResponseConsumer on the main thread.
     */
    fun startDownload(videoDownloadEntityModelToAdd: VideoDownloadEntity) {
        if (!FunctionHelper.hasEnoughSpace()) {
            FunctionHelper.showCustomMessage(message = App.getLanguageContext().getString(R.string.insufficient_space_on_device))
            videoDownloadEntityModelToAdd.downloadStatus = "DS3"
            this@DownloadsViewFragment.viewModel.updateEntity(videoDownloadEntityModelToAdd)
            return
        }
        val startingMessage: String = App.getLanguageContext().getString(R.string.download_started)
        FunctionHelper.showToastAndLog(startingMessage)
        val downloadDir = File(videoDownloadEntityModelToAdd.downloadFullPath)
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        val request = YoutubeDLRequest(WebScriptHelper.buildVideoScript(videoDownloadEntityModelToAdd.videoIdToDownload))
        if (videoDownloadEntityModelToAdd.requestMp4ToDownload) {
            request.addOption("--format")
            request.addOption("mp4")
        } else {
            request.addOption("--extract-audio")
            request.addOption("--audio-format")
            request.addOption("mp3")
        }
        request.addOption("-o")
        request.addOption(downloadDir.toString() + "/%(title)s.%(ext)s")
        request.addOption("--add-metadata")
        // Same progress rule as downloadBackup: 100 gives "DS2", and anything above 0 gives "DS1"
        // with the truncated percentage.
        val callback = object : DownloadProgressCallback {
            override fun onProgressUpdate(progress: Float, etaInSeconds: Long) {
                if (progress == 100.0f) {
                    updateDownloadStatus(videoDownloadEntityModelToAdd.videoIdToDownload, videoDownloadEntityModelToAdd.requestMp4ToDownload, "DS2", progress.toInt())
                } else if (progress > 0) {
                    updateDownloadStatus(videoDownloadEntityModelToAdd.videoIdToDownload, videoDownloadEntityModelToAdd.requestMp4ToDownload, "DS1", progress.toInt())
                }
            }
        }
        try {
            val observable = Observable.fromCallable(
                YoutubeDlCallable<Any>(request, callback)
            )
            val disposable: Disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DownloadResponseConsumer<Any>(this, videoDownloadEntityModelToAdd),
                    Consumer { e ->
                        e?.message?.let {
                            FunctionHelper.log(it)
                        }
                        // An audio failure increments downloadFailedCount, stores the entity, then
                        // retries through downloadBackup. A video failure writes "DS3" with 0 and
                        // shows the failure toast.
                        if (!videoDownloadEntityModelToAdd.requestMp4ToDownload) {
                            videoDownloadEntityModelToAdd.downloadFailedCount++
                            this@DownloadsViewFragment.viewModel.updateEntity(videoDownloadEntityModelToAdd)
                            this@DownloadsViewFragment.downloadBackup(videoDownloadEntityModelToAdd)
                            FunctionHelper.log("dl retrying backup audio")
                        } else {
                            this@DownloadsViewFragment.updateDownloadStatus(videoDownloadEntityModelToAdd.videoIdToDownload, videoDownloadEntityModelToAdd.requestMp4ToDownload, "DS3", 0)
                            val message: String = App.getLanguageContext().getString(R.string.download_failed)
                            FunctionHelper.showToastAndLog(message)
                            FunctionHelper.log("dl failed video, maybe retry")
                        }
                    })
            disposables.add(disposable)
        } catch (ignored: Exception) {
        }
        // Posted right after subscribing, so the list scrolls to the top after 200 ms whether the
        // download later succeeds or fails.
        Handler(Looper.getMainLooper()).postDelayed({
            view?.findViewById<RecyclerView>(ViewIds.downloadQueueList)?.scrollToThisPosition(0)
        }, 200L)
    }

    @SuppressLint("InlinedApi")
    suspend fun getAudioFromVideo(file: File, dbItem: VideoDownloadEntity): File {
        return withContext(Dispatchers.Default) {
            val inputFilePath = file.path
            // output keeps the input's folder and name, with the extension replaced by .mp3
            val outputFilePath = (file.parent + File.separator + StringUtils.sanitizeFileName(file.name)).let {
                it.substring(0, it.lastIndexOf("."))
            } + ".mp3"
            AudioTrimmer().trimAndRemux(
                inputFilePath,
                outputFilePath,
                -1,
                -1,
                true,
                false,
                dbItem,
                filterCallback
            )
        }
    }
}
