/*
 * Defines the Room row for a track in track_entity_table, keyed by video id, title and subtitle,
 * so inserting a row with the same three values replaces the old one under the DAO's REPLACE
 * strategy. Each text field defaults to an empty string, and the added date defaults to the moment
 * the object is built.
 */
package `in`.beltenex.muetubepre.database.previousHistorytracks

import androidx.room.ColumnInfo
import androidx.room.Entity

import java.util.Calendar
import java.util.Date

/**
 * The composite key lets one video appear once per title and subtitle it was heard under.
 */
@Entity(tableName = "track_entity_table", primaryKeys = ["video_id", "video_title", "video_subtitle"])
data class TrackEntity(
        @field:ColumnInfo(name = "station_uuid", defaultValue = "")
        val stationUuid: String = "",
        @field:ColumnInfo(name = "track_artist", defaultValue = "")
        val trackArtist: String = "",
        @field:ColumnInfo(name = "track_artist_normalised", defaultValue = "")
        val trackArtistNormalised: String = "",
        @field:ColumnInfo(name = "video_id", defaultValue = "")
        var videoId: String = "",
        @field:ColumnInfo(name = "video_title", defaultValue = "")
        var videoTitle: String = "",
        @field:ColumnInfo(name = "video_subtitle", defaultValue = "")
        var videoSubtitle: String = "",
        @field:ColumnInfo(name = "video_added_date", defaultValue = "")
        var videoAddedDate: Date = Calendar.getInstance().time,
        @field:ColumnInfo(name = "video_title_normalised", defaultValue = "")
        val videoTitleNormalised: String = "",
        @field:ColumnInfo(name = "video_subtitle_normalised", defaultValue = "")
        val videoSubtitleNormalised: String = "",
) {
        companion object {
                /**
                 * These are the plain and normalised artist, title and subtitle columns that text
                 * search runs over; the repo hands a mutable copy to
                 * WebScriptHelper.buildSearchWhereClause to build its WHERE clause, so station
                 * uuid and video id are never searched.
                 */
                val searchColumns: List<String> = (
                        listOf(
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
