/*
 * Exposes a lookup by id and an add operation from the playlist history repository to the UI, so
 * both survive configuration changes.
 */
package `in`.beltenex.muetubepre.database.playlisthistory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Single

class PlaylistHistoryViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Created with the view model, and this also opens the repository's DAO.
     */
    private var repository: PlaylistHistoryRepository? = PlaylistHistoryRepository()

    fun observePlaylistsById(playlistId: String): Single<List<PlaylistHistoryEntity>>? =
        repository?.observePlaylistsById(playlistId)

    fun addPlaylists(playlist: PlaylistHistoryEntity? = null, playlists: List<PlaylistHistoryEntity>? = null) {
        repository?.addPlaylists(playlist, playlists)
    }
}
