/*
 * Shows the user's stored playlists in a paged list with a text filter, a filter selector, a
 * random pick and a refresh control that loads through two web views. onViewCreated wires every
 * view and listener. Filter edits and selector changes go through resubmitSearch, which restarts a
 * single job that sends each emission of the view model's search to the adapter, restores the
 * saved scroll position once and refreshes the count hint. startLoading, onLoadStateChanged and
 * cancelLoading share the primaryLoaded and secondaryLoaded flags, and updateRefreshButton reads
 * them to show either a refresh icon or a close icon with a spinner. Filter text, panel state and
 * scroll position are kept in preferences, so a new view comes back as it was left.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.playlistsTab

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.florent37.expansionpanel.ExpansionLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereLayout
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereTouchListener
import `in`.beltenex.muetubepre.database.playlists.HistorySearchViewModel
import `in`.beltenex.muetubepre.database.playlist.PlaylistEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.tint
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import `in`.beltenex.muetubepre.views.IPlaylistsFilterChanged
import `in`.beltenex.muetubepre.views.PlaylistsFilterSelectorView
import `in`.beltenex.muetubepre.views.webViews.PlaylistListWebView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import io.reactivex.disposables.CompositeDisposable
import `in`.beltenex.muetubepre.utils.scrollToThisPosition
import `in`.beltenex.muetubepre.utils.normalize

/**
 * Receives filter-change callbacks from the PlaylistsFilterSelectorView through
 * IPlaylistsFilterChanged. Three coroutine jobs run on the main dispatcher outside the lifecycle
 * scope, and only onDestroy cancels them.
 */
@SuppressLint("CheckResult")
class PlaylistsViewFragment : Fragment(), IPlaylistsFilterChanged {

    /**
     * Cleared and then disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * WebView
     */
    private var primaryLayout: PlaylistListWebView? = null
    /**
     * The two web views of a load run, one per channel URL. Both are null whenever no load is
     * running.
     */
    private var secondaryLayout: PlaylistListWebView? = null
    /**
     * True means that side is idle or finished. startLoading sets both flags to false, and a run
     * counts as complete only when both are true again.
     */
    private var primaryLoaded = true
    private var secondaryLoaded = true
    fun isPrimaryLoaded(): Boolean { return primaryLoaded }
    fun isSecondaryLoaded(): Boolean { return secondaryLoaded }

