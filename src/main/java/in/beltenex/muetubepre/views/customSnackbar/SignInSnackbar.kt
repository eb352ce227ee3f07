/*
 * Builds a Material transient bottom bar around a SignInSnackbarView. The content view is passed
 * both as the bar's child and as its content view callback, and create inflates and binds it
 * before handing it over.
 */
package `in`.beltenex.muetubepre.views.customSnackbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.BaseTransientBottomBar
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.findContentContainer

class SignInSnackbar constructor(
    parent: ViewGroup,
    content: SignInSnackbarView
) : BaseTransientBottomBar<SignInSnackbar>(parent, content, content) {

    init {
        view.setPadding(0, 0, 0, 0)
    }

    companion object {
        fun create(view: View): SignInSnackbar {
            // Fails with IllegalArgumentException before inflating anything when
            // findContentContainer returns null.
            val parent = findContentContainer(view)
                ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
            val customView = LayoutInflater.from(view.context).inflate(
                R.layout.sign_in_snackbar_layout,
                parent,
                false
            ) as SignInSnackbarView
            // Binding happens before construction, so the bar returned to the caller already holds
            // bound content.
            customView.bindContent()
            return SignInSnackbar(parent, customView)
        }
    }
}
