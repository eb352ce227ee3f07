/*
 * Wraps the language DAO for callers: reads pass straight through, searches assemble a raw SQL
 * string sorted by name, and writes run on background threads. The DAO is fetched once per
 * instance from the shared database, using App.activityRef at construction. Each write opens its
 * own single-thread executor, so no order holds between separate calls, or between the single and
 * list parts of one call.
 */
package `in`.beltenex.muetubepre.database.radio.language

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.concurrent.Executors

class RadioLanguageRepository {

    private var dao: RadioLanguageDao? = AppDatabase.getDatabase(App.activityRef).getRadioLanguageDao()

    /**
     * Emits the selected rows, and emits them again each time the table changes.
     */
    fun getAllSelectedFlowable(): Flowable<List<RadioLanguageEntityModel>> {
        return dao!!.getAllSelectedFlowable()
    }

    fun getSingleListOfSelected(): Single<List<RadioLanguageEntityModel>>? {
        return dao?.getSingleListOfSelected()
    }


    /**
     * The returned LiveData refreshes on any change to the language table, because the DAO lists
     * this entity as observed.
     */
    fun searchLanguages(searchTerm: String): LiveData<List<RadioLanguageEntityModel>> {
        var whereClause: String =
            WebScriptHelper.buildSearchWhereClause(searchTerm, RadioLanguageEntityModel.keys.toMutableList())
        whereClause = "(${whereClause})"
        val sqLiteQueryString = ("SELECT * FROM radio_language_entity_table WHERE " + whereClause
                + " ORDER BY name ASC")
        // An empty condition leaves " WHERE ()", which is removed so all rows are listed
        val sqLiteQuery: SupportSQLiteQuery = SimpleSQLiteQuery(sqLiteQueryString.replace(" WHERE ()", ""))
        return dao!!.search(sqLiteQuery)
    }


    /**
     * Both arguments may be given. A null single row or a null or empty list is skipped, and rows
     * whose name is already stored are left as they are.
     */
    fun upsert(language: RadioLanguageEntityModel?, list: List<RadioLanguageEntityModel>?) {
        if (language != null)
            Executors.newSingleThreadExecutor().execute { dao?.insert(listOf(language)) }
        if (list?.isNotEmpty() == true)
            Executors.newSingleThreadExecutor().execute { dao?.insert(list) }
    }

    fun updateSelected(name: String, selected: Boolean) {
        Executors.newSingleThreadExecutor().execute { dao?.updateSelected(name, selected) }
    }

    fun delete(language: RadioLanguageEntityModel?, list: List<RadioLanguageEntityModel>?) {
        if (language != null)
            Executors.newSingleThreadExecutor().execute { dao?.delete(listOf(language)) }
        if (list?.isNotEmpty() == true)
            Executors.newSingleThreadExecutor().execute { dao?.delete(list) }
    }
}
