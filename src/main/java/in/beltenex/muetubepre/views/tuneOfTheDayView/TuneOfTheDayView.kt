/*
 * Shows a tune-of-the-day panel made of a looping view pager for the current tune and an
 * expandable section with a search box and a paged history list. Construction inflates the layout,
 * creates the repository and calls setupView, which collects all tunes and passes each emission to
 * bindTune; bindTune rebuilds the pager's page list and adapter. Each change in the search box
 * saves the query in prefs and restarts a paged query that feeds the history adapter. Expanding
 * the section pauses the pager and collapsing restarts it, and detaching cancels both coroutine
 * jobs.
 */
package `in`.beltenex.muetubepre.views.tuneOfTheDayView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.github.florent37.expansionpanel.ExpansionLayout

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.k.TuneOfTheDayEntity
import `in`.beltenex.muetubepre.database.k.TuneOfTheDayRepository
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import `in`.beltenex.muetubepre.utils.normalize

/**
 * Implements the pager callback so the pager can expand the section or change its visibility
 * through this view.
 */
class TuneOfTheDayView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    TuneOfTheDayViewPagerCallback {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    var originalTuneOfTheDayId: String
    var tuneOfTheDayEntityRepo: TuneOfTheDayRepository
    var disposable: io.reactivex.disposables.CompositeDisposable? = null

    init {
        addView(View.inflate(context, R.layout.tune_of_the_day_view, null))
        tuneOfTheDayEntityRepo = TuneOfTheDayRepository()
        disposable = io.reactivex.disposables.CompositeDisposable()
        setupView()
        originalTuneOfTheDayId = ""
    }

    //region tuneOfTheDayViewPagerCallback
    override fun expandLayout() {
        (findViewById(ViewIds.tuneOfTheDayExpansionLayout) as ExpansionLayout?)?.expand(true)
    }

    /**
     * A state of 2 hides the expansion section and any other value shows it.
     */
    override fun updateVisibility(newState: Int) {
        if (newState != 2) {
            (findViewById(ViewIds.tuneOfTheDayExpansion) as LinearLayout?)?.visibility =
                View.VISIBLE
        } else {
            (findViewById(ViewIds.tuneOfTheDayExpansion) as LinearLayout?)?.visibility = View.GONE
        }
    }

    override fun hideExpansion() {
        (findViewById(ViewIds.tuneOfTheDayExpansion) as LinearLayout?)?.visibility = View.GONE
    }

    //endregion

    var tune: TuneOfTheDayEntity? = null

    /**
     * Clears the remembered tune id, cuts the adapter down to the single page list [0] and then
     * resets the pager.
     */
    fun resetPager() {
        originalTuneOfTheDayId = ""
        tuneOfTheDayInfiniteAdapter?.setItemList(arrayListOf<Int>(0))
        (findViewById(ViewIds.tuneOfTheDayCustomLoopingViewPager) as TuneOfTheDayCustomLoopingViewPager?)?.reset()
    }

    fun stopAutoScroll() {
        (findViewById(ViewIds.tuneOfTheDayCustomLoopingViewPager) as TuneOfTheDayCustomLoopingViewPager?)?.pausePlayIfAny()
    }

    /**
     * When the "stotd232" pref is on (true by default), the pager starts only if the section is
     * collapsed or force is set; otherwise the pager is reset. If the expansion layout is not
     * found, isExpanded() gives null, so isCollapsed is false and only force starts it. Search
     * focus is cleared in both cases.
     */
    fun refreshPager(force: Boolean = false) {
        if (Prefs.getBoolean(App.AppContext, "stotd232", true)) {
            val isCollapsed = (findViewById(ViewIds.tuneOfTheDayExpansionLayout) as ExpansionLayout?)?.isExpanded() == false
            if (isCollapsed || force) (findViewById(ViewIds.tuneOfTheDayCustomLoopingViewPager) as TuneOfTheDayCustomLoopingViewPager?)?.start()
        } else {
            resetPager()
        }
        (findViewById(ViewIds.tuneOfTheDayFilterBox) as SearchView?)?.clearFocus()
    }

    var tuneOfTheDayInfiniteAdapter: TuneOfTheDayAdapter? = null
    var tuneOfTheDayPaginatedAdapter: PreviousHistoryAdapter? = null

    var searchCoroutine: Job? = null
    var countForEmptyCoroutine: Job? = null
    /**
     * The query comes from the argument, then the search box text, then "". It is saved under
     * "totdfllxsy4" so setupView can restore it. Cancelling the old job first means only the
     * newest query feeds the history adapter, and collectLatest drops an unfinished submit when a
     * newer page arrives.
     */
    fun resubmitSearch(newQuery: String? = null) {
        var sq = newQuery ?: (findViewById(ViewIds.tuneOfTheDayFilterBox) as SearchView?)?.query?.toString() ?: ""
        Prefs.put(App.AppContext, "totdfllxsy4", sq)
        searchCoroutine?.cancel()
        searchCoroutine = CoroutineScope(Dispatchers.Main).launch {
            tuneOfTheDayEntityRepo.observePagedTunes(normalize(sq)).collectLatest {
                tuneOfTheDayPaginatedAdapter?.submitData(it)
            }
        }
    }

