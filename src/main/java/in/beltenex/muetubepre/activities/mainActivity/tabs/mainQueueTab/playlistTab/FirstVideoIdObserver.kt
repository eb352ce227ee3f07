/*
 * When a list of stored playlist videos arrives, this picks one at random and starts it in the
 * main activity. It acts only when the app is in the foreground and a main activity exists.
 * Loading is posted to that activity's UI thread through LoadPlaylistRunnable.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity
import io.reactivex.observers.DisposableSingleObserver

/**
 * An observer class that implements [DisposableSingleObserver] and loads a random video of the received list.
 */
class FirstVideoIdObserver : DisposableSingleObserver<List<PlaylistVideoEntity?>>() {
    override fun onSuccess(playlistVideoEntityModels: List<PlaylistVideoEntity?>) {
        // An empty list, a null entry or an entry without a videoId leaves playback unchanged.
        if (playlistVideoEntityModels.isNotEmpty()) {
            val videoId = playlistVideoEntityModels.random()?.videoId
            if (videoId != null) {
                // While the app is in the background the chosen video is discarded, not deferred.
                if (App.instance.isAppInForeground()) {
                    App.mainActivity?.let { activity ->
                        activity.runOnUiThread(LoadPlaylistRunnable(activity, videoId))
                    }
                }
            }
        }
    }

    /**
     * A failed query is ignored, so no video is loaded.
     */
    override fun onError(e: Throwable) {
    }

    /**
     * Holds the activity and id so the load can be handed to runOnUiThread as a Runnable.
     */
    internal class LoadPlaylistRunnable(
        private val activity: MainActivity,
        private val videoId: String
    ) : Runnable {
        override fun run() {
            activity.loadVideoById(videoId, false)
        }
    }
}
