/*
 * Lists recordings in a paged RecyclerView and lets the user delete one by swiping it left. Paging
 * supplies RecordingEntity items, which can be null placeholders. Each row shows the title and a
 * theme-dependent background and opens the main activity's recording menu on tap or long press.
 * SwipeToDeleteCallback paints a red strip with a delete icon under the swiped row. When a swipe
 * completes, it looks up the entity at that row and hands it to a DeleteListener without removing
 * the row itself. diffCallback treats items with the same recordingAddedDate as the same
 * recording.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.library.recordings

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import androidx.paging.PagingDataAdapter
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.radio.recording.RecordingEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.getColour

class DownloadQueueAdapter : PagingDataAdapter<RecordingEntity, RecyclerView.ViewHolder>(diffCallback) {
    inner class DownloadItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(recording: RecordingEntity?, position: Int) {
            if(App.isDarkMode()) {
                itemView.findViewById<TextView>(ViewIds.queueItemTitle).setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteWashed))
            }

            // Reset on every bind so a recycled row does not keep the loading or shimmer state of
            // an earlier item.
            itemView.findViewById<ProgressBar>(ViewIds.loadingProgressBarSpinner).visibility = View.GONE
            itemView.findViewById<ImageView>(ViewIds.conversionDownloadOrCompleteIndicator).visibility =View.GONE
            itemView.findViewById<ShimmerFrameLayout>(ViewIds.downloadShimmer).visibility =View.GONE

            if (recording != null) {
                itemView.findViewById<TextView>(ViewIds.queueItemTitle).text = recording?.recordingTitle
                itemView.findViewById<ConstraintLayout>(ViewIds.queueItemMainBox).setBackgroundColor(
                    App.AppContext.resources.getColour(
                        if(App.isDarkMode()) R.color.colorBlack else R.color.colorWhite
                    )
                )

                // Tap and long press open the same menu. Returning true from the long press
                // consumes it, so no tap fires afterward.
                itemView.findViewById<View>(ViewIds.queueClickableView)!!.setOnClickListener { view2 ->
                    App.mainActivity?.showRecordingItemMenu(
                        view2,
                        recording!!
                    )
                }

                itemView.findViewById<View>(ViewIds.queueClickableView)!!.setOnLongClickListener(View.OnLongClickListener { view2 ->
                    App.mainActivity?.showRecordingItemMenu(
                        view2,
                        recording!!
                    )
                    true
                })
            }
        }
    }

    /**
     * Null placeholders are left unbound and keep whatever the recycled holder last showed. The
     * cast holds because onCreateViewHolder only creates DownloadItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (getItem(i) != null) {
            val item = getItem(i)
            (holder as DownloadItemViewHolder).bind(item, i)
        }
    }

    /**
     * There is one row layout, so the view type i is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.download_queue_item, parent, false)
        return DownloadItemViewHolder(view)
    }

    /**
     * There are no drag directions and only left swipes, so onMove is never expected to reorder
     * rows.
     */
    class SwipeToDeleteCallback(
        private val adapter: DownloadQueueAdapter,
        private var deleteListener: DeleteListener?
    ) : ItemTouchHelper.SimpleCallback(
        /* dragDirs = */ 0,
        /* swipeDirs = */ ItemTouchHelper.LEFT
    ) {
        private val deleteIcon = ContextCompat.getDrawable(
            App.AppContext,
            R.drawable.ic_baseline_delete_24
        )
        /**
         * The !! throws while the callback is being built if the drawable cannot be loaded.
         */
        private val iconWidth = deleteIcon!!.intrinsicWidth
        private val iconHeight = deleteIcon!!.intrinsicHeight

        /**
         * Reused on every draw instead of being allocated per frame.
         */
        private val background = ColorDrawable()
        private val clearPaint = Paint()
        private val deleteColor = App.AppContext.resources.getColour(
            R.color.colorDeleteRed
        )

        init {
            // CLEAR mode makes anything drawn with clearPaint erase the pixels to transparent.
            clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        private fun clearRect(
            canvas: Canvas?,
            f: Float,
            top: Float,
            f2: Float,
            bottom: Float
        ) {
            if (canvas != null) {
                canvas.drawRect(f, top, f2, bottom, clearPaint)
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            return false
        }

        /**
         * Only reports the request; the row stays until the paged data changes. peek reads without
         * triggering a load. If the holder has no position (-1), peek throws, and the swipe is
         * silently ignored.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            if (i == ItemTouchHelper.LEFT) {
                val pos = viewHolder.bindingAdapterPosition // Adapter position
                try {
                    val entity = adapter.peek(pos)
                    if (entity != null) {
                        deleteListener?.onDeleteRequested(entity)
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
        }

        /**
         * dx is negative while swiping left. Example: with the row's right edge at 1080 and dx
         * -200, the red background spans x 880 to 1080.
         */
        override fun onChildDraw(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dx: Float,
            dy: Float,
            i: Int,
            isCanceled: Boolean
        ) {
            val itemView = viewHolder.itemView
            val itemHeight = itemView.bottom - itemView.top

            // At rest with no cancelled swipe, no red background is drawn. The strip from right+dx
            // to right is cleared and default drawing runs.
            if (dx == 0f && !isCanceled) {
                clearRect(
                    canvas,
                    itemView.right + dx,
                    itemView.top.toFloat(),
                    itemView.right.toFloat(),
                    itemView.bottom.toFloat()
                )
                super.onChildDraw(canvas, recyclerView  , viewHolder, dx, dy, i, isCanceled)
                return
            }

            background.color = deleteColor
            background.setBounds(
                itemView.right + dx.toInt(),
                itemView.top,
                itemView.right,
                itemView.bottom
            )
            background.draw(canvas)

            // Centres the icon vertically: a 200px row with a 48px icon gives a top offset of 76.
            val deleteIconTop = itemView.top + (itemHeight - iconHeight) / 2
            // The icon sits 14dp in from the right edge at a fixed spot, whatever dx is.
            val deleteIconMargin = FunctionHelper.dpToPx(14f).toInt()
            val deleteIconLeft: Int = itemView.right - deleteIconMargin - iconWidth
            val deleteIconRight: Int = itemView.right - deleteIconMargin
            val deleteIconBottom = deleteIconTop + iconHeight

            // Draw the delete icon
            deleteIcon!!.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
            deleteIcon!!.draw(canvas)

            // super moves the row by dx over what was painted, so the red background and icon show
            // only in the strip the row uncovers.
            super.onChildDraw(canvas, recyclerView, viewHolder, dx, dy, i, isCanceled)
        }

        /**
         * Long-press dragging is off, matching the zero drag directions.
         */
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

    }

    companion object {
        /**
         * Identity is the added date alone. Content also compares the title, so a renamed
         * recording is rebound in place rather than treated as a new item.
         */
        private val diffCallback: DiffUtil.ItemCallback<RecordingEntity> =
            object : DiffUtil.ItemCallback<RecordingEntity>() {
                override fun areContentsTheSame(oldItem: RecordingEntity, newItem: RecordingEntity): Boolean {
                    return oldItem.recordingAddedDate == newItem.recordingAddedDate
                            && oldItem.recordingTitle == newItem.recordingTitle
                }

                override fun areItemsTheSame(oldItem: RecordingEntity, newItem: RecordingEntity): Boolean {
                    return oldItem.recordingAddedDate == newItem.recordingAddedDate
                }
            }
    }
}
