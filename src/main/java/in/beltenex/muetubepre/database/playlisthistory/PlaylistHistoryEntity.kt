/*
 * Room row for one playlist in the history table, keyed by playlist id. It also holds the added
 * date that every ordered query sorts by, and normalised copies of the title and author for
 * searching. The companion list names the columns that the repository's search clause matches
 * against.
 */
package `in`.beltenex.muetubepre.database.playlisthistory

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date

@Entity(tableName = "previous_history_playlists_entity_table")
data class PlaylistHistoryEntity(
    @PrimaryKey @ColumnInfo(name = "playlist_id") val playlistId: String = "",
    @ColumnInfo(name = "playlist_thumbnail_url") var thumbnailUrl: String = "",
    @ColumnInfo(name = "playlist_title") val title: String = "",
    @ColumnInfo(name = "playlist_author") var author: String = "",
    @ColumnInfo(name = "playlist_added_date") val addedDate: Date = Calendar.getInstance().time,
    @ColumnInfo(name = "playlist_title_normalised") val titleNormalised: String = "",
    @ColumnInfo(name = "playlist_author_normalised") var authorNormalised: String = ""
) {

    /**
     * Prints each field under its column name.
     */
    override fun toString(): String =
        "PreviousHistoryPlaylistsEntityModel(playlist_id=" + playlistId + ", playlist_thumbnail_url=" + thumbnailUrl +
            ", playlist_title=" + title + ", playlist_author=" + author + ", playlist_added_date=" + addedDate +
            ", playlist_title_normalised=" + titleNormalised + ", playlist_author_normalised=" + authorNormalised + ")"

    companion object {
        /**
         * These are column names, not property names, because they are spliced straight into raw
         * SQL by the repository search.
         */
        val searchableColumns: List<String> =
            (arrayOf("playlist_title", "playlist_title_normalised", "playlist_author", "playlist_author_normalised").toList())
    }

}
