/*
 * Room row for one playlist, with extra title and author columns that hold normalize's output for
 * searching. The PlaylistObject constructor fills the id, the text fields and the created flag,
 * and leaves thumbnail, position and date at their defaults. equals and hashCode compare all nine
 * columns. searchColumns lists the four text columns that PlaylistRepository hands to its search
 * clause builder.
 */
package `in`.beltenex.muetubepre.database.playlist

import androidx.room.ColumnInfo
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
    @PrimaryKey @ColumnInfo(name = "playlist_id") var playlistId: String = "",
        @ColumnInfo(name = "playlist_thumbnail_url") var thumbnailUrl: String = "",
        @ColumnInfo(name = "playlist_title") var title: String = "",
        @ColumnInfo(name = "playlist_author") var author: String = "",
        @ColumnInfo(name = "playlist_is_created") var isCreated: Boolean = false,
        @ColumnInfo(name = "playlist_added_date") var addedDate: Date = Calendar.getInstance().time,
        @ColumnInfo(name = "playlist_position") var position: Int = 0,
        @ColumnInfo(name = "playlist_title_normalised") var titleNormalised: String = "",
        @ColumnInfo(name = "playlist_author_normalised") var authorNormalised: String = ""
) {
    /**
     * Room ignores this constructor and builds rows through the primary one. Here thumbnailUrl
     * stays empty, position is 0 and addedDate is the time of this call, so set those before
     * saving when they matter.
     */
    @Ignore
    constructor(playlistModel: PlaylistObject): this(
            playlistId = playlistModel.id,
            title = playlistModel.title,
            author = playlistModel.author,
            isCreated = playlistModel.created,
            titleNormalised = normalize(playlistModel.title),
            authorNormalised = normalize(playlistModel.author)
    )


    /**
     * addedDate is part of equality, so two entities built from the same PlaylistObject at
     * different moments are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaylistEntity) return false

        if (playlistId != other.playlistId) return false
        if (thumbnailUrl != other.thumbnailUrl) return false
        if (title != other.title) return false
        if (author != other.author) return false
        if (isCreated != other.isCreated) return false
        if (addedDate != other.addedDate) return false
        if (position != other.position) return false
        if (titleNormalised != other.titleNormalised) return false
        if (authorNormalised != other.authorNormalised) return false

        return true
    }

    /**
     * Booleans add 1 or 0. For example, isCreated true adds 31 * previous + 1 at that step, and
     * the remaining three fields are folded in after it.
     */
    override fun hashCode(): Int {
        var result = playlistId.hashCode()
        result = 31 * result + thumbnailUrl.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + author.hashCode()
        result = 31 * result + (if (isCreated) 1 else 0)
        result = 31 * result + addedDate.hashCode()
        result = 31 * result + position
        result = 31 * result + titleNormalised.hashCode()
        result = 31 * result + authorNormalised.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlaylistEntityModel(playlist_id=$playlistId, playlist_thumbnail_url=$thumbnailUrl, playlist_title=$title, playlist_author=$author, playlist_is_created=$isCreated, playlist_added_date=$addedDate, playlist_position=$position" +
                ", playlist_title_normalised=$titleNormalised" +
                ", playlist_author_normalised=$authorNormalised" +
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
