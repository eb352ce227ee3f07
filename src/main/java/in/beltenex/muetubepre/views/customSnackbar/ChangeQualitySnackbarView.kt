package `in`.beltenex.muetubepre.views.customSnackbar

import android.content.Context
import android.util.AttributeSet
import `in`.beltenex.muetubepre.R

/** Offers to change the quality of the playing video. */
class ChangeQualitySnackbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SnackbarContentView(context, attrs, defStyleAttr) {

    fun bindContent() = bind(R.string.change_quality_message, R.string.change_quality)
}
