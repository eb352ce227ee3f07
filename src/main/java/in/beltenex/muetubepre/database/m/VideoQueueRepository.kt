/*
 * Wraps the queue DAO, fetched from the app database at construction, and offers queue edits and
 * observable reads. Single-row writes and moves each run on a fresh single-thread executor, so
 * they return before the write lands, and separate calls may finish in any order. replaceQueue
 * instead writes on the caller's thread. Reads hand back Room's Single, Flow or paging streams
 * directly. Reordering relies on the DAO's REPLACE insert over the added-date key to overwrite
 * positions in place.
 */
package `in`.beltenex.muetubepre.database.m

import android.content.Context

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource

import io.reactivex.Single

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase

import java.util.concurrent.Executors

import kotlinx.coroutines.flow.Flow

class VideoQueueRepository {
    private var dao: VideoQueueDao?

    init {
        val context: Context =
            App.activityRef
        dao = AppDatabase.Companion.getDatabase(context).getVideoQueueDao()
    }

    fun addVideo(videoQueueEntityModel: VideoQueueEntityModel) {
        Executors.newSingleThreadExecutor().execute {
            dao?.insert(videoQueueEntityModel)
        }
    }

    fun clearQueue() {
        Executors.newSingleThreadExecutor().execute {
            dao?.clearAll()
        }
    }

    /**
     * Upserts currentlyPlaying first, then updatedQueue. Rows whose added date is in neither
     * argument are left as they are. An empty non-null list with a null current entry changes
     * nothing.
     */
    fun replaceQueue(
        currentlyPlaying: VideoQueueEntityModel?,
        updatedQueue: List<VideoQueueEntityModel>?
    ) {
        val allVideos: MutableList<VideoQueueEntityModel> = ArrayList()
        if (currentlyPlaying != null) {
            allVideos.add(currentlyPlaying)
        }
        if (updatedQueue != null) {
            allVideos.addAll(updatedQueue)
        }

        if (!allVideos.isEmpty()) {
            dao?.insertAll(allVideos)
        }

        // If both are null, just clear everything
        if (currentlyPlaying == null && updatedQueue == null) {
            dao?.clearAll()
        }
    }


    /**
     * Pages of 200 rows without placeholders; the factory makes a fresh DAO source each time the
     * pager needs one.
     */
    fun getPagedQueue(): Flow<PagingData<VideoQueueEntityModel>> {
        return Pager(
            config = PagingConfig(
                pageSize = 200,
                enablePlaceholders = false
            ),
            pagingSourceFactory = { getPagingSource() }
        ).flow
    }

    fun getPagingSource(): PagingSource<Int, VideoQueueEntityModel> = dao!!.getPagingSource()

    val queueFlow: Single<List<VideoQueueEntityModel>>
        get() = dao!!.observeList()

    /**
     * Emits the lowest-position row, or null when the queue is empty.
     */
    val currentFlow: Flow<VideoQueueEntityModel?>
        get() = dao!!.observeFirst()

    /**
     * Null rather than a Single when the DAO is null.
     */
    fun getQueueOrNull(): Single<List<VideoQueueEntityModel>>? =
        dao?.observeQueue()

    fun removeVideo(videoQueueEntityModel: VideoQueueEntityModel) {
        Executors.newSingleThreadExecutor().execute {
            dao?.delete(videoQueueEntityModel)
        }
    }

    fun moveVideo(from: VideoQueueEntityModel, to: VideoQueueEntityModel) {
        Executors.newSingleThreadExecutor().execute {
            val list = dao!!.getAll()
            val mutableList: MutableList<VideoQueueEntityModel> = ArrayList(list)

            // Find positions
            val oldIndex = mutableList.indexOf(from)
            // For example, with [A,B,C,D], moving A onto C gives oldIndex 0 and targetIndex 2
            // (down). After removal the list is [B,C,D], and A goes in after C: [B,C,A,D]. Moving
            // D onto B removes D and inserts it at B's index: [A,D,B,C].
            val targetIndex = mutableList.indexOf(to)

            // Check if dragging forward (down) or backward (up)
            val movingDown = oldIndex < targetIndex

            // Remove the item
            mutableList.remove(from)

            // If either item is not found, or both are the same item, do nothing
            if (oldIndex == -1 || targetIndex == -1 || oldIndex == targetIndex) return@execute

            // Add based on drag direction
            if (movingDown) {
                // Moving down: place item after target
                mutableList.add(mutableList.indexOf(to) + 1, from)
            } else {
                // Moving up: place item before target
                val newIndex =
                    if (mutableList.indexOf(to) == 0) 0 else mutableList.indexOf(to)
                mutableList.add(newIndex, from)
            }

            // Update positions for all items
            for (video in mutableList) {
                // Rewrites positions as 0..n-1 in list order, so every row is saved with a
                // contiguous position.
                video.position = mutableList.indexOf(video)
            }

            // Save all at once
            dao?.insertAndGetIds(mutableList)
        }
    }

    fun removeVideos(videoQueueEntityModels: List<VideoQueueEntityModel>) {
        Executors.newSingleThreadExecutor().execute {
            dao?.deleteAll(videoQueueEntityModels)
        }
    }
}
