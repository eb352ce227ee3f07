/*
 * Stateless singleton Runnable that shows the cant_shuffle_a_non_playlist string through
 * showToastAndLog, looked up in the language context.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal object ShuffleWarningTask : Runnable {
    override fun run() {
        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.cant_shuffle_a_non_playlist))
    }
}
