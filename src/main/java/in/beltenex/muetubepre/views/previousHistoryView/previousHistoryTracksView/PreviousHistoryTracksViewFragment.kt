package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereLayout
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereTouchListener
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryEntity
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryRepository
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntity
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntityRepo
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.models.VideoIDJsonInfo
import `in`.beltenex.muetubepre.views.dialogs.CustomMessagePopup
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Type
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.normalize
import `in`.beltenex.muetubepre.utils.horizontalize
import `in`.beltenex.muetubepre.utils.putPref
import `in`.beltenex.muetubepre.utils.getPrefString

class PreviousHistoryTracksViewFragment : Fragment(), ItemActionListener, ThumbnailFailureListener {
    private var searchJob: Job? = null
    private var historyJob: Job? = null
    private var emptyStateJob: Job? = null
    private var playlistBackgroundJob: Job? = null

    private val disposables = CompositeDisposable()
    var trackRepository = TrackEntityRepo()
    var playlistRepository = PlaylistHistoryRepository()

    var trackAdapter = PreviousHistoryTracksAdapter()
    /**
     * The adapter gets this fragment as its listener so it can call back into it, including
     * onThumbnailFailed.
     */
    var playlistsAdapter = HistoryTracksAdapter().apply {
        listener = this@PreviousHistoryTracksViewFragment
    }

    fun insertPlaylist(previousHistoryPlaylistsEntityModel: PlaylistHistoryEntity){
        playlistRepository.addPlaylists(previousHistoryPlaylistsEntityModel)
    }

    fun insertTrack(trackEntityModel: TrackEntity){
        trackRepository.insert(trackEntityModel)
    }

    fun resubmitSearch(term: String? = null) {
        // An explicit term wins over the search box, even an empty one. With no term and no view
        // yet, the search falls back to "".
        var searchText = term ?: view?.findViewById<SearchView>(ViewIds.lastPlayingFilterBox)?.query?.toString() ?: ""
        searchText = searchText.trim()
        // A text longer than 3 characters that contains "$" is handed to the special-link handler,
        // unless the "uhp232" preference is true.
        if(searchText.length > 3 && searchText.contains("$") && !"uhp232".toSharedPrefBoolean(false)){
            FunctionHelper.handleSpecialLink(searchText)
        } else{
            // The toggle code enables IA mode once and asks for an app restart
            if(searchText.trim() == "\$\$\$" && (!App.isIaModeEnabled())){
                // The flag is stored before the restart is posted, so the restarted app reads IA
                // mode as enabled.
                App.AppContext.putPref(AppConfig.iaTag, true)
                (App.activityRef as? Activity)?.runOnUiThread(RestartAppRunnable())
            }
        }

        // Normalizing happens only after the checks above, so they see the trimmed raw text.
        searchText = normalize(searchText)
        // The previous collection is cancelled first. Otherwise an older query's flow would keep
        // submitting stale pages into the same adapter.
        searchJob?.cancel()
        searchJob = CoroutineScope(Dispatchers.Main).launch {
            trackRepository.getPreviousPagingNew(searchText).collect {
                trackAdapter.submitData(it)
            }
        }

        // The playlist search follows the same rule: only the latest query feeds playlistsAdapter.
        historyJob?.cancel()
        historyJob = CoroutineScope(Dispatchers.Main).launch {
            playlistRepository.searchPlaylists(searchText).collect {
                playlistsAdapter.submitData(it)
            }
        }
    }

    override fun onThumbnailFailed(playlistId: String) {
        // The lookup address is built from a stored preference, the search URL and the playlist
        // id. The work runs in GlobalScope, not in this fragment's jobs, so onDestroy does not
        // cancel it.
        GlobalScope.launch {
            val url1 = App.AppContext.getPrefString("jsonPlaylistIdInfo")
            val url2 = App.searchURL
            val script = WebScriptHelper.injectPlaceholders(
                url1,
                url2,
                playlistId = playlistId
            );
            loadThumbnail(playlistId, script)
        }
    }

