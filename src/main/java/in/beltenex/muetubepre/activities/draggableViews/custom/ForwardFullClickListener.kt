/*
 * The full-layout forward button plays the next video through App.mainActivity, and is skipped
 * while that is null.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.custom

import android.view.View
import `in`.beltenex.muetubepre.App

internal object ForwardFullClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        App.mainActivity?.playNextVideo()
    }
}
