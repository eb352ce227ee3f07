/*
 * Lists a station's tracks by time and name. Clicking a row's overlay asks the main activity for a
 * menu on that track's name. A time containing a digit is shown in the user's clock format. Any
 * other time shows a red play mark. Each submitList, besides the usual diff update, schedules a
 * full rebind 200 ms later on the main thread.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.radioStationInfo

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.models.RadioTrackListItem

import java.text.SimpleDateFormat

class RadioTrackHistoryAdapter : ListAdapter<RadioTrackListItem, RadioTrackHistoryAdapter.TrackViewHolder>(DIFF_CALLBACK) {
    companion object {
        /**
         * Items match by track name alone, and contents also compare the time. A track replayed at
         * another time therefore counts as the same item with changed contents.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<RadioTrackListItem> =
            object : DiffUtil.ItemCallback<RadioTrackListItem>() {
                override fun areContentsTheSame(oldItem: RadioTrackListItem, newItem: RadioTrackListItem) =
                    oldItem.radioTrackName == newItem.radioTrackName && oldItem.radioTrackTime == newItem.radioTrackTime

                override fun areItemsTheSame(oldItem: RadioTrackListItem, newItem: RadioTrackListItem) =
                    oldItem.radioTrackName == newItem.radioTrackName
            }
    }

    /**
     * Cached from the first parent's context and reused for every row.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Bound to the main looper, so the delayed rebind runs on the UI thread whichever thread
     * submits.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun submitList(list: List<RadioTrackListItem>?) {
        super.submitList(list)
        // Rebinds every row even when the diff found nothing changed.
        handler.postDelayed({
            notifyDataSetChanged()
        }, 200)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, i: Int) {
        getItem(i)?.run {
            // A time with no digit at all, empty included, takes the play-mark branch below.
            if(radioTrackTime.toCharArray().any { it.isDigit() }) {
                // Times are parsed as "HH:mm" and shown as e.g. "1:05 PM" for "13:05"; any parse
                // failure falls back to the raw text.
                if(FunctionHelper.uses12HourFormat()) {
                    try {
                        holder.trackTimeView.text =
                            SimpleDateFormat("h:mm aa").format(
                                SimpleDateFormat("HH:mm").parse(radioTrackTime)
                            )
                    } catch (e: Exception) {
                        holder.trackTimeView.text =
                            radioTrackTime
                    }
                }
                else {
                    // With the 24-hour setting the text is shown exactly as received.
                    holder.trackTimeView.text = radioTrackTime
                }

                holder.trackTimeView.setTextColor(
                    App.AppContext.resources.getColour(
                        R.color.colorWhiteWashed
                    )
                )
            }
            else {
                holder.trackTimeView.text = "▶   "
                holder.trackTimeView.setTextColor(
                    App.AppContext.resources.getColour(
                        R.color.colorRed
                    )
                )
            }

            holder.trackNameView.text =
                radioTrackName
            // Each bind sets a new listener holding the current item, so a reused row opens the
            // menu for the track it now shows.
            holder.overlayView.setOnClickListener(RadioTrackClickListener(this))
        }
    }

    /**
     * The view type i is ignored, because every row uses the same layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): TrackViewHolder {
        if (inflater == null)
            inflater = LayoutInflater.from(viewGroup.context)

        return TrackViewHolder(
            inflater!!.inflate(
                R.layout.radio_station_info_track_history_list_tem,
                viewGroup,
                false
            )
        )
    }

    /**
     * If App.mainActivity is null, a click does nothing.
     */
    private class RadioTrackClickListener(private val item: RadioTrackListItem) : View.OnClickListener {
        override fun onClick(view: View) {
            App.mainActivity?.showRadioHistoryTrackDropDownMenu(
                view,
                item.radioTrackName
            )
        }
    }

    /**
     * The three views are looked up once per holder and reused on every bind.
     */
    inner class TrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val trackNameView: TextView = itemView.findViewById(R.id.trackName)
        val trackTimeView: TextView = itemView.findViewById(R.id.trackTime)
        val overlayView: View = itemView.findViewById(R.id.trackItemOverlay)
    }
}
