/*
 * Declares Room operations on playlist_video_entity_table. It reads rows flagged
 * video_currently_in_queue (the mix), rows of one playlist, or rows from SQL built by the caller,
 * and it inserts, updates and deletes rows. Reads come back as Flow, RxJava Single, PagingSource
 * or a plain list. The narrower SELECTs fill PlaylistSelectableObject or
 * PlaylistVideoEntityMinimal from only the columns they name. resetPlayingEntries chains two
 * updates in one transaction, so that one video ends up marked playing.
 */
package `in`.beltenex.muetubepre.database.playlistVideos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.paging.PagingSource
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistVideoDao {
    /**
     * DISTINCT works over the pair of id and title, so a playlist whose queued rows carry two
     * different titles appears twice.
     */
    @Query("SELECT DISTINCT playlist_id, playlist_title FROM playlist_video_entity_table WHERE video_currently_in_queue = :inQueue")
    fun getUniquePlaylistsInMixFlowable2MinimalDistinct(inQueue: Boolean = true): Flow<List<PlaylistSelectableObject>>

    @Query("SELECT video_id, playlist_id, playlist_title, playlist_author, video_added_date, video_title, video_artist FROM playlist_video_entity_table WHERE video_currently_in_queue = :inQueue")
    fun getEntriesInMixSingleMinimal(inQueue: Boolean = true): Single<List<PlaylistVideoEntityMinimal>>

    /**
     * Rows come back in stored video_position order, not in shuffle order.
     */
    @Query("SELECT * FROM playlist_video_entity_table WHERE video_currently_in_queue = :inQueue ORDER BY video_position")
    fun getEntriesInMixSingleByNormalPosition(inQueue: Boolean = true): Single<List<PlaylistVideoEntity>>

    /**
     * The return type holds one entity, so Room emits only the first matching row, even though
     * many rows can match.
     */
    @Query("SELECT * FROM playlist_video_entity_table WHERE video_currently_in_queue = :inQueue")
    fun getItemForEmpty(inQueue: Boolean = true): Flow<PlaylistVideoEntity>

    @Query("SELECT * FROM playlist_video_entity_table WHERE playlist_id = :playlistId")
    fun getEntriesByPlaylistId(playlistId: String): Single<List<PlaylistVideoEntity>>

    /**
     * The caller supplies the whole SQL, and its columns must map onto PlaylistVideoEntity.
     * observedEntities ties the query to this table for Room's invalidation tracking.
     */
    @RawQuery(observedEntities = [PlaylistVideoEntity::class])
    fun getEntriesFlowable(query: SupportSQLiteQuery): Single<List<PlaylistVideoEntity>>

    /**
     * Listing the table in observedEntities lets Room invalidate the PagingSource when the table
     * changes, so paging reloads.
     */
    @RawQuery(observedEntities = [PlaylistVideoEntity::class])
    fun getPagedEntries(query: SupportSQLiteQuery): PagingSource<Int, PlaylistVideoEntity>

    /**
     * This call is not reactive and runs on the calling thread. Room rejects it on the main thread
     * unless main-thread queries are allowed.
     */
    @Query("SELECT * FROM playlist_video_entity_table")
    fun getAllEntries(): List<PlaylistVideoEntity>

    /**
     * REPLACE together with the video_id key means a video that is already stored gets its row
     * deleted and rewritten. That can move the video to the playlist of the newer entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntries(appThemeModels: List<PlaylistVideoEntity>)

    /**
     * Returns the row ids of the written rows, in the same order as the input list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntriesWithIds(appThemeModels: List<PlaylistVideoEntity>): LongArray?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateEntries(updatedNotes: List<PlaylistVideoEntity>)

    @Transaction
    fun resetPlayingEntries(
        videoId: String
    ) {
        // Clearing every playing flag must come first. In the other order the clear would also
        // unset the row just marked. If videoId matches no row, nothing is left playing.
        updateAllEntriesOfAPlaylistWhichIsNotLastPlaying()
        updateEntrtyOfAPlaylistVideoWhichIsLastPlaying(videoId)
    }

    @Query("UPDATE playlist_video_entity_table SET video_currently_playing = :isPlaying WHERE video_id = :videoId")
    fun updateEntrtyOfAPlaylistVideoWhichIsLastPlaying(videoId: String, isPlaying: Boolean = true)

    @Query("UPDATE playlist_video_entity_table SET video_currently_playing = :isNotPlaying WHERE video_currently_playing = :isPlaying")
    fun updateAllEntriesOfAPlaylistWhichIsNotLastPlaying(isPlaying: Boolean = true, isNotPlaying: Boolean = false)

    @Query("DELETE FROM playlist_video_entity_table WHERE playlist_id = :playlistId")
    fun deleteEntriesOfPlaylist(playlistId: String)

    /**
     * Only rows still in the queue are flipped to not-in-queue. The rows stay stored and can be
     * queried by playlist afterwards.
     */
    @Query("UPDATE playlist_video_entity_table SET video_currently_in_queue = :removeFromQueue WHERE playlist_id IN (:playlistIds) AND video_currently_in_queue = :addInQueue")
    fun removePlaylistsFromMix(playlistIds: Array<String>, addInQueue: Boolean = true, removeFromQueue: Boolean = false)

    @Query("DELETE FROM playlist_video_entity_table")
    fun clearAll()

    /**
     * Room matches the rows to delete by primary key, which is video_id.
     */
    @Delete
    fun deleteEntries(videos: List<PlaylistVideoEntity>)
}
