/*
 * Runs when a bottom-sheet dialog appears, forcing its sheet fully open and fitted to its content
 * so the dialog's contents decide how it looks.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import android.content.DialogInterface
import android.graphics.Color
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import `in`.beltenex.muetubepre.R

object BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // Attach this listener only to BottomSheetDialog instances, since any other dialog makes
        // this cast throw.
        val dialog = di as BottomSheetDialog
        // Open the sheet fully and configure its behaviour
        val bottomSheet =
                dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        BottomSheetBehavior.from(bottomSheet!!).state = 3
        // With collapsing skipped, dragging the sheet down hides it instead of stopping halfway.
        BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
        BottomSheetBehavior.from(bottomSheet).isFitToContents = true
        // Clearing the frame's background leaves only the inflated content's own background
        // visible.
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
    }
}
