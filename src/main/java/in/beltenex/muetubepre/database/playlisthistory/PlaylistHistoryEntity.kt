package `in`.beltenex.muetubepre.database.playlisthistory

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date

@Entity(tableName = "previous_history_playlists_entity_table")
data class PlaylistHistoryEntity(
    @PrimaryKey val playlistId: String = "",
    var thumbnailUrl: String = "",
    val title: String = "",
    var author: String = "",
    val addedDate: Date = Calendar.getInstance().time,
    val titleNormalised: String = "",
    var authorNormalised: String = ""
) {

    /**
     * Printed name differs from the class name.
     */
    override fun toString(): String =
        "PreviousHistoryPlaylistsEntityModel(playlist_id=" + playlistId + ", playlist_thumbnail_url=" + thumbnailUrl +
            ", playlist_title=" + title + ", playlist_author=" + author + ", playlist_added_date=" + addedDate +
            ", playlist_title_normalised=" + titleNormalised + ", playlist_author_normalised=" + authorNormalised + ")"

    companion object {
        /**
         * These names are joined into raw SQL, so each must match a real column exactly.
         */
        val searchableColumns: List<String> =
            (arrayOf("playlist_title", "playlist_title_normalised", "playlist_author", "playlist_author_normalised").toList())
    }

}
