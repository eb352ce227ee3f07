package `in`.beltenex.muetubepre.database.previousHistorytracks

import androidx.room.ColumnInfo
import androidx.room.Entity

import java.util.Calendar
import java.util.Date

/**
 * The composite key lets one video appear once per station rather than once overall.
 */
@Entity(tableName = "track_entity_table", primaryKeys = ["station_uuid", "video_id"])
data class TrackEntityModel(
        @field:ColumnInfo(name = "station_uuid", defaultValue = "")
        val station_uuid: String = "",
        @field:ColumnInfo(name = "track_artist", defaultValue = "")
        val track_artist: String = "",
        @field:ColumnInfo(name = "track_artist_normalised", defaultValue = "")
        val track_artist_normalised: String = "",
        @field:ColumnInfo(name = "video_id", defaultValue = "")
        var video_id: String = "",
        @field:ColumnInfo(name = "video_title", defaultValue = "")
        var video_title: String = "",
        @field:ColumnInfo(name = "video_subtitle", defaultValue = "")
        var video_subtitle: String = "",
        @field:ColumnInfo(name = "video_added_date", defaultValue = "")
        var video_added_date: Date = Calendar.getInstance().time,
        @field:ColumnInfo(name = "video_title_normalised", defaultValue = "")
        val video_title_normalised: String = "",
        @field:ColumnInfo(name = "video_subtitle_normalised", defaultValue = "")
        val video_subtitle_normalised: String = "",
) {
        /**
         * These are the columns the search clause is built over; both the raw and normalised forms
         * are listed so either spelling matches.
         */
        companion object {
                val searchColumns: List<String> = l.w.n_2.y(
                        l.w.n_2.i(
                                "track_artist",
                                "track_artist_normalised",
                                "video_title",
                                "video_title_normalised",
                                "video_subtitle",
                                "video_subtitle_normalised"
                        )
                )
        }
}