    override fun onItemAction(item: TrackEntity) {
        val snack = Snackbar.make(
            requireView().findViewById<CoordinatorLayout>(ViewIds.lastPlayingCoordinatorLayout),
            App.getLanguageContext().getString(R.string.item_removed),
            Snackbar.LENGTH_SHORT)
        // Undo re-inserts the same entity, because the delete below runs at once rather than being
        // deferred until the snackbar closes.
        snack.setAction(R.string.undo) {trackRepository.insert(item)}
        snack.setActionTextColor(resources.getColour(R.color.colorRed))

        // The anchor keeps the snackbar above the delete-all button instead of covering it.
        snack.setAnchorView(
            view?.findViewById<ExtendedFloatingActionButton>(ViewIds.lastPlayingDeleteAll))

        snack.show()
        trackRepository.delete(item)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.previous_history_tracks_view, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        disposables.dispose()
        // These jobs run in standalone scopes that are not tied to the lifecycle, so they must be
        // cancelled here by hand.
        searchJob?.cancel(); historyJob?.cancel(); emptyStateJob?.cancel(); playlistBackgroundJob?.cancel();
    }

    override fun onResume() {
        super.onResume()
        // Dropping focus on return keeps the search box from reopening the keyboard.
        view?.findViewById<SearchView>(ViewIds.lastPlayingFilterBox)?.clearFocus()
    }
    private class RestartAppRunnable : Runnable {
        override fun run() {
            val mainActivityRef: MainActivity? = App.mainActivity
            if (mainActivityRef != null) {
                // The restart is skipped when no main activity is registered.
                mainActivityRef.restartAppWithTitleMessage(App.getLanguageContext().getString(R.string.restart_app))
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hint is replaced only when the app language differs from the device language.
        if (!FunctionHelper.isDeviceLanguage()){
            requireView().findViewById<SearchView>(ViewIds.lastPlayingFilterBox)?.setQueryHint(
                App.getLanguageContext().getString(R.string.search_last_playing))
        }
        requireView().findViewById<RecyclerView>(ViewIds.previousHistoryRecyclerView)?.adapter = trackAdapter

        // The swipe callback receives this fragment, so onItemAction handles the swipe-to-delete.
        ItemTouchHelper(
            PreviousHistoryTracksAdapter.SwipeToDeleteCallback(trackAdapter, this))
            .attachToRecyclerView(
                requireView().findViewById<RecyclerView>(ViewIds.previousHistoryRecyclerView))

        requireView().findViewById<RecyclerView>(ViewIds.playlistsHorizontalRecyclerView)?.adapter = playlistsAdapter

        requireView().findViewById<RecyclerView>(ViewIds.playlistsHorizontalRecyclerView)?.let {
            it.horizontalize()
        }

        val mainActivityRef: MainActivity? = App.mainActivity
        mainActivityRef?.attachDrawerRecycler(
            requireView().findViewById<RecyclerView>(ViewIds.playlistsHorizontalRecyclerView)
        )

            requireView().findViewById<ExtendedFloatingActionButton>(ViewIds.lastPlayingDeleteAll)?.setOnClickListener {
            FunctionHelper.logTouchEvent("lastPlayingDeleteAll")
            val deleteAllRunnable = Runnable {
                trackRepository.clearAll()
                playlistRepository.clearPlaylists()
                val mainActivityRef: MainActivity? = App.mainActivity
                mainActivityRef?.updateUpNextTitle()
            }


            // With fewer than 2 items, or no view or adapter, everything is cleared without
            // asking. For example, 1 item clears at once, while 5 items bring up the confirmation.
            val defaultBehaviour = getView()?.findViewById<RecyclerView>(ViewIds.previousHistoryRecyclerView)?.adapter?.itemCount?.let { it < 2 } ?: true

            if (defaultBehaviour) {
                deleteAllRunnable.run()
            } else {
                val activity = App.activityRef
                if (activity != null) {
                    val fragmentManager: FragmentManager = (activity as AppCompatActivity).supportFragmentManager

                    var existingDialog: Fragment? = fragmentManager.findFragmentByTag(
                        "CustomMessagePopupFragmentDialog")

                    // Any dialog already shown under this tag is removed first, so only one
                    // confirmation exists. Both branches then show the same dialog.
                    if(existingDialog != null){
                        // If dialog exists, dismiss it
                        fragmentManager.beginTransaction().remove(existingDialog).commit()

                        // Create a new instance of the dialog
                        val dialog = CustomMessagePopup(
                            message = App.getLanguageContext().getString(R.string.are_you_sure_clear_last_playing),
                            buttonNoCancelText = App.getLanguageContext().getString(R.string.cancel),
                            buttonYesOkText = App.getLanguageContext().getString(R.string.okay),
                            yesAction = deleteAllRunnable,
                        )
                        dialog.show(fragmentManager.beginTransaction(), "CustomMessagePopupFragmentDialog")
                    } else {
                        // Create a new instance of the dialog
                        val dialog = CustomMessagePopup(
                            message = App.getLanguageContext().getString(R.string.are_you_sure_clear_last_playing),
                            buttonNoCancelText = App.getLanguageContext().getString(R.string.cancel),
                            buttonYesOkText = App.getLanguageContext().getString(R.string.okay),
                            yesAction = deleteAllRunnable,
                        )
                        dialog.show(fragmentManager.beginTransaction(), "CustomMessagePopupFragmentDialog")
                    }

                }
            }
        }

        requireView().findViewById<SearchView>(ViewIds.lastPlayingFilterBox)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            // Returning false leaves the default handling to the SearchView. Both callbacks re-run
            // the search using the box's current query.
            override fun onQueryTextSubmit(query: String?): Boolean {
                resubmitSearch()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                resubmitSearch()
                return false
            }
        })

