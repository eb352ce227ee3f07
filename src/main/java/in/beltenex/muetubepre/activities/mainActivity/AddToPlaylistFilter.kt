/*
 * View predicate, true only for an AddToPlaylistWebView whose hasTaskFinished is set; any other
 * view gives false.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.view.View
import `in`.beltenex.muetubepre.views.webViews.AddToPlaylistWebView

internal object AddToPlaylistFilter : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return (view is AddToPlaylistWebView && view.hasTaskFinished)
    }
}
