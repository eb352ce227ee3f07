/*
 * Wraps one playlist in a Runnable that asks the main activity, if present, to open that
 * playlist's sheet by id and title.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.playlistsTab

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.playlist.PlaylistEntity

class ShowPlaylistRunnable(val playlist: PlaylistEntity) : Runnable {

    override fun run() {
        App.mainActivity?.showPlaylistSheet(
            playlist.playlistId,
            playlist.title
        );
    }

}
