/*
 * Opens a bottom-sheet dialog fully expanded when it is shown. It finds the dialog's
 * design_bottom_sheet container, sets its behavior to expanded, skips the collapsed state and
 * sizes it to its content, then clears the container's background.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.gestures

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import `in`.beltenex.muetubepre.R

internal object BottomSheetShowListener: DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val sheetDialog = dialog as BottomSheetDialog
        // The container is looked up only once the dialog is showing; the !! below throws if the
        // dialog has no such view.
        val bottomSheet = sheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        val behavior : BottomSheetBehavior<FrameLayout?> =
            BottomSheetBehavior.from(bottomSheet!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
        BottomSheetBehavior.from(bottomSheet).isFitToContents = true
        bottomSheet?.let {
            it.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
