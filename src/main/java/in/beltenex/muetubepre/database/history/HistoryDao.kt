/*
 * Room DAO for the daily history table. The list read and the clear run on the caller's thread,
 * observeAll streams the whole table, and inserts replace any row with the same date key.
 */
package `in`.beltenex.muetubepre.database.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.reactivex.Flowable
import io.reactivex.Single

import `in`.beltenex.muetubepre.utils.startOfDay

import java.util.Calendar
import java.util.Date

/**
 * DAO allowing adding and removing entities from the history table
 */
@Dao
interface HistoryDao {
    @Query("SELECT * FROM history_count_entity_table")
    fun getAll(): List<HistoryCountEntity>

    @Query("DELETE FROM history_count_entity_table")
    fun clearAll()

    /**
     * The default argument runs the current time through startOfDay, which matches how
     * HistoryCountEntity builds its key. LIMIT 1 returns at most one row.
     */
    @Query("SELECT * FROM history_count_entity_table WHERE date = :date LIMIT 1")
    fun getTodaysEntry(date: Date? = startOfDay(Calendar.getInstance().time)): Single<HistoryCountEntity?>

    @Query("SELECT * FROM history_count_entity_table")
    fun observeAll(): Flowable<List<HistoryCountEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: HistoryCountEntity): Void

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(models: List<HistoryCountEntity>)
}
