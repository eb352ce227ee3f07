package `in`.beltenex.muetubepre.database.history

import h.b.f_2
import h.b.q_2

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase

import java.util.concurrent.Executors

/**
 *  Repository for providing access to the history table
 */
class HistoryRepository {
    /**
     * A null DAO turns every call below into a no-op, or a null result for the getters.
     */
    private val dao: HistoryDao? = AppDatabase.getInstance(App.activityRef).getRadioStationDao()
    fun clearHistory() {
        // Each write gets a fresh single-thread executor, so separate writes are not ordered
        // relative to each other.
        Executors.newSingleThreadExecutor().execute { dao?.clearAll() }
    }

    /**
     * This reads synchronously on the calling thread.
     */
    val history: List<HistoryCountEntity>?
        get() = dao?.getAll()

    fun observeAll(): f_2<List<HistoryCountEntity>>? {
        return dao?.observeAll()?.o(h.b.d0.a.c())
    }

    fun getTodaysEntry(): q_2<HistoryCountEntity?>?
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
