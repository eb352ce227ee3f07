package `in`.beltenex.muetubepre.database.previousHistorytracks

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

import io.reactivex.Single

import kotlinx.coroutines.flow.Flow

@Dao
interface TrackDao {

    /**
     * Newest tracks come first, matching the ordering used by the paged search query. The
     * implementation emits one stored track, or null while the table is empty, for the empty state.
     */
    @Query("SELECT * FROM track_entity_table ORDER BY video_added_date DESC")
    fun observeAll(): Flow<TrackEntity?>

    /**
     * Listing TrackEntity as observed makes Room invalidate the paging source whenever the
     * track table changes.
     */
    @RawQuery(observedEntities = [TrackEntity::class])
    fun pagingSource(query: SupportSQLiteQuery): PagingSource<Int, TrackEntity>

    @Query("SELECT * FROM track_entity_table ORDER BY video_added_date DESC")
    fun observeTracks(): Single<List<TrackEntity>>

    /**
     * Because the key is station_uuid plus video_id, re-inserting the same pair replaces the row
     * and refreshes its added date.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tracks: List<TrackEntity>): List<Long?>

    @Delete
    fun delete(tracks: List<TrackEntity>)

    @Query("DELETE FROM track_entity_table")
    fun deleteAll()
}
