/*
 * Wraps an inflated PlaylistExtractedSnackbarView in a Material transient bottom bar. create finds
 * a container from any view, inflates and binds the content, and builds the bar, whose constructor
 * clears the wrapper's padding.
 */
package `in`.beltenex.muetubepre.views.customSnackbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.BaseTransientBottomBar
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.findContentContainer

class PlaylistExtractedSnackbar constructor(
    parent: ViewGroup,
    content: PlaylistExtractedSnackbarView
) : BaseTransientBottomBar<PlaylistExtractedSnackbar?>(parent, content, content) {
    init {
        // The base class puts the content inside its own wrapper, exposed as view, and zero
        // padding lets the content reach the wrapper's edges.
        view.setPadding(0, 0, 0, 0)
    }

    companion object {
        fun create(view: View): PlaylistExtractedSnackbar {
            val parent = findContentContainer(view)
                ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
            // With attachToRoot false, the parent only supplies layout params, and the bar adds
            // the view itself when shown.
            val customView = LayoutInflater.from(view.context).inflate(
                R.layout.playlist_extracted_snackbar_layout,
                parent,
                false
            ) as PlaylistExtractedSnackbarView
            customView.bindContent()
            return PlaylistExtractedSnackbar(parent, customView)
        }
    }
}
