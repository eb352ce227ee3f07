/*
 * Sits between callers and the download DAO. Each write runs on a new single-thread executor and
 * returns at once, while reads hand back the DAO's Flow or Single, or a Pager flow.
 * buildDownloadsQuery turns the search text, a format filter and a sort choice into raw SQL;
 * getPagedDownloads wraps that SQL, and the Pager calls it again each time it needs a fresh
 * PagingSource.
 */
package `in`.beltenex.muetubepre.database.l

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.sqlite.db.SimpleSQLiteQuery
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.Flow

class VideoDownloadRepository {

    /**
     * Fetched once at construction. Writes and the Single use ?. and do nothing if this is null,
     * while paging and observeAllDownloads use !! and throw.
     */
    private var dao: VideoDownloadDao? = AppDatabase.Companion.getDatabase(App.activityRef).getVideoDownloadDao()

    /**
     * Each write gets its own executor, so two quick calls are not guaranteed to reach the
     * database in call order.
     */
    fun insert(videoDownloadEntity: VideoDownloadEntity) = Executors.newSingleThreadExecutor().execute {
        dao?.insert(videoDownloadEntity)
    }

    /**
     * Null removes DS4 rows of both formats; true or false removes only the DS4 rows of that
     * format.
     */
    fun deleteCompletedEntries(requestMp4: Boolean?) = Executors.newSingleThreadExecutor().execute {
        if (requestMp4 == null)
            dao?.deleteAllCompletedEntries()
        else {
            dao?.deleteAllCompletedEntriesSpecific(requestMp4 = requestMp4)
        }
    }

    fun removeDownloadEntry(videoId: String, requestMp4: Boolean) = Executors.newSingleThreadExecutor().execute {
        dao?.deleteDownload(videoId, requestMp4)
    }

    /**
     * Returns null instead of a Single when the DAO is missing.
     */
    fun observeDownloadByVideoId(videoId: String, requestMp4: Boolean) = dao?.observeDownloadByVideoId(videoId, requestMp4)

    fun getPagedDownloads(searchTerm: String, filter: Int, sort: Int, ascending: Boolean) = dao!!.getPagedDownloads(
        SimpleSQLiteQuery(
            buildDownloadsQuery(
                searchTerm,
                filter,
                sort,
                ascending
            )
        )
    )

    /**
     * Pages of 200 rows without placeholders; the query is rebuilt from the same arguments
     * whenever the source is invalidated.
     */
    fun getPagedDownloadsFlow(searchTerm: String, filter: Int, sort: Int, ascending: Boolean) =
        Pager(PagingConfig(pageSize = 200, enablePlaceholders = false)) {
            this.getPagedDownloads(searchTerm, filter, sort, ascending)
        }.flow


    fun observeAllDownloads(): Flow<VideoDownloadEntity?> = dao!!.observeAllEntries()

    /**
     * @param
     *  Get prepared string for paging from search term/filters
     * @return
     * String to use for paging
     */
    fun buildDownloadsQuery(searchTerm: String, filter: Int, sort: Int, ascending: Boolean): String {
        // Sort 0 orders by title; any other value orders by added date.
        val sortBy = if (sort == 0) {
            "video_title_to_download"
        } else {
            "download_added_date"
        }
        val sortType = if (ascending) "ASC" else "DESC"
        var sortByThanType = "$sortBy $sortType"
        // For dates the direction is inverted: ascending true gives "download_added_date DESC",
        // newest first, and false gives ASC. Titles keep it, so true gives
        // "video_title_to_download ASC".
        if (sortBy == "download_added_date") sortByThanType = "$sortBy ${if (ascending) "DESC" else "ASC"}"
        // With any filter other than 0, 1 or 2, this stays empty and the method returns an empty
        // string.
        var ending = ""
        if (searchTerm.isNullOrEmpty()) {
            when (filter) {
                0 -> ending = "SELECT * FROM video_download_entity_table ORDER BY ${sortByThanType}" // all
                // The Boolean flag is stored as 0 or 1, so filter 1 picks mp3 rows and filter 2
                // picks mp4 rows.
                1 -> ending = "SELECT * FROM video_download_entity_table WHERE (video_request_mp4_to_download == 0) ORDER BY ${sortByThanType}" // mp3
                2 -> ending = "SELECT * FROM video_download_entity_table WHERE (video_request_mp4_to_download == 1) ORDER BY ${sortByThanType}" // mp4 video only
            }
        } else {
            // The parentheses keep the search clause grouped before the AND below. Example: "abc"
            // with filter 1, sort 0 and ascending false gives "… WHERE (<clause>) AND
            // (video_request_mp4_to_download == 0) ORDER BY video_title_to_download DESC".
            val whereClause = "(${WebScriptHelper.buildSearchWhereClause(searchTerm, VideoDownloadEntity.searchColumns.toMutableList())})"
            when (filter) {
                // select for paging: all of audio only + video
                0 -> ending = "SELECT * FROM video_download_entity_table WHERE $whereClause ORDER BY ${sortByThanType}"
                1 -> ending = "SELECT * FROM video_download_entity_table WHERE $whereClause AND (video_request_mp4_to_download == 0) ORDER BY ${sortByThanType}" // mp3
                2 -> ending = "SELECT * FROM video_download_entity_table WHERE $whereClause AND (video_request_mp4_to_download == 1) ORDER BY ${sortByThanType}" // mp4 video only
            }
        }
        return ending
    }

    fun update(videoDownloadEntity: VideoDownloadEntity) = Executors.newSingleThreadExecutor().execute {
        dao?.update(videoDownloadEntity)
    }

    fun delete(videoDownloadEntity: VideoDownloadEntity) = Executors.newSingleThreadExecutor().execute {
        dao?.delete(videoDownloadEntity)
    }

    /**
     * Relies on the DAO default, so the row gets percentage 100 and status DS4.
     */
    fun markCompleted(videoId: String, requestMp4: Boolean) = Executors.newSingleThreadExecutor().execute {
        dao?.updateToComplete(videoId, requestMp4)
    }

}
