/*
 * Wraps a ViewDownloadsSnackbarView in a Material transient bottom bar. create resolves a
 * container from the given view, inflates and binds the layout against it, and passes the same
 * view as both child and content callback.
 */
package `in`.beltenex.muetubepre.views.customSnackbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.BaseTransientBottomBar
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.findContentContainer

class ViewDownloadsSnackbar constructor(
    parent: ViewGroup,
    content: ViewDownloadsSnackbarView
) : BaseTransientBottomBar<ViewDownloadsSnackbar?>(parent, content, content) {

    init {
        // Clears the padding of the base class's wrapper layout so the inflated content fills it.
        view.setPadding(0, 0, 0, 0)
    }

    companion object {
        fun create(view: View): ViewDownloadsSnackbar {
            // A null container stops here with IllegalArgumentException, and nothing is inflated.
            val parent = findContentContainer(view)
                ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
            val customView = LayoutInflater.from(view.context).inflate(
                R.layout.view_downloads_snackbar_layout,
                parent,
                false
            ) as ViewDownloadsSnackbarView
            customView.bindContent()
            return ViewDownloadsSnackbar(parent, customView)
        }
    }
}
