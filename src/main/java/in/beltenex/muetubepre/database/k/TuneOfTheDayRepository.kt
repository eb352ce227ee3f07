/*
 * Wraps the tune DAO for the UI. It builds raw search SQL and feeds it to a Paging Pager, exposes
 * the DAO's single-row flow, and writes rows on background threads. The DAO is fetched once, when
 * the repository is constructed.
 */
package `in`.beltenex.muetubepre.database.k

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.sqlite.db.SimpleSQLiteQuery
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.distinctUntilChanged

class TuneOfTheDayRepository {
    /**
     * Reads use !! and throw if this is null; inserts use ?. and are skipped instead.
     */
    private var dao: TuneOfTheDayDao? = AppDatabase.getDatabase(App.activityRef).getTuneOfTheDayDao()

    fun getPagedTunes(searchTerm: String) = run {
        // If the helper returns an empty string, the SQL gets "WHERE () ", which the replace below
        // strips out.
        val whereClause = WebScriptHelper.buildSearchWhereClause(searchTerm, TuneOfTheDayEntity.searchColumns.toMutableList())
        // Example: an empty clause yields "SELECT * FROM tune_of_the_day_entity_table ORDER BY
        // tune_added_date DESC", which lists every tune, newest first.
        dao!!.getPagedTunes(
            SimpleSQLiteQuery(
                "SELECT * FROM tune_of_the_day_entity_table WHERE ($whereClause) ORDER BY tune_added_date DESC"
                    .replace("WHERE () ", "") // Purges unfinished `WHERE`.
            )
        )
    }

    /**
     * Pages of 200 rows without placeholders. The factory runs again whenever the Pager needs a
     * new PagingSource, for instance after the table changes, so the query is rebuilt each time.
     */
    fun observePagedTunes(searchTerm: String) = Pager(PagingConfig(pageSize = 200, enablePlaceholders = false)) {
        this.getPagedTunes(searchTerm)
    }.flow.distinctUntilChanged()


    /**
     * Consecutive equal rows are dropped; equality of the data class compares all six fields.
     */
    fun observeAllTunes() = dao!!.observeAllTunes().distinctUntilChanged()

    /**
     * Either argument, or both, may be given. Each goes to its own new executor, so the two writes
     * have no guaranteed order, and the call returns before either finishes.
     */
    fun insertTunes(tune: TuneOfTheDayEntity? = null, tunes: List<TuneOfTheDayEntity>? = null) {
        if (tune != null) {
            Executors.newSingleThreadExecutor().execute {
                dao?.insertTunes(listOf(tune))
            }
        }
        // Null and empty lists are ignored.
        if (!tunes.isNullOrEmpty()) {
            Executors.newSingleThreadExecutor().execute {
                dao?.insertTunes(tunes)
            }
        }
    }

}
