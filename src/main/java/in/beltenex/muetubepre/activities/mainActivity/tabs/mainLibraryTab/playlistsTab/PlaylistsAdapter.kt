/*
 * Renders a paged list of saved playlists, each row showing title, author and a circle-cropped
 * thumbnail, with taps and long-presses handed to the main activity. PlaylistViewHolder.bind loads
 * a stored thumbnail URL with Glide or, when none is stored or the load fails, calls
 * requestThumbnail. That starts a coroutine which fills a preference URL template, downloads JSON
 * on the IO dispatcher and saves any thumbnail_url it finds through the repository field. The
 * image view's tag ties each asynchronous bitmap to the row it was requested for, so results
 * arriving after a rebind are dropped.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.playlistsTab

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.config.AppConfig.gson
import `in`.beltenex.muetubepre.database.playlist.PlaylistEntity
import `in`.beltenex.muetubepre.database.playlist.PlaylistRepository
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.models.VideoIDJsonInfo
import `in`.beltenex.muetubepre.utils.getColour
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL
import `in`.beltenex.muetubepre.utils.getPrefString

class PlaylistsAdapter :
    PagingDataAdapter<PlaylistEntity, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Shared by every thumbnail lookup this adapter starts; it is only used through a safe call,
     * so a null value means nothing is saved.
     */
    private var thumbnailStore: PlaylistRepository? = PlaylistRepository()

    companion object {
        // Identity is the playlist id and content covers every displayed field plus the normalised
        // ones, so a changed thumbnailUrl alone makes the row rebind and start a new Glide load.
        private val diffCallback = object : DiffUtil.ItemCallback<PlaylistEntity>() {

            override fun areContentsTheSame(
                oldItem: PlaylistEntity,
                newItem: PlaylistEntity
            ): Boolean =
                (oldItem.playlistId == newItem.playlistId
                        && oldItem.thumbnailUrl == newItem.thumbnailUrl
                        && oldItem.isCreated == newItem.isCreated
                        && oldItem.title == newItem.title
                        && oldItem.author == newItem.author
                        && oldItem.titleNormalised == newItem.titleNormalised
                        && oldItem.authorNormalised == newItem.authorNormalised
                        )

            // Same id means the same row even if the title changed; areContentsTheSame then
            // decides whether it is rebound.
            override fun areItemsTheSame(
                oldItem: PlaylistEntity,
                newItem: PlaylistEntity
            ): Boolean = (oldItem.playlistId == newItem.playlistId)
        }
    }

    inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(playlist: PlaylistEntity?, i: Int) {
            // Text colours and icon tint are set only in dark mode; in light mode the inflated
            // layout's own colours are left in place.
            if (App.isDarkMode()) {
                itemView.findViewById<TextView>(ViewIds.playlistTitle)
                    .setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteWashed))
                itemView.findViewById<TextView>(ViewIds.playlistAuthor)
                    .setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteWashed))
                ImageViewCompat.setImageTintList(
                    itemView.findViewById<ImageButton>(ViewIds.playlistPopupInfoIcon),
                    ColorStateList.valueOf(App.AppContext.resources.getColour(R.color.colorLightGrey))
                )
            }
            if (playlist != null) {
                itemView.findViewById<TextView>(ViewIds.playlistTitle).text = playlist.title
                itemView.findViewById<TextView>(ViewIds.playlistAuthor).text = playlist.author

                // Clearing the image and setting the tag to an empty string before any load means
                // a recycled view shows nothing from its previous playlist, and earlier callbacks
                // fail the tag check.
                itemView.findViewById<ImageView>(ViewIds.playlistImageView).setImageDrawable(null)
                itemView.findViewById<ImageView>(ViewIds.playlistImageView).tag = ""
                itemView.findViewById<ImageView>(ViewIds.playlistImageView).setImageResource(0)
                if (playlist.thumbnailUrl.isNullOrEmpty()) {
                    // no thumbnail stored yet, fetch it
                    requestThumbnail(playlist.playlistId)
                } else {
                    // This value goes on the tag and is captured by the callback below, which
                    // compares it again before drawing.
                    val thumbnailExtractedId: String = WebScriptHelper.extractListId(playlist.thumbnailUrl)
                    itemView.findViewById<ImageView>(ViewIds.playlistImageView).tag =
                        thumbnailExtractedId
                    // Glide is bound to the application context, so the request is not tied to a
                    // screen lifecycle; ALL caches both the downloaded and the circle-cropped
                    // bitmap on disk.
                    Glide.with(App.AppContext)
                        .asBitmap()
                        .load(playlist.thumbnailUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(android.R.color.transparent)
                        .error(R.color.colorGrey)
                        .apply(RequestOptions.circleCropTransform())
                        .into(object : CustomTarget<Bitmap>() {
                            // The error drawable passed in is not applied here, so the image stays
                            // cleared while a fresh URL is looked up.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // request again
                                requestThumbnail(playlist.playlistId)
                            }

                            // Example: if the row is rebound to playlist B before A's bitmap
                            // arrives, the tag holds B's id or an empty string, so A's bitmap is
                            // discarded.
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                // the view may have been rebound to another playlist meanwhile
                                if (itemView.findViewById<ImageView>(ViewIds.playlistImageView)
                                        .tag == thumbnailExtractedId
                                )
                                    itemView.findViewById<ImageView>(ViewIds.playlistImageView)
                                        .setImageBitmap(resource)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                                // nothing to release
                            }
                        })
                }
                // Set on every bind: black in dark mode, white otherwise.
                itemView.findViewById<ConstraintLayout>(ViewIds.playlistItemMainBox)
                    .setBackgroundColor(
                        App.AppContext.resources.getColour(
                            if (App.isDarkMode()) {
                                R.color.colorBlack
                            } else {
                                R.color.colorWhite
                            }
                        )
                    )

                // The info button and a long press both open the same sheet with id and title; a
                // plain tap loads the playlist instead.
                itemView.findViewById<ImageButton>(ViewIds.playlistPopupInfoIcon).setOnClickListener {
                    App.mainActivity?.showPlaylistSheet(
                        playlist.playlistId,
                        playlist.title
                    )
                }

                itemView.findViewById<View>(ViewIds.queueClickableView).setOnLongClickListener {
                    App.mainActivity?.showPlaylistSheet(
                        playlist.playlistId,
                        playlist.title
                    )
                    // Returning true consumes the long press, so the click listener below does not
                    // fire as well.
                    true
                }

                itemView.findViewById<View>(ViewIds.queueClickableView).setOnClickListener {
                    // When mainActivity is null, taps do nothing.
                    App.mainActivity?.loadPlaylist(playlist.playlistId)
                }
            }
        }
    }
    /**
     * Fire-and-forget: the coroutine runs on GlobalScope, outlives the view, and its result
     * reaches the screen only through what the repository stores.
     */
    fun requestThumbnail(playlistId: String) {
        GlobalScope.launch {
            // The template comes from the jsonPlaylistIdInfo preference, with the search URL and
            // the playlist id passed in as videoId.
            val videoIDByPlaylistURL: String = WebScriptHelper.injectPlaceholders(
                App.AppContext.getPrefString("jsonPlaylistIdInfo"),
                App.searchURL,
                videoId = playlistId
            )

            // sort out title
            sortOutTitle(playlistId, videoIDByPlaylistURL)
        }
    }

    /**
     * Reads the response body as UTF-8 text, parses it as VideoIDJsonInfo and saves its
     * thumbnail_url; every failure ends quietly with nothing saved.
     */
    private suspend fun sortOutTitle(playlistId: String, url: String) {
        val dataString: String
        try {
            // The inner catch turns network or read errors into an empty string; the outer one
            // returns on anything withContext itself throws.
            dataString = withContext(Dispatchers.IO) {
                try {
                    String(
                        URL(
                            url
                        ).readBytes(), Charsets.UTF_8
                    )
                } catch (ex: Exception) {
                    ""
                }
            }
        } catch (ex: Exception) {
            return
        }
        try {
            // An empty body skips parsing entirely.
            if (!dataString.isNullOrEmpty()) {
                // A missing thumbnail_url skips the save, and malformed JSON is swallowed by the
                // catch below.
                gson.fromJson<VideoIDJsonInfo>(
                    dataString,
                    object : TypeToken<VideoIDJsonInfo>() {}.type
                ).thumbnail_url?.let { thumbnail_url ->
                    // store the thumbnail url
                    thumbnailStore?.updateThumbnail(playlistId, thumbnail_url)
                }
            }
        } catch (exx: Exception) {
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Null items, such as paging placeholders, are not bound, so the holder keeps whatever it
        // last showed.
        if(getItem(position) != null){
            val playlist = getItem(position)
            // The cast holds because onCreateViewHolder only ever creates PlaylistViewHolder.
            return (holder as PlaylistViewHolder).bind(playlist, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // There is one view type, so viewType is ignored; attachToRoot is false because the
        // RecyclerView attaches rows itself.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.playlist_item, parent, false)
        return PlaylistViewHolder(v)
    }
}
