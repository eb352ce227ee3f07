/*
 * Feeds a looping view pager whose pages are either a message card or the tune-of-the-day track
 * card. Each integer in itemList picks the page kind: getItemViewType maps 0 to view type 100 and
 * anything else to 101, inflateView picks the layout from that type, and bindView fills it in.
 * Every track page shows the same single track passed to the constructor. The message page shows
 * either an update prompt or a thank-you text, depending on
 * FunctionHelper.isNewerVersionAvailable.
 */
package `in`.beltenex.muetubepre.views.tuneOfTheDayView

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.asksira.loopingviewpager.LoopingPagerAdapter
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.k.TuneOfTheDayEntity
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper

class TuneOfTheDayAdapter(
    context: Context,
    itemList: ArrayList<Int>,
    showItemCount: Boolean,
    private val track: TuneOfTheDayEntity?,
    val listener: TuneOfTheDayViewPagerCallback?
) : LoopingPagerAdapter<Int>(context, itemList, showItemCount) {

    /**
     * A shared, stateless listener for the update prompt that opens the update page through
     * FunctionHelper.
     */
    private object DeveloperMessageClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            FunctionHelper.openUpdatePage()
        }
    }

    override fun inflateView(viewType: Int, container: ViewGroup, position: Int): View {
        return LayoutInflater.from(context).inflate(
            if (viewType == 100) {
                R.layout.tune_of_the_day_message
            } else {
                R.layout.tune_of_the_day_track
            }, container,
            false
        )
    }

    /**
     * For example, itemList [0, 5] gives type 100 for page 0 and type 101 for page 1. A null
     * itemList makes the comparison false, so every page becomes 101.
     */
    override fun getItemViewType(itemPosition: Int): Int {
        return if (itemList?.get(itemPosition) == 0) {
            100
        } else {
            101
        };
    }

    override fun bindView(convertView: View, position: Int, viewType: Int) {
        if (viewType == 100) {
            //Bind for message cell
            val textViewDeveloper = convertView.findViewById<TextView>(R.id.loveForDeveloperBottomMessage)
            if (textViewDeveloper != null) {
                if (FunctionHelper.isNewerVersionAvailable()) {
                    // The version read from Prefs is formatted into the localized update template
                    // through formatNew.
                    val newVersion = Prefs.getString(
                        App.AppContext,
                        "apV",
                        ""
                    )
                    val template: String =
                        App.getLanguageContext().getString(R.string.update_this_app_message)
                    val newMessage: String = String.formatNew(template, newVersion)
                    textViewDeveloper.text = newMessage
                    // Bold red text and a click listener mark the prompt as actionable. The else
                    // branch resets all three so that a reused view does not keep them.
                    textViewDeveloper.setTypeface(null, Typeface.BOLD)
                    textViewDeveloper.setTextColor(
                        App.AppContext
                            .resources
                            .getColour(R.color.colorRed))
                    textViewDeveloper.setOnClickListener(DeveloperMessageClickListener);
                } else {
                    textViewDeveloper.text = App.getLanguageContext().getString(R.string.love_for_developer_bottom_message)
                    textViewDeveloper.setTypeface(null, Typeface.NORMAL)
                    textViewDeveloper.setTextColor(
                        App.AppContext
                            .resources
                            .getColour(R.color.colorGrey))
                    // Clearing the listener stops a view that earlier showed the update prompt
                    // from still opening the update page.
                    textViewDeveloper.setOnClickListener(null);
                }
            }
        } else {
            val trackCellView: ConstraintLayout =
                convertView.findViewById(R.id.trackItemMainBox)
            val trackImageView = convertView.findViewById<ImageView>(R.id.trackImageView)
            val trackImageExpandView = convertView.findViewById<ImageView>(R.id.trackImageViewExpand)
            val trackTitle = convertView.findViewById<TextView>(R.id.trackTitle)
            val trackArtist = convertView.findViewById<TextView>(R.id.trackAuthor)
            val ownerName = App.ownerName
            val searchURL = App.searchURL
            // track may be null, in which case a null tuneId is passed here and the title and
            // artist below are set to null.
            val thumbnailURL = WebScriptHelper.injectPlaceholders(ownerName, searchURL, track?.tuneId)
            if (trackImageExpandView != null) {
                // Expand taps are forwarded to the optional callback and do nothing when no
                // listener was given.
                trackImageExpandView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.expandLayout()
                    }
                })
            }
            Glide.with(App.AppContext)
                .load(thumbnailURL)
                .centerCrop()
                .into(trackImageView);
            trackTitle?.text = track?.tuneTitle
            trackArtist?.text = track?.tuneArtist
        }
    }
}
