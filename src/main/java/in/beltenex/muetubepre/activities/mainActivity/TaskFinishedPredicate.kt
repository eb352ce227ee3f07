/*
 * Returns true only for a DarkModeWebView whose hasTaskFinished flag is set, and false for any
 * other view.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.view.View
import `in`.beltenex.muetubepre.views.webViews.DarkModeWebView

object TaskFinishedPredicate : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is DarkModeWebView && view.hasTaskFinished
    }
}
