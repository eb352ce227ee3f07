package `in`.beltenex.muetubepre.views.bottomSheets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs

/**
 * The long-press sheet of a video (search results, queue, history, tune of the day): play it now,
 * play it next, add it to the queue or to a playlist, show its page, share it.
 */
class LongPressVideoBottomSheetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var alertTitle: TextView? = null
    var longPressImageView: ImageView? = null
    var videoId: String = ""
        private set

    init {
        inflate(context, R.layout.bottom_sheet_long_press_video, this)
        alertTitle = findViewById(R.id.alertTitle)
        longPressImageView = findViewById(R.id.longPressImageView)
    }

    /** Binds the sheet to a video; its buttons act on that video. */
    fun showVideo(videoId: String, title: String) {
        this.videoId = videoId
        alertTitle?.text = title
        // The video's page URL, built from the stored pattern (pref "standardVideoURL"); the show
        // and share buttons both use it.
        val videoUrl = WebScriptHelper.injectPlaceholders(Prefs.getString(App.AppContext, "standardVideoURL"), App.searchURL, videoId = videoId)
        longPressImageView?.let {
            // Loaded with the app context, so Glide ties the request to the app rather than to an
            // activity's lifecycle.
            Glide.with(App.AppContext).load(WebScriptHelper.injectPlaceholders(App.ownerName, App.searchURL, videoId)).into(it)
        }
        // Listeners are replaced on every call, so a reused sheet acts on the latest video.
        findViewById<TextView>(R.id.longPressPlayNow)?.setOnClickListener(PlayVideoClickListener(videoId))
        findViewById<TextView>(R.id.longPressShowVideo)?.setOnClickListener(ShowVideoClickListener(videoUrl))
        findViewById<TextView>(R.id.longPressAddToPlaylist)?.setOnClickListener(AddToPlaylistClickListener(videoId, title, ""))
        // Play next and add to queue differ only in the last argument: true here, false below.
        // Both then close the menu sheet.
        findViewById<TextView>(R.id.longPressPlayNext)?.setOnClickListener {
            App.mainActivity?.addNewQueueVideoId(videoId, title, true)
            App.mainActivity?.hideMenuSheet()
        }
        findViewById<TextView>(R.id.longPressAddToQueue)?.setOnClickListener {
            App.mainActivity?.addNewQueueVideoId(videoId, title, false)
            App.mainActivity?.hideMenuSheet()
        }
        findViewById<android.view.View>(R.id.longPressShare)?.setOnClickListener {
            App.mainActivity?.shareUrl(videoUrl)
        }
    }
}
