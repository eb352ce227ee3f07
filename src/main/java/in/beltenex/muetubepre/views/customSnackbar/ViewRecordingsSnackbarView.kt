package `in`.beltenex.muetubepre.views.customSnackbar

import android.content.Context
import android.util.AttributeSet
import `in`.beltenex.muetubepre.R

/** Tells that a recording was saved; the action opens the recordings. */
class ViewRecordingsSnackbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SnackbarContentView(context, attrs, defStyleAttr) {

    fun bindContent() = bind(R.string.recording_saved_message, R.string.view_recordings)
}
