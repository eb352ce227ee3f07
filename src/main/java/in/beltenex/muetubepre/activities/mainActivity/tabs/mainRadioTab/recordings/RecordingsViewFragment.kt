/*
 * Shows the saved radio recordings in a swipeable list backed by RecordingViewModel, and switches
 * to an empty screen when there are none. onViewCreated wires the adapter, the swipe-to-delete
 * helper and two coroutines: one feeds paged data to the adapter, and the other toggles empty and
 * list visibility. A swipe reaches onDeleteRequested, which deletes the entity and offers an undo
 * that inserts it again. View lookups run against the current view on each access, so they return
 * null outside the view's lifetime.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.recordings

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper

import com.google.android.material.snackbar.Snackbar

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereTouchListener
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.library.recordings.DeleteListener
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.library.recordings.DownloadQueueAdapter
import `in`.beltenex.muetubepre.database.radio.recording.RecordingEntity
import `in`.beltenex.muetubepre.database.radio.recording.RecordingViewModel
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.getColour

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RecordingsViewFragment : Fragment(), DeleteListener {
    /**
     * Each getter calls findViewById on every access and yields null while the fragment has no
     * view, hence the safe calls throughout.
     */
    private val clearAllDownloadsFAB get() = view?.findViewById<View>(ViewIds.clearAllDownloadsFAB)
    private val openFolderFAB get() = view?.findViewById<View>(ViewIds.openFolderFAB)
    private val downloadsMainLayout get() = view?.findViewById<View>(ViewIds.downloadsMainLayout)
    private val emptyPlaceholderTitle get() = view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)
    private val bottomEmptyMessage get() = view?.findViewById<TextView>(ViewIds.bottomEmptyMessage)
    private val downloadQueueList get() = view?.findViewById<RecyclerView>(ViewIds.downloadQueueList)
    private val emptyScreen get() = view?.findViewById<View>(ViewIds.emptyScreen)
    private val sphereLayout get() = view?.findViewById<SphereLayout>(ViewIds.sphereLayout)
    private val downloadsMainView get() = view?.findViewById<View>(ViewIds.downloadsMainView)
    /**
     * Created on first use and kept for the fragment's lifetime, so a recreated view reuses the
     * same adapter.
     */
    private val adapter by lazy { DownloadQueueAdapter() }
    /**
     * The ViewModel is scoped to this fragment, so all calls share one instance.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(RecordingViewModel::class.java) }
    /**
     * Both jobs are kept so that a relaunch can cancel the earlier collector and onDestroy can
     * stop both.
     */
    private var listJob: Job? = null
    private var emptyStateJob: Job? = null

    private fun setupButtons() {
        clearAllDownloadsFAB?.setOnClickListener {
            // This runs only if the user accepts the dialog; clearing is left to the ViewModel.
            val functionToRunOnAccept = Runnable {
                viewModel.clearAll()
            }
            FunctionHelper.showCustomMessage(yesAction = functionToRunOnAccept,
                message = App.getLanguageContext().getString(R.string.hide_all_recordings),
                buttonNoCancelText = App.getLanguageContext().getString(R.string.cancel),
                buttonYesOkText = App.getLanguageContext().getString(R.string.okay),
            )
        }
        // The safe call skips this when App.mainActivity is null.
        openFolderFAB?.setOnClickListener { App.mainActivity?.setStorageChoice(false) }
    }

    override fun onDestroy() {
        super.onDestroy()
        listJob?.cancel()
        emptyStateJob?.cancel()
    }

    /**
     * Called by the SwipeToDeleteCallback built in onViewCreated with this fragment as listener;
     * the !! throws if the view is already gone.
     */
    override fun onDeleteRequested(item: RecordingEntity) {
        val snackbar = Snackbar.make(downloadsMainLayout!!, App.getLanguageContext().getString(R.string.item_removed), Snackbar.LENGTH_SHORT)
        // Undo inserts the same captured entity again rather than restoring it by id.
        snackbar.setAction(R.string.undo) { viewModel.insert(item) }
        snackbar.setBackgroundTint(resources.getColour(R.color.colorRed))
        // Light mode gets explicit action and text colours; dark mode keeps the Snackbar defaults.
        if(!App.isDarkMode()) {
            snackbar.setActionTextColor(resources.getColour(R.color.white))
            snackbar.setTextColor(resources.getColour(R.color.colorVideoGrey))
        }
        // Anchoring places the Snackbar above the clear-all button instead of over it.
        snackbar.anchorView = clearAllDownloadsFAB
        snackbar.show()
        // The delete runs after the Snackbar is shown; only the captured item survives for undo.
        viewModel.delete(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recordings_view, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // When the app is not using the device language, the title is read from the language
        // context instead of the layout text.
        if(!FunctionHelper.isDeviceLanguage()) {
            emptyPlaceholderTitle?.text = App.getLanguageContext().getString(R.string.empty_recordings_message)
        }
        // Fills the submessage placeholders with the platform's standard Music and Movies
        // directory names.
        bottomEmptyMessage?.text = String.formatNew(getString(R.string.empty_downloads_submessage), Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_MOVIES)

        if (App.isDarkMode()) {
            applyDarkTheme()
        }

        setupButtons()
        (downloadQueueList?.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false

        downloadQueueList?.adapter = adapter
        val swipeToDeleteCallback = DownloadQueueAdapter.SwipeToDeleteCallback(adapter, this)
        val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchHelper.attachToRecyclerView(downloadQueueList)

        // Cancelling first prevents two collectors from submitting data to the same adapter.
        listJob?.cancel()
        listJob = CoroutineScope(Dispatchers.Main).launch {
            // collectLatest drops work on older PagingData once newer data arrives; a null flow
            // ends the coroutine with nothing submitted.
            viewModel.getPagedRecordings()?.collectLatest {
                adapter.submitData(it)
            }
        }

        // Handle empty state
        emptyStateJob?.cancel()
        emptyStateJob = CoroutineScope(Dispatchers.Main).launch {
            viewModel.getAllRecordings().collectLatest {
                // Only a null emission counts as empty; any non-null value shows the list layout
                // and hides the empty screen.
                val isEmpty = it == null
                emptyScreen?.isVisible = isEmpty
                downloadsMainLayout?.isVisible = !isEmpty
            }
        }

        sphereLayout?.setOnTouchListener(SphereTouchListener(sphereLayout))

    }

    /**
     * Called from onViewCreated only in dark mode. The shadow keeps its current radius and offsets
     * and changes only its colour.
     */
    fun applyDarkTheme() {
        downloadsMainView?.setBackgroundColor(App.AppContext.resources.getColour(R.color.colorBlack))
        emptyPlaceholderTitle?.setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteExtraWashed))
        emptyPlaceholderTitle?.setShadowLayer(emptyPlaceholderTitle!!.shadowRadius, emptyPlaceholderTitle!!.shadowDx, emptyPlaceholderTitle!!.shadowDy, App.AppContext.resources.getColour(R.color.colorBlack))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
