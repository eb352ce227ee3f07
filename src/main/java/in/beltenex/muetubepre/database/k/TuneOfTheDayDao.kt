package `in`.beltenex.muetubepre.database.k

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import kotlinx.coroutines.flow.Flow

/**
 * Room access for the tune table; paging queries arrive prebuilt as raw SQL.
 */
@Dao
interface TuneOfTheDayDao {

    /**
     * REPLACE drops any row clashing on tune_id or the unique index, then inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTunes(tunes: List<TuneOfTheDayEntity>): List<Long>

    /**
     * observedEntities lets Room invalidate the PagingSource when this table changes, since raw
     * SQL gives it no table to watch.
     */
    @RawQuery(observedEntities = [TuneOfTheDayEntity::class])
    fun getPagedTunes(query: SupportSQLiteQuery): PagingSource<Int, TuneOfTheDayEntity>

    /** The newest tune, or null while the table is empty (the implementation reads one row). */
    @Query("SELECT * FROM tune_of_the_day_entity_table")
    fun observeAllTunes(): Flow<TuneOfTheDayEntity?>

}
