package `in`.beltenex.muetubepre.database.m

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.reactivex.Single

import kotlinx.coroutines.flow.Flow

@Dao
interface VideoQueueDao {
    /**
     * Every read here orders by video_position ascending, so the queue order depends on positions
     * written by the repository.
     */
    @Query("SELECT * FROM video_queue_entity_table ORDER BY video_position ASC")
    fun getAll(): List<@JvmSuppressWildcards VideoQueueEntityModel>

    /**
     * REPLACE on the video_added_date primary key means adding an entry with a date already
     * queued overwrites that row's id, title and position.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insert(video: VideoQueueEntityModel)

    @Query("SELECT * FROM video_queue_entity_table ORDER BY video_position ASC")
    fun observeQueue(): Single<List<@JvmSuppressWildcards VideoQueueEntityModel>>

    @Query("DELETE FROM video_queue_entity_table")
    fun clearAll()

    /**
     * Returns a single row from an ordered query, which Room fills from the first result row, i.e.
     * the lowest video_position.
     */
    @Query("SELECT * FROM video_queue_entity_table ORDER BY video_position ASC")
    fun observeFirst(): Flow<VideoQueueEntityModel?>

    @Query("SELECT * FROM video_queue_entity_table ORDER BY video_position ASC")
    fun getPagingSource(): PagingSource<@JvmSuppressWildcards Int, @JvmSuppressWildcards VideoQueueEntityModel>

    @Query("SELECT * FROM video_queue_entity_table ORDER BY video_position ASC")
    fun observeList(): Single<List<@JvmSuppressWildcards VideoQueueEntityModel>>

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insertAll(videos: List<@JvmSuppressWildcards VideoQueueEntityModel>)

    /**
     * Used when rewriting the whole queue; REPLACE keeps one row per added date while positions change.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insertAndGetIds(videos: List<@JvmSuppressWildcards VideoQueueEntityModel>): List<Long>

    @Delete
    fun delete(video: VideoQueueEntityModel): Void

    @Delete
    fun deleteAll(videos: List<@JvmSuppressWildcards VideoQueueEntityModel>)
}
