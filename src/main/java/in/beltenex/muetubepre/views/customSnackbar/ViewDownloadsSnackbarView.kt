package `in`.beltenex.muetubepre.views.customSnackbar

import android.content.Context
import android.util.AttributeSet
import `in`.beltenex.muetubepre.R

/** Tells that a download started; the action opens the downloads. */
class ViewDownloadsSnackbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SnackbarContentView(context, attrs, defStyleAttr) {

    fun bindContent() = bind(R.string.download_started, R.string.view_downloads)
}
