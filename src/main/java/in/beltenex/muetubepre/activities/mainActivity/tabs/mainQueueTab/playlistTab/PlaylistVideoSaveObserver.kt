/*
 * Receives the videos already stored and numbers the new videos after them. It then either inserts
 * the new videos through the view model or adds them to the queue, setting shuffle fields when
 * shuffle is selected. Inserts are added to the fragment's disposables, and their nested observers
 * tell the fragment the playlist changed once the ids come back.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity
import io.reactivex.observers.DisposableSingleObserver

/**
 * Gives [videos] their positions after the stored entries, then saves them or adds them to the queue.
 */
class PlaylistVideoSaveObserver(
    private val fragment: PlaylistViewFragment,
    private val videos: List<PlaylistVideoEntity>,
    private val isInsert: Boolean
) : DisposableSingleObserver<List<PlaylistVideoEntity?>>() {
    override fun onSuccess(playlistVideoEntityModels: List<PlaylistVideoEntity?>) {
        // mapIndexed changes the entities held in videos in place and returns those same objects,
        // so videos and newList share them.
        val newList = videos.mapIndexed { index, it ->
            it.videoCurrentlyShuffling = false
            // Each video gets its own position: last stored position plus one plus its index, or
            // its index plus 1 when nothing is stored. Example: last stored position 7 gives 8, 9, ...
            it.videoCurrentlyShufflingPosition = playlistVideoEntityModels.firstOrNull { videoEntity ->
                videoEntity?.videoId == it.videoId
            }?.videoCurrentlyShufflingPosition ?: ((playlistVideoEntityModels.lastOrNull()?.videoPosition
                ?: 0) + 1 + index)
            // Unlike the shuffling position, this ignores any stored match. For example, with the
            // last received entry at position 7, three new videos get 8, 9 and 10.
            it.videoPosition = (playlistVideoEntityModels.lastOrNull()?.videoPosition ?: 0) + 1 + index
            it
        }
        if (fragment.isShuffleSelected()) {
            // New videos come first, followed by the stored non-null entries.
            val shufflingList = (newList + playlistVideoEntityModels.filterNotNull()).toMutableList()
            val currentPlaylistVideoEntityModels = newList.map {
                it.videoCurrentlyShuffling = true
                // An unmatched video takes the index of its first equal entry in shufflingList.
                // For distinct videos this is its index in newList: 0, 1, 2 and so on.
                it.videoCurrentlyShufflingPosition = playlistVideoEntityModels.firstOrNull { videoEntity ->
                    videoEntity?.videoId == it.videoId
                }?.videoCurrentlyShufflingPosition ?: shufflingList.indexOf(it)
                it
            }
            if (isInsert) {
                // insertAndGetIds must return non-null here, or !! throws.
                fragment.disposables.add(
                    fragment.viewModel.insertAndGetIds(playlist = currentPlaylistVideoEntityModels)!!
                        .subscribeWith(UpdateListObserver(this@PlaylistVideoSaveObserver))
                )
            } else {
                fragment.viewModel.addToQueue(playlist = currentPlaylistVideoEntityModels)
            }
        } else {
            if (isInsert) {
                fragment.disposables.add(
                    fragment.viewModel.insertAndGetIds(playlist = newList)!!
                        .subscribeWith(SaveListObserver(this@PlaylistVideoSaveObserver))
                )
            } else {
                fragment.viewModel.addToQueue(playlist = newList)
            }
        }
    }

    override fun onError(e: Throwable) {
    }

    class UpdateListObserver(private val parent: PlaylistVideoSaveObserver) :
        DisposableSingleObserver<LongArray>() {
        /**
         * videos must not be empty, because first() throws on an empty list. The returned ids are
         * not used.
         */
        override fun onSuccess(list: LongArray) {
            parent.fragment.onPlaylistChanged(parent.videos.first().playlistId)
        }

        override fun onError(e: Throwable) {}
    }

    /**
     * Same as UpdateListObserver, but subscribed for inserts made without shuffle.
     */
    class SaveListObserver(private val parent: PlaylistVideoSaveObserver) :
        DisposableSingleObserver<LongArray>() {
        override fun onSuccess(list: LongArray) {
            parent.fragment.onPlaylistChanged(parent.videos.first().playlistId)
        }

        override fun onError(e: Throwable) {}
    }
}