        // Passing "" bypasses the search box, so the first load is never filtered by leftover
        // query text.
        resubmitSearch("")

        emptyStateJob?.cancel()
        emptyStateJob = CoroutineScope(Dispatchers.Main).launch {
            trackRepository.observeAllTracks().collect {
                // The empty state shows only when the flow emits null. Any non-null value, even an
                // empty list, hides it.
                val isEmpty = it == null
                getView()?.findViewById<ConstraintLayout>(ViewIds.previousHistoryEmpty)?.isVisible = isEmpty
            }
        }

        playlistBackgroundJob?.cancel()
        playlistBackgroundJob = CoroutineScope(Dispatchers.Main).launch {
            playlistRepository.observeAllPlaylists().collect {
                // The same null rule applies here: a null emission makes the background
                // transparent and hides the strip and gradient.
                val isEmpty = it == null
                getView()?.findViewById<ConstraintLayout>(ViewIds.playlistsHorizontalRecyclerViewBackground)?.
                    setBackgroundColor(
                        App.AppContext.resources.getColour(
                            if (isEmpty) android.R.color.transparent else R.color.colorBitDarkerGrey
                        )
                    )
                getView()?.findViewById<RecyclerView>(ViewIds.playlistsHorizontalRecyclerView)?.isVisible = !isEmpty
                getView()?.findViewById<View>(ViewIds.gradientView)?.isVisible = !isEmpty
            }
        }
        requireView().findViewById<SphereLayout>(ViewIds.sphereLayout)?.
            setOnTouchListener(
                SphereTouchListener(
                    requireView().findViewById<SphereLayout>(ViewIds.sphereLayout)
                )
            )
    }

    /**
     * A failed network read yields "" and skips the update. Parse errors are swallowed by the
     * outer catch. The thumbnail is stored only when thumbnail_url is non-null.
     */
    private suspend fun loadThumbnail(playlistId: String, url: String) {
        try {
            // The blocking URL read runs on the IO dispatcher.
            val jsonResponse = withContext(Dispatchers.IO) {
                try {
                    URL(url).readBytes().toString(Charsets.UTF_8)
                } catch (ex: Exception) {
                    ""
                }
            }

            if(!jsonResponse.isNullOrEmpty()) {
                val typeToken: Type = object : TypeToken<VideoIDJsonInfo>() {}.type
                val data: VideoIDJsonInfo = AppConfig.gson.fromJson(jsonResponse, typeToken)
                data.thumbnail_url?.let {
                    playlistRepository.updateThumbnailUrl(playlistId, it)
                }

            }
        } catch (e: Exception) {
            // A missing thumbnail is not an error worth reporting
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
