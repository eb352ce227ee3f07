/*
 * Each run resumes the playlist video on the main activity, if one is set.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import `in`.beltenex.muetubepre.App

internal object ActivityProgressRunnable : Runnable {
    override fun run() {
        App.mainActivity?.resumePlaylistVideo(true)
    }
}
