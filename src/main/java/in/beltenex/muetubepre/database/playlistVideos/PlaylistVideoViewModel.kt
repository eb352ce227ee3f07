/*
 * Exposes the playlist video repository to the UI layer, passing each call straight through. It
 * adds distinctUntilChanged to the flows so that consecutive equal emissions are dropped. Optional
 * parameters default to null, so callers can pass just one video or just a list.
 */
package `in`.beltenex.muetubepre.database.playlistVideos

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.paging.PagingData
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

class PlaylistVideoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created along with the ViewModel. The setter is private, so only this class can replace it.
     */
    var repository: PlaylistVideoRepository? = PlaylistVideoRepository()
        private set

    fun insertVideos(video: PlaylistVideoEntity? = null, playlist: List<PlaylistVideoEntity>? = null) {
        repository?.insertVideos(video, playlist)
    }

    fun searchPaged(searchString: String) : Flow<PagingData<PlaylistVideoEntity>> {
       return repository!!.searchPaged(searchString)
           .distinctUntilChanged()
    }

    fun searchVideos(searchString: String) : Single<List<PlaylistVideoEntity>> {
        return repository!!.searchVideos(searchString)
    }

    fun getQueuedVideos() = repository?.getQueuedVideos()

    fun getPlaylistSummaries() = repository?.getPlaylistSummaries()

    fun getVideosByPlaylist(playlistId: String) = repository?.getVideosByPlaylist(playlistId)

    /**
     * Consecutive entities that are equal by equals are dropped, so collectors react only when the
     * current row changes.
     */
    fun getCurrentVideo() = repository!!.getCurrentVideo().distinctUntilChanged()

    fun getSelectablePlaylists() = repository!!.getSelectablePlaylists().distinctUntilChanged()

    fun addToQueue(video: PlaylistVideoEntity? = null, playlist: List<PlaylistVideoEntity>? = null) {
        repository?.addToQueue(video, playlist)
    }

    /**
     * The insert runs inside the Single.fromCallable block, not on the caller's stack.
     */
    fun insertAndGetIds(video: PlaylistVideoEntity? = null, playlist: List<PlaylistVideoEntity>? = null) = Single.fromCallable { repository?.insertAndGetIds(video, playlist) }

    /**
     * Example: video A with videos [B,C] sends [A,B,C]. With both null, an empty list is still
     * handed to the repository, which then queues a delete of nothing.
     */
    fun deleteVideos(video: PlaylistVideoEntity? = null, videos: List<PlaylistVideoEntity>? = null) {
        repository?.deleteVideos(listOfNotNull(video) + videos.orEmpty())
    }

    fun deletePlaylists(playlistIds: Array<String>) {
        repository?.deletePlaylists(playlistIds)
    }

    fun moveVideo(from: PlaylistVideoEntity, to: PlaylistVideoEntity) {
        repository?.moveVideo(from, to)
    }
}
