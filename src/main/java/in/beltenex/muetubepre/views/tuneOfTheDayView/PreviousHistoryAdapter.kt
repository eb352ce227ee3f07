/*
 * Shows a paged list of past tune-of-the-day entries in a RecyclerView, each row with a title, an
 * artist and a Glide-loaded thumbnail. PagingDataAdapter uses DIFF_CALLBACK to decide which rows
 * changed when new pages arrive. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * hands the entry to the holder's bind. bind fills the views and attaches a click listener that
 * opens the main activity's long-press video menu for that tune.
 */
package `in`.beltenex.muetubepre.views.tuneOfTheDayView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import androidx.paging.PagingDataAdapter
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.k.TuneOfTheDayEntity
import `in`.beltenex.muetubepre.helpers.WebScriptHelper

class PreviousHistoryAdapter : PagingDataAdapter<TuneOfTheDayEntity, RecyclerView.ViewHolder>(
    DIFF_CALLBACK
) {

    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<TuneOfTheDayEntity> =
            object : DiffUtil.ItemCallback<TuneOfTheDayEntity>() {
                // A row's content counts as unchanged only when its id, added date, title and
                // artist all match. For example, the same tuneId with a new title keeps the row in
                // place but rebinds it.
                override fun areContentsTheSame(oldItem: TuneOfTheDayEntity, newItem: TuneOfTheDayEntity): Boolean {
                    return oldItem.tuneId == newItem.tuneId &&
                            oldItem.addedDate == newItem.addedDate &&
                            oldItem.tuneTitle == newItem.tuneTitle &&
                            oldItem.tuneArtist == newItem.tuneArtist
                }

                // Identity rests on tuneId alone. Two entries with the same tuneId but a different
                // addedDate are treated as one item whose content changed.
                override fun areItemsTheSame(oldItem: TuneOfTheDayEntity, newItem: TuneOfTheDayEntity): Boolean {
                    return oldItem.tuneId == newItem.tuneId
                }
            }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem returns null for paging placeholders, so those rows are left unbound until the
        // real entry loads.
        if (getItem(position) != null) {
            val currentItem: TuneOfTheDayEntity? = getItem(position)
            (holder as PreviousHistoryViewHolder).bind(currentItem, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PreviousHistoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.previous_history_item, parent, false)
        )
    }

    inner class PreviousHistoryViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        fun bind(activityForUI: TuneOfTheDayEntity?, position: Int) {
            itemView.run {
                if (activityForUI != null) {
                    findViewById<TextView>(R.id.previousHistoryItemTitle).text = activityForUI.tuneTitle
                    findViewById<TextView>(R.id.previousHistoryItemPlaylistOrAuthor).text = activityForUI.tuneArtist
                    // The thumbnail address is built from the app-wide owner name and search URL
                    // together with this entry's tuneId. Glide then loads it centre-cropped into
                    // the row image.
                    val thumbnailURL = WebScriptHelper.injectPlaceholders(
                        App.ownerName,
                        App.searchURL,
                        activityForUI.tuneId)
                    Glide.with(App.AppContext)
                        .load(thumbnailURL)
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.previousHistoryImageView))
                    // A new listener is set on every bind, so a recycled row always acts on the
                    // entry it currently shows.
                    findViewById<View>(R.id.queueClickableView)
                        .setOnClickListener(
                            HistoryItemClickListener(
                                activityForUI
                            )
                        )
                }
            }
        }

        private inner class HistoryItemClickListener(
            private val trackItem: TuneOfTheDayEntity
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                val activity = App.mainActivity
                // Clicks do nothing while App has no main activity set.
                if (activity != null) {
                    activity.openLongPressVideoMenu(
                        trackItem.tuneId,
                        trackItem.tuneTitle
                    )
                }
            }
        }
    }
}
