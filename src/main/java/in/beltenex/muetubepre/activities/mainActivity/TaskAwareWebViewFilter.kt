/*
 * View predicate, true only for a TaskAwareWebView whose hasTaskFinished is set; any other view
 * gives false.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.view.View
import `in`.beltenex.muetubepre.views.webViews.TaskAwareWebView

internal object TaskAwareWebViewFilter : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return (view is TaskAwareWebView && view.hasTaskFinished)
    }
}
