package `in`.beltenex.muetubepre.views.customSnackbar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.ContentViewCallback
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.getColour

/**
 * Content of the app's custom snackbars: a message and one action button on a dark bar; it fades
 * its two children in and out as the bar shows and hides.
 */
open class SnackbarContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), ContentViewCallback {

    val message = TextView(context).apply { id = View.generateViewId() }
    val action = Button(context, null, android.R.attr.borderlessButtonStyle).apply { id = View.generateViewId() }

    init {
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        setPadding(pad, pad / 2, pad / 2, pad / 2)
        setBackgroundColor(App.AppContext.resources.getColour(R.color.colorBlack))
        message.setTextColor(App.AppContext.resources.getColour(R.color.colorWhite))
        action.setTextColor(App.AppContext.resources.getColour(R.color.colorWhiteWashed))
        addView(message, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            startToStart = LayoutParams.PARENT_ID; topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID; endToStart = action.id
        })
        addView(action, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            endToEnd = LayoutParams.PARENT_ID; topToTop = LayoutParams.PARENT_ID; bottomToBottom = LayoutParams.PARENT_ID
        })
    }

    /** Sets the message and the action's label from string resources (in the app's language). */
    protected fun bind(messageRes: Int, actionRes: Int) {
        message.text = App.getLanguageContext().getString(messageRes)
        action.text = App.getLanguageContext().getString(actionRes)
    }

    fun setOnActionClickListener(listener: View.OnClickListener?) = action.setOnClickListener(listener)

    override fun animateContentIn(delay: Int, duration: Int) {
        for (child in listOf(message, action)) {
            child.alpha = 0f
            child.animate().alpha(1f).setDuration(duration.toLong()).setStartDelay(delay.toLong()).start()
        }
    }

    override fun animateContentOut(delay: Int, duration: Int) {
        for (child in listOf(message, action)) {
            child.alpha = 1f
            child.animate().alpha(0f).setDuration(duration.toLong()).setStartDelay(delay.toLong()).start()
        }
    }
}
