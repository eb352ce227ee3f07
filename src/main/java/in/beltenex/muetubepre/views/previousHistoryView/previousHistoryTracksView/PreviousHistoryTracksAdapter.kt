/*
 * Feeds a paged list of history entries into a RecyclerView, mixing track rows with date headers.
 * The diff callback lets the paging library tell unchanged entries apart. getItemViewType maps
 * each entry to a layout resource ID, which onCreateViewHolder inflates and uses to pick a holder,
 * and onBindViewHolder passes the entry to that holder's bind. Track rows load artwork with Glide
 * and send taps and long presses to menus on App.mainActivity. SwipeToDeleteCallback is meant for
 * an ItemTouchHelper: it reads the swiped entry back with peek and reports track entries to an
 * ItemActionListener.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView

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
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import androidx.paging.PagingDataAdapter

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackState
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.formatDate
import `in`.beltenex.muetubepre.utils.formatTimestamp
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.setBottomPadding
import `in`.beltenex.muetubepre.views.AlarmClockFontTextView


/**
 * Adapter for previous PlayerTracks.
 */
class PreviousHistoryTracksAdapter :
    PagingDataAdapter<TrackState, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        /**
         * Both checks compare the same five track fields. A track whose title, subtitle or added
         * date changes therefore counts as a different item and is removed and re-inserted rather
         * than rebound in place. Entries of different kinds never match.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<TrackState>() {
            override fun areContentsTheSame(oldItem: TrackState, newItem: TrackState): Boolean {
                return when {
                    oldItem is TrackState.TrackItem && newItem is TrackState.TrackItem -> {
                        oldItem.item.stationUuid == newItem.item.stationUuid &&
                                oldItem.item.videoId == newItem.item.videoId &&
                                oldItem.item.videoTitle == newItem.item.videoTitle &&
                                oldItem.item.videoSubtitle == newItem.item.videoSubtitle &&
                                oldItem.item.videoAddedDate == newItem.item.videoAddedDate
                    }
                    oldItem is TrackState.DateSeparator && newItem is TrackState.DateSeparator -> {
                        // Date separators are identical if their date is the same
                        return oldItem.date == newItem.date
                    }
                    else -> false // Different types are not the same item
                }
            }

            override fun areItemsTheSame(oldItem: TrackState, newItem: TrackState): Boolean {
                return when {
                    oldItem is TrackState.TrackItem && newItem is TrackState.TrackItem -> {
                        oldItem.item.stationUuid == newItem.item.stationUuid &&
                                oldItem.item.videoId == newItem.item.videoId &&
                                oldItem.item.videoTitle == newItem.item.videoTitle &&
                                oldItem.item.videoSubtitle == newItem.item.videoSubtitle &&
                                oldItem.item.videoAddedDate == newItem.item.videoAddedDate
                    }
                    oldItem is TrackState.DateSeparator && newItem is TrackState.DateSeparator -> {
                        // Date separators are identical if their date is the same
                        return oldItem.date == newItem.date
                    }
                    else -> false // Different types are not the same item
                }
            }
        }
    }

    /**
     * The layout resource ID doubles as the view type, so onCreateViewHolder can inflate it
     * directly. A null entry, as PagingDataAdapter gives for a placeholder position, has no type
     * and throws here.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is TrackState.TrackItem -> {
                R.layout.previous_history_item
            }
            is TrackState.DateSeparator -> {
                R.layout.list_header
            }
            null -> throw IllegalStateException("Unknown view")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Null entries are skipped, and the holder keeps whatever it last showed. The casts depend
        // on getItemViewType having picked the holder from the same entry's type.
        if (getItem(position) != null) {
            val item = getItem(position)
            when (holder) {
                is TrackViewHolder -> holder.bind(item as TrackState.TrackItem, position)
                is DateHeaderViewHolder -> holder.bind(item as TrackState.DateSeparator, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        // Any view type other than list_header, which in practice is previous_history_item, gets a
        // TrackViewHolder.
        return if (viewType == R.layout.list_header) {
            DateHeaderViewHolder(view)
        } else {
            TrackViewHolder(view)
        }
    }

    inner class TrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Text, artwork and both listeners are set anew on every bind, so a recycled view never
         * keeps a previous track's handlers.
         */
        fun bind(data: TrackState.TrackItem, position: Int) { // data is TrackState.TrackItem
            val track = data.item // Explicitly use .track
            itemView.findViewById<TextView>(ViewIds.previousHistoryItemTitle).text =
                track.videoTitle
            itemView.findViewById<TextView>(ViewIds.previousHistoryItemPlaylistOrAuthor).text =
                track.videoSubtitle
            itemView.findViewById<AlarmClockFontTextView>(ViewIds.timeStampTextView).text =
                track.videoAddedDate.formatTimestamp()
            val stationUuid = track.stationUuid
            // A track with no station UUID is a video entry, and its artwork URL is built from the
            // owner name, the search URL and the video ID. For a station entry the videoId field
            // itself is handed to Glide as the image source.
            val imageMetaDataURL = if (stationUuid.isNullOrEmpty()) {
                WebScriptHelper.injectPlaceholders(
                    App.ownerName,
                    App.searchURL,
                    track.videoId
                )
            } else {
                track.videoId
            }
            // If loading fails, the grey colour resource is shown instead, and centerCrop fills
            // the image view.
            Glide.with(App.AppContext)
                .load(imageMetaDataURL)
                .error(R.color.colorGrey)
                .centerCrop()
                .into(
                    itemView
                        .findViewById<ImageView>(
                            ViewIds.previousHistoryImageView
                        )
                )

            itemView.findViewById<View>(ViewIds.queueClickableView).setOnClickListener {
                // View state is saved before either menu opens.
                App.mainActivity?.saveViewState()

                if (stationUuid.isNullOrEmpty()) {
                    App.mainActivity?.openLongPressVideoMenu(
                        track.videoId,
                        track.videoTitle
                    )
                } else {
                    // The menu is anchored to the tapped view and receives the title and artist
                    // joined by a space, e.g. "Song Band", plus the station UUID.
                    App.mainActivity?.showRadioHistoryTrackDropDownMenu(
                        it,
                        "${track.videoTitle} ${track.trackArtist}",
                        stationUuid
                    )
                }
            }

            // Set long-click listener to show the dropdown menu for removal
            itemView.findViewById<View>(ViewIds.queueClickableView).setOnLongClickListener {
                App.mainActivity?.showRemoveFromLastPlayingDropDownMenu(it, track)
                // Returning true consumes the long press, so the tap listener does not also fire
                // on release.
                true
            }

            // Extra bottom space below the last item
            if (position == itemCount - 1) {
                // itemCount includes date headers, so only the very last entry of the whole list
                // gets the extra space.
                itemView.setBottomPadding(
                    dpBottomSpace = 88.0F
                )
            } else {
                // Recycled holders keep their old padding, so every other row has it reset to
                // zero.
                itemView.setBottomPadding(
                    dpBottomSpace = 0.0F
                )
            }
        }
    }

    inner class DateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        /**
         * Formats the separator's date with short month names and the time, day and year display
         * switched off. If the view is missing nothing happens, and if the date is null the text
         * becomes null.
         */
        fun bind(data: TrackState.DateSeparator, position: Int) { // data is TrackState.DateSeparator
            itemView.findViewById<TextView>(ViewIds.purchasesHeader)?.text =
                data.date?.formatDate(
                    withTime = false,
                    monthShortCuts = true,
                    showDay = false,
                    showYear = false,
                    withHourMinute = false
                )
        }
    }

    /**
     * Permits no drag directions and only rightward swipes. This class never changes adapter data
     * itself; it only reports the swiped track to the listener.
     */
    class SwipeToDeleteCallback(
        private val adapter: PreviousHistoryTracksAdapter,
        private val listener: ItemActionListener?
    ) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

        private val deleteIcon: Drawable? =
            ContextCompat.getDrawable(App.AppContext, R.drawable.ic_baseline_delete_24)
        /**
         * Icon size is read once at construction, and the !! makes a missing drawable throw when
         * the callback is created.
         */
        private val deleteIconWidth = deleteIcon!!.intrinsicWidth
        private val deleteIconHeight = deleteIcon!!.intrinsicHeight
        /**
         * A single ColorDrawable is reused for every frame and is recoloured and rebounded on each
         * draw.
         */
        private val background = ColorDrawable()
        private val deleteColor =
            App.AppContext.resources.getColour(R.color.colorDeleteRed)

        // Paint for drawing a clear background (to reveal content underneath)
        private val clearPaint = Paint().apply {
            // CLEAR mode turns the pixels it covers transparent instead of painting a colour.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        private fun drawClearRect(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
            c?.drawRect(left, top, right, bottom, clearPaint)
        }

        /**
         * bindingAdapterPosition is NO_POSITION (-1) once the holder has left the adapter. In that
         * case peek throws, and the catch drops the swipe without calling the listener. peek reads
         * an already loaded entry without asking the paging library to load more.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (direction == ItemTouchHelper.RIGHT) {
                try {
                    val position = viewHolder.bindingAdapterPosition
                    val item = adapter.peek(position)
                    // Only track entries are forwarded, and the listener receives the inner item
                    // rather than the TrackState wrapper.
                    if (item is TrackState.TrackItem) {
                        listener?.onItemAction(item.item)
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
        }

        // Prevent swiping on date headers
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            if (viewHolder is DateHeaderViewHolder) {
                return 0
            }
            // Track rows keep the constructor's flags: swipe right, no drag.
            return super.getMovementFlags(recyclerView, viewHolder)
        }

        /**
         * Invoked on every frame while a row is being swiped or animating back, before the child
         * views themselves are drawn.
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
            // The row height is used to centre the icon: for a 200 px row and a 72 px icon, the
            // icon top sits 64 px below the row top.
            val itemHeight = itemView.bottom - itemView.top

            // Draw the background and delete icon while swiping, unless the item is fading out
            if ((dX != 0f || isCurrentlyActive) && itemView.alpha != 0.7f) {
                // Runs only while the row is offset or still under the finger, and while its alpha
                // is not exactly 0.7f.
                background.color = deleteColor
                background.setBounds(
                    itemView.left + dX.toInt(),
                    itemView.top,
                    itemView.left,
                    itemView.bottom
                )
                background.draw(c)

                // Position icon on the left side
                val deleteIconTop = itemView.top + (itemHeight - deleteIconHeight) / 2
                // The 14 dp margin is converted to pixels for the current density and truncated.
                // The icon is placed relative to the row's left edge, not to the swipe offset.
                val deleteIconMargin = FunctionHelper.dpToPx(14f).toInt()
                val deleteIconLeft = itemView.left + deleteIconMargin
                val deleteIconRight =
                    itemView.left + deleteIconMargin + deleteIconWidth
                val deleteIconBottom = deleteIconTop + deleteIconHeight

                deleteIcon!!.setBounds(
                    deleteIconLeft,
                    deleteIconTop,
                    deleteIconRight,
                    deleteIconBottom
                )
                // deleteIcon is smart-cast to non-null after the !! above, since it is a private
                // val.
                deleteIcon.draw(c)
            } else {
                // Clear the swiped area
                drawClearRect(c, itemView.left + dX, itemView.top.toFloat(), itemView.left.toFloat(), itemView.bottom.toFloat())
            }

            // The default implementation translates the row by dX. Because this drawing happens
            // beneath the child views, the row covers any overlap with the background and icon.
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
         * Long-press dragging is off, so long presses reach the row's own menu listener.
         */
        override fun isLongPressDragEnabled(): Boolean = false

        /**
         * Returning false refuses any move; with no drag directions set, no reordering is
         * expected.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean = false
    }

}
