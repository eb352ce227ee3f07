/*
 * Asks the main activity, if one is set, to save its view state.
 */
package `in`.beltenex.muetubepre.views.settings.dialogs

import `in`.beltenex.muetubepre.App

object PlaylistDismissRunnable : Runnable {
    override fun run() {
        App.mainActivity?.saveViewState()
    }
}
