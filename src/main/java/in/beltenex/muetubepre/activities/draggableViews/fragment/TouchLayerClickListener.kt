/*
 * A stateless click listener that asks the app's current main activity, if there is one, to
 * collapse the main player.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.view.View
import `in`.beltenex.muetubepre.App

internal object TouchLayerClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        App.mainActivity?.collapseMainPlayer()
    }
}
