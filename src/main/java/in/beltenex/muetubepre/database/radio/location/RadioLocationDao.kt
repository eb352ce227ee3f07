/*
 * Declares the Room access for the radio location table, mirroring the language DAO: list inserts
 * and deletes, a raw search, reads of rows by the selected flag, and an update of that flag by
 * name.
 */
package `in`.beltenex.muetubepre.database.radio.location

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface RadioLocationDao {
    /**
     * Rows whose name key is already stored are skipped rather than replaced.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(locations: List<RadioLocationEntityModel>)

    @RawQuery(observedEntities = [RadioLocationEntityModel::class])
    fun search(query: SupportSQLiteQuery): LiveData<List<RadioLocationEntityModel>>

    @Delete
    fun delete(locations: List<RadioLocationEntityModel>)

    /**
     * Emits the matching rows once, and again after every change to the table.
     */
    @Query("SELECT * FROM radio_location_entity_table WHERE selected=:selected")
    fun getAllSelectedGenresFlowable(selected: Boolean = true): Flowable<List<RadioLocationEntityModel>>

    @Query("SELECT * FROM radio_location_entity_table WHERE selected=:selected")
    fun getSingleListOfSelected(selected: Boolean = true): Single<List<RadioLocationEntityModel>>

    @Query("UPDATE radio_location_entity_table SET selected=:selected WHERE name=:name")
    fun updateSelected(name: String, selected: Boolean)
}
