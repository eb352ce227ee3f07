/*
 * Room DAO for the playlist table, mixing fixed queries with raw ones whose SQL PlaylistRepository
 * builds. Room re-queries the PagingSource and Flow results when the table changes, while the
 * Single queries read once per subscription.
 */
package `in`.beltenex.muetubepre.database.playlist

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update

import androidx.paging.PagingSource

import io.reactivex.Single

/**
 * DAO allowing adding and removing entities from the playlist table
 */
@Dao
interface PlaylistDao {
    /**
     * REPLACE overwrites any row with the same playlist_id, so this works as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(playlists: MutableList<PlaylistEntity>)

    @Update
    abstract fun update(playlists: MutableList<PlaylistEntity>)

    /**
     * observedEntities lets Room invalidate the PagingSource when playlist_entity_table changes. A
     * raw query has no tables to watch without it.
     */
    @RawQuery(observedEntities = [PlaylistEntity::class])
    abstract fun pagingSource(query: androidx.sqlite.db.SupportSQLiteQuery): PagingSource<Int, PlaylistEntity>

    @Query("SELECT * FROM playlist_entity_table LIMIT 1")
    abstract fun observeFirst(): kotlinx.coroutines.flow.Flow<PlaylistEntity?>

    /**
     * One-shot suspend read of whatever SQL it is given. Room maps the first row, or returns null
     * when there is none.
     */
    @RawQuery
    abstract suspend fun fetchFirst(query: androidx.sqlite.db.SupportSQLiteQuery): PlaylistEntity?

    @Query("UPDATE playlist_entity_table SET playlist_thumbnail_url = :thumbnailUrl WHERE playlist_id = :playlistId")
    abstract fun updateThumbnail(playlistId: String, thumbnailUrl: String)

    @Query("SELECT * FROM playlist_entity_table ORDER BY playlist_position DESC")
    abstract fun observeAll(): Single<MutableList<PlaylistEntity>>

    @Query("SELECT * FROM playlist_entity_table WHERE (playlist_is_created == :createdOnly) ORDER BY playlist_position DESC")
    abstract fun observePlaylists(createdOnly: Boolean): Single<MutableList<PlaylistEntity>>

    @Query("DELETE FROM playlist_entity_table")
    abstract fun deleteAll()

    @Query("SELECT COUNT(playlist_id) FROM playlist_entity_table WHERE (playlist_is_created == :created)")
    abstract fun countPlaylistsFlow(created: Boolean): kotlinx.coroutines.flow.Flow<Int?>

    @Query("SELECT COUNT(playlist_id) FROM playlist_entity_table")
    abstract fun countAll(): kotlinx.coroutines.flow.Flow<Int?>
}
