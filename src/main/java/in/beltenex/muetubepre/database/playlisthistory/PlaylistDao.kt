/*
 * Room access interface for the playlist history table. It covers batch insert and update by
 * primary key, a paged search driven by caller-built SQL, a one-shot lookup by id, a live read of
 * the newest row, a thumbnail update and a full wipe. The methods that return plain values run on
 * the calling thread.
 */
package `in`.beltenex.muetubepre.database.playlisthistory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.paging.PagingSource
import androidx.sqlite.db.SupportSQLiteQuery
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistDao {

    /**
     * Because of IGNORE, a row whose playlist_id already exists is left as it was, and its
     * position in the returned id list holds -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertPlaylists(models: List<PlaylistHistoryEntity>): List<Long>

    /**
     * Rows are matched by playlist_id. Entities with no stored row change nothing and are not
     * inserted.
     */
    @Update
    fun replacePlaylists(models: List<PlaylistHistoryEntity>)

    /**
     * Room cannot tell which tables raw SQL reads, so observedEntities is what lets the paging
     * source be invalidated when this table changes.
     */
    @RawQuery(observedEntities = arrayOf(PlaylistHistoryEntity::class))
    fun selectPlaylistsPaged(query: SupportSQLiteQuery): PagingSource<Int, PlaylistHistoryEntity>

    /**
     * Emits once rather than observing changes, and gives an empty list when no row matches.
     */
    @Query("SELECT * FROM previous_history_playlists_entity_table WHERE playlist_id = :playlistId")
    fun observePlaylistsById(playlistId: String): Single<List<PlaylistHistoryEntity>>

    /**
     * Emits only the most recently added row, by playlist_added_date, or null while the table is
     * empty, and re-emits when the table changes.
     */
    @Query("SELECT * FROM previous_history_playlists_entity_table ORDER BY playlist_added_date DESC LIMIT 1")
    fun observeAllPlaylists(): Flow<PlaylistHistoryEntity?>

    @Query("UPDATE previous_history_playlists_entity_table SET playlist_thumbnail_url = :thumbnailUrl WHERE playlist_id = :playlistId")
    fun updateThumbnailUrl(playlistId: String, thumbnailUrl: String)

    @Query("DELETE FROM previous_history_playlists_entity_table")
    fun deleteAllPlaylists()
}
