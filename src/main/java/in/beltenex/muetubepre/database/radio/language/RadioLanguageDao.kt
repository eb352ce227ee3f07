/*
 * Declares the Room access for the radio language table: list inserts and deletes, a raw search,
 * reads of rows by their selected flag, and an update of that flag by name.
 */
package `in`.beltenex.muetubepre.database.radio.language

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
interface RadioLanguageDao {
    /**
     * A row whose name key already exists is skipped, not replaced.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(locations: List<RadioLanguageEntityModel>)

    /**
     * Room reruns the query and pushes a new list whenever this table changes.
     */
    @RawQuery(observedEntities = [RadioLanguageEntityModel::class])
    fun search(query: SupportSQLiteQuery): LiveData<List<RadioLanguageEntityModel>>

    @Delete
    fun delete(locations: List<RadioLanguageEntityModel>)

    @Query("SELECT * FROM radio_language_entity_table WHERE selected=:selected")
    fun getAllSelectedFlowable(selected: Boolean = true): Flowable<List<RadioLanguageEntityModel>>

    @Query("SELECT * FROM radio_language_entity_table WHERE selected=:selected")
    fun getSingleListOfSelected(selected: Boolean = true): Single<List<RadioLanguageEntityModel>>

    @Query("UPDATE radio_language_entity_table SET selected=:selected WHERE name=:name")
    fun updateSelected(name: String, selected: Boolean)
}