    /**
     * There are three outcomes. With no uv key it asks the user to sign in. With no network it
     * only shows a toast. Otherwise it marks both sides as loading and builds the two web views.
     */
    fun startLoading() {
        if(FunctionHelper.isUvKeyEmpty()) {
            App.mainActivity?.showSignInSnackbar(true)
        } else {
            if (FunctionHelper.isNetworkAvailable()) {
                // The flags must be cleared before updateRefreshButton runs below, so that the
                // button switches to the close icon and shows the spinner.
                primaryLoaded = false
                secondaryLoaded = false

                App.mainActivity?.setPlayerOption(true)
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.loading_your_playlists))
                updateRefreshButton()
                // Clears any web views left in the junk container before the new pair is added.
                App.mainActivity?.removeJunkViews()

                // The first view gets the "uv0" value and the created-playlists channel URL. The
                // second view gets the same value with the saved-playlists URL.
                val cPlaylist = PlaylistListWebView(App.AppContext,
                    Prefs.getString(App.AppContext, "uv0",""),
                    Prefs.getString(App.AppContext, "createdPlaylistsChannelURL"))
                cPlaylist.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                App.mainActivity?.getJunkPlaylistsView()?.addView(cPlaylist)
                primaryLayout = cPlaylist

                val sPlaylist = PlaylistListWebView(App.AppContext,
                    Prefs.getString(App.AppContext, "uv0",""),
                    Prefs.getString(App.AppContext, "savedPlaylistsChannelURL"))
                sPlaylist.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                App.mainActivity?.getJunkPlaylistsView()?.addView(sPlaylist)
                secondaryLayout = sPlaylist

            } else {
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.check_internet_connection))
            }
        }
    }

    /**
     * Stops a run in progress. It destroys both web views, marks both sides finished so the button
     * returns to refresh, and removes the views from the activity.
     */
    fun cancelLoading() {
        App.mainActivity?.setPlayerOption(false)
        primaryLayout?.destroy()
        secondaryLayout?.destroy()
        primaryLoaded = true
        secondaryLoaded = true
        primaryLayout = null
        secondaryLayout = null
        App.mainActivity?.removeJunkViews()
        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.cancelled_loading_your_playlists))
        updateRefreshButton()
    }

    /**
     * True marks the primary side finished and false marks the secondary side. The run completes
     * only after both have been reported. For example, true followed by false completes on the
     * second call, while true twice leaves the secondary side pending.
     */
    fun onLoadStateChanged(z: Boolean) {
        if (z) {
            primaryLoaded = true
        } else if (!z) {
            secondaryLoaded = true
        }
        // Runs once per load, on the call that completes the second side. It drops the references
        // and removes the views without calling destroy on them.
        if (primaryLoaded && secondaryLoaded) {
            App.mainActivity?.setPlayerOption(false)
            primaryLayout = null
            secondaryLayout = null
            App.mainActivity?.removeJunkViews()
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.finished_loading_playlists))
            updateRefreshButton()
        }
    }

    fun updateRefreshButton() {
        // b is true while either side is still loading.
        val b = (!primaryLoaded || !secondaryLoaded)
        // The drawable is copied through constantState.newDrawable().mutate(), so the tint applies
        // only to this copy and not to other users of the same resource.
        val d = resources.getDrawableNew(
            (if (b) R.drawable.ic_close_black_24dp else R.drawable.ic_refresh_24dp)
        )?.constantState?.newDrawable()?.mutate()
        if (d != null) {
            d.tint(
                App.AppContext.resources.getColour(R.color.colorWhiteWashed)
            )
        }
        view?.findViewById<ExtendedFloatingActionButton>(ViewIds.refreshPlaylistsFAB)
            ?.setIcon(d)
        // The spinner turns and shows only while loading and only while the refresh FAB is
        // visible. For example, primary done and secondary pending with the FAB shown gives the
        // close icon and a visible spinner.
        view?.findViewById<CircularProgressBar>(ViewIds.playlistsCircularProgress)
            ?.isIndeterminate =
            b && view?.findViewById<ExtendedFloatingActionButton>(ViewIds.refreshPlaylistsFAB)
                ?.visibility == View.VISIBLE
        view?.findViewById<CircularProgressBar>(ViewIds.playlistsCircularProgress)?.visibility =
            if (!b || view?.findViewById<ExtendedFloatingActionButton>(ViewIds.refreshPlaylistsFAB)?.visibility != View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }


    /**
     * ViewModel
     */
    val viewModel: HistorySearchViewModel by lazy {
        // Scoped to this fragment, so the view model survives view recreation but not the fragment
        // itself.
        ViewModelProvider(this).get(HistorySearchViewModel::class.java)
    }

    /**
     * Each job is cancelled before it is replaced, so at most one collector per purpose is
     * running.
     */
    private var viewCreatedJob: Job? = null
    private var resubmitJob: Job? = null
    private var setCountJob: Job? = null

    /**
     * An explicit filterQuery takes priority. Otherwise the current search box text is used, and
     * "" when there is no view. The filter is stored under "psfllxsy4" so that onViewCreated can
     * restore it.
     */
    fun resubmitSearch(filterQuery: String? = null) {
        val filter = filterQuery ?:
            view?.findViewById<SearchView>(ViewIds.playlistsFilterBox)?.query?.toString() ?: ""
        Prefs.put(App.AppContext, "psfllxsy4", filter)

        val selector = view?.findViewById<PlaylistsFilterSelectorView>(
            ViewIds.playlistsFilterSelectorView)
        // Without the selector view, the defaults are index 0, index 0 and ascending.
        val allCreatedSharedIndex = selector?.playlistFilterAllCreatedSharedIndex ?: 0
        val nameDateIndex = selector?.playlistFilterNameDateIndex ?: 0
        val nameDateAsc = selector?.playlistFilterNameDateAsc ?: true

        // Cancelling the previous search stops stale results from reaching the adapter after a
        // newer query.
        resubmitJob?.cancel()
        resubmitJob = CoroutineScope(Dispatchers.Main).launch {

            viewModel.searchPlaylists(
                filter.normalize(),
                allCreatedSharedIndex,
                nameDateIndex,
                nameDateAsc)
                .collectLatest {
                    restoreScrollPosition()
                    updatePlaylistCount()
                    playlistAdapter?.submitData(it)
                }
        }
    }

    /**
     * Created in onViewCreated and null before that. Only this class can assign it.
     */
    var playlistAdapter : PlaylistsAdapter? = null
        private set
    /**
     * The last playlist shown by the shuffle button, or null before the first pick.
     */
    var randomPlaylist : PlaylistEntity? = null

    /**
     * Uses the same filter and selector values as resubmitSearch. It also passes the id of the
     * previous pick, which is null the first time.
     */
    fun findRandomPlaylist() {
        val filter = view?.findViewById<SearchView>(ViewIds.playlistsFilterBox)
            ?.query?.toString() ?: ""
        Prefs.put(App.AppContext, "psfllxsy4", filter)

        val selector = view?.findViewById<PlaylistsFilterSelectorView>(
            ViewIds.playlistsFilterSelectorView)
        val allCreatedSharedIndex = selector?.playlistFilterAllCreatedSharedIndex ?: 0
        val nameDateIndex = selector?.playlistFilterNameDateIndex ?: 0
        val nameDateAsc = selector?.playlistFilterNameDateAsc ?: true

        // Launched in lifecycleScope, so the lookup is cancelled with the fragment's lifecycle.
        lifecycleScope.launch {
            val it = viewModel.fetchPlaylist(
                randomPlaylist?.playlistId,
                filter.normalize(),
                allCreatedSharedIndex,
                nameDateIndex,
                nameDateAsc)
            if(it == null) {
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.no_random_playlist_found))
            } else {
                // The sheet is opened on the UI thread and the result is remembered for the next
                // call. When no playlist matches, randomPlaylist keeps its old value.
                App.mainActivity?.runOnUiThread(ShowPlaylistRunnable(it))
                randomPlaylist = it
            }
        }
    }

    /**
     * The count depends only on the all, created or shared index, not on the filter text. If
     * getPlaylistCount returns null, nothing is collected and the hint stays unchanged.
     */
    fun updatePlaylistCount() {

        val selector = view?.findViewById<PlaylistsFilterSelectorView>(
            ViewIds.playlistsFilterSelectorView)
        val allCreatedSharedIndex = selector?.playlistFilterAllCreatedSharedIndex ?: 0

        setCountJob?.cancel()
        setCountJob = CoroutineScope(Dispatchers.Main).launch {
            // A null count is treated as 0. A count of 0 gives the plain search hint. For example,
            // 3 fetches the plural form for 3, lower-cases it and formats it with "3" into the
            // hint.
            viewModel.getPlaylistCount(allCreatedSharedIndex)?.collectLatest { count -> val it = count ?: 0
                if (it == 0) {
                    view?.findViewById<SearchView>(ViewIds.playlistsFilterBox)
                        ?.setQueryHint(App.getLanguageContext().getString(R.string.search_playlists))
                } else {
                    val pl = App.getLanguageContext().getResources().getQuantityString(R.plurals.playlists_plural, it)
                    view?.findViewById<SearchView>(ViewIds.playlistsFilterBox)
                        ?.setQueryHint(String.formatNew(
                            App.getLanguageContext().getString(R.string.search_xx_playlists),
                            it.toString(), pl.lowercase()))
                }
            }
        }
    }


    /**
     * Child View Handlers
     */
    override fun onPlaylistsFilterChanged() {
        // Re-runs the search with the current box text and the new selector values.
        resubmitSearch()
    }

    /**
     * Handling App Lifetime
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_playlists_view, container, false)
    }

    /**
     * Cancels the main-dispatcher jobs here because their scope is not tied to the lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        disposables.dispose()
        resubmitJob?.cancel()
        setCountJob?.cancel()
        viewCreatedJob?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Clears focus from the search box when the fragment resumes.
        view?.findViewById<SearchView>(ViewIds.playlistsFilterBox)?.clearFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the app language differs from the device language, the empty-screen texts and the
        // hint are re-read from the language context.
        if (!FunctionHelper.isDeviceLanguage()) {
            view.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)
                ?.text = App.getLanguageContext().getString(R.string.empty_playlists_message);
            view.findViewById<TextView>(ViewIds.bottomEmptyMessage)
                ?.text = App.getLanguageContext().getString(R.string.empty_playlists_submessage);
            view.findViewById<SearchView>(ViewIds.playlistsFilterBox)
                ?.setQueryHint(App.getLanguageContext().getString(R.string.search_playlists))
        }

        if (App.isDarkMode())
            applyTheme()

        // restore the saved state of the filter panel
        if(Prefs.getBoolean(App.AppContext, "pflsu3",true)) {
            view.findViewById<ExpansionLayout>(ViewIds.playlistFilterExpansionLayout)?.expand(false)
        }
        view.findViewById<ExpansionLayout>(ViewIds.playlistFilterExpansionLayout)?.addListener(ExpansionStateListener)

        // Turning off change animations avoids a flash when items are updated in place.
        view.findViewById<RecyclerView>(ViewIds.playlistsList)?.itemAnimator
            ?.let { if (it is SimpleItemAnimator) it.supportsChangeAnimations = false }

        playlistAdapter = PlaylistsAdapter()

        view.findViewById<RecyclerView>(ViewIds.playlistsList)?.adapter = playlistAdapter
        view.findViewById<RecyclerView>(ViewIds.playlistsList)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Saves the first visible position under "plsi1" on every scroll event.
                // restoreScrollPosition reads it back.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lm: LinearLayoutManager = view.findViewById<RecyclerView>(ViewIds.playlistsList)
                        .layoutManager as LinearLayoutManager
                    val fv = lm.findFirstVisibleItemPosition()
                    Prefs.put(App.AppContext, "plsi1", fv)
                    super.onScrolled(recyclerView, dx, dy)
                }
            })

        viewCreatedJob?.cancel()
        viewCreatedJob = CoroutineScope(Dispatchers.Main).launch {
            // A null emission is treated as empty. It shows the empty screen and hides the app
            // bar, both FABs and the list. Otherwise the reverse applies.
            viewModel.getPlaylists().collectLatest {
                val isEmpty = it == null

                view.findViewById<ConstraintLayout>(ViewIds.emptyScreen)
                    ?.let { c -> c.isVisible = isEmpty }

                view.findViewById<AppBarLayout>(ViewIds.playlistsAppBarLayout)
                    ?.let { c -> c.isVisible = !isEmpty }

                view.findViewById<ExtendedFloatingActionButton>(ViewIds.refreshPlaylistsFAB)
                    ?.let { c -> c.isVisible = !isEmpty }
                view.findViewById<ExtendedFloatingActionButton>(ViewIds.shufflePlaylistsFAB)
                    ?.let { c -> c.isVisible = !isEmpty }

                view.findViewById<RecyclerView>(ViewIds.playlistsList)
                    ?.let { c -> c.isVisible = !isEmpty }

                // Swipe-to-refresh is enabled only while the empty screen is shown.
                view.findViewById<SwipeRefreshLayout>(ViewIds.playlistsSwipeRefreshLayout)
                    ?.setEnabled(isEmpty)

                updateRefreshButton()
            }
        }

        // init swipe to refresh

        view.findViewById<SwipeRefreshLayout>(ViewIds.playlistsSwipeRefreshLayout)
            ?.setDistanceToTriggerSync(if(FunctionHelper.isPortrait()) 340 else 100)

        view.findViewById<SwipeRefreshLayout>(ViewIds.playlistsSwipeRefreshLayout)
            ?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // Starts a load and hides the swipe spinner at once, because progress is shown on
                // the FAB.
                override fun onRefresh() {
                    startLoading()
                    view.findViewById<SwipeRefreshLayout>(ViewIds.playlistsSwipeRefreshLayout)
                        ?.isRefreshing = false // disable progress icon
                }
            })

        view.findViewById<ExtendedFloatingActionButton>(ViewIds.shufflePlaylistsFAB)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    findRandomPlaylist()
                }
            })

        view.findViewById<ExtendedFloatingActionButton>(ViewIds.refreshPlaylistsFAB)
            ?.setOnClickListener(object : View.OnClickListener {
                // The same button starts a load when idle and cancels the run when busy, in line
                // with its icon.
                override fun onClick(view: View?) {
                    if (isPrimaryLoaded() && isSecondaryLoaded())
                        startLoading()
                    else
                        cancelLoading()
                }
            })

        view.findViewById<ExtendedFloatingActionButton>(ViewIds.refreshPlaylistsFAB)
            ?.setOnLongClickListener(object : View.OnLongClickListener {
                // A long press when idle asks for confirmation before clearing all playlists. When
                // busy, it cancels the run. Returning true consumes the press, so the click does
                // not also fire.
                override fun onLongClick(view: View?): Boolean {
                    if (isPrimaryLoaded() && isSecondaryLoaded())
                        FunctionHelper.showCustomMessage(
                            message = App.getLanguageContext().getString(R.string.are_you_sure_clear_all_playlists),
                            buttonNoCancelText = App.getLanguageContext().getString(R.string.cancel),
                            buttonYesOkText = App.getLanguageContext().getString(R.string.okay),
                            yesAction = Runnable {
                                clearAllPlaylists()
                            }
                        )
                    else
                        cancelLoading()
                    return true
                }
            })

        // The restored query is set before the text listener is attached below, so restoring it
        // does not call resubmitSearch from that listener.
        val queryFilter = Prefs.getString(App.AppContext, "psfllxsy4","")
        if (!queryFilter.isNullOrEmpty()) {
            view.findViewById<SearchView>(ViewIds.playlistsFilterBox)?.setQuery(queryFilter, true)
        }

        view.findViewById<SearchView>(ViewIds.playlistsFilterBox)
            ?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                override fun onQueryTextChange(query: String?): Boolean {
                    setFilterQuery(query ?: "")
                    resubmitSearch()
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    setFilterQuery(query ?: "")
                    resubmitSearch()
                    return false
                }
            })

        // Makes this fragment the receiver of selector changes, which reach resubmitSearch through
        // onPlaylistsFilterChanged.
        view.findViewById<PlaylistsFilterSelectorView>(ViewIds.playlistsFilterSelectorView)
            ?.iPlaylistsFilterChanged = this
        view.findViewById<PlaylistsFilterSelectorView>(ViewIds.playlistsFilterSelectorView)
            ?.setupListeners()
        view.findViewById<PlaylistsFilterSelectorView>(ViewIds.playlistsFilterSelectorView)
            ?.refreshViews()

        // init sphere listener

        view.findViewById<SphereLayout>(ViewIds.sphereLayout)
            ?.setOnTouchListener(SphereTouchListener(view.findViewById<SphereLayout>(ViewIds.sphereLayout)));
    }

    /**
     * Applies the dark palette. The shadow keeps its current radius and offsets and only changes
     * colour. The !! reads require emptyPlaceholderTitle to exist in the layout.
     */
    fun applyTheme() {
        view?.findViewById<ConstraintLayout>(ViewIds.playlistsMainView)
            ?.setBackgroundColor(App.AppContext.resources.getColour(R.color.colorBlack))
        view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)
            ?.setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteExtraWashed))
        view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)?.setShadowLayer(
            view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)?.shadowRadius!!,
            view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)?.shadowDx!!,
            view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)?.shadowDy!!,
            App.AppContext.resources.getColour(R.color.colorBlack))
    }

    /**
     * Action Handlers
     */
    fun clearAllPlaylists() {
        // Runs after the user confirms the long-press dialog. It delegates entirely to the view
        // model.
        viewModel.dispose()
    }

    fun setFilterQuery(query: String) {
    }

    /**
     * Other Handlers
     */

    fun restoreScrollPosition() {
        // Acts once per fragment instance. For example, with 12 saved under "plsi1", the list
        // scrolls to position 12 one second later, if the view still exists then.
        if (scrollRestorePending) {
            val i = Prefs.getInt(App.AppContext, "plsi1",0)
            android.os.Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    view?.findViewById<RecyclerView>(ViewIds.playlistsList)?.let {
                        it.scrollToThisPosition(i)
                    }
                }
            }, 1000)
            scrollRestorePending = false
        }
    }

    /**
     * True until the first call to restoreScrollPosition.
     */
    private var scrollRestorePending = true

}
