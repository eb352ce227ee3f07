/*
 * Scrolls the gesture dialog's action list so that the given radio button's top edge sits at the
 * top of the view.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.gesture

import android.widget.RadioButton

internal class ScrollToRadioButtonRunnable(private val radioButton: RadioButton, private val animationPickChooseDialog: ChooseGestureActionDialog) : Runnable {

    override fun run() {
        animationPickChooseDialog.gestureActionsMaxHeightScrollView.scrollTo(0, radioButton.top)
    }
}
