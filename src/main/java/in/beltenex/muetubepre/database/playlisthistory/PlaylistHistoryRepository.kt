package `in`.beltenex.muetubepre.database.playlisthistory

import f.r.l0
import f.r.m0
import f.r.n0
import f.r.r0
import h.b.q_2
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.net.WebScriptHelper
import java.util.concurrent.Executors
import kotlinx.coroutines.h3.d_2
import kotlinx.coroutines.h3.g
import l.i0.u
import l.w.d

/**
 * Repository to handle the Playlist History data.
 */
class PlaylistHistoryRepository {
    private var dao: PlaylistDao? = null

    init {
        dao = AppDatabase.getInstance(App.AppContext).radioLocationDao
    }

    fun clearPlaylists() {
        // Each call starts its own executor, so separate writes have no guaranteed order between
        // them.
        Executors.newSingleThreadExecutor().execute {
            if (dao != null) dao!!.deleteAllPlaylists()
        }
    }

    /**
     * The WHERE text is built from the search term, not bound as a parameter.
     */
    fun createSearchPagingSource(searchTerm: String): r0<Int, PlaylistHistoryEntity> {
        val query =
            "SELECT * FROM previous_history_playlists_entity_table WHERE (${WebScriptHelper.instance.buildSearchWhereClause(searchTerm, PlaylistHistoryEntity.searchableColumns)}) ORDER BY playlist_added_date DESC"
        return dao!!.selectPlaylistsPaged(
            f.u.a.a(query.u(" WHERE ()", "", false))
        )
    }

    fun observeAllPlaylists(): d_2<PlaylistHistoryEntity> = dao!!.observeAllPlaylists().g()

    fun observePlaylistsById(playlistId: String): q_2<List<PlaylistHistoryEntity>>? {
        return dao?.observePlaylistsById(playlistId)
    }

    fun searchPlaylists(searchTerm: String): d_2<n0<PlaylistHistoryEntity>> {
        // Pages of 200 rows, without placeholders for rows not yet loaded.
        val pagingConfig = m0(
            pageSize = 200,
            enablePlaceholders = false
        )
        return l0(
            config = pagingConfig,
            pagingSourceFactory = { createSearchPagingSource(searchTerm) }
        ).a()
    }

    fun addPlaylists(playlist: PlaylistHistoryEntity? = null, playlists: List<PlaylistHistoryEntity>? = null) {
        // A single playlist and a list may both be given; they go on separate executors and can
        // land in either order.
        if (playlist != null) Executors.newSingleThreadExecutor().execute { dao?.insertPlaylists(d(playlist)) }
        // An empty list is skipped, so no transaction is started for it.
        if (playlists != null && playlists.isNotEmpty()) Executors.newSingleThreadExecutor().execute {
            dao?.insertPlaylists(
                playlists
            )
        }
    }

    fun replacePlaylists(playlist: PlaylistHistoryEntity? = null, playlists: List<PlaylistHistoryEntity>? = null) {
        // Update only changes rows whose playlist_id already exists; missing rows are not added.
        if (playlist != null) Executors.newSingleThreadExecutor().execute { dao?.replacePlaylists(d(playlist)) }
        if (playlists != null && playlists.isNotEmpty()) Executors.newSingleThreadExecutor().execute {
            dao?.replacePlaylists(
                playlists
            )
        }
    }

    fun updateThumbnailUrl(playlistId: String, thumbnailUrl: String) {
        Executors.newSingleThreadExecutor()
            .execute { dao?.updateThumbnailUrl(playlistId, thumbnailUrl) }
    }
}
