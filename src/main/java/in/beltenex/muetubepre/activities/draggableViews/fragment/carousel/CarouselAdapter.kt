/*
 * Shows radio stations as an endlessly wrapping carousel. Whenever the list is non-empty,
 * getItemCount reports a near-infinite count, and onBindViewHolder maps each adapter position back
 * onto the station list with a modulo. Stations arrive through submitList, where ListAdapter diffs
 * them with diffCallback, and a full rebind follows shortly after. Each bound item loads its
 * favicon with Glide and shows the station name. A tap goes to itemClickListener, and a long press
 * opens the station info.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.fragment.carousel

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.xch168.stroketextview.StrokeTextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.utils.StringUtils

class CarouselAdapter(val itemClickListener: ((StationEntity, View) -> Unit)? ) : ListAdapter<StationEntity, CarouselAdapter.StationViewHolder>(diffCallback) {

    companion object {
        /**
         * Items match on stationuuid alone. Contents match only when every listed field is equal,
         * so a change in any of them, including isFavourite, rebinds that row.
         */
        private  val diffCallback: DiffUtil.ItemCallback<StationEntity> = object : DiffUtil.ItemCallback<StationEntity>() {
            override fun areItemsTheSame(oldItem: StationEntity, newItem: StationEntity): Boolean {
                return oldItem.stationuuid == newItem.stationuuid
            }

            override fun areContentsTheSame(oldItem: StationEntity, newItem: StationEntity): Boolean {
                return oldItem.stationuuid == newItem.stationuuid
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
                        && (oldItem.bitrate == newItem.bitrate )
                        && oldItem.hls == newItem.hls
                        && oldItem.orbUrl == newItem.orbUrl
                        && (oldItem.isFavourite == newItem.isFavourite)
            }
        }
    }

    private var recyclerView: RecyclerView? = null
    private var inflater: LayoutInflater? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun submitList(list: List<StationEntity>?) {
        super.submitList(list)
        // A full notifyDataSetChanged is posted on the main looper 200 ms after the diff is handed
        // over. This rebinds wrapped positions beyond the list size, not only the positions the
        // diff reports.
        handler.postDelayed(Runnable { this.notifyDataSetChanged() }, 200)
    }


    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        // The modulo maps the endless position to a list index: with 3 stations, position 7 gives
        // 7 % 3 = 1, the second station. getItemCount returns 0 for an empty list, so this line is
        // reached only with a non-zero size.
        val station = getItem(position % currentList.size)
        if (station != null) {
            // DiskCacheStrategy.ALL caches both the source and the transformed image. The view
            // stays transparent while loading and shows the grey colour if the load fails.
            val builder = Glide.with(App.activityRef)
                .load(station.favicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL )
                .placeholder(android.R.color.transparent)
                .error(R.color.colorGrey)
            builder.listener(NoOpImageListener())
            builder.dontAnimate().into(holder.imageView)
            holder.titleView.text = station.name
            // The tag holds the raw adapter position, not the wrapped list index.
            holder.imageView.tag = position
            holder.itemView.setOnClickListener { v: View ->
                itemClickListener?.invoke(station, v)
            }
            holder.itemView.setOnLongClickListener(StationLongClickListener(station))
        }
    }

    // A non-empty list reports an endless count so the carousel wraps around.
    override fun getItemCount(): Int {
        return if (currentList.isNotEmpty()) Int.MAX_VALUE else 0
    }

    override fun getItemId(position: Int): Long {
        val station = getItem(position)
        // The id adds the position to the hash of stationuuid, so the same station repeated at
        // different carousel positions gets different ids. The hash is widened to Long before the
        // addition.
        return StringUtils.hash(station.stationuuid).toLong() + position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
        // The inflater is created once from the first parent's context and reused for every later
        // view holder.
        if (inflater == null)  inflater = LayoutInflater.from(parent.context)
        val view = inflater!!.inflate(R.layout.radio_stations_carousel_item, parent, false)
        return StationViewHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    private class StationLongClickListener(private val station: StationEntity) : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            App.mainActivity?.showRadioStationInfo(station)
            // Returning true consumes the long press, so the item's click listener does not also
            // fire for it.
            return true
        }
    }

    /**
     * Looks up the image view and the stroked title view once per holder, so each bind only
     * assigns values to them.
     */
    inner class StationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        val titleView: StrokeTextView

        init {
            imageView = itemView.findViewById(R.id.carouselRadioStationImageView)
            titleView = itemView.findViewById(R.id.carouselRadioStationTextView)
        }
    }

    /**
     * Both callbacks return false, so Glide's default handling still sets the loaded image or the
     * error colour on the target.
     */
    class NoOpImageListener : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            return false
        }
    }

}
