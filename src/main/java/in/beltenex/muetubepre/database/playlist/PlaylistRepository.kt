/*
 * Gives the app playlist reads, paged search and background writes over PlaylistDao. Search and
 * first-match lookups build SQL strings in buildSearchQuery or buildQueryExcluding from a search
 * term, a created filter, a sort choice and a direction, then pass them to the DAO's raw queries.
 * Writes run on fresh single-thread executors, and updatePlaylists groups its updates and inserts
 * in one database transaction. Methods that use dao!! throw when the DAO is null, while the others
 * return null or do nothing.
 */
package `in`.beltenex.muetubepre.database.playlist

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource

import io.reactivex.Single

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.WebScriptHelper

import java.util.concurrent.Executors

/**
 * Repository for providing access to the playlist table
 */
class PlaylistRepository {

    /**
     * Looked up once per repository. It may be null, and the ?. calls below then do nothing.
     */
    private val dao: PlaylistDao? = AppDatabase.getDatabase(App.activityRef).getPlaylistDao()

    fun clearPlaylists() {
        Executors.newSingleThreadExecutor().execute { dao?.deleteAll() }
    }

    fun searchPlaylists(
            searchTerm: String,
            playlistFilter: Int,
            sortOrder: Int,
            ascending: Boolean
    ): kotlinx.coroutines.flow.Flow<PagingData<PlaylistEntity>> {
        // Pages hold 200 rows and use no placeholders, so the list only grows as loaded pages
        // arrive.
        val pagingConfig = PagingConfig(
                pageSize = 200,
                enablePlaceholders = false
        )
        // The factory builds a new PagingSource each time Room invalidates the old one after a
        // table change, and re-runs the query from the captured arguments.
        return Pager(
                config = pagingConfig,
                initialKey = null,
                pagingSourceFactory = { getSearchPagingSource(searchTerm, playlistFilter, sortOrder, ascending) }
        ).flow
    }

    fun getSearchPagingSource(
            searchTerm: String,
            playlistFilter: Int,
            sortOrder: Int,
            ascending: Boolean
    ): PagingSource<Int, PlaylistEntity> {
        // Throws if the DAO is null, unlike the methods that use ?.
        return dao!!.pagingSource(
                query = androidx.sqlite.db.SimpleSQLiteQuery(
                        buildSearchQuery(
                                searchTerm = searchTerm,
                                playlistFilter = playlistFilter,
                                sortOrder = sortOrder,
                                ascending = ascending
                        )
                )
        )
    }

    fun observeFirstPlaylist(): kotlinx.coroutines.flow.Flow<PlaylistEntity?> {
        return dao!!.observeFirst()
    }

    /**
     * The Single reads once per subscription. true keeps created playlists and false keeps the
     * others, with the highest position first.
     */
    fun getPlaylists(createdOnly: Boolean): Single<MutableList<PlaylistEntity>>? {
        return dao?.observePlaylists(createdOnly)
    }

    /**
     * Counts every playlist whatever its created flag. countPlaylists below restricts the count to
     * one flag value.
     */
    fun countPlaylistsFlow(): kotlinx.coroutines.flow.Flow<Int?>? {
        return dao?.countAll()
    }

    fun countPlaylists(created: Boolean): kotlinx.coroutines.flow.Flow<Int?>? {
        return dao?.countPlaylistsFlow(created)
    }


    fun getAllPlaylists(): Single<MutableList<PlaylistEntity>>? {
        return dao?.observeAll()
    }

    /**
     * Returns the first playlist in the same order and filter as the paged search, skipping
     * excludePlaylistId when it is non-empty. Returns null when nothing matches.
     */
    internal suspend fun fetchFirstPlaylist(
            excludePlaylistId: String?,
            searchTerm: String,
            playlistFilter: Int,
            sortOrder: Int,
            ascending: Boolean
    ): PlaylistEntity? {
        return dao!!.fetchFirst(
                query = androidx.sqlite.db.SimpleSQLiteQuery(
                        buildQueryExcluding(excludePlaylistId, searchTerm, playlistFilter, sortOrder, ascending)
                ))
    }