    var itemTouchHelper: ItemTouchHelper? = null
    fun setupView() {
        (findViewById(ViewIds.tuneOfTheDayCustomLoopingViewPager) as TuneOfTheDayCustomLoopingViewPager?)?.setScrollDuration(1000)
        (findViewById(ViewIds.tuneOfTheDayCustomLoopingViewPager) as ViewPager?)?.setPageTransformer(false, TuneOfTheDayPageTransformer())

        // Cancelling before relaunching keeps a repeated setupView call from leaving two
        // collectors running.
        countForEmptyCoroutine?.cancel()
        countForEmptyCoroutine = CoroutineScope(Dispatchers.Main).launch {
            tuneOfTheDayEntityRepo.observeAllTunes().collectLatest {
                bindTune(it)
            }
        }

        tuneOfTheDayPaginatedAdapter = PreviousHistoryAdapter()
        (findViewById(ViewIds.tuneOfTheDayList) as RecyclerView?)?.adapter = tuneOfTheDayPaginatedAdapter
        (findViewById(ViewIds.tuneOfTheDayFilterBox) as SearchView?)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves SearchView's default handling in place.
            override fun onQueryTextSubmit(query: String?): Boolean {
                resubmitSearch()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                resubmitSearch()
                return false
            }
        })

        (findViewById(ViewIds.tuneOfTheDayFilterBox) as SearchView?)?.setQuery(Prefs.getString(App.AppContext, "totdfllxsy4", ""), true)

        // An intercepted click is handed to analytics. Otherwise the event is logged and the
        // current tune opens in the main activity. Nothing opens when there is no tune or no main
        // activity.
        findViewById<View>(ViewIds.clickableItemView)?.setOnClickListener {
            if (FunctionHelper.Analytics.shouldInterceptClick()) {
                FunctionHelper.Analytics.handleInterceptedClick()
            } else {
                FunctionHelper.Analytics.logEvent("tuneOfTheDayClicked")
                tune?.let {
                    val mainActivity = App.mainActivity ?: return@let
                    mainActivity.openVideo(it.tuneId, it.tuneTitle, false)
                }
            }
        }
    }

    /**
     * The page list defaults to [0]. It becomes [1, 0] only when the pref is on and the tune has a
     * non-empty id. For example, a tune with id "a" gives [1, 0] and sets originalTuneOfTheDayId,
     * while a null tune or an empty id keeps [0].
     */
    fun bindTune(tune: TuneOfTheDayEntity?) {
        this.tune = tune

        // a second page is only offered for a tune that has an id
        var swipeAble = arrayListOf(0)
        if (Prefs.getBoolean(App.AppContext, "stotd232", true) && tune != null) {
            val tuneId = tune.tuneId
            if (!tuneId.isNullOrEmpty()) {
                originalTuneOfTheDayId = tuneId
                swipeAble = arrayListOf(1, 0)
            }
        }

        (findViewById(ViewIds.tuneOfTheDayExpansionLayout) as ExpansionLayout?)?.addListener(object : ExpansionLayout.Listener {
            // When expanded, the search box is shown, the clickable item is hidden and auto-scroll
            // stops. When collapsed, the reverse happens and the pager restarts with force.
            override fun onExpansionChanged(expansionLayout: ExpansionLayout, expanded: Boolean) {
                if (expanded) {
                    (findViewById(ViewIds.tuneOfTheDayFilterBox) as SearchView?)?.visibility = View.VISIBLE
                    findViewById<View>(ViewIds.clickableItemView)?.visibility = View.GONE
                    stopAutoScroll()
                } else {
                    (findViewById(ViewIds.tuneOfTheDayFilterBox) as SearchView?)?.visibility = View.GONE
                    findViewById<View>(ViewIds.clickableItemView)?.visibility = View.VISIBLE
                    refreshPager(force = true)
                }
            }
        })

        (findViewById(ViewIds.tuneOfTheDayCustomLoopingViewPager) as TuneOfTheDayCustomLoopingViewPager?)?.setITuneOfTheDayViewPagerCallback(this)

        tuneOfTheDayInfiniteAdapter?.apply {
            setItemList(swipeAble)
        }
        // The new adapter gets the same page list and the tune just bound.
        tuneOfTheDayInfiniteAdapter = TuneOfTheDayAdapter(context, swipeAble, true, tune, this)
        (findViewById(ViewIds.tuneOfTheDayCustomLoopingViewPager) as TuneOfTheDayCustomLoopingViewPager?)?.adapter = tuneOfTheDayInfiniteAdapter

        (findViewById(ViewIds.tuneOfTheDayCustomLoopingViewPager) as TuneOfTheDayCustomLoopingViewPager?)?.reset()
    }

    /**
     * Both coroutine jobs run on Dispatchers.Main outside any lifecycle scope, so they are
     * cancelled here. A disposed CompositeDisposable disposes anything added to it later.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable?.clear()
        disposable?.dispose()
        searchCoroutine?.cancel()
        countForEmptyCoroutine?.cancel()
    }


}
