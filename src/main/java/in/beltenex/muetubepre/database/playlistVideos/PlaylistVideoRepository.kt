/*
 * Wraps the playlist video DAO so callers can add, replace, delete, reorder and query queued
 * playlist videos. buildQuery builds raw SQL strings, and searchPaged and searchVideos wrap them
 * in SimpleSQLiteQuery. deleteVideos and moveVideo hand their work to a fresh single-thread
 * executor, while the other methods run on the calling thread. Methods that use ?. do nothing or
 * return null when the DAO is null, while those using !! throw instead.
 */
package `in`.beltenex.muetubepre.database.playlistVideos

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.sqlite.db.SimpleSQLiteQuery
import io.reactivex.Single
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Executors

class PlaylistVideoRepository() {

    /**
     * Fetched once, at construction, from the database obtained with App.activityRef. It is
     * nullable, which is why each method either skips the call or throws.
     */
    private var playlistVideoDao: PlaylistVideoDao? = AppDatabase.getDatabase(App.activityRef).getPlaylistVideoDao()

    fun insertVideos(video: PlaylistVideoEntity?, playlist: List<PlaylistVideoEntity>?) {
        val videosList = ArrayList<PlaylistVideoEntity>()

        if (video != null) {
            videosList.add(video)
        }

        if (playlist != null) {
            videosList.addAll(playlist)
        }

        // An empty playlist with a null video reaches neither branch, so nothing is written and
        // nothing is cleared.
        if (videosList.isNotEmpty()) {
            playlistVideoDao?.updateEntries(videosList)
        }

        // Calling with neither a video nor a playlist clears the table
        if (video == null && playlist == null) {
            playlistVideoDao?.clearAll()
        }
    }

    fun searchPaged(searchString: String): Flow<PagingData<PlaylistVideoEntity>> {

        val pagedListConfig = PagingConfig(
            pageSize = 200,
            enablePlaceholders = false
        )

        // The lambda is a factory: Pager calls it for a fresh PagingSource each time the previous
        // one is invalidated, reusing the same SQL text. Pages hold 200 rows and have no
        // placeholders.
        return Pager(pagedListConfig) { searchSource(searchString) }.flow
    }

    /**
     * searchString must be a complete SQL statement, such as buildQuery returns, because it is
     * passed on as the raw query.
     */
    fun searchVideos(searchString: String): Single<List<PlaylistVideoEntity>> {
        return playlistVideoDao!!.getEntriesFlowable(SimpleSQLiteQuery(searchString))
    }

    fun searchSource(searchString: String): PagingSource<Int, PlaylistVideoEntity> {
        return playlistVideoDao!!.getPagedEntries(SimpleSQLiteQuery(searchString))
    }

    fun getQueuedVideos() =
        playlistVideoDao?.getEntriesInMixSingleByNormalPosition()

    fun getPlaylistSummaries() =
        playlistVideoDao?.getEntriesInMixSingleMinimal()

    fun getVideosByPlaylist(playlistId: String) =
        playlistVideoDao?.getEntriesByPlaylistId(playlistId)

    fun getCurrentVideo(): Flow<PlaylistVideoEntity> {

        return playlistVideoDao!!.getItemForEmpty()
    }

    fun getSelectablePlaylists() = playlistVideoDao!!.getUniquePlaylistsInMixFlowable2MinimalDistinct()

    fun addToQueue(video: PlaylistVideoEntity?, playlist: List<PlaylistVideoEntity>?) {

        val videoToStore = ArrayList<PlaylistVideoEntity>()

        if (video != null) {
            videoToStore.add(video)
        }

        if (playlist != null) {
            videoToStore.addAll(playlist)
        }

        if (videoToStore.isNotEmpty()) {
            playlistVideoDao?.insertEntries(videoToStore)
        }
    }

    fun insertAndGetIds(video: PlaylistVideoEntity?, playlist: List<PlaylistVideoEntity>?): LongArray? {
        val videoStoredIds = ArrayList<PlaylistVideoEntity>()

        if (video != null) {
            videoStoredIds.add(video)
        }

        if (playlist != null) {
            videoStoredIds.addAll(playlist)
        }

        // With both inputs null the DAO still receives an empty list, whereas addToQueue skips the
        // call entirely.
        return playlistVideoDao?.insertEntriesWithIds(videoStoredIds)
    }