    /**
     * sortOrder 0 sorts by title and any other value sorts by position. playlistFilter 0 keeps all
     * rows, 1 keeps created ones and 2 keeps the rest; any other value returns an empty string.
     */
    internal fun buildSearchQuery(
            searchTerm: String,
            playlistFilter: Int,
            sortOrder: Int,
            ascending: Boolean
    ): String {
        val sortColumn = if (sortOrder == 0) {
            "playlist_title"
        } else {
            "playlist_position"
        }
        var direction = if (ascending) {
            "ASC"
        } else {
            "DESC"
        }
        // Position sorts the other way round, so ascending gives DESC. Example: sortOrder 1 with
        // ascending true yields ORDER BY playlist_position DESC, while sortOrder 0 with ascending
        // true yields ORDER BY playlist_title ASC.
        if (sortColumn == "playlist_position") {
            direction = if (ascending) {
                "DESC"
            } else {
                "ASC"
            }
        }
        var query = ""
        when {
            // An empty term skips the search clause entirely, and only the created filter applies.
            searchTerm.isEmpty() -> {
                when (playlistFilter) {
                    0 -> {
                        query = "SELECT * FROM playlist_entity_table ORDER BY $sortColumn $direction"
                    }
                    1 -> {
                        query = "SELECT * FROM playlist_entity_table WHERE (playlist_is_created == 1) ORDER BY $sortColumn $direction"
                    }
                    2 -> {
                        query = "SELECT * FROM playlist_entity_table WHERE (playlist_is_created == 0) ORDER BY $sortColumn $direction"
                    }
                }
            }
            else -> {
                // The parentheses make the created-flag condition ANDed after it apply to the
                // whole search clause, whatever operators that clause contains.
                val whereClause =
                        "(${WebScriptHelper.buildSearchWhereClause(
                                searchTerm,
                                PlaylistEntity.searchColumns.toMutableList()
                        )})"
                when (playlistFilter) {
                    0 -> {
                        query = "SELECT * FROM playlist_entity_table WHERE $whereClause ORDER BY $sortColumn $direction"
                    }
                    1 -> {
                        query = "SELECT * FROM playlist_entity_table WHERE $whereClause AND (playlist_is_created == 1) ORDER BY $sortColumn $direction"
                    }
                    2 -> {
                        query = "SELECT * FROM playlist_entity_table WHERE $whereClause AND (playlist_is_created == 0) ORDER BY $sortColumn $direction"
                    }
                }
            }
        }
        return query
    }

    /**
     * Follows buildSearchQuery's sort, direction and filter rules, and adds a playlist_id
     * exclusion only when excludePlaylistId is neither null nor empty. Keep the two builders in
     * step when changing either one.
     */
    internal fun buildQueryExcluding(
            excludePlaylistId: String?,
            searchTerm: String,
            playlistFilter: Int,
            sortOrder: Int,
            ascending: Boolean
    ): String {
        val sortColumn = if (sortOrder == 0) {
            "playlist_title"
        } else {
            "playlist_position"
        }
        var direction = if (ascending) {
            "ASC"
        } else {
            "DESC"
        }
        if (sortColumn == "playlist_position") {
            direction = if (ascending) {
                "DESC"
            } else {
                "ASC"
            }
        }
        var query = ""
        // Null and empty both mean no exclusion. Otherwise the id is embedded as a quoted literal,
        // so a'b becomes 'a''b'.
        val excludePlaylist = !excludePlaylistId.isNullOrEmpty()
        // Quotes are doubled so the id cannot break out of the SQL string literal
        val escapedPlaylistId = excludePlaylistId?.replace("'", "''")
        when {
            searchTerm.isEmpty() -> {
                when (playlistFilter) {
                    0 -> {
                        // With filter 0 the exclusion needs a WHERE of its own, because there is
                        // no other condition to join it to.
                        query = if (!excludePlaylist) {
                            "SELECT * FROM playlist_entity_table ORDER BY $sortColumn $direction"
                        } else {
                            "SELECT * FROM playlist_entity_table WHERE playlist_id NOT LIKE '$escapedPlaylistId' ORDER BY $sortColumn $direction"
                        }
                    }
                    1 -> {
                        query = if (!excludePlaylist) {
                            "SELECT * FROM playlist_entity_table WHERE (playlist_is_created == 1) ORDER BY $sortColumn $direction"
                        } else {
                            "SELECT * FROM playlist_entity_table WHERE (playlist_is_created == 1 AND playlist_id NOT LIKE '$escapedPlaylistId') ORDER BY $sortColumn $direction"
                        }
                    }
                    2 -> {
                        query = if (!excludePlaylist) {
                            "SELECT * FROM playlist_entity_table WHERE (playlist_is_created == 0) ORDER BY $sortColumn $direction"
                        } else {
                            "SELECT * FROM playlist_entity_table WHERE (playlist_is_created == 0 AND playlist_id NOT LIKE '$escapedPlaylistId') ORDER BY $sortColumn $direction"
                        }
                    }
                }
            }
            else -> {
                // This is the same parenthesised search clause as in buildSearchQuery, so the
                // created and exclusion conditions that follow combine with all of it.
                val whereClause = "(${WebScriptHelper.buildSearchWhereClause(
                        searchTerm,
                        PlaylistEntity.searchColumns.toMutableList()
                )})"
                when (playlistFilter) {
                    0 -> {
                        query = if (!excludePlaylist) {
                            "SELECT * FROM playlist_entity_table WHERE $whereClause ORDER BY $sortColumn $direction"
                        } else {
                            "SELECT * FROM playlist_entity_table WHERE $whereClause AND playlist_id NOT LIKE '$escapedPlaylistId' ORDER BY $sortColumn $direction"
                        }
                    }
                    1 -> {
                        query = if (!excludePlaylist) {
                            "SELECT * FROM playlist_entity_table WHERE $whereClause AND (playlist_is_created == 1) ORDER BY $sortColumn $direction"
                        } else {
                            "SELECT * FROM playlist_entity_table WHERE $whereClause AND (playlist_is_created == 1) AND playlist_id NOT LIKE '$escapedPlaylistId' ORDER BY $sortColumn $direction"
                        }
                    }
                    2 -> {
                        query = if (!excludePlaylist) {
                            "SELECT * FROM playlist_entity_table WHERE $whereClause AND (playlist_is_created == 0) ORDER BY $sortColumn $direction"
                        } else {
                            "SELECT * FROM playlist_entity_table WHERE $whereClause AND (playlist_is_created == 0) AND playlist_id NOT LIKE '$escapedPlaylistId' ORDER BY $sortColumn $direction"
                        }
                    }
                }
            }
        }
        return query
    }

    /**
     * The single playlist and the list go to separate executors, so they are written as two
     * independent inserts with no ordering and no shared transaction. A null or empty list is
     * skipped.
     */
    fun savePlaylists(playlist: PlaylistEntity?, playlists: MutableList<PlaylistEntity>?) {
        playlist?.let { Executors.newSingleThreadExecutor().execute { dao?.insert(mutableListOf(it)) } }
        if (playlists?.isNotEmpty() == true) {
            Executors.newSingleThreadExecutor().execute { dao?.insert(playlists) }
        }
    }

    fun updatePlaylists(newPlaylists: MutableList<PlaylistEntity>?, updatedPlaylists: MutableList<PlaylistEntity>?) {
        // Unlike savePlaylists, one task writes both lists inside a single transaction.
        Executors.newSingleThreadExecutor().execute(UpdatePlaylistsTask(
                repository = this@PlaylistRepository,
                updatedPlaylists = updatedPlaylists,
                newPlaylists = newPlaylists
        ))
    }

    /** Updates a playlist's thumbnail URL in the background */
    fun updateThumbnail(playlistId: String, thumbnailUrl: String) {
        // Runs on its own thread, so it is not ordered against pending savePlaylists or
        // updatePlaylists writes to the same row.
        Executors.newSingleThreadExecutor().execute { dao?.updateThumbnail(playlistId, thumbnailUrl) }
    }

    /**
     * Holds the repository so it can reach its private DAO from the background thread.
     */
    private class UpdatePlaylistsTask(
            private val repository: PlaylistRepository,
            private val updatedPlaylists: MutableList<PlaylistEntity>?,
            private val newPlaylists: MutableList<PlaylistEntity>?
    ) : Runnable {
        override fun run() {
            // Nothing is written when getInstance returns null. Inside the transaction the updates
            // run before the inserts, and Room rolls back both if either throws.
            AppDatabase.getInstance()?.runInTransaction {
                // @Update matches rows by playlist_id and ignores ids that are not already in the
                // table.
                updatedPlaylists?.let { updatePlaylists -> repository.dao?.update(updatePlaylists) }
                newPlaylists?.let { newPlaylists -> repository.dao?.insert(newPlaylists) }
            }
        }
    }

}
