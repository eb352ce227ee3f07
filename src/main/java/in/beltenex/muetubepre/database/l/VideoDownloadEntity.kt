/*
 * Defines one download row, keyed by video id and the mp4 flag, so a video can have one mp3 row
 * and one mp4 row. The row holds the progress state the DAO changes (percentage, status, failed
 * count), fields for where the file ends up, and an edited mp3 name. searchColumns lists the text
 * columns the repository searches.
 */
package `in`.beltenex.muetubepre.database.l

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import java.util.Calendar
import java.util.Date

/**
 * The unique index covers all fourteen columns, including both key columns, so it rejects only
 * rows equal in every column; the composite primary key already forbids two rows for the same
 * video and format.
 */
@Entity(
    tableName = "video_download_entity_table",
    primaryKeys = ["video_id_to_download", "video_request_mp4_to_download"], indices = [Index(
        value = [
            "video_id_to_download", "video_title_to_download",
            "video_request_mp4_to_download", "is_initial_or_backup_or_backup2", "download_added_date",
            "download_percentage", "download_status", "video_download_id",
            "download_url", "download_full_path", "download_media_store",
            "download_fullname_with_extension",
            "video_mp3_edited_download_name", "download_failed_count"
        ],
        unique = true
    )]
)
/**
 * The var fields (title, percentage, status, edited name, failed count) can be changed on an
 * instance before it is passed to update; the key fields are vals. The defaults are status DS1,
 * percentage 0, and -1 for both videoDownloadId and downloadFailedCount, and downloadAddedDate is
 * the construction time.
 */
data class VideoDownloadEntity constructor(
    @ColumnInfo(name = "video_id_to_download") val videoIdToDownload: String = "",
    @ColumnInfo(name = "video_title_to_download") var videoTitleToDownload: String = "",

    /**
     * MP4: YES
     * MP3: NO
     */
    @ColumnInfo(name = "video_request_mp4_to_download") val requestMp4ToDownload: Boolean = false,
    @ColumnInfo(name = "is_initial_or_backup_or_backup2") val initialOrBackupFlag: Boolean? = null,
    @ColumnInfo(name = "download_added_date") val downloadAddedDate: Date? = Calendar.getInstance().time,
    @ColumnInfo(name = "download_percentage") var downloadPercentage: Int = 0,
    @ColumnInfo(name = "download_status") var downloadStatus: String = "DS1",
    @ColumnInfo(name = "video_download_id") val videoDownloadId: Int = -1,
    @ColumnInfo(name = "download_url") val downloadUrl: String = "",

    @ColumnInfo(name = "download_full_path") val downloadFullPath: String = "",
    @ColumnInfo(name = "download_media_store") val downloadMediaStore: String = "",
    @ColumnInfo(name = "download_fullname_with_extension") val downloadFullnameWithExtension: String = "",

    @ColumnInfo(name = "video_mp3_edited_download_name") var videoMp3EditedDownloadName: String = "",
    @ColumnInfo(name = "download_failed_count") var downloadFailedCount: Int = -1


    ) {
    // Prints the label VideoDownloadEntityModel with SQL column names.
    override fun toString(): String =
        "VideoDownloadEntityModel(video_id_to_download=$videoIdToDownload, video_title_to_download=$videoTitleToDownload" +
                ", video_request_mp4_to_download=$requestMp4ToDownload, is_initial_or_backup_or_backup2=$initialOrBackupFlag" +
                ", download_added_date=$downloadAddedDate, download_percentage=$downloadPercentage, download_status=$downloadStatus" +
                ", video_download_id=$videoDownloadId, download_url=$downloadUrl, download_full_path=$downloadFullPath" +
                ", download_media_store=$downloadMediaStore, download_fullname_with_extension=$downloadFullnameWithExtension" +
                ", video_mp3_edited_download_name=$videoMp3EditedDownloadName, download_failed_count=$downloadFailedCount)"

    companion object {
        /**
         * These three text columns are the ones buildDownloadsQuery passes to
         * WebScriptHelper.buildSearchWhereClause; the names must match the ColumnInfo names.
         */
        val searchColumns = listOf(
            "video_title_to_download",
            "download_fullname_with_extension",
            "video_mp3_edited_download_name",
        )
    }
}
