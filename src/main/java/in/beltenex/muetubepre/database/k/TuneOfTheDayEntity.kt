package `in`.beltenex.muetubepre.database.k

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date

/**
 * The unique index spans every column, so it only rejects rows equal in all six; the primary key
 * on tune_id is what limits ids.
 */
@Entity(
    tableName = "tune_of_the_day_entity_table", indices = [Index(
        value = ["tune_added_date", "tune_id", "tune_title", "tune_title_normalised", "tune_artist", "tune_artist_normalised"],
        unique = true
    )]
)
/**
 * tune_added_date defaults to the time the object is built, not the time it is stored.
 */
data class TuneOfTheDayEntity constructor(@ColumnInfo(name = "tune_added_date") val tune_added_date: Date = Calendar.getInstance().time,
                                          @PrimaryKey @ColumnInfo(name = "tune_id") val tune_id: String = "",
                                          @ColumnInfo(name = "tune_title") val tune_title: String = "",
                                          @ColumnInfo(name = "tune_title_normalised") val tune_title_normalised: String = "",
                                          @ColumnInfo(name = "tune_artist") val tune_artist: String = "",
                                          @ColumnInfo(name = "tune_artist_normalised") val tune_artist_normalised: String = "") {
    override fun toString(): String =
        "TuneOfTheDayEntityModel(tune_added_date=$tune_added_date, tune_id=$tune_id, tune_title=$tune_title" +
                ", tune_title_normalised=$tune_title_normalised, tune_artist=$tune_artist, tune_artist_normalised=$tune_artist_normalised)"

    companion object {
        /**
         * Column names handed to the search WHERE builder; they must match the ColumnInfo names
         * exactly.
         */
        val searchColumns = listOf(
            "tune_title", "tune_title_normalised",
            "tune_artist", "tune_artist_normalised",
        )
    }
}
