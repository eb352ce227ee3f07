/*
 * Shows queued video downloads from a paged source as list rows. Each row gets a title, a
 * thumbnail, a type badge and a status indicator, and tapping or long-pressing it opens menus on
 * the main activity. Paging feeds entities through diffCallback into onCreateViewHolder and
 * onBindViewHolder, which hand each non-null entity to ItemViewHolder.bind. SwipeToDeleteCallback
 * is attached separately through an ItemTouchHelper. It reads the swiped entity back from the same
 * adapter with peek and passes it to its VideoCallback. While the row moves, it paints a red strip
 * and a delete icon behind it.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.ui.downloads.queue

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper

import com.facebook.shimmer.ShimmerFrameLayout

import androidx.paging.PagingDataAdapter
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab.VideoCallback

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.getColour

/** A Convenience class used to show the current queue of videos that are supposed to get downloaded
 *
 * */
class DownloadQueueAdapter(callback: VideoCallback? = null) :
    PagingDataAdapter<VideoDownloadEntity, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Holds one inflated download_queue_item row and looks up its child views by id on every bind,
     * keeping no cached references between binds.
     */
    inner class ItemViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Rewrites every part of the row that differs between entities, because holders are
         * recycled and would otherwise keep the previous row's state. The position argument is
         * captured by the tap listener and passed on to the queue menu.
         */
        @SuppressLint("ClickableViewAccessibility")
        internal fun bind(
            videoDownloadEntity: VideoDownloadEntity?,
            position: Int
        ) {

            // Colours are overridden only when dark mode is on; in light mode the layout's own
            // colours are left as they are.
            if (App.isDarkMode()) {
                itemView.findViewById<TextView>(ViewIds.queueItemTitle)
                    .setTextColor(
                        App.AppContext.resources.getColour(R.color.colorWhiteWashed)
                    )
                itemView.findViewById<ProgressBar>(ViewIds.loadingProgressBarSpinner)
                    .backgroundTintList = ColorStateList.valueOf(
                    App.AppContext.resources.getColour(
                        R.color.colorVideoGrey
                    )
                )
            }

            // A null entity leaves the row untouched apart from the dark-mode colours above.
            videoDownloadEntity?.let {
                val imageView = itemView.findViewById<TextView>(ViewIds.queueItemTitle)
                imageView.text = videoDownloadEntity.videoTitleToDownload
                // The image source is built from the app's owner name, search URL and the video
                // id, and the result is what Glide loads.
                val webLoadScript = WebScriptHelper.injectPlaceholders(
                    App.ownerName,
                    App.searchURL,
                    videoDownloadEntity.videoIdToDownload
                )
                // The tag records which load this row is currently waiting for, so the callback
                // below can reject stale results.
                itemView.findViewById<ImageView>(ViewIds.queueImageView).tag = webLoadScript
                // Loads into a custom target instead of the ImageView itself, so the bitmap is
                // only applied after the tag check, and results are cached on disk.
                com.bumptech.glide.Glide.with(App.AppContext)
                    .asBitmap()
                    .load(
                        webLoadScript
                    )
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(
                        object : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                            ) {
                                val thumbnailView = itemView.findViewById<ImageView>(ViewIds.queueImageView)
                                // Example: a holder bound to video A is recycled for video B
                                // before A's image arrives; the tag now holds B's script, A's
                                // bitmap fails the comparison and is dropped.
                                if (thumbnailView.tag == webLoadScript) thumbnailView.setImageBitmap(resource)
                            }

                            // Nothing is released here because the target never keeps the bitmap
                            // after setting it on the view.
                            override fun onLoadCleared(placeholder: Drawable?) {
                                // This method is deliberately left empty
                            }
                        })

                // The listener replaces any earlier one, so only the entity and position from the
                // latest bind are used.
                itemView.findViewById<View>(ViewIds.queueClickableView).setOnClickListener { view ->
                    App.mainActivity?.showDownloadQueueMenu(view, position, videoDownloadEntity)
                }

                itemView.findViewById<View>(ViewIds.queueClickableView)
                    .setOnLongClickListener {
                        App.mainActivity?.openLongPressVideoMenu(
                            videoDownloadEntity.videoIdToDownload,
                            videoDownloadEntity.videoTitleToDownload
                        )
                        // Returning true consumes the long press, so the tap listener does not
                        // also fire.
                        true
                    }

                // The badge shows a camera when an mp4 was requested and a music note otherwise.
                if (videoDownloadEntity.requestMp4ToDownload) {
                    itemView.findViewById<ImageView>(ViewIds.queueImageViewOverlay)
                        .setImageDrawable(
                            App.AppContext.resources.getDrawable(R.drawable.ic_videocam_icon_24dp)
                        )
                } else {
                    itemView.findViewById<ImageView>(ViewIds.queueImageViewOverlay)
                        .setImageDrawable(
                            App.AppContext.resources.getDrawable(R.drawable.ic_music_note_icon_24dp)
                        )
                }

                // The row background is set on every bind, black in dark mode and white otherwise.
                itemView.findViewById<ConstraintLayout>(ViewIds.queueItemMainBox).setBackgroundColor(
                    App.AppContext.resources.getColour(
                        if (App.isDarkMode()) R.color.colorBlack else R.color.colorWhite
                    )
                )

                // Only the four status strings below change the indicator, spinner and shimmer;
                // any other value leaves them as the previous bind set them.
                when (videoDownloadEntity.downloadStatus) {
                    "DS1" -> {
                        itemView.findViewById<ShimmerFrameLayout>(ViewIds.downloadShimmer)
                            .stopShimmer()
                        itemView.findViewById<ShimmerFrameLayout>(ViewIds.downloadShimmer)
                            .hideShimmer()

                        itemView.findViewById<ImageView>(ViewIds.conversionDownloadOrCompleteIndicator)
                            .setImageDrawable(
                                App.AppContext.getDrawable(R.drawable.ic_sync_24dp)
                            )
                        // The spinner is shown only in this state and its progress follows
                        // downloadPercentage.
                        itemView.findViewById<ProgressBar>(ViewIds.loadingProgressBarSpinner).visibility =
                            android.view.View.VISIBLE
                        itemView.findViewById<ProgressBar>(ViewIds.loadingProgressBarSpinner).progress =
                            videoDownloadEntity.downloadPercentage

                    }
                    "DS2" -> {
                        itemView.findViewById<ImageView>(ViewIds.conversionDownloadOrCompleteIndicator)
                            .setImageDrawable(
                                App.AppContext.getDrawable(R.drawable.ic_file_download_black_24dp)
                            )
                        // This state hides the spinner and starts the shimmer. It is the only
                        // branch that leaves the shimmer running.
                        itemView.findViewById<ProgressBar>(ViewIds.loadingProgressBarSpinner).visibility =
                            android.view.View.INVISIBLE

                        itemView.findViewById<ShimmerFrameLayout>(ViewIds.downloadShimmer)
                            .showShimmer(true)
                    }
                    "DS3" -> {
                        itemView.findViewById<ShimmerFrameLayout>(ViewIds.downloadShimmer)
                            .stopShimmer()
                        itemView.findViewById<ShimmerFrameLayout>(ViewIds.downloadShimmer)
                            .hideShimmer()

                        itemView.findViewById<ImageView>(ViewIds.conversionDownloadOrCompleteIndicator)
                            .setImageDrawable(
                                App.AppContext.getDrawable(R.drawable.ic_error_24dp)
                            )
                        // Progress is reset to 0 so a reused row does not show a stale percentage.
                        itemView.findViewById<ProgressBar>(ViewIds.loadingProgressBarSpinner).visibility =
                            android.view.View.INVISIBLE
                        itemView.findViewById<ProgressBar>(ViewIds.loadingProgressBarSpinner).progress =
                            0
                    }
                    "DS4" -> {
                        itemView.findViewById<ShimmerFrameLayout>(ViewIds.downloadShimmer)
                            .stopShimmer()
                        itemView.findViewById<ShimmerFrameLayout>(ViewIds.downloadShimmer)
                            .hideShimmer()
                        itemView.findViewById<ImageView>(ViewIds.conversionDownloadOrCompleteIndicator)
                            .setImageDrawable(
                                App.AppContext.getDrawable(R.drawable.ic_done_24dp)
                            )
                        itemView.findViewById<ProgressBar>(ViewIds.loadingProgressBarSpinner).visibility =
                            android.view.View.INVISIBLE
                        itemView.findViewById<ProgressBar>(ViewIds.loadingProgressBarSpinner).progress =
                            0
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem returns null for paging placeholders, so those rows are not bound. The cast
        // holds because onCreateViewHolder only ever creates ItemViewHolder.
        getItem(position)?.let { (holder as ItemViewHolder).bind(it, position) }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is inflated with the parent for layout params but not attached, since
        // RecyclerView attaches it itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.download_queue_item,
                parent,
                false
            )
        return ItemViewHolder(view)
    }

    /** A Convenience class that hands a videoDownloadEntity swiped to the left to the callback,
     * drawing a red background with a delete icon while swiping
     *
     * */
    class SwipeToDeleteCallback(
        private val adapter: DownloadQueueAdapter,
        private var callback: VideoCallback?
    ) :
        ItemTouchHelper.SimpleCallback(
            0,
            // 4 = swipe to the left
            4
        ) {
        /**
         * The icon and colour are resolved once per callback instance; the non-null assertion
         * throws during construction if the drawable cannot be loaded.
         */
        private val deleteIcon = ContextCompat.getDrawable(
            App.AppContext,
            R.drawable.ic_baseline_delete_24
        )!!
        private val iconWidth = deleteIcon.intrinsicWidth
        private val iconHeight = deleteIcon.intrinsicHeight
        /**
         * One ColorDrawable is reused for every frame, and only its colour and bounds change.
         */
        private val background = ColorDrawable()
        private val deleteColor = App.AppContext.resources.getColour(R.color.colorDeleteRed)
        /**
         * CLEAR mode makes drawn pixels fully transparent, which erases whatever was painted under
         * the row.
         */
        private val clearPaint =
            Paint().apply {
                xfermode =
                    PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }

        private fun clearRect(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
            c?.drawRect(left, top, right, bottom, clearPaint)
        }

        /**
         * Dragging is disabled (drag flags are 0), so moves are always refused.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // Only a leftward swipe is acted on; this matches the single swipe direction
            // registered in the constructor.
            if (direction == 4) {
                val bindingAdapterPosition = viewHolder.bindingAdapterPosition
                try {
                    // peek reads the item without triggering extra page loads. Any exception from
                    // the lookup or the callback is caught and dropped.
                    adapter.peek(bindingAdapterPosition)?.let { callback?.onVideoSelected(it) }
                } catch (ignore: Exception) {
                }
            }
        }

        /**
         * Called on every frame of a swipe, with dX going negative as the row moves left.
         */
        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            val itemView = viewHolder.itemView
            val itemHeight = itemView.bottom - itemView.top

            // A swipe that has been released and has returned to rest gets no red background; the
            // area is cleared and default drawing takes over.
            val isCanceled = dX == 0f && !isCurrentlyActive

            if (isCanceled) {
                clearRect(
                    c,
                    itemView.right + dX,
                    itemView.top.toFloat(),
                    itemView.right.toFloat(),
                    itemView.bottom.toFloat()
                )
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
                return
            }

            // The red strip spans from the row's moved right edge to its original right edge.
            // Example: right = 1080 and dX = -300 gives a strip from x 780 to 1080.
            background.color = deleteColor
            background.setBounds(
                itemView.right + dX.toInt(),
                itemView.top,
                itemView.right,
                itemView.bottom
            )
            background.draw(c)

            // Centres the icon vertically. Example: a 200 px row with a 48 px icon puts the icon
            // top 76 px below the row top.
            val deleteIconTop = itemView.top + (itemHeight - iconHeight) / 2
            val deleteIconMargin = FunctionHelper.dpToPx(14f)
                .toInt()
            // The icon sits at a fixed place, 14 dp converted to pixels in from the right edge,
            // whatever dX is.
            val deleteIconLeft = itemView.right - deleteIconMargin - iconWidth
            val deleteIconRight = itemView.right - deleteIconMargin
            val deleteIconBottom = deleteIconTop + iconHeight

            deleteIcon.setBounds(
                deleteIconLeft,
                deleteIconTop,
                deleteIconRight,
                deleteIconBottom
            )
            deleteIcon.draw(c)

            // Drawn last so the moving row covers the strip and icon, which show only where the
            // row has slid away.
            super.onChildDraw(
                c,
                recyclerView,
                viewHolder,
                dX,
                dY,
                actionState,
                isCurrentlyActive
            )
        }

        /**
         * Long-press dragging stays off so long presses reach the row's own long-click menu.
         */
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }
    }

    companion object {

        private val diffCallback = object : DiffUtil.ItemCallback<VideoDownloadEntity>() {
            override fun areContentsTheSame(
                oldItem: VideoDownloadEntity,
                newItem: VideoDownloadEntity
            ): Boolean {
                // Any difference in these seven fields, including a percentage change, makes
                // DiffUtil rebind the row.
                return (
                        oldItem.videoIdToDownload == newItem.videoIdToDownload &&
                                oldItem.videoTitleToDownload == newItem.videoTitleToDownload &&
                                oldItem.requestMp4ToDownload == newItem.requestMp4ToDownload &&
                                oldItem.initialOrBackupFlag == newItem.initialOrBackupFlag &&
                                oldItem.downloadPercentage == newItem.downloadPercentage &&
                                oldItem.downloadStatus == newItem.downloadStatus &&
                                oldItem.videoMp3EditedDownloadName == newItem.videoMp3EditedDownloadName
                        )
            }

            override fun areItemsTheSame(
                oldItem: VideoDownloadEntity,
                newItem: VideoDownloadEntity
            ): Boolean {
                // Identity is the video id plus the mp4 flag, so the same video queued once as
                // video and once as audio counts as two distinct items.
                return oldItem.videoIdToDownload == newItem.videoIdToDownload &&
                        oldItem.requestMp4ToDownload == newItem.requestMp4ToDownload
            }
        }
    }
}
