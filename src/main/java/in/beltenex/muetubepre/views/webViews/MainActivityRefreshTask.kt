package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.helpers.playlist.extractPlaylist

/**
 * Re-extracts the playlist with metadata update; does nothing while no main activity is available.
 */
object MainActivityRefreshTask : Runnable {

    override fun run() {

        val context = App.mainActivity

        if (context != null) {

            context.extractPlaylist(updateMetaInfo = true)

        }

    }

}
