/*
 * Defines the Room row for one video of a playlist. Display text is kept beside a normalised copy
 * used for searching, along with queue, shuffle and now-playing flags. The secondary constructor
 * builds a row from a PlaylistVideoModel, marks it queued and not shuffling, and marks it playing
 * when its id matches a stored preference value. equals and hashCode compare every column, so two
 * rows for the same video differ if any flag or position differs.
 */
package `in`.beltenex.muetubepre.database.playlistVideos

import androidx.room.ColumnInfo
import androidx.room.Entity
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.normalize
import `in`.beltenex.muetubepre.models.playlistVideos.PlaylistVideoModel
import java.util.Calendar
import java.util.Date

/**
 * The key is video_id alone, so a video is stored once whichever playlist it came from.
 */
@Entity(
    tableName = "playlist_video_entity_table",
    primaryKeys = ["video_id"]
)
/**
 * Each *_normalised column is meant to hold normalize() of its plain column. videoArtistNormalised
 * is the only nullable one. videoAddedDate is a val that defaults to the moment of construction.
 */
class PlaylistVideoEntity(
    @ColumnInfo(name = "video_id")
    var videoId: String = "",
    @ColumnInfo(name = "playlist_id")
    var playlistId: String = "",
    @ColumnInfo(name = "playlist_title")
    var playlistTitle: String = "",
    @ColumnInfo(name = "playlist_title_normalised")
    var playlistTitleNormalised: String = "",
    @ColumnInfo(name = "playlist_author")
    var playlistAuthor: String = "",
    @ColumnInfo(name = "playlist_author_normalised")
    var playlistAuthorNormalised: String = "",
    @ColumnInfo(name = "video_added_date")
    val videoAddedDate: Date = Calendar.getInstance().time,
    @ColumnInfo(name = "video_title")
    var videoTitle: String = "",
    @ColumnInfo(name = "video_title_normalised")
    var videoTitleNormalised: String = "",
    @ColumnInfo(name = "video_artist")
    var videoArtist: String = "",
    @ColumnInfo(name = "video_artist_normalised")
    var videoArtistNormalised: String? = null,
    @ColumnInfo(name = "video_position")
    var videoPosition: Int = 0,
    @ColumnInfo(name = "video_currently_in_queue")
    var videoCurrentlyInQueue: Boolean = false,
    @ColumnInfo(name = "video_currently_shuffling")
    var videoCurrentlyShuffling: Boolean = false,
    @ColumnInfo(name = "video_currently_shuffling_position")
    var videoCurrentlyShufflingPosition: Int = 0,
    @ColumnInfo(name = "video_currently_playing")
    var videoCurrentlyPlaying: Boolean = false,
) {
    constructor(
        model: PlaylistVideoModel
    ) : this() {
        this.playlistId = model.playlist_id
        this.playlistTitle = model.playlist_title
        this.playlistTitleNormalised = normalize(model.playlist_title)
        this.videoId = model.video_id
        this.videoTitle = model.video_title
        this.videoTitleNormalised = normalize(model.video_title)
        this.videoArtist = model.video_artist
        this.videoArtistNormalised = normalize(model.video_artist)
        this.videoCurrentlyShuffling = false
        // A row built from a model joins the mix at once, so the in-queue queries in
        // PlaylistVideoDao pick it up.
        this.videoCurrentlyInQueue = true
        // The row is marked playing only when the preference read through App.activityRef equals
        // this video's id. resetPlayingEntries in the DAO is what later keeps a single row
        // playing.
        this.videoCurrentlyPlaying = Prefs.getString(
            App.activityRef, "93f",
            "") == model.video_id
    }

    override fun toString(): String {
        // Prints every field under its database column name.
        return "PlaylistVideoEntityModel(" +
                "video_id=$videoId, " +
                "playlist_id=$playlistId, " +
                "playlist_title=$playlistTitle, " +
                "playlist_title_normalised=$playlistTitleNormalised, " +
                "playlist_author=$playlistAuthor, " +
                "playlist_author_normalised=$playlistAuthorNormalised, " +
                "video_added_date=$videoAddedDate, " +
                "video_title=$videoTitle, " +
                "video_title_normalised=$videoTitleNormalised, " +
                "video_artist=$videoArtist, " +
                "video_artist_normalised=$videoArtistNormalised, " +
                "video_position=$videoPosition, " +
                "video_currently_in_queue=$videoCurrentlyInQueue, " +
                "video_currently_shuffling=$videoCurrentlyShuffling, " +
                "video_currently_shuffling_position=$videoCurrentlyShufflingPosition, " +
                "video_currently_playing=$videoCurrentlyPlaying)"
    }

    // Compares all sixteen fields. Two rows with the same video_id but a different position or
    // flag are therefore unequal, even though the database treats them as the same row.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PlaylistVideoEntity) return false

        if (videoId != other.videoId) return false
        if (playlistId != other.playlistId) return false
        if (playlistTitle != other.playlistTitle) return false
        if (playlistTitleNormalised != other.playlistTitleNormalised) return false
        if (playlistAuthor != other.playlistAuthor) return false
        if (playlistAuthorNormalised != other.playlistAuthorNormalised) return false
        if (videoAddedDate != other.videoAddedDate) return false
        if (videoTitle != other.videoTitle) return false
        if (videoTitleNormalised != other.videoTitleNormalised) return false
        if (videoArtist != other.videoArtist) return false
        if (videoArtistNormalised != other.videoArtistNormalised) return false
        if (videoPosition != other.videoPosition) return false
        if (videoCurrentlyInQueue != other.videoCurrentlyInQueue) return false
        if (videoCurrentlyShuffling != other.videoCurrentlyShuffling) return false
        if (videoCurrentlyShufflingPosition != other.videoCurrentlyShufflingPosition) return false
        if (videoCurrentlyPlaying != other.videoCurrentlyPlaying) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same sixteen fields as equals, each step being result = 31 * result + next.
        // Booleans count as 1 or 0 and a null artist normalisation counts as 0. For example, a
        // hash of 5 followed by a field hashing to 2 gives 31*5+2 = 157.
        var result = videoId.hashCode()
        result = 31 * result + playlistId.hashCode()
        result = 31 * result + playlistTitle.hashCode()
        result = 31 * result + playlistTitleNormalised.hashCode()
        result = 31 * result + playlistAuthor.hashCode()
        result = 31 * result + playlistAuthorNormalised.hashCode()
        result = 31 * result + videoAddedDate.hashCode()
        result = 31 * result + videoTitle.hashCode()
        result = 31 * result + videoTitleNormalised.hashCode()
        result = 31 * result + videoArtist.hashCode()
        result = 31 * result + (videoArtistNormalised?.hashCode() ?: 0)
        result = 31 * result + videoPosition
        result = 31 * result + (if (videoCurrentlyInQueue) 1 else 0)
        result = 31 * result + (if (videoCurrentlyShuffling) 1 else 0)
        result = 31 * result + videoCurrentlyShufflingPosition
        result = 31 * result + (if (videoCurrentlyPlaying) 1 else 0)
        return result
    }

    companion object {
        /**
         * These are column names, not property names, so they can be placed directly into SQL
         * passed to the raw-query methods. Each text is covered in both its raw and its normalised
         * form.
         */
        val videoSearchFields: List<String> =
            listOf("video_title", "video_title_normalised", "video_artist", "video_artist_normalised")

        private val playlistTitleFields: List<String> =
            listOf("playlist_title", "playlist_title_normalised", "video_title",
                   "video_title_normalised", "video_artist", "video_artist_normalised")

        val playlistIdFields: List<String> =
            listOf("playlist_id")
    }
}
