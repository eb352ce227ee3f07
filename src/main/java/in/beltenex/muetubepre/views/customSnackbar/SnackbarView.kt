/*
 * Builds a Material transient bottom bar whose content is a ChangeQualitySnackbarView inflated
 * from the change quality layout. create supplies the container, the inflated content and the
 * binding, and the constructor zeroes the wrapper's padding.
 */
package `in`.beltenex.muetubepre.views.customSnackbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.BaseTransientBottomBar
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.findContentContainer

class SnackbarView constructor(
    parent: ViewGroup,
    content: ChangeQualitySnackbarView
) : BaseTransientBottomBar<SnackbarView?>(parent, content, content) {

    init {
        view.setPadding(0, 0, 0, 0)
    }

    companion object {
        fun create(view: View): SnackbarView {
            val parent = findContentContainer(view)
                ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
            // The container found above only lends layout params here. The view is not attached
            // until the bar shows it.
            val customView = LayoutInflater.from(view.context).inflate(
                R.layout.change_quality_snackbar_layout,
                parent,
                false
            ) as ChangeQualitySnackbarView
            // bindContent runs before the bar is built, so callers never see unbound content.
            customView.bindContent()
            return SnackbarView(parent, customView)
        }
    }

}
