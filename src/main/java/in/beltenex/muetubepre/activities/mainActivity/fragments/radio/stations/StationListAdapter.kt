/*
 * Shows a paged list of radio stations as rows and adds a swipe-right gesture for deleting them.
 * The paging adapter treats two stations as the same item when their uuid matches, and it redraws
 * a row when any compared field differs. Each row is inflated from one layout and gets the
 * station's name, a favourite marker and a favicon, plus tap and long-press handlers that call the
 * main activity held by App. SwipeDeleteListener is given the swiped station, which
 * SwipeToDeleteCallback looks up through the adapter. While the row slides, the callback paints a
 * red background and a delete icon behind it.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.radio.stations

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.getColour

/**
 * Only true counts as forced dark; null acts like false. Elsewhere, dark styling also applies when
 * App reports dark mode.
 */
class StationListAdapter(val darkMode: Boolean? = false) :
    PagingDataAdapter<StationEntity, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StationEntity>() {

            // Content check over all listed fields. A change in just one of them, such as
            // isFavourite, makes the row rebind even though the uuid is unchanged.
            override fun areContentsTheSame(
                oldItem: StationEntity,
                newItem: StationEntity
            ) = oldItem.stationuuid == newItem.stationuuid
                    && oldItem.name == newItem.name
                    && oldItem.serializedName == newItem.serializedName
                    && oldItem.url == newItem.url
                    && oldItem.urlResolved == newItem.urlResolved
                    && oldItem.playableUrl == newItem.playableUrl
                    && oldItem.homepage == newItem.homepage
                    && oldItem.favicon == newItem.favicon
                    && oldItem.tags == newItem.tags
                    && oldItem.serializedTags == newItem.serializedTags
                    && oldItem.country == newItem.country
                    && oldItem.serializedCountry == newItem.serializedCountry
                    && oldItem.countryCode == newItem.countryCode
                    && oldItem.state == newItem.state
                    && oldItem.serializedState == newItem.serializedState
                    && oldItem.language == newItem.language
                    && oldItem.serializedLanguage == newItem.serializedLanguage
                    && oldItem.codec == newItem.codec
                    && oldItem.bitrate == newItem.bitrate
                    && oldItem.hls == newItem.hls
                    && oldItem.orbUrl == newItem.orbUrl
                    && oldItem.isFavourite == newItem.isFavourite

            // Identity rests only on stationuuid, so a station whose other fields change is
            // handled as an update and not as a remove and insert.
            override fun areItemsTheSame(oldItem: StationEntity, newItem: StationEntity): Boolean =
                oldItem.stationuuid == newItem.stationuuid

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem can return null for a placeholder slot, and such a row is skipped. The cast
        // holds because onCreateViewHolder only ever creates StationViewHolder.
        getItem(position)?.let {
            (holder as StationViewHolder).bind(it, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.radio_station_list_tem, parent, false)
        return StationViewHolder(view)
    }

    inner class StationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("ClickableViewAccessibility")
        fun bind(station: StationEntity?, position: Int) {
            itemView.apply {
                //items in dark mode
                if (App.isDarkMode() || darkMode == true) {
                    findViewById<TextView>(ViewIds.genreName)
                        .setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteWashed))

                    findViewById<ImageButton>(ViewIds.stationTrackHistory).apply {
                        ImageViewCompat.setImageTintList(
                            this,
                            ColorStateList.valueOf(App.AppContext.resources.getColour(R.color.colorLightGrey))
                        )
                    }
                }

                // Name, listeners, background, marker and image are only bound when a station is
                // present.
                station?.let {
                    findViewById<TextView>(ViewIds.genreName).text = it.name
                    // A tap plays the bound station through the main activity, and does nothing if
                    // App holds no activity.
                    findViewById<View>(ViewIds.queueClickableView).setOnClickListener {
                        App.mainActivity?.let { myActivity ->
                            myActivity.playRadioStation(station, false)
                        }
                    }

                    findViewById<View>(ViewIds.queueClickableView)
                        .setOnLongClickListener {
                            App.mainActivity?.let { myActivity ->
                                myActivity.showRadioStationInfo(station)
                            }
                            // Returning true consumes the long press, so the tap listener does not
                            // also run for the same gesture.
                            true
                        }

                    // The history button opens the same station info view as a long press.
                    findViewById<ImageButton>(ViewIds.stationTrackHistory).setOnClickListener {
                        App.mainActivity?.let { myActivity ->
                            myActivity.showRadioStationInfo(station)
                        }
                    }

                    // The row background is set only when the adapter is not forced dark. It is
                    // then black in app dark mode and white otherwise.
                    if (darkMode != true) findViewById<ConstraintLayout>(ViewIds.queueItemMainBox)
                        .setBackgroundColor(
                            App.AppContext.resources.getColour(
                                if (App.isDarkMode()) R.color.colorBlack else R.color.colorWhite
                            )
                        )


                    findViewById<ImageView>(ViewIds.stationFavIndicator)
                        .visibility = if (station.isFavourite) View.VISIBLE else View.GONE

                    // A new random angle from 0 to 360 inclusive is chosen on every bind, so the
                    // marker's tilt changes each time a row is rebound.
                    findViewById<ImageView>(ViewIds.stationFavIndicator).rotation =
                        (0..360).random().toFloat()

                    // The request caches both source and transformed images on disk. It shows
                    // transparent while loading and grey when loading fails, and crops the result
                    // to a circle. It is tied to the application context, not to the view's
                    // lifecycle.
                    val option = Glide.with(App.AppContext)
                        .load(station.favicon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(android.R.color.transparent)
                        .error(R.color.colorGrey)
                        .apply(RequestOptions.circleCropTransform())

                    // Both callbacks return false, which lets Glide itself put the loaded image or
                    // the error colour into the target.
                    option.listener(object : RequestListener<Drawable> {

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                    })

                    // dontAnimate skips Glide's default transition. Loading into the row's
                    // ImageView replaces any earlier request that view held from a previous bind.
                    option.dontAnimate().into(findViewById<ImageView>(ViewIds.genreImageView))
                }
            }
        }
    }

    /**
     * Drag directions are zero and only RIGHT may swipe, so rows cannot be reordered and only a
     * rightward swipe triggers delete.
     */
    class SwipeToDeleteCallback(
        private val adapter: StationListAdapter,
        private var listener: SwipeDeleteListener?

    ) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

        /**
         * The !! throws while the callback is being built if the drawable cannot be resolved.
         */
        private val deleteIcon =
            ContextCompat.getDrawable(App.AppContext, R.drawable.ic_baseline_delete_24)!!

        private val iconHeight = deleteIcon.intrinsicHeight
        private val iconWidth = deleteIcon.intrinsicWidth
        private val background = ColorDrawable()
        private val backgroundColor = App.AppContext.resources.getColour(R.color.colorDeleteRed)
        /**
         * CLEAR mode erases the pixels it covers to transparent instead of painting a colour.
         */
        private val clearPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        private fun drawClearRect(
            canvas: Canvas?,
            left: Float,
            top: Float,
            right: Float,
            bottom: Float
        ) {
            canvas?.drawRect(left, top, right, bottom, clearPaint)
        }

        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean = false

        /**
         * The adapter does not remove anything itself; the listener decides what happens to the
         * station. Any exception from the lookup, such as one caused by an out-of-range position,
         * is caught and ignored, so the swipe then reports nothing.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (direction == ItemTouchHelper.RIGHT) {
                val position = viewHolder.bindingAdapterPosition
                try {
                    adapter.getItem(position)?.let {
                        listener?.onItemDeleted(it)
                    }
                } catch (e: Exception) {
                }
            }
        }

        override fun onChildDraw(
            c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            val itemView = viewHolder.itemView
            val itemHeight = itemView.bottom - itemView.top
            // A swipe counts as cancelled once the row is back at offset zero and no finger is
            // down.
            val isCanceled = dX == 0f && !isCurrentlyActive

            // For a cancelled swipe, or a row whose alpha is exactly 0.7f, the strip beside the
            // row is erased instead of painted red. The default drawing then runs and the method
            // returns early.
            if (isCanceled || viewHolder.itemView.alpha == 0.7f) {
                drawClearRect(
                    c,
                    itemView.left + dX,
                    itemView.top.toFloat(),
                    itemView.left.toFloat(),
                    itemView.bottom.toFloat()
                )
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                return
            }

            // Draw the red delete background
            background.color = backgroundColor
            background.setBounds(
                itemView.left + dX.toInt(),
                itemView.top,
                itemView.left,
                itemView.bottom
            )


            // The background is drawn before the icon and before super, so the icon sits on top of
            // it.
            background.draw(c)

            // Calculate position of delete icon


            val iconTop = itemView.top + (itemHeight - iconHeight) / 2
            // The icon is centred vertically: for a 200px row and a 48px icon, iconTop is top plus
            // 76. Horizontally it sits a fixed margin from the row's left edge.
            val iconMargin = FunctionHelper.dpToPx(14f).toInt()
            // Icon bounds use itemView.left and not dX, so the icon stays put while the row
            // slides.
            val iconLeft = itemView.left + iconMargin
            val iconRight = itemView.left + iconMargin + iconWidth
            val iconBottom = iconTop + iconHeight

            // Draw the delete icon
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
            deleteIcon.draw(c)

            // super applies the row's swipe offset after the background and icon are drawn, so the
            // row content is drawn over them.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }
}