    /** Deletes these rows (by video id) on a background thread. */
    fun deleteVideos(videos: List<PlaylistVideoEntity>) {
        Executors.newSingleThreadExecutor().execute {
            playlistVideoDao?.deleteEntries(videos)
        }
    }

    fun deletePlaylists(playlistIds: Array<String>) {
        playlistVideoDao?.removePlaylistsFromMix(playlistIds)
    }

    fun moveVideo(from: PlaylistVideoEntity, to: PlaylistVideoEntity) {

        // Each call creates its own executor, so separate moves are not ordered against one
        // another, and the method returns before the rows are written.
        Executors.newSingleThreadExecutor().execute {
            val allEntries = playlistVideoDao!!.getAllEntries()

            val allEntries2 = ArrayList(allEntries)

            // Both positions come from indexOf, so rows are matched through PlaylistVideoEntity's
            // equals.
            val ogPos = allEntries2.indexOf(from)
            val newPos = allEntries2.indexOf(to)


            val isMovingDown = ogPos < newPos

            allEntries2.remove(from)

            if (ogPos == -1 || newPos == -1 || ogPos == newPos) {
                return@execute
            }

            // Example with [A,B,C,D]: moving A to C removes A to give [B,C,D]. C is now at index
            // 1, so A goes in at index 2, giving [B,C,A,D]. Moving D to B instead inserts D at B's
            // index 1, giving [A,D,B,C].
            if (isMovingDown) {
                allEntries2.add(allEntries2.indexOf(to)+1, from)
            } else {
                allEntries2.add(if (allEntries2.indexOf(to) != 0) allEntries2.indexOf(to) else 0, from)
            }


            // Renumber the queue positions after the move
            for (allEntries3 in allEntries2) {
                // Each entry gets its 0-based list index, so [B,C,A,D] receives positions 0, 1, 2
                // and 3.
                allEntries3.videoCurrentlyShufflingPosition = allEntries2.indexOf(allEntries3)
            }

            // The whole reordered list is written back, not just the moved row.
            playlistVideoDao?.insertEntries(allEntries2)
        }
    }

    fun syncPlaylistQueue() {
        // If the stored value is absent or empty, updateAllEntriesOfAPlaylistWhichIsNotLastPlaying
        // is called. Any other value is passed as the playlist key to deleteEntriesOfPlaylist.
        // Both run on the caller's thread.
        val playlistUrl = Prefs.getString(App.activityRef, "93f", "")

        if (playlistUrl.isNullOrEmpty()) {
            playlistVideoDao!!.updateAllEntriesOfAPlaylistWhichIsNotLastPlaying()
        } else {
            playlistVideoDao!!.deleteEntriesOfPlaylist(playlistUrl)
        }
    }

    companion object {
        /**
         * With both arguments null the text reads "... == 1 AND () AND () ORDER BY ...", and
         * replace strips both groups, leaving "... == 1 ORDER BY
         * video_currently_shuffling_position ASC". The default searchString is empty, not null, so
         * the search builder is still called; a group is stripped only when its builder returns an
         * empty string.
         */
        fun buildQuery(searchString: String? = "", playlistIds: List<String>? = null): String {
            val willSearch = searchString != null
            val willFilterByPlaylist = playlistIds != null

            // Empty filter groups are stripped from the final query
            return ("SELECT * FROM playlist_video_entity_table WHERE video_currently_in_queue == 1 AND (${if (willSearch) WebScriptHelper.buildSearchWhereClause(searchString!!, PlaylistVideoEntity.videoSearchFields.toMutableList()) else ""}) " +
            "AND (${if (willFilterByPlaylist) WebScriptHelper.buildPlaylistWhereClause(playlistIds!!.toMutableList(), PlaylistVideoEntity.playlistIdFields.toMutableList()) else ""}) " +
                    "ORDER BY video_currently_shuffling_position ASC").replace(" AND ()", "")
        }
    }
}
