/*
 * Shows the video queue as a paged list where rows can be reordered by dragging a handle and
 * removed by swiping right. QueueViewHolder fills each row with a title and thumbnail and routes
 * taps, long presses and handle touches to the main activity or the listener. SwipeDragCallback,
 * an ItemTouchHelper callback, only shifts rows on screen while a drag is in progress. It
 * remembers where the drag began and reports at most one onItemMoved, with the start and final
 * items, when the gesture ends. While a row is being swiped, it paints a red strip and a delete
 * icon behind it.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.views.queue.adapter

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import androidx.paging.PagingDataAdapter

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.m.VideoQueueEntityModel
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.getColour

class QueueAdapter(
    val listener: QueueActionListener? = null
) : PagingDataAdapter<VideoQueueEntityModel, RecyclerView.ViewHolder>(diffCallback) {
    companion object {
        /**
         * Two rows count as the same item only when both the video id and the position match. An
         * entry whose position changes is therefore treated as a new item, not a moved one.
         * Content equality also compares the added date and the title.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<VideoQueueEntityModel>() {
            override fun areContentsTheSame(
                oldItem: VideoQueueEntityModel,
                newItem: VideoQueueEntityModel
            ): Boolean {
                return (oldItem.videoIdToQueue == newItem.videoIdToQueue) &&
                        (oldItem.videoAddedDate == newItem.videoAddedDate) &&
                        (oldItem.videoTitleToQueue == newItem.videoTitleToQueue) &&
                        (oldItem.position == newItem.position)
            }

            override fun areItemsTheSame(
                oldItem: VideoQueueEntityModel,
                newItem: VideoQueueEntityModel
            ): Boolean {
                return (oldItem.videoIdToQueue == newItem.videoIdToQueue) && (oldItem.position == newItem.position)
            }

        }
    }

    inner class QueueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each bind replaces the click, long-click and touch listeners, so a recycled row never
         * keeps callbacks from its earlier item. The position passed to the long-press menu is the
         * one current at bind time.
         */
        @SuppressLint("ClickableViewAccessibility")
        fun bind(item: VideoQueueEntityModel?, position: Int){
            with(itemView) {
                // The title colour is only changed in dark mode; in light mode the layout's own
                // colour is left as it is.
                if (App.isDarkMode()) {
                    findViewById<TextView>(
                        ViewIds.queueItemTitle
                    ).setTextColor(
                        App.AppContext.resources.getColour(R.color.colorWhiteWashed)
                    )
                }
                item?.let {
                    with(findViewById<TextView>(ViewIds.queueItemTitle)) {
                        text = item.videoTitleToQueue
                    }
                    // Glide loads whatever string WebScriptHelper returns for the owner name, the
                    // search URL and this video id, and crops it to fill the image view.
                    val script =
                        WebScriptHelper.injectPlaceholders(
                            App.ownerName,
                            App.searchURL,
                            item.videoIdToQueue
                        )

                    // Load the video thumbnail
                    (Glide.with(App.AppContext).load(script).centerCrop())
                        .into(findViewById<ImageView>(ViewIds.queueImageView))

                    // A tap opens the activity's video menu, while a long press opens the queue
                    // item menu. Both do nothing when no main activity is set.
                    findViewById<View>(ViewIds.queueClickableView).setOnClickListener {
                        App.mainActivity?.openLongPressVideoMenu(item.videoIdToQueue, item.videoTitleToQueue)
                    }
                    findViewById<View>(ViewIds.queueClickableView).setOnLongClickListener {
                        App.mainActivity?.showQueueItemMenu(
                            it,
                            item.videoIdToQueue,
                            item.videoTitleToQueue,
                            position
                        )
                        // Returning true consumes the long press, so the plain click does not also
                        // fire.
                        true
                    }

                    // The background is set on every bind from the current theme, so recycled rows
                    // match dark or light mode.
                    findViewById<ConstraintLayout>(ViewIds.queueItemMainBox).setBackgroundColor(
                        App.AppContext.resources.getColour(
                            if (App.isDarkMode())
                                R.color.colorBlack
                            else
                                R.color.colorWhite
                        )
                    )

                    // Every touch event on the reorder handle is forwarded with this holder to
                    // onStartDrag. Returning false leaves the event unconsumed, so the button's
                    // own handling still runs.
                    findViewById<ImageButton>(ViewIds.queueItemReorder).setOnTouchListener { _, event ->
                        listener?.onStartDrag(this@QueueViewHolder, event)
                        false
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return QueueViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.play_queue_queue_shuffle_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholders, for which getItem returns null while pages load, are left unbound.
        getItem(position)?.let {
            (holder as QueueViewHolder).bind(it, position)
        }
    }

    /**
     * Drags are allowed up or down and swipes only to the right. Long-press dragging is turned
     * off, so a drag must be started explicitly, for example from the handle's touch callback.
     */
    class SwipeDragCallback(
        private val adapter: QueueAdapter,
        private var listener: QueueActionListener?
    ) : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
        ItemTouchHelper.RIGHT
    ) {
        /**
         * fromPosition and toPosition hold the latest move step. startPosition keeps where the
         * whole drag began and is null between drags.
         */
        private var fromPosition = 0
        private var toPosition = 0
        private var startPosition: Int? = null

        /**
         * The icon is loaded once and forced non-null, so a missing drawable throws when the
         * callback is created.
         */
        private val deleteIcon = ContextCompat.getDrawable(App.AppContext, R.drawable.ic_baseline_delete_24)!!
        private val iconWidth = deleteIcon.intrinsicWidth
        private val iconHeight = deleteIcon.intrinsicHeight
        private val background = ColorDrawable()
        private val deleteColor = App.AppContext.resources.getColour(R.color.colorDeleteRed)
        /**
         * The CLEAR transfer mode makes drawRect erase pixels to transparent instead of painting
         * over them.
         */
        private val clearPaint: Paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

        private fun clearRect(canvas: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
            canvas?.drawRect(left, top, right, bottom, clearPaint)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Each step only notifies the adapter so the rows shift on screen; the paged data
            // itself is untouched. Example: dragging from 2 past 3 to 4 gives the steps 2→3 and
            // 3→4, after which startPosition stays 2 and toPosition ends at 4.
            fromPosition = viewHolder.bindingAdapterPosition
            if (startPosition == null) {
                startPosition = fromPosition
            }
            toPosition = target.bindingAdapterPosition

            // peek reads items without triggering page loads. If either end is a placeholder, or
            // peek throws for an invalid index such as NO_POSITION, the move is refused.
            return try {
                val fromItem = adapter.peek(fromPosition)
                val toItem = adapter.peek(toPosition)
                if (fromItem != null && toItem != null) {
                    adapter.notifyItemMoved(fromPosition, toPosition)
                    true
                } else false
            } catch (e: Exception) {
                false
            }
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        /**
         * The swiped item is looked up by its current position. Any exception, such as one from an
         * invalid index, is swallowed, and then nothing is reported.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            if (i == ItemTouchHelper.RIGHT) {
                try {
                    val itemPosition = viewHolder.bindingAdapterPosition
                    adapter.peek(itemPosition)?.let { item -> listener?.onItemSwiped(item) }
                } catch (e: Exception) { }
            }
        }

        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            // This runs when a drag or swipe ends and restores the opacity that was lowered during
            // the drag. Because the data was never reordered, the start index still holds the
            // dragged item and toPosition holds the item it was dropped onto. Nothing is reported
            // when both are the same item, for example after dragging back to the starting place.
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.alpha = 1.0f
            startPosition?.let {
                val start = adapter.peek(it)
                val end = adapter.peek(toPosition)
                if (start != null && end != null && start != end) {
                    listener?.onItemMoved(start, end)
                }
            }
            // This is reset so the next drag records its own start, and so a later swipe reports
            // no move.
            startPosition = null
        }

        override fun onChildDraw(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            val itemView = viewHolder.itemView
            val itemHeight = itemView.bottom - itemView.top

            // A row that has been released and has no horizontal offset counts as canceled.
            val isCanceled = dX == 0f && !isCurrentlyActive

            // Dragged rows carry alpha 0.7 from onSelectedChanged. Drags and canceled swipes
            // therefore skip the red strip and instead erase the area between the row's resting
            // left edge and its offset.
            if (isCanceled || viewHolder.itemView.alpha == 0.7f) {
                clearRect(
                    canvas,
                    itemView.left + dX,
                    itemView.top.toFloat(),
                    itemView.left.toFloat(),
                    itemView.bottom.toFloat()
                )
                //  Return now.
                return super.onChildDraw(
                    canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
                )
            }

            background.color = deleteColor
            background.setBounds(
                itemView.left + dX.toInt(),
                itemView.top,
                itemView.left,
                itemView.bottom
            )
            background.draw(canvas)

            // This centres the icon vertically. For example, a row height of 72 with an icon of 24
            // gives top = itemTop + 24.
            val deleteIconTop = itemView.top + (itemHeight - iconHeight) / 2
            // The icon sits a fixed 14dp in from the row's resting left edge and does not move
            // with the swipe offset.
            val deleteIconMargin = FunctionHelper.dpToPx(14.0f).toInt()
            val deleteIconLeft = itemView.left + deleteIconMargin
            val deleteIconRight = itemView.left + deleteIconMargin + iconWidth
            val deleteIconBottom = deleteIconTop + iconHeight
            deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)

            deleteIcon.draw(canvas)

            // The base implementation applies the translation that actually moves the row, so it
            // must run on both paths.
            super.onChildDraw(
                canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
            )
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // The 0.7 alpha marks a row under drag. onChildDraw checks for exactly this value, and
            // clearView sets it back to 1.0.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder?.itemView?.alpha = 0.7f
            }
        }
    }
}
