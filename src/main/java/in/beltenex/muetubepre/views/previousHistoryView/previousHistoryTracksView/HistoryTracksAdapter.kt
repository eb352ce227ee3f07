/*
 * Shows a paged horizontal list of playlist history cards, each with a title, an author and a
 * thumbnail loaded through Glide. Rows come from a PagingDataAdapter, and diffCallback decides
 * which rows changed when new data arrives. Taps open the playlist sheet and long presses open the
 * remove menu in the main activity. A missing or failed thumbnail is reported through listener
 * with the playlist id.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.github.xch168.stroketextview.StrokeTextView
import com.google.android.material.card.MaterialCardView

import androidx.paging.PagingDataAdapter

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryEntity
import `in`.beltenex.muetubepre.utils.margin

class HistoryTracksAdapter : PagingDataAdapter<PlaylistHistoryEntity, HistoryTracksAdapter.TrackViewHolder>(
    diffCallback
) {

    /**
     * Optional; while null, thumbnail failures are not reported anywhere.
     */
    var listener: ThumbnailFailureListener? = null

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        // getItem can return null for a placeholder row that is not loaded yet; binding is then
        // skipped and the view keeps whatever it last showed.
        holder.bind(getItem(position) ?: return, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val v = layoutInflater.inflate(
            R.layout.playlist_list_item_horizontal_square_card,
            parent,
            false
        )
        return TrackViewHolder(v)
    }

    inner class TrackViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(data: PlaylistHistoryEntity, position: Int) {
            with(itemView) {
                findViewById<StrokeTextView>(ViewIds.title)
                    .apply {
                        text = data.title
                    }
                findViewById<StrokeTextView>(ViewIds.description).apply {
                    text = data.author
                }

                findViewById<ImageView>(ViewIds.thumbnail).apply {

                    // Clears the image left over from a recycled row before the new load or
                    // failure report.
                    setImageResource(0)
                    // An absent or empty URL skips Glide entirely and reports the failure straight
                    // away.
                    if (data.thumbnailUrl.isNullOrEmpty()) {

                        listener?.onThumbnailFailed(data.playlistId)

                    } else {
                        val requestBuilder: RequestBuilder<Drawable> =
                            com.bumptech.glide.Glide.with(App.activityRef)
                                .load(data.thumbnailUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(android.R.color.transparent)
                                .error(android.R.color.darker_gray)


                        requestBuilder.listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: com.bumptech.glide.request.target.Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                listener?.onThumbnailFailed(data.playlistId)
                                // Returning false lets Glide still apply the error drawable after
                                // the listener has been told.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: com.bumptech.glide.request.target.Target<Drawable>?,
                                dataSource: com.bumptech.glide.load.DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false leaves Glide to set the loaded drawable on the
                                // view itself.
                                return false
                            }
                        })

                        requestBuilder.centerCrop()
                            .into(this)
                    }

                }

                findViewById<MaterialCardView>(ViewIds.entry_list_item_box)?.setOnClickListener {
                    App.mainActivity?.showPlaylistSheet(data.playlistId, data.title)
                }
                findViewById<MaterialCardView>(ViewIds.entry_list_item_box).setOnLongClickListener { view ->
                    App.mainActivity?.showRemoveFromLastPlayingDropDownMenu(view, playlistHistoryEntity = data)
                    // Returning true consumes the long press, so the click listener above does not
                    // also fire.
                    true
                }
            }

            // Outer edges get 4 and inner gaps 2. With a single item, position 0 matches first, so
            // that card gets left 4 and right 2.
            when (position) {
                0 -> itemView.margin(left = 4.0F, right = 2.0F)
                this@HistoryTracksAdapter.itemCount - 1 -> itemView.margin(left = 2.0F, right = 4.0F)
                else -> itemView.margin(left = 2.0F, right = 2.0F)
            }
        }
    }

    companion object {
        /**
         * Rows count as the same item when playlistId matches. Contents are then compared field by
         * field, so a changed title, author, thumbnail or normalised text makes the row rebind.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<PlaylistHistoryEntity>() {
            override fun areItemsTheSame(
                oldItem: PlaylistHistoryEntity,
                newItem: PlaylistHistoryEntity
            ): Boolean =
                oldItem.playlistId == newItem.playlistId

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(
                oldItem: PlaylistHistoryEntity,
                newItem: PlaylistHistoryEntity
            ): Boolean =
                oldItem.playlistId == newItem.playlistId
                        && oldItem.thumbnailUrl == newItem.thumbnailUrl
                        && oldItem.title == newItem.title
                        && oldItem.author == newItem.author
                        && oldItem.titleNormalised == newItem.titleNormalised
                        && oldItem.authorNormalised == newItem.authorNormalised

        }
    }
}
