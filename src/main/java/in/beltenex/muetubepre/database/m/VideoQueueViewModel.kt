/*
 * Gives UI code the video queue by forwarding each call to one VideoQueueRepository built with the
 * view model. Edits pass straight through, so updateQueue runs on the caller's thread while add,
 * remove and move return at once. The paged list and first-row streams drop consecutive equal
 * emissions.
 */
package `in`.beltenex.muetubepre.database.m

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.paging.PagingData

import io.reactivex.Single

import kotlinx.coroutines.flow.distinctUntilChanged

class VideoQueueViewModel(application: Application) : AndroidViewModel(application) {
    private var repository: VideoQueueRepository? = VideoQueueRepository()

    fun addVideo(videoQueueEntityModel: VideoQueueEntityModel) {
        repository?.addVideo(videoQueueEntityModel)
    }

    fun clearQueue() {
        repository?.clearQueue()
    }


    /**
     * With both defaults, the repository clears the whole queue.
     */
    fun updateQueue(
        currentlyPlaying: VideoQueueEntityModel? = null,
        updatedQueue: List<VideoQueueEntityModel>? = null
    ) {
        repository?.replaceQueue(currentlyPlaying, updatedQueue)
    }


    fun getPagedQueue(): kotlinx.coroutines.flow.Flow<PagingData<VideoQueueEntityModel>> {
        return repository!!.getPagedQueue().distinctUntilChanged()
    }

    /**
     * Throws if the repository is null; each access returns a new Single from the DAO.
     */
    val queueFlow: Single<List<VideoQueueEntityModel>>
        get() = repository!!.queueFlow

    val currentFlow: kotlinx.coroutines.flow.Flow<VideoQueueEntityModel?>
        get() = repository!!.currentFlow.distinctUntilChanged()

    /**
     * Null when the repository is null.
     */
    fun getQueueOrNull(): Single<List<VideoQueueEntityModel>>? =
        repository?.getQueueOrNull()

    fun removeVideo(videoQueueEntityModel: VideoQueueEntityModel) {
        repository?.removeVideo(videoQueueEntityModel)
    }

    fun moveVideo(from: VideoQueueEntityModel, to: VideoQueueEntityModel) {
        repository?.moveVideo(from, to)
    }

    fun removeVideos(videoQueueEntityModels: List<VideoQueueEntityModel>) {
        repository?.removeVideos(videoQueueEntityModels)
    }
}
