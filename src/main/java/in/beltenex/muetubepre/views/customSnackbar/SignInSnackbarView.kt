package `in`.beltenex.muetubepre.views.customSnackbar

import android.content.Context
import android.util.AttributeSet
import `in`.beltenex.muetubepre.R

/** Asks the user to sign in to the video site; the action opens the sign-in page. */
class SignInSnackbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SnackbarContentView(context, attrs, defStyleAttr) {

    fun bindContent() = bind(R.string.please_sign_in, R.string.sign_in)
}
