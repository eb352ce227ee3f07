/*
 * View predicate, true only for a PlaylistListWebView whose hasTaskFinished is set; any other view
 * gives false.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.view.View
import `in`.beltenex.muetubepre.views.webViews.PlaylistListWebView

internal object ProgressWebViewFilter : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return (view is PlaylistListWebView && view.hasTaskFinished)
    }
}
