package `in`.beltenex.muetubepre.views.customSnackbar

import android.content.Context
import android.util.AttributeSet
import `in`.beltenex.muetubepre.R

/** Tells that the playlist's videos were fetched; the action plays them. */
class PlaylistExtractedSnackbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SnackbarContentView(context, attrs, defStyleAttr) {

    fun bindContent() = bind(R.string.playlist_extracted_message, R.string.play_now_action)
}
