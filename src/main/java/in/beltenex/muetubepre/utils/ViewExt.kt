package `in`.beltenex.muetubepre.utils

import android.view.View

/** Sets the bottom padding to [dpBottomSpace] dp, keeping the other sides. */
fun View.setBottomPadding(dpBottomSpace: Float) {
    // setPadding takes pixels, hence the dp conversion; the other sides keep their pixel values.
    setPadding(paddingLeft, paddingTop, paddingRight, dpToPx(dpBottomSpace))
}
