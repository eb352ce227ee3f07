/*
 * Shows the video queue in a RecyclerView fed by a paged flow from VideoQueueViewModel, with
 * drag-to-reorder, swipe-to-remove with undo, a clear button and an empty-state screen.
 * onViewCreated starts two main-thread collectors, one for the current queue item that toggles the
 * empty screen and one for the paged queue that feeds the adapter. ItemTouchHelper with
 * QueueAdapter.SwipeDragCallback sends drags and swipes back to onItemMoved and onItemSwiped,
 * which write through the view model. addVideo and removeVideo read the whole queue once through
 * an Rx single before writing, and their subscriptions are kept in disposables until onDestroy.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.queueTab

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import androidx.core.view.isVisible
import `in`.beltenex.muetubepre.activities.mainActivity.views.queue.adapter.QueueActionListener
import `in`.beltenex.muetubepre.activities.mainActivity.views.queue.adapter.QueueAdapter
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereTouchListener
import `in`.beltenex.muetubepre.database.m.VideoQueueEntityModel
import `in`.beltenex.muetubepre.database.m.VideoQueueViewModel
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.getColour
import android.widget.TextView
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.sphereLayout.SphereLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import `in`.beltenex.muetubepre.utils.scrollToThisPosition

class QueueViewFragment : Fragment(), QueueActionListener {

    /**
     * Each of these properties calls findViewById on every read instead of caching the view, so
     * each is null while the fragment has no view.
     */
    private val queueCoordinatorLayout get() = view?.findViewById<View>(ViewIds.queueCoordinatorLayout)
    private val clearAllQueueTextView get() = view?.findViewById<View>(ViewIds.clearAllQueueTextView)
    private val emptyPlaceholderTitle get() = view?.findViewById<TextView>(ViewIds.emptyPlaceholderTitle)
    private val bottomEmptyMessage get() = view?.findViewById<TextView>(ViewIds.bottomEmptyMessage)
    private val queueList get() = view?.findViewById<RecyclerView>(ViewIds.queueList)
    private val emptyScreen get() = view?.findViewById<View>(ViewIds.emptyScreen)
    private val sphereLayout get() = view?.findViewById<SphereLayout>(ViewIds.sphereLayout)
    private val queueMainView get() = view?.findViewById<View>(ViewIds.queueMainView)
    /**
     * Created in onViewCreated; until then onStartDrag has no helper to start a drag with.
     */
    private var touchHelper: ItemTouchHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_queue_view, container, false)
    }

    /**
     * Holds the subscriptions made by addVideo and removeVideo so onDestroy can clear and dispose
     * them together.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Set by onItemMoved and read by the delayed callback in the paged-queue collector, which
     * resets it and rebinds the whole adapter once.
     */
    var reordered = false

    /**
     * Each job is cancelled before being replaced in onViewCreated, so a re-created view keeps
     * only one collector per flow.
     */
    private var emptyStateJob: Job? = null
    private var refreshJob: Job? = null

    /**
     * Stops both flow collectors and the Rx subscriptions; after dispose the composite disposes
     * anything added to it instead of keeping it.
     */
    override fun onDestroy() {
        super.onDestroy(); refreshJob?.cancel()
        emptyStateJob?.cancel(); disposables.clear()
        disposables.dispose()
    }

    /**
     * A drag starts only on the first touch-down of the gesture; a null event is ignored.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder, event: MotionEvent?) {
        event?.let {
            if (it.actionMasked == MotionEvent.ACTION_DOWN) touchHelper?.startDrag(viewHolder)
        }
    }

    /**
     * Flags the reorder so the next paged emission triggers a full adapter refresh.
     */
    override fun onItemMoved(fromItem: VideoQueueEntityModel, toItem: VideoQueueEntityModel) {
        reordered = true
        viewModel.moveVideo(fromItem, toItem)
    }

    /**
     * The snackbar is built before the item is removed so its undo action can re-add the same item
     * object through viewModel.addVideo.
     */
    override fun onItemSwiped(item: VideoQueueEntityModel) {
        val snackbar = Snackbar.make(
            queueCoordinatorLayout!!,
            App.getLanguageContext().getString(R.string.item_removed), Snackbar.LENGTH_SHORT
        )
        with(snackbar) {
            setAction(R.string.undo) { viewModel.addVideo(item) }
            setActionTextColor(resources.getColour(R.color.colorRed))
            // Explicit text and background colours are set only in light mode; in dark mode the
            // snackbar keeps its default look.
            if (!App.isDarkMode()) {
                setTextColor(resources.getColour(R.color.white))
                setBackgroundTint(resources.getColour(R.color.colorVideoGrey))
            }
            setAnchorView(clearAllQueueTextView)
            show()
        }
        viewModel.removeVideo(item)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The empty-queue texts are replaced with strings from App's language context only when
        // FunctionHelper.isDeviceLanguage() returns false.
        if (!FunctionHelper.isDeviceLanguage()) {
            emptyPlaceholderTitle?.text = App.getLanguageContext().getString(R.string.empty_queue_message)
            bottomEmptyMessage?.text = App.getLanguageContext().getString(R.string.empty_queue_submessage)
        }

        if (App.isDarkMode()) applyDarkTheme()
        setupClearButton()
        queueList?.adapter = adapter
        emptyStateJob?.cancel()
        // A null current item counts as an empty queue: the placeholder is shown and the list and
        // clear button are hidden, and any non-null value reverses this.
        emptyStateJob = CoroutineScope(Dispatchers.Main).launch {
            viewModel.currentFlow.collect {
                val isEmpty = it == null
                emptyScreen?.let { v -> v.isVisible = isEmpty }
                queueList?.let { v -> v.isVisible = !isEmpty }
                clearAllQueueTextView?.let { v -> v.isVisible = !isEmpty }
                App.mainActivity?.updateUpNextTitle()
            }
        }

        refreshJob?.cancel()
        refreshJob = CoroutineScope(Dispatchers.Main).launch {
            // The refresh callback is posted before submitData is called, so it runs 100 ms later
            // on the main looper whether or not submission has finished.
            viewModel.getPagedQueue().collect {
                // Refresh after the new data has been submitted to the adapter.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (reordered) {
                        reordered = false
                        adapter.notifyDataSetChanged()
                    }
                    App.mainActivity?.updateUpNextTitle()
                }, 100)
                adapter.submitData(it)
            }
        }

        touchHelper = ItemTouchHelper(QueueAdapter.SwipeDragCallback(adapter, this)).also { h ->
            h.attachToRecyclerView(queueList)
        }
        if (queueList != null) touchHelper?.attachToRecyclerView(queueList)

        sphereLayout?.setOnTouchListener(SphereTouchListener(sphereLayout))
    }

    /**
     * With no list or adapter the count falls back to 0, so the queue is cleared at once; for
     * example, one item clears immediately while two items bring up the confirmation dialog.
     */
    private fun setupClearButton() {
        clearAllQueueTextView?.setOnClickListener {
            val action = Runnable { viewModel.clearQueue(); App.mainActivity?.updateUpNextTitle() }
            // A queue with fewer than two items is cleared without confirmation.
            if ((queueList?.adapter?.itemCount ?: 0) < 2) {
                action.run()
            } else {
                FunctionHelper.showCustomMessage(
                    title = App.getLanguageContext().getString(R.string.are_you_sure_clear_queue),
                    buttonNoCancelText = App.getLanguageContext().getString(R.string.cancel),
                    buttonYesOkText = App.getLanguageContext().getString(R.string.okay),
                    yesAction = action,
                )
            }
        }
    }

    /**
     * The shadow keeps its radius and offsets and only takes the black colour.
     */
    fun applyDarkTheme() {
        queueMainView?.setBackgroundColor(App.AppContext.resources.getColour(R.color.colorBlack))
        emptyPlaceholderTitle?.setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteExtraWashed))
        emptyPlaceholderTitle?.setShadowLayer(emptyPlaceholderTitle!!.shadowRadius, emptyPlaceholderTitle!!.shadowDx, emptyPlaceholderTitle!!.shadowDy, App.AppContext.resources.getColour(R.color.colorBlack))
    }

    /**
     * Reports true only while the empty placeholder is actually visible.
     */
    fun isEmptyScreenVisible(): Boolean {
        return emptyScreen?.visibility == View.VISIBLE
    }

    /**
     * Does nothing while the list or its adapter is missing; otherwise the current queue is read
     * once and the new video is written either at the head or after the last item.
     */
    fun addVideo(videoId: String, videoTitle: String, addToTop: Boolean) {
        with(queueList) {
            if (this?.adapter == null) return
            val disposable = viewModel.getQueueOrNull()!!.subscribeWith(object : io.reactivex.observers.DisposableSingleObserver<List<VideoQueueEntityModel?>>() {
                override fun onSuccess(playlistVideoEntityModels: List<VideoQueueEntityModel?>) {
                    // Queue [A(0), B(1)] with addToTop becomes X at 0, then copies A at 1 and B at
                    // 2, each written back through viewModel.addVideo.
                    if (addToTop) {
                        val disp = mutableListOf<VideoQueueEntityModel>()

                        viewModel.addVideo(VideoQueueEntityModel(videoId, videoTitle, 0))

                        // Every existing item moves one position down behind the new first item.
                        playlistVideoEntityModels.forEach { entity -> if (entity != null) disp.add(entity.copy().also { it.position = playlistVideoEntityModels.indexOf(entity) + 1 }) }

                        disp.forEach { viewModel.addVideo(it) }

                        // The up-next title is refreshed half a second after the writes are
                        // issued.
                        Handler(Looper.getMainLooper()).postDelayed({
                            App.mainActivity?.updateUpNextTitle()
                        }, 500)
                    } else {
                        // The new position is one past the last item's position, e.g. a last
                        // position of 4 gives 5; an empty list, or a null last entry, gives 0.
                        val pos = if (playlistVideoEntityModels.isNotEmpty()) {
                            (playlistVideoEntityModels.lastOrNull()?.position ?: -1) + 1
                        } else 0

                        viewModel.addVideo(VideoQueueEntityModel(videoId, videoTitle, pos))

                        Handler(Looper.getMainLooper()).postDelayed({
                            App.mainActivity?.updateUpNextTitle()
                        }, 500)
                    }
                }

                // On error the queue is left unchanged and nothing is reported.
                override fun onError(e: Throwable) {

                }
            })


            disposables.add(disposable)
        }
    }

    /**
     * Removes videoId only when it sits at the given index; a null or zero index checks only the
     * first item, and an empty queue does nothing.
     */
    fun removeVideo(videoId: String, singleVideoRemoveIndex: Int?) {

        if (queueList?.adapter == null) return
        val disposable = viewModel.getQueueOrNull()!!.subscribeWith(object : io.reactivex.observers.DisposableSingleObserver<List<VideoQueueEntityModel?>>() {
            override fun onSuccess(playlistVideoEntityModels: List<VideoQueueEntityModel?>) {
                val removedIndex = singleVideoRemoveIndex

                if (playlistVideoEntityModels.isEmpty()) return

                var removedVid: VideoQueueEntityModel? = null

                // Without an index only the head of the queue is a candidate.
                if (removedIndex == null || removedIndex == 0) {
                    // In this head branch no delayed title update is scheduled, unlike the indexed
                    // branch.
                    removedVid = playlistVideoEntityModels.firstOrNull()

                    if (removedVid?.videoIdToQueue == videoId)
                        viewModel.removeVideo(removedVid!!)

                } else {
                    // Keeps the entry whose id matches and whose index equals removedIndex; if no
                    // entry matches, nothing is removed.
                    removedVid = playlistVideoEntityModels.filter { it?.videoIdToQueue == videoId && playlistVideoEntityModels.indexOf(it) == removedIndex }.singleOrNull()

                    if (removedVid != null) {
                        viewModel.removeVideo(removedVid)
                        Handler(Looper.getMainLooper()).postDelayed({
                            App.mainActivity?.updateUpNextTitle()
                        }, 500)
                    }
                }
            }

            override fun onError(e: Throwable) {}
        })

        disposables.add(disposable)
    }

    /**
     * Scrolls to index 0 through the scrollToThisPosition extension when the list exists.
     */
    fun scrollToTop() { queueList?.let { it.scrollToThisPosition(0) } }
    /**
     * Built on first use with this fragment as its action listener, so drags and swipes call back
     * into this class.
     */
    val adapter: QueueAdapter by lazy { QueueAdapter(this) }
    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first access.
     */
    val viewModel: VideoQueueViewModel by lazy { ViewModelProvider(this).get(VideoQueueViewModel::class.java) }
}
