/*
 * Thin wrapper over HistoryDao that moves writes onto background threads and passes reads through.
 * Every call does nothing or returns null when the DAO is null.
 */
package `in`.beltenex.muetubepre.database.history

import io.reactivex.Flowable
import io.reactivex.Single

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase

import java.util.concurrent.Executors

/**
 *  Repository for providing access to the history table
 */
class HistoryRepository {
    private val dao: HistoryDao? = AppDatabase.getDatabase(App.activityRef).getHistoryDao()
    fun clearHistory() {
        // Each write gets a fresh single-thread executor, so two calls in a row are not ordered
        // against each other.
        Executors.newSingleThreadExecutor().execute { dao?.clearAll() }
    }

    /**
     * Runs getAll on the calling thread.
     */
    val history: List<HistoryCountEntity>?
        get() = dao?.getAll()

    fun observeAll(): Flowable<List<HistoryCountEntity>>? {
        return dao?.observeAll()?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    fun getTodaysEntry(): Single<HistoryCountEntity?>?
    {
        return dao?.getTodaysEntry()
    }
    fun insertEntry(model: HistoryCountEntity) {
        Executors.newSingleThreadExecutor().execute { dao?.insert(model) }
    }

    fun insertEntries(models: List<HistoryCountEntity>) {
        Executors.newSingleThreadExecutor().execute { dao?.insertAll(models) }
    }

}
