/*
 * Room access to the tag table, where each row carries a selected flag. Selected tags can be read
 * once as an RxJava Single or watched as a Flowable. Inserts and updates replace conflicting rows.
 */
package `in`.beltenex.muetubepre.database.radio.tags

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface RadioTagDao {
    @Query("SELECT * FROM radio_tag_entity_table WHERE selected = :selected")
    fun getSingleListOfSelected(selected: Boolean = true) : Single<List<RadioTagEntityModel>>

    /**
     * Room cannot analyse raw SQL, so observedEntities names the tag table that the returned
     * LiveData should re-query on when it changes.
     */
    @RawQuery(observedEntities = [RadioTagEntityModel::class])
    fun getTagsLiveQuery(query: SupportSQLiteQuery): LiveData<List<RadioTagEntityModel>>

    @Query("SELECT * FROM radio_tag_entity_table WHERE selected = :selected")
    fun getAllSelectedGenresFlowable(selected: Boolean = true) : Flowable<List<RadioTagEntityModel>>

    @Update(entity = RadioTagEntityModel::class, onConflict = OnConflictStrategy.REPLACE)
    fun updateTags(tags : List<RadioTagEntityModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTags(tags : List<RadioTagEntityModel>)

    /**
     * Every row whose serialized_name or name equals the given string is changed, so one call can
     * affect more than one row.
     */
    @Query("UPDATE radio_tag_entity_table SET selected = :selected WHERE serialized_name == :name OR name == :name")
    fun updateSelection(name: String, selected : Boolean)
}
