/*
 * Wraps the location DAO: reads pass straight through, searches assemble a raw SQL string sorted
 * by name, and writes run on background threads. The DAO comes from the shared database at
 * construction, using App.activityRef. Each write opens its own single-thread executor, so no
 * order holds between separate calls, or between the single and list parts of one call.
 */
package `in`.beltenex.muetubepre.database.radio.location

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.concurrent.Executors

class RadioLocationRepository {

    private var dao: RadioLocationDao? = AppDatabase.getDatabase(App.activityRef).getRadioLocationDao()

    /**
     * Forwards to getAllSelectedGenresFlowable, whose query filters on selected = true.
     */
    fun getAllSelectedFlowable(): Flowable<List<RadioLocationEntityModel>> {
        return dao!!.getAllSelectedGenresFlowable()
    }

    fun getSingleListOfSelected(): Single<List<RadioLocationEntityModel>>? {
        return dao?.getSingleListOfSelected()
    }


    /**
     * The LiveData refreshes on any change to the location table, because the DAO marks this
     * entity as observed.
     */
    fun searchLocations(searchTerm: String): LiveData<List<RadioLocationEntityModel>> {
        var whereClause: String =
            WebScriptHelper.buildSearchWhereClause(searchTerm, RadioLocationEntityModel.keys.toMutableList())
        whereClause = "(${whereClause})"
        val sqLiteQueryString = ("SELECT * FROM radio_location_entity_table WHERE " + whereClause
                + " ORDER BY name ASC")
        // An empty condition leaves " WHERE ()", which is removed so all rows are listed
        val sqLiteQuery: SupportSQLiteQuery = SimpleSQLiteQuery(sqLiteQueryString.replace(" WHERE ()", ""))
        return dao!!.search(sqLiteQuery)
    }


    fun upsert(language: RadioLocationEntityModel?, list: List<RadioLocationEntityModel>?) {
        if (language != null)
            Executors.newSingleThreadExecutor().execute { dao?.insert(listOf(language)) }
        if (list?.isNotEmpty() == true)
            Executors.newSingleThreadExecutor().execute { dao?.insert(list) }
    }

    fun updateSelected(name: String, selected: Boolean) {
        Executors.newSingleThreadExecutor().execute { dao?.updateSelected(name, selected) }
    }

    /**
     * A null row or a null or empty list is skipped. Room matches rows to delete by name, so names
     * that are not stored remove nothing.
     */
    fun delete(language: RadioLocationEntityModel?, list: List<RadioLocationEntityModel>?) {
        if (language != null)
            Executors.newSingleThreadExecutor().execute { dao?.delete(listOf(language)) }
        if (list?.isNotEmpty() == true)
            Executors.newSingleThreadExecutor().execute { dao?.delete(list) }
    }
}
