/*
 * Wraps the playlist history DAO for callers. Reads are returned directly as a Flow, a Single or a
 * paging Flow, while each write is handed to a freshly created single-thread executor so it runs
 * off the caller's thread. Search builds raw SQL from a helper-made WHERE clause and feeds it
 * through Pager to the DAO's raw paging query.
 */
package `in`.beltenex.muetubepre.database.playlisthistory

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import io.reactivex.Single
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Repository to handle the Playlist History data.
 */
class PlaylistHistoryRepository {
    /**
     * Set once in init. The methods using !! assume the database returned a DAO.
     */
    private var dao: PlaylistDao? = null

    init {
        dao = AppDatabase.getDatabase(App.AppContext).getPreviousPlaylistDao()
    }

    /**
     * Each write creates its own executor, so two writes issued back to back are not guaranteed to
     * run in call order.
     */
    fun clearPlaylists() {
        Executors.newSingleThreadExecutor().execute {
            if (dao != null) dao!!.deleteAllPlaylists()
        }
    }

    fun createSearchPagingSource(searchTerm: String): PagingSource<Int, PlaylistHistoryEntity> {
        // The helper builds the WHERE body from the search term over the searchable columns.
        val query =
            "SELECT * FROM previous_history_playlists_entity_table WHERE (${WebScriptHelper.buildSearchWhereClause(searchTerm, PlaylistHistoryEntity.searchableColumns.toMutableList())}) ORDER BY playlist_added_date DESC"
        // An empty clause would leave "WHERE ()". Stripping it turns the query into a plain
        // "SELECT * ... ORDER BY playlist_added_date DESC", which lists every row.
        return dao!!.selectPlaylistsPaged(
            androidx.sqlite.db.SimpleSQLiteQuery(query.replace(" WHERE ()", "", false))
        )
    }

    /**
     * The entity is a data class, so re-emissions with equal column values are dropped.
     */
    fun observeAllPlaylists(): Flow<PlaylistHistoryEntity?> = dao!!.observeAllPlaylists().distinctUntilChanged()

    /**
     * Gives null only when no DAO was obtained.
     */
    fun observePlaylistsById(playlistId: String): Single<List<PlaylistHistoryEntity>>? {
        return dao?.observePlaylistsById(playlistId)
    }

    /**
     * The factory lambda builds a new paging source each time the previous one is invalidated by a
     * table change. Pages hold 200 rows with no placeholders.
     */
    fun searchPlaylists(searchTerm: String): Flow<PagingData<PlaylistHistoryEntity>> {
        val pagingConfig = PagingConfig(
            pageSize = 200,
            enablePlaceholders = false
        )
        return Pager(
            config = pagingConfig,
            pagingSourceFactory = { createSearchPagingSource(searchTerm) }
        ).flow
    }

    /**
     * Either argument or both may be given, and each goes to a separate executor. An empty list or
     * null does nothing, and ids already stored are skipped by the DAO.
     */
    fun addPlaylists(playlist: PlaylistHistoryEntity? = null, playlists: List<PlaylistHistoryEntity>? = null) {
        if (playlist != null) Executors.newSingleThreadExecutor().execute { dao?.insertPlaylists(listOf(playlist)) }
        if (playlists != null && playlists.isNotEmpty()) Executors.newSingleThreadExecutor().execute {
            dao?.insertPlaylists(
                playlists
            )
        }
    }

    /**
     * Same dispatch as addPlaylists, but only rows already stored are changed.
     */
    fun replacePlaylists(playlist: PlaylistHistoryEntity? = null, playlists: List<PlaylistHistoryEntity>? = null) {
        if (playlist != null) Executors.newSingleThreadExecutor().execute { dao?.replacePlaylists(listOf(playlist)) }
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
