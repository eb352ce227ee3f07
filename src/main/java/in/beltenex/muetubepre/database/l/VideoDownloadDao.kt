/*
 * Declares Room access to the download table. It covers single-row insert, update and delete,
 * status changes keyed by video id plus the mp4 flag, bulk deletes of rows whose status is DS4,
 * and paging through SQL the caller builds. By default DS4 is the status written on completion and
 * left untouched by the error sweep, which writes DS3 to every other row. Reads come as a Flow
 * over the table and as an RxJava Single for one row.
 */
package `in`.beltenex.muetubepre.database.l

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

@Dao
interface VideoDownloadDao {

    /**
     * REPLACE acts on the composite key, so inserting the same video and format again overwrites
     * the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(videoDownloadEntity: VideoDownloadEntity): Void

    @Delete
    fun delete(videoDownloadEntity: VideoDownloadEntity)

    /**
     * Matches rows by the composite primary key; a key with no row changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(videoDownloadEntity: VideoDownloadEntity)

    /**
     * Only the row matching both the video id and the format flag gets percentage 100 and the
     * given status; no match means no change.
     */
    @Query(
        "UPDATE video_download_entity_table SET download_percentage = 100, download_status = :status_success" +
                " WHERE (video_id_to_download = :videoId AND video_request_mp4_to_download = :requestMp4)"
    )
    /**
     * status_success defaults to DS4, so callers that pass only the id and flag store DS4.
     */
    fun updateToComplete(
        videoId: String,
        requestMp4: Boolean,
        status_success: String? = "DS4"
    )

    /**
     * observedEntities lets Room invalidate the PagingSource when this table changes; the caller's
     * SQL must select whole rows of this table.
     */
    @RawQuery(observedEntities = [VideoDownloadEntity::class])
    fun getPagedDownloads(query: SupportSQLiteQuery): PagingSource<Int, VideoDownloadEntity>

    /**
     * Removes DS4 rows of both formats; a null status matches nothing, because "= NULL" is never
     * true in SQL.
     */
    @Query("DELETE FROM video_download_entity_table WHERE download_status = :status_success")
    fun deleteAllCompletedEntries(status_success: String? = "DS4")

    @Query(
        "DELETE FROM video_download_entity_table WHERE (download_status = :status_success AND video_request_mp4_to_download = :requestMp4)"
    )
    /**
     * Like deleteAllCompletedEntries, but only for rows of the given format.
     */
    fun deleteAllCompletedEntriesSpecific(
        requestMp4: Boolean,
        status_success: String? = "DS4"
    )

    /** The implementation emits one row, or null while the table is empty, for the empty state. */
    @Query("SELECT * FROM video_download_entity_table")
    fun observeAllEntries(): Flow<VideoDownloadEntity?>

    /**
     * Every row whose status is not oldStatus gets newStatus, including rows already DS3 or still
     * at the entity default DS1.
     */
    @Query(
        "UPDATE video_download_entity_table SET download_status = :newStatus" +
                " WHERE download_status != :oldStatus" // i.e. change all entries to error if they havent succeded yet
    )
    fun updateAllEntriesToErrorThatHaveNotSucceded(
        oldStatus: String? = "DS4",
        newStatus: String? = "DS3"
    )

    /**
     * Room emits the one matching row once; with no match, the Single fails with
     * EmptyResultSetException.
     */
    @Query("SELECT * FROM video_download_entity_table WHERE (video_id_to_download = :videoId AND video_request_mp4_to_download = :requestMp4)")
    fun observeDownloadByVideoId(videoId: String, requestMp4: Boolean): Single<VideoDownloadEntity>

    /**
     * Removes the row of this video id and media flag.
     */
    @Query("DELETE FROM video_download_entity_table WHERE video_id_to_download LIKE :videoId AND video_request_mp4_to_download LIKE :requestMp4")
    fun deleteDownload(videoId: String, requestMp4: Boolean)

    /**
     * cleanUp is an extension declared in the companion, so callers need it in scope; it runs the
     * sweep with both defaults, DS4 kept and DS3 written.
     */
    companion object {
        /**
         * Marks every download that has not finished as failed, e.g. when the app opens again.
         */
        fun VideoDownloadDao.cleanUp() = updateAllEntriesToErrorThatHaveNotSucceded()
    }
}
