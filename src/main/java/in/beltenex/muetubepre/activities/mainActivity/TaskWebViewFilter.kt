/*
 * View predicate, true only for a PlaylistLibraryWebView whose hasTaskFinished is set; any other
 * view gives false.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.view.View
import `in`.beltenex.muetubepre.views.webViews.PlaylistLibraryWebView

internal object TaskWebViewFilter : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return (view is PlaylistLibraryWebView && view.hasTaskFinished)
    }
}
