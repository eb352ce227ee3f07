package `in`.beltenex.muetubepre.database.playlist

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import `in`.beltenex.muetubepre.models.PlaylistObject
import `in`.beltenex.muetubepre.utils.normalize

import java.util.Calendar
import java.util.Date

/**
 * Entity objects for holding information about playlists within the app
 */
@Entity(tableName = "playlist_entity_table")
class PlaylistEntity(
    @PrimaryKey var playlist_id: String = "",
        var playlist_thumbnail_url: String = "",
        var playlist_title: String = "",
        var playlist_author: String = "",
        var playlist_is_created: Boolean = false,
        var playlist_added_date: Date = Calendar.getInstance().time,
        var playlist_position: Int = 0,
        var playlist_title_normalised: String = "",
        var playlist_author_normalised: String = ""
) {
    /**
     * The thumbnail, added date and position take defaults: an empty URL, the current time and 0.
     */
    @Ignore
    constructor(playlistModel: PlaylistObject): this(
            playlist_id = playlistModel.id,
            playlist_title = playlistModel.title,
            playlist_author = playlistModel.author,
            playlist_is_created = playlistModel.created,
            playlist_title_normalised = normalize(playlistModel.title),
            playlist_author_normalised = normalize(playlistModel.author)
    )


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaylistEntity) return false

        if (playlist_id != other.playlist_id) return false
        if (playlist_thumbnail_url != other.playlist_thumbnail_url) return false
        if (playlist_title != other.playlist_title) return false
        if (playlist_author != other.playlist_author) return false
        if (playlist_is_created != other.playlist_is_created) return false
        if (playlist_added_date != other.playlist_added_date) return false
        if (playlist_position != other.playlist_position) return false
        if (playlist_title_normalised != other.playlist_title_normalised) return false
        if (playlist_author_normalised != other.playlist_author_normalised) return false

        return true
    }

    /**
     * The hash uses the same fields as equals, in the same order.
     */
    override fun hashCode(): Int {
        var result = playlist_id.hashCode()
        result = 31 * result + playlist_thumbnail_url.hashCode()
        result = 31 * result + playlist_title.hashCode()
        result = 31 * result + playlist_author.hashCode()
        result = 31 * result + (if (playlist_is_created) 1 else 0)
        result = 31 * result + playlist_added_date.hashCode()
        result = 31 * result + playlist_position
        result = 31 * result + playlist_title_normalised.hashCode()
        result = 31 * result + playlist_author_normalised.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlaylistEntityModel(playlist_id=$playlist_id, playlist_thumbnail_url=$playlist_thumbnail_url, playlist_title=$playlist_title, playlist_author=$playlist_author, playlist_is_created=$playlist_is_created, playlist_added_date=$playlist_added_date, playlist_position=$playlist_position" +
                ", playlist_title_normalised=$playlist_title_normalised" +
                ", playlist_author_normalised=$playlist_author_normalised" +
                ")"
    }

    companion object {
        // Columns matched against the search term
        val searchColumns: List<String> = listOf("playlist_title",
                "playlist_title_normalised",
                "playlist_author",
                "playlist_author_normalised")
    }

}
