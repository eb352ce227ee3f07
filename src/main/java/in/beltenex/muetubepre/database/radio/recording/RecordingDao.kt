/*
 * Room access to the recording table: inserts and deletes take batches, and both reads sort by
 * title ignoring case, one as a Flow and one as a paging source.
 */
package `in`.beltenex.muetubepre.database.radio.recording

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RecordingDao {
    /**
     * A recording whose added date already exists replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: List<RecordingEntity>): List<Long>

    @Delete
    fun delete(data: List<RecordingEntity>)

    @Query("SELECT * FROM radio_recording_entity_table ORDER BY recording_title COLLATE NOCASE ASC")
    fun observeAll(): Flow<RecordingEntity>

    @Query("DELETE FROM radio_recording_entity_table")
    fun clearAll()

    @Query("SELECT * FROM radio_recording_entity_table ORDER BY recording_title COLLATE NOCASE ASC")
    fun getPagingSource(): PagingSource<Int, RecordingEntity>
}
