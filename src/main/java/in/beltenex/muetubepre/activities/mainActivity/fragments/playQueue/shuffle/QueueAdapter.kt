/*
 * Shows a paged list of playlist video rows with tap, long-press, drag-to-reorder and
 * swipe-to-delete, and passes user actions to a QueueActionListener. QueueAdapter diffs pages with
 * diffCallback, inflates one row layout and binds each row through QueueViewHolder. Binding sets
 * the text, a background colour chosen from stored preferences, a Glide thumbnail, and click,
 * long-click and touch listeners. A touch on the reorder handle calls onDragStart on the adapter's
 * listener, since long-press dragging is turned off. SwipeDragCallback then moves rows on screen
 * during a drag, reports one onItemMoved when the drag ends in clearView, reports a left swipe
 * through onItemSwiped, and paints a red strip with a delete icon behind a swiped row.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.playQueue.shuffle

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour

/**
 * listener can be set after construction; while it is null, touches on the reorder handle report
 * nothing.
 */
class QueueAdapter(var listener: QueueActionListener? = null)
    : PagingDataAdapter<PlaylistVideoEntity, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        /**
         * areItemsTheSame compares every listed field rather than a single key, so a change in
         * position, queue, shuffle or playing flags makes DiffUtil treat the row as one removal
         * plus one insertion, not as an in-place change.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<PlaylistVideoEntity>() {
            override fun areItemsTheSame(
                oldItem: PlaylistVideoEntity,
                newItem: PlaylistVideoEntity
            ): Boolean {
                return oldItem.playlistId == newItem.playlistId
                        && oldItem.videoId == newItem.videoId
                        && oldItem.videoAddedDate == newItem.videoAddedDate
                        && oldItem.videoTitle == newItem.videoTitle
                        && oldItem.videoPosition == newItem.videoPosition
                        && oldItem.videoCurrentlyInQueue == newItem.videoCurrentlyInQueue
                        && oldItem.videoCurrentlyShuffling == newItem.videoCurrentlyShuffling
                        && oldItem.videoCurrentlyShufflingPosition == newItem.videoCurrentlyShufflingPosition
                        && oldItem.videoCurrentlyPlaying == newItem.videoCurrentlyPlaying
            }

            override fun areContentsTheSame(
                oldItem: PlaylistVideoEntity,
                newItem: PlaylistVideoEntity
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * With placeholders, getItem returns null for rows not yet loaded; such rows are left unbound
     * and keep whatever a recycled holder showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = getItem(position)

        if (video != null) {
            (holder as QueueViewHolder).bind(video, position)
        }
    }

    /**
     * Every row uses the same layout and viewType is ignored, which is what lets onBindViewHolder
     * cast every holder to QueueViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.play_queue_playlist_shuffle_item, parent, false
        )
        return QueueViewHolder(view)
    }

    inner class QueueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs bindColours and then bindValues; a null video leaves the text, background,
         * thumbnail and listeners from the holder's previous bind.
         */
        @SuppressLint("ClickableViewAccessibility")
        fun bind(video: PlaylistVideoEntity?, position: Int) {

            fun bindColours() {
                // Row text colour is set only in dark mode, so a recycled row can keep
                // the colour from its last bind.
                if (App.isDarkMode()) {
                    itemView.findViewById<TextView>(ViewIds.queueItemTitle)
                        .setTextColor(
                            App.AppContext.resources.getColour(R.color.colorWhiteWashed)
                        )

                    itemView.findViewById<TextView>(ViewIds.queueItemArtist)
                        .setTextColor(
                            App.AppContext.resources.getColour(R.color.colorWhiteWashed)
                        )
                }
            }

            fun bindValues() {
                if (video != null) {
                    itemView.findViewById<TextView>(ViewIds.queueItemTitle).text =
                        video.videoTitle

                    // Joins three fields with bullet separators; if one of them is null, the
                    // Kotlin string template prints it as the word null.
                    itemView.findViewById<TextView>(ViewIds.queueItemArtist).text =
                        "${video.videoArtist} • ${video.playlistTitle} • ${video.playlistAuthor}"

                    // These preferences are read again on every bind, so a change shows up as rows
                    // are rebound; videoMode defaults to true, so the highlight below appears
                    // unless that preference is turned off.
                    val videoMode = Prefs.getBoolean(App.AppContext, "vj5", true)
                    val playOfflineVideoId = Prefs.getString(App.AppContext, "93f", "")
                    val showStartPlayTime = Prefs.getBoolean(App.AppContext, "lipb1", false)

                    // In dark mode, the currently playing row is greyed. Otherwise the row
                    // matching the stored playing video id is marked. Both cases need video
                    // mode on.
                    val backgroundColour = if (App.isDarkMode()) {
                        if (video.videoCurrentlyPlaying && videoMode) {
                            R.color.colorVideoOffGrey
                        } else {
                            R.color.colorBlack
                        }
                    } else {
                        // For example, in light mode with video mode on, only the row whose
                        // videoId equals the stored id turns transparent grey, and every other row
                        // is white whatever its videoCurrentlyPlaying flag says.
                        if (video.videoId == playOfflineVideoId && videoMode) {
                            R.color.colorVideoLighterGreyTransparent
                        } else {
                            R.color.colorWhite
                        }
                    }

                    // The background is set in every branch, so unlike the text colour a recycled
                    // row cannot keep a stale highlight.
                    val queueItemMainBox: ConstraintLayout =
                        itemView.findViewById(ViewIds.queueItemMainBox)
                    queueItemMainBox.setBackgroundColor(
                        App.AppContext.resources.getColour(backgroundColour)
                    )

                    // The thumbnail address comes from WebScriptHelper.injectPlaceholders, given
                    // the app's owner name, its search URL and this video's id.
                    val videoURL = WebScriptHelper.injectPlaceholders(
                        App.ownerName,
                        App.searchURL,
                        video.videoId
                    )

                    // The load uses the application context, so it is not tied to a fragment's
                    // lifecycle; into() on the same ImageView replaces any earlier request for a
                    // recycled row.
                    Glide.with(App.AppContext)
                        .load(videoURL)
                        .centerCrop()
                        .into(itemView.findViewById<ImageView>(ViewIds.queueImageView))

                    // Tap and long press both hand the video id and title to the main activity;
                    // new listener objects are created on every bind.
                    itemView.findViewById<View>(ViewIds.queueClickableView)
                        .setOnClickListener(ClickListener(video))

                    itemView.findViewById<View>(ViewIds.queueClickableView)
                        .setOnLongClickListener(LongClickListener(video))

                    // The touch listener passes this holder, so the owner receives the exact row
                    // the drag should start from.
                    itemView.findViewById<ImageButton>(ViewIds.queueItemReorder)
                        .setOnTouchListener(
                            DragTouchListener(
                            itemView, this, video
                        ))
                }
            }

            bindColours()
            bindValues()
        }

        private inner class DragTouchListener(
            private var view: View,
            private var holder: QueueViewHolder,
            private var item: PlaylistVideoEntity
        ) : View.OnTouchListener {
            /**
             * Every touch event on the handle is reported, not only the first press, so
             * onDragStart can run several times in one gesture; returning false leaves the event
             * for the button's own handling.
             */
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Trigger drag start
                listener?.onDragStart(holder, event)
                return false
            }
        }

        inner class ClickListener(private val item: PlaylistVideoEntity) : View.OnClickListener {

            override fun onClick(view: View) {
                // App.mainActivity can be null, and then the ?. call does nothing.
                val activityRef = App.mainActivity
                activityRef?.addNewQueueVideoId(item.videoId, item.videoTitle)
            }
        }

        inner class LongClickListener(private val item: PlaylistVideoEntity) : View.OnLongClickListener {
            /**
             * Returning true consumes the long press, so the tap listener does not also fire when
             * the finger lifts.
             */
            override fun onLongClick(view: View?): Boolean {
                val activityRef = App.mainActivity
                activityRef?.addNewQueueVideoId(item.videoId, item.videoTitle)
                return true
            }
        }
    }

    /**
     * Rows drag only up or down and swipe only left; this callback's listener is passed in
     * separately from the adapter's own listener.
     */
    class SwipeDragCallback(private val adapter: QueueAdapter,
                            private var listener: QueueActionListener?) :
        ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN, // Drag up/down via the reorder handle
            ItemTouchHelper.LEFT // Swipe left to delete
        ) {

        /**
         * pendingFromPosition holds the position where the current drag began and is null between
         * drags; fromPosition and toPosition hold the latest onMove step.
         */
        private var pendingFromPosition: Int? = null
        private var fromPosition = 0
        private var toPosition = 0

        // Load delete icon
        private val deleteIcon: Drawable = ContextCompat.getDrawable(
            App.AppContext, R.drawable.ic_baseline_delete_24
        )!!
        private val iconWidth = deleteIcon.intrinsicWidth
        private val iconHeight = deleteIcon.intrinsicHeight
        /**
         * A single ColorDrawable is reused for every frame and only recoloured and rebounded.
         */
        private val background = ColorDrawable()
        private val backgroundColor = App.AppContext.resources.getColour(
            R.color.colorDeleteRed
        )
        /**
         * CLEAR mode draws by erasing the covered pixels to transparent.
         */
        private val clearPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        private fun drawClearRect(
            canvas: Canvas?,
            left: Float, top: Float, right: Float, bottom: Float
        ) {
            canvas?.drawRect(left, top, right, bottom, clearPaint)
        }

        /**
         * An alpha of exactly 0.7 marks a dragged row; onChildDraw tests that value to tell a drag
         * from a swipe, and clearView restores 1.0.
         */
        override fun onSelectedChanged(
            viewHolder: RecyclerView.ViewHolder?,
            actionState: Int
        ) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                viewHolder.itemView.alpha = 0.7f
            }
        }

        /**
         * bindingAdapterPosition is -1 once the holder has lost its place, and getItem's
         * out-of-range exception is swallowed, so nothing is reported. This method does not remove
         * the row; it only tells the listener which entity was swiped.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (direction == ItemTouchHelper.LEFT) {
                val position = viewHolder.bindingAdapterPosition
                try {
                    val item = adapter.getItem(position)

                    if (item != null) {
                        listener?.onItemSwiped(item)
                    }
                } catch (_: Exception) {}
            }
        }

        /**
         * Runs when a drag or a swipe ends. notifyItemMoved changes only the displayed order, not
         * the paged data. For example, dragging from 2 to 5 through steps 2→3, 3→4 and 4→5 leaves
         * pendingFromPosition at 2 and toPosition at 5, so onItemMoved receives the dragged entity
         * and the one first listed at 5. Dropping back on the start row reports nothing, and so
         * does the end of a swipe, because pendingFromPosition is still null then.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.alpha = 1.0f

            pendingFromPosition?.let { from ->
                val fromItem = adapter.getItem(from)
                val toItem = adapter.getItem(toPosition)
                if (fromItem != null && toItem != null && fromItem != toItem) {
                    listener?.onItemMoved(fromItem, toItem)
                }
            }
            pendingFromPosition = null
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            val itemView = viewHolder.itemView
            val height = itemView.bottom - itemView.top

            // Idle or being dragged: clear the swipe area instead of drawing the delete background
            if ((dX == 0f && !isCurrentlyActive) || viewHolder.itemView.alpha == 0.7f) {
                // dX is negative during a left swipe, so right + dX is the left edge of the
                // exposed strip; with right at 1080 and dX at -300, x from 780 to 1080 is erased.
                // When the row is idle the strip has zero width.
                drawClearRect(
                    c,
                    itemView.right + dX, itemView.top.toFloat(),
                    itemView.right.toFloat(), itemView.bottom.toFloat()
                )

                super.onChildDraw(
                    c, recyclerView, viewHolder,
                    dX, dY, actionState, isCurrentlyActive
                )
                return
            }

            // Draw the red delete background
            background.color = backgroundColor
            background.setBounds(
                itemView.right + dX.toInt(), itemView.top,
                itemView.right, itemView.bottom
            )
            background.draw(c)

            // Draw the delete icon
            val iconTop = itemView.top + (height - iconHeight) / 2
            // The icon is centred vertically and sits 14 dp in from the row's right edge; it does
            // not follow dX, so the sliding row uncovers it. A row 200 px tall with a 72 px icon
            // gives iconTop = top + 64.
            val iconMargin = FunctionHelper.dpToPx(14f).toInt()
            val iconLeft = itemView.right - iconMargin - iconWidth
            val iconRight = itemView.right - iconMargin
            val iconBottom = iconTop + iconHeight

            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
            deleteIcon.draw(c)

            // The superclass draws the row shifted by dX and dY over the red strip and icon.
            super.onChildDraw(
                c, recyclerView, viewHolder,
                dX, dY, actionState, isCurrentlyActive
            )
        }

        /**
         * Called once for each row the dragged item crosses; it returns false when either item is
         * a null placeholder or a position is out of range, and then the on-screen order is left
         * unchanged.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            fromPosition = viewHolder.bindingAdapterPosition
            // Only the first onMove of a drag sets the start, so later steps cannot overwrite it.
            if (pendingFromPosition == null) {
                pendingFromPosition = fromPosition
            }
            toPosition = target.bindingAdapterPosition

            try {
                val from = adapter.getItem(fromPosition)
                val to = adapter.getItem(toPosition)
                if (from != null && to != null) {
                    adapter.notifyItemMoved(fromPosition, toPosition)
                    return true
                }
            } catch (_: Exception) {}

            return false
        }
        /**
         * A long press on a row does not start a drag; that long press goes to LongClickListener
         * instead.
         */
        override fun isLongPressDragEnabled(): Boolean = false
    }
}
