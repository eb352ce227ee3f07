/*
 * Read-only projection of seven columns of playlist_video_entity_table, filled by
 * getEntriesInMixSingleMinimal, whose SELECT names exactly these columns through the @ColumnInfo
 * names. Leaving out the positions, flags and normalised text keeps the query narrow. equals and
 * hashCode use all seven fields.
 */
package `in`.beltenex.muetubepre.database.playlistVideos

import androidx.room.ColumnInfo
import java.util.Date

class PlaylistVideoEntityMinimal(
    @ColumnInfo(name = "video_id")
    val videoId: String,
    @ColumnInfo(name = "playlist_id")
    val playlistId: String,
    @ColumnInfo(name = "playlist_title")
    val playlistTitle: String,
    @ColumnInfo(name = "playlist_author")
    val playlistAuthor: String,
    @ColumnInfo(name = "video_added_date")
    val videoAddedDate: Date,
    @ColumnInfo(name = "video_title")
    val videoTitle: String,
    @ColumnInfo(name = "video_artist")
    val videoArtist: String,
) {
    override fun toString(): String {
        // Prints each field under its column name.
        return "PlaylistVideoEntityModelMinimal(" +
                "video_id=$videoId, " +
                "playlist_id=$playlistId, " +
                "playlist_title=$playlistTitle, " +
                "playlist_author=$playlistAuthor, " +
                "video_added_date=$videoAddedDate, " +
                "video_title=$videoTitle, " +
                "video_artist=$videoArtist)"
    }

    /**
     * Two projections are equal only when all seven fields match. Date equality compares the exact
     * instant.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PlaylistVideoEntityMinimal) return false

        if (videoId != other.videoId) return false
        if (playlistId != other.playlistId) return false
        if (playlistTitle != other.playlistTitle) return false
        if (playlistAuthor != other.playlistAuthor) return false
        if (videoAddedDate != other.videoAddedDate) return false
        if (videoTitle != other.videoTitle) return false
        if (videoArtist != other.videoArtist) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same 31-multiplier fold as PlaylistVideoEntity, over the seven fields in
        // declaration order, so it stays consistent with equals.
        var result = videoId.hashCode()
        result = 31 * result + playlistId.hashCode()
        result = 31 * result + playlistTitle.hashCode()
        result = 31 * result + playlistAuthor.hashCode()
        result = 31 * result + videoAddedDate.hashCode()
        result = 31 * result + videoTitle.hashCode()
        result = 31 * result + videoArtist.hashCode()
        return result
    }
}
