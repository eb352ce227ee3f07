/*
 * Shows the queue of videos drawn from saved playlists, with a search box and a playlist filter
 * selector that decide which videos the paged list displays. onViewCreated restores saved state
 * and then starts three coroutine collectors. One maps the current video to screen visibility and
 * shuffle state, one keeps selectableList in step with the stored playlists, and resubmitSearch
 * feeds paged search results into queueAdapter. selectableList and its isSelected flags are the
 * shared state: selection handlers change them, refreshUi reads them to rewrite hints, the
 * selector and the play-from-search button, and buildSearchQuery turns the selected ids into the
 * search. Rx subscriptions go into disposables, and all of them, with the three jobs, are released
 * in onDestroy.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.playlistFilterSelector.PlaylistFilterItemListener as IPlaylistFilterItemToPass
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.playQueue.shuffle.QueueAdapter as PlaylistQueueAdapter
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.playQueue.shuffle.QueueActionListener as PlaylistQueueItemListener
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.PlaylistVideoSaveObserver as QueueAppendObserver
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.FirstVideoIdObserver as QueueLoadObserver
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.playlistFilterSelector.PlaylistFilterSelectorView
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereTouchListener
import `in`.beltenex.muetubepre.config.AppConfig as Constants
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoRepository
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistSelectableObject
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoViewModel
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.models.VideoIDJsonInfo
import `in`.beltenex.muetubepre.utils.tint
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import `in`.beltenex.muetubepre.views.popupDialogs.selectPlaylistsFromMixPopup.RemoveFromMixDialog as SelectPlaylistsToRemovePopupFragmentDialog
import java.util.Locale
import android.widget.CompoundButton
import android.widget.TextView
import com.github.florent37.expansionpanel.ExpansionLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import `in`.beltenex.muetubepre.utils.scrollToThisPosition
import `in`.beltenex.muetubepre.utils.putPref
import `in`.beltenex.muetubepre.utils.getPrefString
import `in`.beltenex.muetubepre.utils.getPrefBoolean
import `in`.beltenex.muetubepre.utils.normalize

class PlaylistViewFragment : Fragment(),
    PlaylistQueueItemListener,
    IPlaylistFilterItemToPass {

    /**
     * Each view getter calls findViewById on every access and yields null while the fragment has
     * no view, which is why every use below goes through a safe call.
     */
    private val playlistQueueCoordinatorLayout get() = view?.findViewById<View>(ViewIds.playlistQueueCoordinatorLayout)
    private val playlistQueueMainView get() = view?.findViewById<View>(ViewIds.playlistQueueMainView)
    private val playlistQueueAppBarLayout get() = view?.findViewById<View>(ViewIds.playlistQueueAppBarLayout)
    private val playlistQueueFilterBox get() = view?.findViewById<SearchView>(ViewIds.playlistQueueFilterBox)
    private val playlistFilterExpansionLayout get() = view?.findViewById<ExpansionLayout>(ViewIds.playlistFilterExpansionLayout)
    private val playlistFilterSelectorView get() = view?.findViewById<PlaylistFilterSelectorView>(ViewIds.playlistFilterSelectorView)
    private val shufflePlaylistQueueFAB get() = view?.findViewById<ExtendedFloatingActionButton>(ViewIds.shufflePlaylistQueueFAB)
    private val clearAllPlaylistQueueFAB get() = view?.findViewById<View>(ViewIds.clearAllPlaylistQueueFAB)
    private val playFromSearchFAB get() = view?.findViewById<View>(ViewIds.playFromSearchFAB)
    private val playFromSearchTextView get() = view?.findViewById<TextView>(ViewIds.playFromSearchTextView)
    private val playFromSearchSwitch get() = view?.findViewById<CompoundButton>(ViewIds.playFromSearchSwitch)
    private val shuffleQueueList get() = view?.findViewById<RecyclerView>(ViewIds.shuffleQueueList)
    private val emptyScreen get() = view?.findViewById<View>(ViewIds.emptyScreen)
    private val emptyPlaceholderTitle get() = view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)
    private val bottomEmptyMessage get() = view?.findViewById<TextView>(ViewIds.bottomEmptyMessage)
    private val sphereLayout get() = view?.findViewById<SphereLayout>(ViewIds.sphereLayout)
    /**
     * Each job is cancelled before it is relaunched, so at most one collector of each kind is
     * running.
     */
    private var searchJob: Job? = null
    private var viewCreatedJob: Job? = null
    private var playlistJob: Job? = null
    /**
     * Holds the Rx observers started by this fragment so onDestroy can clear and dispose them
     * together.
     */
    val disposables = CompositeDisposable()
    val queueAdapter by lazy {
        // The fragment itself is passed as the adapter's action listener, so drags, moves and
        // swipes come back to onDragStart, onItemMoved and onItemSwiped.
        PlaylistQueueAdapter(this)
    }
    val viewModel by lazy {
        ViewModelProvider(this)[PlaylistVideoViewModel::class.java]
    }
    var handler = Handler(Looper.getMainLooper())
    /**
     * Stays true until scrollOnFirstLoad has requested the scroll restore once.
     */
    private var firstLoad = true
    /**
     * Set by onItemMoved and consumed by the next search emission, which then forces a full rebind
     * of the adapter.
     */
    var moved = false
    /**
     * Shared selection state: the playlist collector adds and removes entries, while onTouched,
     * deselectAll and updateQueue flip their isSelected flags.
     */
    var selectableList: ArrayList<PlaylistSelectableObject> = ArrayList()
    /**
     * Starts empty, so the first non-empty id passed to onPlaylistChanged always triggers a load.
     */
    var lastPlaylistId = ""
    /**
     * Stays null until onViewCreated attaches the helper; until then onDragStart does nothing.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Merges the incoming playlists into selectableList by playlistId instead of replacing it, so
     * entries that are kept also keep their selection flag. For example, with {A,B} held and {B,C}
     * arriving, C is appended already selected, A is removed, and B keeps whatever flag it had. A
     * null or empty list clears everything. In every case refreshUi runs with its default, so the
     * search is resubmitted too.
     */
    private fun updateSelectablePlaylists(playlists: List<PlaylistSelectableObject>?) {
        if (playlists.isNullOrEmpty()) {
            selectableList.clear()
        } else {
            // Set difference of ids: the ids that arrive but are not yet held.
            val addedIds = playlists.map { it.playlistId }.toSet() - selectableList.map { it.playlistId }.toSet()

            // singleOrNull on the set finds the matching id, so this keeps the incoming objects
            // whose id is new; two incoming objects with the same new id are both appended.
            val itemsToAdd = playlists.filter { item ->
                !addedIds.singleOrNull { it == item.playlistId }.isNullOrEmpty()
            }
            // New playlists start selected, so a newly stored playlist shows up in the search at
            // once.
            itemsToAdd.forEach {
                it.isSelected = true
                it.playlistThumbnailUrl = ""
            }
            selectableList.addAll(itemsToAdd)

            // Worked out after the additions, so ids that were just added can never count as
            // removed.
            val removedIds = selectableList.map { it.playlistId }.toSet() - playlists.map { it.playlistId }.toSet()
            val itemsToRemove = selectableList.filter { item ->
                !removedIds.singleOrNull { it == item.playlistId }.isNullOrEmpty()
            }
            itemsToRemove.forEach { removed ->
                selectableList.removeAll(SameIdMatcher(removed))
            }
        }
        refreshUi()
    }

    /**
     * An earlier dialog found under the same tag is removed before a new one is shown. The dialog
     * is given selectableList itself, not a filtered copy.
     */
    private fun showRemoveDialog() {
        val fm = childFragmentManager

        val existingFragment = fm.findFragmentByTag("SelectPlaylistsToRemovePopupFragmentDialog")
        if (existingFragment != null) {
            fm.beginTransaction().remove(existingFragment).commit()
        }

        val fragment = SelectPlaylistsToRemovePopupFragmentDialog(selectableList)
        fragment.show(fm.beginTransaction(), "SelectPlaylistsToRemovePopupFragmentDialog")
    }

    private fun updateShuffleIcon(isShuffling: Boolean) {
        // Get the raw drawable resource
        val baseDrawable = resources.getDrawableNew(
            if (isShuffling) {
                R.drawable.ic_shuffle_black_24dp
            } else {
                R.drawable.ic_shuffle_faint_notification_black_24dp
            }
        )

        // Clone the state so tinting doesn't touch the shared resource
        val uniqueDrawable = baseDrawable?.constantState?.newDrawable()

        // If the drawable or its constant state is null, nothing is tinted and setIcon receives
        // null.
        uniqueDrawable?.mutate()?.let {
            val tint = if (isShuffling) {
                App.AppContext.resources.getColour(R.color.colorRed)
            } else {
                App.AppContext.resources.getColour(R.color.colorWhiteWashed)
            }

            it.tint(tint)
        }

        shufflePlaylistQueueFAB?.setIcon(uniqueDrawable)
    }

    /**
     * list must be non-empty, because first() throws on an empty list, and all of its entries are
     * taken to belong to the first entry's playlist. The stored videos of that playlist are
     * loaded. Any stored video whose id is absent from list is deleted. For example, stored
     * {v1,v2} against new {v2,v3} deletes v1. Whatever the outcome, including an empty result or
     * an error, list is then handed to updateQueue.
     */
    fun replacePlaylistVideos(list: List<PlaylistVideoEntity>, isPlaylist: Boolean) {
        val single = viewModel.getVideosByPlaylist(list.first().playlistId)!!
        val observer = object : DisposableSingleObserver<List<PlaylistVideoEntity?>>() {
            override fun onSuccess(playlistVideoEntityModels: List<PlaylistVideoEntity?>) {
                if (playlistVideoEntityModels.isNotEmpty()) {
                    val newIds = list.map { it.videoId }.toSet() - playlistVideoEntityModels.map { it?.videoId }.toSet()
                    val newVideos = list.filter { video ->
                        !newIds.singleOrNull { it == video.videoId }.isNullOrEmpty()
                    }

                    // Ids stored but not in the new list; only these rows are deleted.
                    val removedIds = playlistVideoEntityModels.map { it?.videoId }.toSet() - list.map { it.videoId }.toSet()
                    val removedVideos = playlistVideoEntityModels.filter { video ->
                        !removedIds.singleOrNull { it == video?.videoId }.isNullOrEmpty()
                    }
                    viewModel.deleteVideos(videos = removedVideos.filterNotNull())

                    val keptIds = playlistVideoEntityModels.map { it?.videoId }.toSet() -
                            removedVideos.union(newVideos).map { it?.videoId }.toSet()
                    val keptVideos = playlistVideoEntityModels.filter { video ->
                        !keptIds.singleOrNull { it == video?.videoId }.isNullOrEmpty()
                    }
                    updateQueue(list, isPlaylist)
                    return
                }
                updateQueue(list, isPlaylist)
            }

            override fun onError(e: Throwable) {
                updateQueue(list, isPlaylist)
            }
        }
        single.subscribe(observer)
        disposables.add(observer)
    }

    /**
     * Before queuing, the source playlist is marked selected so that its videos match the current
     * search. The match uses the first video's playlistId. singleOrNull gives null when no entry
     * has that id or when two entries do, and in either case the selection stays as it is. An
     * entry whose isSelected is null is also left alone, because only an explicit false is
     * flipped. The queued videos are then read and passed, together with list, to
     * QueueAppendObserver.
     */
    fun updateQueue(list: List<PlaylistVideoEntity>, isPlaylist: Boolean) {
        if (list.isEmpty()) {
            return
        }
        val playlist = selectableList.singleOrNull {
            it.playlistId == (list.firstOrNull()?.playlistId ?: "")
        }
        if (playlist != null && playlist.isSelected == false) {
            selectableList[selectableList.indexOf(playlist)].isSelected = true
            refreshUi()
        }
        disposables.add(
            viewModel.getQueuedVideos()!!.subscribeWith(QueueAppendObserver(this, list, isPlaylist))
        )
    }

    /**
     * Called from onViewCreated only in dark mode. The shadow keeps its radius and offsets, and
     * only its colour changes.
     */
    fun applyTheme() {
        playlistQueueMainView?.setBackgroundColor(App.AppContext.resources.getColour(R.color.colorBlack))
        emptyPlaceholderTitle?.setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteExtraWashed))
        emptyPlaceholderTitle?.setShadowLayer(
            emptyPlaceholderTitle!!.shadowRadius,
            emptyPlaceholderTitle!!.shadowDx,
            emptyPlaceholderTitle!!.shadowDy,
            App.AppContext.resources.getColour(R.color.colorBlack)
        )
    }

    @SuppressLint("CheckResult")
    fun restoreScrollPosition() {
        // Uses the same query as buildPlaylistQuery, so the index found matches the order of those
        // results. The video whose id equals the stored preference string is looked up. If there
        // is no match, or more than one (singleOrNull), position stays 0. For example, results
        // [a,b,c] with the stored id equal to b's give index 1, and the list scrolls there after
        // 150 ms. An empty result does nothing, and errors are ignored.
        viewModel.searchVideos(buildPlaylistQuery()).subscribe(object : DisposableSingleObserver<List<PlaylistVideoEntity?>>() {
            override fun onSuccess(playlistVideoEntityModels: List<PlaylistVideoEntity?>) {
                if (playlistVideoEntityModels.isNotEmpty()) {
                    val currentVideoId = App.AppContext.getPrefString("93f", "")
                    val currentVideo = playlistVideoEntityModels.singleOrNull {
                        it?.videoId == currentVideoId
                    }
                    var position = 0
                    if (currentVideo != null) {
                        position = playlistVideoEntityModels.indexOf(currentVideo)
                    }
                    handler.postDelayed({
                        scrollToPosition(position)
                    }, 150)
                }
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    fun refreshUi(reloadFilter: Boolean = true) {
        // The first matching branch wins. With three playlists and none selected the hint asks to
        // select a playlist. With exactly one selected, or only one playlist held, it names that
        // title. With two of three selected it reads as two playlists, and with all selected it
        // reads as three. An empty selectableList falls through to the last branch with a count of
        // 0.
        when {
            selectedItems.isEmpty() && selectableList.isNotEmpty() -> {
                playlistQueueFilterBox?.queryHint = App.getLanguageContext().getString(R.string.select_playlist)
            }
            selectedItems.count() == 1 || selectableList.count() == 1 -> {
                playlistQueueFilterBox?.queryHint = String.formatNew(
                    App.getLanguageContext().getString(R.string.search_playlist_name), (
                        selectedItems.firstOrNull() ?: selectableList.first())
                        .playlistTitle
                )
            }
            // Order matters here: a single selection is already caught above, so this branch only
            // sees two or more selected without all being selected.
            selectedItems.isNotEmpty() && !allSelected -> {
                val plurals = App.getLanguageContext().resources.getQuantityString(R.plurals.playlists_plural, selectedItems.count())
                playlistQueueFilterBox?.queryHint = String.formatNew(App.getLanguageContext().getString(R.string.search_in_xx_playlists), selectedItems.count().toString(), plurals.lowercase(Locale.getDefault()))
            }
            else -> {
                val plurals = App.getLanguageContext().resources.getQuantityString(R.plurals.playlists_plural, selectableList.count())
                playlistQueueFilterBox?.queryHint = String.formatNew(App.getLanguageContext().getString(R.string.search_in_xx_playlists), selectableList.count().toString(), plurals.lowercase(Locale.getDefault()))
            }
        }

        playlistFilterSelectorView?.let {
            when {
                // allSelected compares counts, so an empty selectableList also gets the
                // ALL_SELECTED label.
                allSelected -> {
                    it.setAllSelectorLabel(PlaylistFilterSelectorView.PlaylistFilterAllSelector.ALL_SELECTED)
                }
                selectedItems.isEmpty() -> {
                    it.setAllSelectorLabel(PlaylistFilterSelectorView.PlaylistFilterAllSelector.NONE_SELECTED)
                }
                else -> {
                    it.setAllSelectorLabel(PlaylistFilterSelectorView.PlaylistFilterAllSelector.SELECT_ALL)
                }
            }
        }
        // The selector gets a copy sorted by title; the order of selectableList itself is
        // unchanged.
        playlistFilterSelectorView?.updateSelectables(
            selectableList.sortedBy { playlist -> playlist.playlistTitle }.toMutableList()
        )

        // The play-from-search button shows only when at least one playlist is selected and the
        // search narrows the results (there is filter text or not every playlist is selected).
        playFromSearchFAB?.let {
            when {
                selectableList.isEmpty() -> {
                    it.visibility = View.GONE
                }
                else -> {
                    val selectedCount = selectableList.count { playlist ->
                        playlist.isSelected == true
                    }
                    if (selectedCount == 0) {
                        it.visibility = View.GONE
                    } else {
                        if (canPlayFromSearch) {
                            it.visibility = View.VISIBLE
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                }
            }
        }

        // Callers that react to search or current-video emissions pass false, because true would
        // call resubmitSearch, which cancels and relaunches the search collector on each emission.
        if (reloadFilter) {
            resubmitSearch()
        }
    }

    /**
     * Every entry ends up false, and the refreshed query then matches no selected ids.
     */
    fun deselectAll() {
        selectableList.forEach { it.isSelected = false }
        refreshUi()
    }

    /**
     * Also true when both lists are empty.
     */
    val allSelected get() = (selectedItems.size == selectableList.size)
    /**
     * isSelected is compared with true, so a null flag counts as not selected.
     */
    val selectedItems get() = selectableList.filter { it.isSelected == true }
    val selectedIds get() = selectedItems.map { it.playlistId }
    /**
     * Trimmed text from the search box, or an empty string when the box is missing.
     */
    val filterText get() = playlistQueueFilterBox?.query?.toString()?.trim().orEmpty()

    /**
     * The normalized filter text and the selected playlist ids are combined into the repository
     * query. resubmitSearch always uses this form, while restoreScrollPosition goes through
     * buildPlaylistQuery.
     */
    fun buildSearchQuery(): String {
        val query = filterText
        val fQuery = query.normalize()
        val ids = selectedIds
        return PlaylistVideoRepository.buildQuery(fQuery, ids)
    }

    /**
     * Builds query for playlist/videos in queue.
     *
     * If filter selector view is selected to play from results, it runs the selected checkboxes
     * with the filter text. Otherwise, all items will be displayed.
     *
     */
    fun buildPlaylistQuery(): String {
        return if (shouldUseSearchQuery) {
            buildSearchQuery()
        } else {
            // The no-argument query is used when play-from-search is off or nothing narrows the
            // results.
            PlaylistVideoRepository.buildQuery()
        }
    }

    /**
     * Reads the same preference, with the same default of true, that seeds the play-from-search
     * switch.
     */
    val playFromSearchEnabled get() = App.AppContext.getPrefBoolean("pf4h4", true)
    /**
     * False only when every playlist is selected and the box is empty, for example four of four
     * selected and no text.
     */
    val canPlayFromSearch get() = (hasFilterText || !allSelected)
    val shouldUseSearchQuery get() = (canPlayFromSearch && playFromSearchEnabled)
    val isEmptyScreenVisible get() = emptyScreen?.visibility == View.VISIBLE
    /**
     * Reports false when the button is missing.
     */
    fun isShuffleSelected() = shufflePlaylistQueueFAB?.isSelected ?: false
    val hasFilterText get() = filterText.isNotEmpty()

    /**
     * Loads every stored video of the playlist, drops nulls, flags each one as currently in the
     * queue, and passes them to updateQueue. An empty result stops there, and errors are ignored.
     */
    fun selectPlaylistVideos(playlistId: String, isPlaylist: Boolean) {
        val single = viewModel.getVideosByPlaylist(playlistId)!!
        val observer = object : DisposableSingleObserver<List<PlaylistVideoEntity?>>() {
            override fun onSuccess(playlistVideoEntityModels: List<PlaylistVideoEntity?>) {
                val videos = ArrayList<PlaylistVideoEntity>()
                playlistVideoEntityModels.filterNotNull().forEach {
                    it.videoCurrentlyInQueue = true
                    videos.add(it)
                }
                updateQueue(videos, isPlaylist)
            }
            override fun onError(e: Throwable) {
            }
        }
        single.subscribe(observer)
        disposables.add(observer)
    }

    /**
     * Repeating the same id does nothing; only a change of id starts a new load, observed by
     * QueueLoadObserver.
     */
    fun onPlaylistChanged(playlistId: String) {
        if(lastPlaylistId != playlistId){
            lastPlaylistId = playlistId
            val observer = viewModel.getVideosByPlaylist(playlistId)!!
            disposables.add(
                observer.subscribeWith(QueueLoadObserver())
            )
        }
    }

    override fun onDragStart(viewHolder: RecyclerView.ViewHolder, event: MotionEvent?) {
        // Dragging starts only on the initial touch-down; a null event or any other action is
        // ignored.
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            itemTouchHelper?.startDrag(viewHolder)
        }
    }

    fun resubmitSearch() {
        // The text is saved on every call so that onViewCreated can put it back into the box.
        App.AppContext.putPref("pfllxsy4", filterText)

        searchJob?.cancel()

        // collectLatest drops work for an older page set when a newer one arrives, and cancelling
        // searchJob stops the collector from the previous query.
        searchJob = CoroutineScope(Dispatchers.Main).launch {
            viewModel.searchPaged(buildSearchQuery()).collectLatest { pagingData ->
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (moved) {
                            moved = false
                            queueAdapter.notifyDataSetChanged()
                        }

                        val tabActivity = App.mainActivity
                        tabActivity?.updateQueueState()
                        refreshUi(false)
                        scrollOnFirstLoad()
                    }, 100)

                    queueAdapter.submitData(pagingData)
                }
        }
    }

    /**
     * The request URL is built from the stored template preference and App.searchURL with the
     * playlist id filled in. The fetch then runs in a coroutine, away from the caller's thread.
     */
    override fun onItemSelected(playlistId: String) {
        GlobalScope.launch {
            val requestUrl = WebScriptHelper.injectPlaceholders(
                App.AppContext.getPrefString("jsonPlaylistIdInfo"),
                App.searchURL,
                playlistId = playlistId
            )

            getThumbnail(playlistId, requestUrl)
        }
    }

    /**
     * The fetch runs on the Default dispatcher. A null or empty body is skipped, and the JSON is
     * parsed into VideoIDJsonInfo and handed to ThumbnailUpdater on the UI thread. Nothing runs if
     * the fragment has no activity, and any exception from fetching or parsing is swallowed, so a
     * failure simply leaves the thumbnail unchanged.
     */
    internal suspend fun getThumbnail(playlistId: String, requestUrl: String) {
        try {
            val finalJson = withContext(Dispatchers.Default) {
                fetchJsonCoroutine(requestUrl)
            }

            if (!finalJson.isNullOrEmpty()) {
                val videoIDJsonInfo = Constants.gson.fromJson<VideoIDJsonInfo>(finalJson, VideoIdJsonInfoType().type)

                activity?.runOnUiThread(ThumbnailUpdater(this, playlistId, videoIDJsonInfo))
            }
        } catch (e: Exception) {
        }
    }

    // Scroll to the current video once, on the first load
    fun scrollOnFirstLoad() {
        // firstLoad is cleared as soon as the request starts, so later emissions never scroll
        // again, even when the restore finds no results.
        if (firstLoad) {
            restoreScrollPosition()
            firstLoad = false
        }
    }

    /**
     * The playlist's info JSON, "" when it cannot be read.
     */
    private fun fetchJsonCoroutine(requestUrl: String): String? = fetchJsonText(requestUrl)

    /**
     * Besides persisting the new order, this flags moved so the next search emission forces a full
     * rebind.
     */
    override fun onItemMoved(
        from: PlaylistVideoEntity,
        to: PlaylistVideoEntity
    ) {
        moved = true
        viewModel.moveVideo(from, to)
    }

    fun scrollToPosition(position: Int) {
        val queueList = shuffleQueueList

        // The list is hidden while the empty screen shows, and then no scroll is attempted.
        if (queueList?.visibility == View.VISIBLE) {
            queueList.scrollToThisPosition(position)
        }
    }

    /**
     * A non-null id toggles that playlist, with a null flag treated as false; an unknown id
     * changes nothing. A null id comes from the all-selector. If any entry is not true, everything
     * becomes selected, otherwise everything is deselected. For example, [true,false] becomes all
     * true and [true,true] becomes all false.
     */
    override fun onTouched(id: String?) {
        if (id != null) {
            val item = selectableList.find {
                it.playlistId == id
            }
            if (item != null) {
                val index = selectableList.indexOf(item)
                val selectionState = item.isSelected ?: false
                selectableList[index].isSelected = !selectionState
            }
        } else {
            if (selectableList.any { it.isSelected != true }) {
                selectableList.forEach { it.isSelected = true }
            } else {
                selectableList.forEach { it.isSelected = false }
            }
        }
        refreshUi()
    }

    fun selectShuffleButton() {
        shufflePlaylistQueueFAB?.isSelected = true
    }

    /**
     * The button's selected state decides the direction. When it is selected, the queue keeps its
     * order and is marked as not shuffling. When it is not, the queue is shuffled and marked as
     * shuffling. Positions come from indexOf in the new order. For example, [a,b,c] might become
     * [c,a,b] with positions 0, 1 and 2. The result is saved with addToQueue, and the
     * current-video collector then updates the button.
     */
    fun shuffleQueue() {
        disposables.add(
            viewModel.getQueuedVideos()!!.subscribeWith(object : DisposableSingleObserver<List<PlaylistVideoEntity?>>() {
                override fun onSuccess(playlistVideoEntityModels: List<PlaylistVideoEntity?>) {
                    if (playlistVideoEntityModels.isNotEmpty()) {
                        val videos = if (isShuffleSelected()) {
                            playlistVideoEntityModels.filterNotNull()
                        } else {
                            playlistVideoEntityModels.filterNotNull().shuffled()
                        }
                        val updatedVideos = videos.map {
                            it.videoCurrentlyShuffling = !isShuffleSelected()
                            it.videoCurrentlyShufflingPosition = videos.indexOf(it)
                            it
                        }
                        viewModel.addToQueue(playlist = updatedVideos)
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
        )
        // Posted after 500 ms whether or not the query succeeds.
        Handler(Looper.getMainLooper()).postDelayed(ActivityProgressRunnable, 500)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_playlist_view, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // The jobs run in their own CoroutineScope, not one tied to the fragment's lifecycle, so
        // they have to be cancelled here or their collectors keep running.
        disposables.clear()
        disposables.dispose()
        searchJob?.cancel()
        viewCreatedJob?.cancel()
        playlistJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Stops the search box from keeping input focus when the fragment resumes.
        playlistQueueFilterBox?.clearFocus()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the app language differs from the device's, the visible texts are read again
        // through App.getLanguageContext().
        if (!FunctionHelper.isDeviceLanguage()) {
            emptyPlaceholderTitle?.text = App.getLanguageContext().getString(R.string.empty_playlist_queue_message_one)
            bottomEmptyMessage?.text = App.getLanguageContext().getString(R.string.empty_playlist_submessage)
            playlistQueueFilterBox?.queryHint = App.getLanguageContext().getString(R.string.search_playlist)
            playFromSearchTextView?.text = App.getLanguageContext().getString(R.string.play_from_search)
        }

        if (App.isDarkMode()) {
            applyTheme()
        }

        // The button starts unselected; the current-video collector then sets its real state.
        shufflePlaylistQueueFAB?.isSelected = false
        shuffleQueueList?.adapter = queueAdapter

        // The helper is stored so that onDragStart can start drags from the adapter's handles.
        val queueTouchHelper = ItemTouchHelper(PlaylistQueueAdapter.SwipeDragCallback(queueAdapter, this))
        queueTouchHelper.attachToRecyclerView(shuffleQueueList)
        itemTouchHelper = queueTouchHelper

        playFromSearchSwitch?.isChecked = App.AppContext.getPrefBoolean("pf4h4", true)
        playFromSearchSwitch?.setOnCheckedChangeListener(PreferenceToggleListener)
        // Toggling the switch through the button also fires the switch's own checked-change
        // listener.
        playFromSearchFAB?.setOnClickListener {
            playFromSearchSwitch?.also { switch ->
                switch.isChecked = !switch.isChecked
            }
        }

        // When the stored preference is true or unset, the panel is expanded at once, without
        // animation.
        val showExpansion = App.AppContext.getPrefBoolean("pfllxy4", true)
        if (showExpansion) {
            playlistFilterExpansionLayout?.expand(false)
        }
        playlistFilterExpansionLayout?.addListener(ExpansionStateListener)
        // The listener is assigned before setupViews, so the selector's callbacks reach onTouched.
        playlistFilterSelectorView?.iPlaylistFilterItemToPass = this
        playlistFilterSelectorView?.setupViews()

        // The query listener is only attached further down, so restoring the text here does not
        // trigger a search; the resubmitSearch call below runs with the restored text instead.
        val pfllxsy = App.AppContext.getPrefString("pfllxsy4", "")
        if (pfllxsy.isNotEmpty()) {
            playlistQueueFilterBox?.setQuery(pfllxsy, true)
        }

        // The list is restored from its JSON preference so that hints and the selector are ready
        // before the playlist collector emits; that collector then merges into this list instead
        // of replacing it.
        val pPla = App.AppContext.getPrefString("pfly4", "")
        if (pPla.isNotEmpty()) {
            val lPla = Constants.gson.fromJson<Any>(pPla, SelectableListType().type) as List<PlaylistSelectableObject>
            selectableList.clear()
            selectableList.addAll(lPla)
            refreshUi()
        }

        viewCreatedJob?.cancel()
        // A null current video means an empty queue: the empty screen shows, the app bar, list and
        // both buttons are hidden, and shuffle is forced off. Otherwise the views show, and the
        // shuffle button and the activity follow the video's shuffling flag.
        viewCreatedJob = CoroutineScope(Dispatchers.Main).launch {
            viewModel.getCurrentVideo().collectLatest { a2 ->
                val showEmptyScreen = (a2 == null)
                val isShuffling = (a2?.videoCurrentlyShuffling == true)
                val showCurrentVideo = !showEmptyScreen

                emptyScreen?.visibility = if (showEmptyScreen) View.VISIBLE else View.GONE
                playlistQueueAppBarLayout?.visibility = if (showCurrentVideo) View.VISIBLE else View.GONE
                shuffleQueueList?.visibility = if (showCurrentVideo) View.VISIBLE else View.GONE
                shufflePlaylistQueueFAB?.visibility = if (showCurrentVideo) View.VISIBLE else View.GONE
                clearAllPlaylistQueueFAB?.visibility = if (showCurrentVideo) View.VISIBLE else View.GONE

                if (showEmptyScreen) {
                    shufflePlaylistQueueFAB?.isSelected = false
                    updateShuffleIcon(false)
                    App.mainActivity?.setShuffleState(false)
                } else {
                    shufflePlaylistQueueFAB?.isSelected = isShuffling
                    updateShuffleIcon(isShuffling)
                    App.mainActivity?.setShuffleState(isShuffling)
                }

                // false, so a current-video change never restarts the search.
                refreshUi(false)
                App.mainActivity?.updateQueueState()
            }
        }
        // Runs once here with the restored text and selection; later runs come from the query
        // listener and refreshUi.
        resubmitSearch()

        playlistJob?.cancel()
        // Each emission goes through updateSelectablePlaylists, whose refreshUi call also
        // resubmits the search.
        playlistJob = CoroutineScope(Dispatchers.Main).launch {
            viewModel.getSelectablePlaylists()
                .collectLatest { data ->
                    updateSelectablePlaylists(data)
                }
        }

        // Setup Search Filters
        playlistQueueFilterBox?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Both submitting and every text change rerun the search; returning false leaves the
            // SearchView's default handling in place.
            override fun onQueryTextSubmit(query: String?): Boolean {
                resubmitSearch()
                return false
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                resubmitSearch()
                return false
            }
        })

        // Setup Clear/Remove Button
        clearAllPlaylistQueueFAB?.setOnClickListener {
            // With a single playlist it is deleted directly, with more a dialog lets the user pick
            // which to remove, and with none nothing happens.
            if (selectableList.size == 1) {
                viewModel.deletePlaylists(arrayOf(
                    selectableList.first().playlistId
                ))
            } else if(selectableList.size > 1) {
                showRemoveDialog()
            }
        }

        // A single playlist is deleted at once. Otherwise, including when the list is empty, a
        // confirmation dialog appears. On confirm it deletes every id in selectableList at that
        // moment, and clearing the query then reruns the search through the listener. Returning
        // true consumes the long click.
        clearAllPlaylistQueueFAB?.setOnLongClickListener {
            if (selectableList.size == 1) {
                viewModel.deletePlaylists(arrayOf(
                    selectableList.first().playlistId
                ))
                playlistQueueFilterBox?.setQuery("", true)
            } else {
                FunctionHelper.showCustomMessage(
                    message = App.getLanguageContext().getString(R.string.are_you_sure_clear_all_playlists),
                    buttonNoCancelText = App.getLanguageContext().getString(R.string.cancel),
                    buttonYesOkText = App.getLanguageContext().getString(R.string.okay),
                    yesAction = Runnable {
                        viewModel.deletePlaylists(selectableList.map {
                            it.playlistId
                        }.toTypedArray())
                        playlistQueueFilterBox?.setQuery("", true)
                    }
                )
            }
            true
        }

        // Setup Shuffle Button
        shufflePlaylistQueueFAB?.setOnClickListener {
            shuffleQueue()
        }

        // Sphere layout touch handling
        sphereLayout?.setOnTouchListener(SphereTouchListener(sphereLayout))
    }

    /**
     * The swiped video is deleted right away; Undo inserts the same entity again instead of
     * cancelling the delete. In light mode the snackbar gets explicit colours, and it is anchored
     * to the clear button so it appears above that button.
     */
    override fun onItemSwiped(item: PlaylistVideoEntity) {
        val mySnackbar = Snackbar.make(
            playlistQueueCoordinatorLayout!!, App.getLanguageContext().getString(R.string.item_removed),
            Snackbar.LENGTH_SHORT)
        mySnackbar.setAction(R.string.undo) {
            viewModel.addToQueue(item)
        }
        mySnackbar.setActionTextColor(resources.getColour(R.color.colorRed))

        if (!App.isDarkMode()) {
            mySnackbar.setTextColor(resources.getColour(R.color.white))
            mySnackbar.setBackgroundTint(resources.getColour(R.color.colorVideoGrey))
        }

        mySnackbar.anchorView = clearAllPlaylistQueueFAB
        mySnackbar.show()

        viewModel.deleteVideos(item)
    }

    /**
     * Adds nothing to the base behaviour; jobs and disposables are released in onDestroy instead.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
