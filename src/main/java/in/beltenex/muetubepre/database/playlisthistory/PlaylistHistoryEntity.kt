package `in`.beltenex.muetubepre.database.playlisthistory

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date
import l.w.i
import l.w.y

@Entity(tableName = "previous_history_playlists_entity_table")
data class PlaylistHistoryEntity(
    @PrimaryKey val playlist_id: String = "",
    var playlist_thumbnail_url: String = "",
    val playlist_title: String = "",
    var playlist_author: String = "",
    val playlist_added_date: Date = Calendar.getInstance().time,
    val playlist_title_normalised: String = "",
    var playlist_author_normalised: String = ""
) {

    /**
     * Printed name differs from the class name.
     */
    override fun toString(): String =
        "PreviousHistoryPlaylistsEntityModel(playlist_id=" + playlist_id + ", playlist_thumbnail_url=" + playlist_thumbnail_url +
            ", playlist_title=" + playlist_title + ", playlist_author=" + playlist_author + ", playlist_added_date=" + playlist_added_date +
            ", playlist_title_normalised=" + playlist_title_normalised + ", playlist_author_normalised=" + playlist_author_normalised + ")"

    companion object {
        /**
         * These names are joined into raw SQL, so each must match a real column exactly.
         */
        val searchableColumns: List<String> =
            y(arrayOf("playlist_title", "playlist_title_normalised", "playlist_author", "playlist_author_normalised").i())
    }

}
