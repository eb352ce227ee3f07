package `in`.beltenex.muetubepre.database.l

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date

/**
 * The unique index covers all columns, so it only rejects rows identical in every field.
 */
@Entity(
    tableName = "video_download_entity_table", indices = [Index(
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
 * Rows are looked up and updated by video id plus the MP4 flag together.
 */
data class VideoDownloadEntity constructor(
    @PrimaryKey
    @ColumnInfo(name = "video_id_to_download") val video_id_to_download: String = "",
    @ColumnInfo(name = "video_title_to_download") var video_title_to_download: String = "",

    /**
     * MP4: YES
     * MP3: NO
     */
    @PrimaryKey
    @ColumnInfo(name = "video_request_mp4_to_download") val video_request_mp4_to_download: Boolean = false,
    @ColumnInfo(name = "is_initial_or_backup_or_backup2") val is_initial_or_backup_or_backup2: Boolean? = null,
    @ColumnInfo(name = "download_added_date") val download_added_date: Date? = Calendar.getInstance().time,
    @ColumnInfo(name = "download_percentage") var download_percentage: Int = 0,
    @ColumnInfo(name = "download_status") var download_status: String = "DS1",
    @ColumnInfo(name = "video_download_id") val video_download_id: Int = -1,
    @ColumnInfo(name = "download_url") val download_url: String = "",

    @ColumnInfo(name = "download_full_path") val download_full_path: String = "",
    @ColumnInfo(name = "download_media_store") val download_media_store: String = "",
    @ColumnInfo(name = "download_fullname_with_extension") val download_fullname_with_extension: String = "",

    @ColumnInfo(name = "video_mp3_edited_download_name") var video_mp3_edited_download_name: String = "",
    @ColumnInfo(name = "download_failed_count") var download_failed_count: Int = -1


    ) {
    override fun toString(): String =
        "VideoDownloadEntityModel(video_id_to_download=$video_id_to_download, video_title_to_download=$video_title_to_download" +
                ", video_request_mp4_to_download=$video_request_mp4_to_download, is_initial_or_backup_or_backup2=$is_initial_or_backup_or_backup2" +
                ", download_added_date=$download_added_date, download_percentage=$download_percentage, download_status=$download_status" +
                ", video_download_id=$video_download_id, download_url=$download_url, download_full_path=$download_full_path" +
                ", download_media_store=$download_media_store, download_fullname_with_extension=$download_fullname_with_extension" +
                ", video_mp3_edited_download_name=$video_mp3_edited_download_name, download_failed_count=$download_failed_count)"

    companion object {
        /**
         * Columns matched by the download search; names must equal the ColumnInfo names.
         */
        val searchColumns = listOf(
            "video_title_to_download",
            "download_fullname_with_extension",
            "video_mp3_edited_download_name",
        )
    }
}
