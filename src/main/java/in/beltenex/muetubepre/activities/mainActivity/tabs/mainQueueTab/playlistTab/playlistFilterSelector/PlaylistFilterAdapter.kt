/*
 * Shows each playlist as a card with its thumbnail, title and a tick, greying and dimming the
 * cards that are not selected. New lists arrive through submitList, which diffs them with
 * DIFF_CALLBACK and scrolls back to the first card when the list has grown. A tap on a card passes
 * its playlist id to the listener, and a long press opens the playlist sheet on the main activity.
 * The RecyclerView is kept from onAttachedToRecyclerView so that submitList can scroll it.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab.playlistFilterSelector

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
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
import com.google.android.material.card.MaterialCardView

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistSelectableObject
import `in`.beltenex.muetubepre.utils.getColour

class PlaylistFilterAdapter : ListAdapter<PlaylistSelectableObject, PlaylistFilterAdapter.ViewHolder>(DIFF_CALLBACK) {
    /**
     * Receives taps and other item events; while it is null those events are dropped.
     */
    var listener: PlaylistFilterItemListener? = null
    /**
     * Created from the first parent's context and reused for every later row.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Null until the adapter is attached, and the scroll in submitList is skipped while it is
     * null.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Looks up the row's four views once when the row is inflated, so binding does not search for
     * them again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: MaterialCardView = itemView.findViewById(R.id.playlistItemContainer)
        val imageView: ImageView = itemView.findViewById(R.id.playlistItemImageView)
        val titleView: StrokeTextView = itemView.findViewById(R.id.playlistItemTextView)
        val tickView: ImageView = itemView.findViewById(R.id.playlistItemTickImageView)
    }

    override fun submitList(list: MutableList<PlaylistSelectableObject>?) {
        // The count is read before the new list is handed over, so the comparison below is old
        // size against new size. For example, 3 playlists before and 4 after scrolls to the start,
        // while 4 before and 4 after does not. A null list counts as 0, so it never scrolls.
        val currentPlaylistCount = itemCount
        super.submitList(list)
        notifyDataSetChanged()
        // Scroll back to the start when playlists were added
        if ((list?.size ?: 0) > currentPlaylistCount) recyclerView?.let { view ->
            view.postDelayed({
                // Runs 200 ms later on the view's own thread and animates back to the first card.
                view.smoothScrollToPosition(0)
            }, 200L)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        // A recycled holder may still show another playlist's thumbnail, so it is cleared before
        // the new image loads.
        holder.imageView.setImageResource(0)

        if (!item.playlistThumbnailUrl.isNullOrEmpty()) {
            // Caches the downloaded source data on disk, shows a transparent placeholder while
            // loading and dark grey on error, and sets the image without a crossfade.
            Glide.with(App.AppContext)
                    .load(item.playlistThumbnailUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(android.R.color.transparent)
                    .error(android.R.color.darker_gray)
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            listener?.onItemSelected(item.playlistId)
                            // Returning false lets Glide go on and show the error drawable itself.
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // Returning false lets Glide put the loaded image into the view as
                            // usual.
                            return false
                        }

                    })
                    .dontAnimate()
                    .into(holder.imageView)
        } else {
            listener?.onItemSelected(item.playlistId)
        }

        holder.titleView.text = item.playlistTitle

        // A null isSelected counts as not selected. Every property is set in both branches because
        // holders are reused, and a skipped property would keep the last row's look.
        if (item.isSelected == true) {
            holder.tickView.visibility = View.VISIBLE
            holder.cardView.setStrokeColor(App.AppContext.resources.getColour(R.color.colorVideoLighterGrey))
            // A saturation of 0.5 keeps half the colour, while 0 in the other branch shows the
            // thumbnail in greyscale at half opacity.
            holder.imageView.colorFilter = ColorMatrixColorFilter(ColorMatrix().also {
                it.setSaturation(0.5f)
            })
            holder.imageView.alpha = 1.0f
        } else {
            holder.tickView.visibility = View.GONE
            holder.cardView.setStrokeColor(App.AppContext.resources.getColour(android.R.color.transparent))
            holder.imageView.colorFilter = ColorMatrixColorFilter(ColorMatrix().also {
                it.setSaturation(0f)
            })
            holder.imageView.alpha = 0.5f
        }

        // The listener is set again on each bind, so it always holds the id of the item now shown
        // in this row.
        holder.cardView.setOnClickListener {
            listener?.onTouched(item.playlistId)
        }

        holder.cardView.setOnLongClickListener {
            App.mainActivity?.showPlaylistSheet(item.playlistId, item.playlistTitle)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (inflater == null) inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater!!.inflate(R.layout.playlist_filter_selector_view_item_view, parent, false))
    }

    companion object {
        /**
         * Rows match by playlistId, and a matched row counts as changed when its title, thumbnail
         * URL or selection differs. A change in selection alone therefore rebinds that card.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<PlaylistSelectableObject> = object : DiffUtil.ItemCallback<PlaylistSelectableObject>() {
            override fun areItemsTheSame(oldItem: PlaylistSelectableObject, newItem: PlaylistSelectableObject): Boolean {
                return oldItem.playlistId == newItem.playlistId
            }

            override fun areContentsTheSame(oldItem: PlaylistSelectableObject, newItem: PlaylistSelectableObject): Boolean {
                return arePlaylistSelectableObjectEquals(oldItem, newItem)
            }

            private fun arePlaylistSelectableObjectEquals(oldItem: PlaylistSelectableObject, newItem: PlaylistSelectableObject): Boolean {
                return oldItem.playlistId == newItem.playlistId
                        && oldItem.playlistTitle == newItem.playlistTitle
                        && oldItem.playlistThumbnailUrl == newItem.playlistThumbnailUrl
                        && oldItem.isSelected == newItem.isSelected
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }
}
