package `in`.beltenex.muetubepre.database.previousHistorytracks

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

import h.b.q_2

import kotlinx.coroutines.flow.Flow

@Dao
interface TrackDao {

    /**
     * Newest tracks come first, matching the ordering used by the paged search query.
     */
    @Query("SELECT * FROM track_entity_table ORDER BY video_added_date DESC")
    fun observeAll(): Flow<TrackEntityModel>

    /**
     * Listing TrackEntityModel as observed makes Room invalidate the paging source whenever the
     * track table changes.
     */
    @RawQuery(observedEntities = [TrackEntityModel::class])
    fun pagingSource(query: SupportSQLiteQuery): PagingSource<Int, TrackEntityModel>

    @Query("SELECT * FROM track_entity_table ORDER BY video_added_date DESC")
    fun observeTracks(): q_2<List<TrackEntityModel>>

    /**
     * Because the key is station_uuid plus video_id, re-inserting the same pair replaces the row
     * and refreshes its added date.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tracks: List<TrackEntityModel>): List<Long?>

    @Delete
    fun delete(tracks: List<TrackEntityModel>)

    @Query("DELETE FROM track_entity_table")
    fun deleteAll()
}
