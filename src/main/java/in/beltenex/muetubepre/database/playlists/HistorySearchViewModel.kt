/*
 * View model passing calls through to the playlist repository for history search screens. It
 * chooses which count flow to use, applies distinctUntilChanged to the first-playlist flow and the
 * paged search, and copies lists before saving them.
 */
package `in`.beltenex.muetubepre.database.playlists

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.paging.PagingData
import `in`.beltenex.muetubepre.database.playlist.PlaylistEntity
import `in`.beltenex.muetubepre.database.playlist.PlaylistRepository
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

class HistorySearchViewModel(application: Application) : AndroidViewModel(application) {
    private var repository: PlaylistRepository? = PlaylistRepository()

    fun dispose() {
        repository?.clearPlaylists()
    }

    fun getPlaylistsObservable(): Single<MutableList<PlaylistEntity>>? = repository?.getAllPlaylists()

    /**
     * Mode 0 takes countPlaylistsFlow. Any other mode calls countPlaylists with mode == 1, so mode
     * 1 passes true and mode 2 passes false.
     */
    fun getPlaylistCount(mode: Int): Flow<Int?>? =
        if (mode == 0) repository!!.countPlaylistsFlow()
        else repository!!.countPlaylists(mode == 1)

    suspend fun fetchPlaylist(
        playlistID: String?,
        fallbackTitle: String,
        offsetStart: Int,
        offsetEnd: Int,
        starred: Boolean
    ) =
        repository!!.fetchFirstPlaylist(playlistID, fallbackTitle, offsetStart, offsetEnd, starred)

    /**
     * Drops consecutive equal emissions from the repository flow.
     */
    fun getPlaylists(): Flow<PlaylistEntity?> = repository!!.observeFirstPlaylist().distinctUntilChanged()

    fun searchPlaylists(
        searchTerm: String,
        releaseStart: Int,
        releaseEnd: Int,
        starred: Boolean
    ): Flow<PagingData<PlaylistEntity>> {
        // Forwards the term, release range and starred flag unchanged.
        return repository!!.searchPlaylists(searchTerm, releaseStart, releaseEnd, starred).distinctUntilChanged()
    }

    /**
     * The list is copied with toMutableList before it is passed on, so the repository gets its own
     * mutable copy.
     */
    fun savePlaylists(playlist: PlaylistEntity? = null, playlists: List<PlaylistEntity>? = null) {
        repository?.savePlaylists(playlist, playlists?.toMutableList())
    }
}
