/*
 * Defines the Room row for one tune of the day: tune id as primary key, title and artist each
 * stored raw and normalised, and the date it was added. The repository searches the columns named
 * in searchColumns and pages rows newest first by that date.
 */
package `in`.beltenex.muetubepre.database.k

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date

/**
 * The unique index spans all six columns, so it rejects only rows equal in every column; tune_id
 * alone is already the primary key, which forbids repeated ids.
 */
@Entity(
    tableName = "tune_of_the_day_entity_table", indices = [Index(
        value = ["tune_added_date", "tune_id", "tune_title", "tune_title_normalised", "tune_artist", "tune_artist_normalised"],
        unique = true
    )]
)
/**
 * addedDate defaults to the moment the object is built, not when the row is written.
 */
data class TuneOfTheDayEntity constructor(@ColumnInfo(name = "tune_added_date") val addedDate: Date = Calendar.getInstance().time,
                                          @PrimaryKey @ColumnInfo(name = "tune_id") val tuneId: String = "",
                                          @ColumnInfo(name = "tune_title") val tuneTitle: String = "",
                                          @ColumnInfo(name = "tune_title_normalised") val tuneTitleNormalised: String = "",
                                          @ColumnInfo(name = "tune_artist") val tuneArtist: String = "",
                                          @ColumnInfo(name = "tune_artist_normalised") val tuneArtistNormalised: String = "") {
    /**
     * Prints the label TuneOfTheDayEntityModel and the SQL column names rather than the Kotlin
     * property names.
     */
    override fun toString(): String =
        "TuneOfTheDayEntityModel(tune_added_date=$addedDate, tune_id=$tuneId, tune_title=$tuneTitle" +
                ", tune_title_normalised=$tuneTitleNormalised, tune_artist=$tuneArtist, tune_artist_normalised=$tuneArtistNormalised)"

    companion object {
        /**
         * These are SQL column names handed to WebScriptHelper.buildSearchWhereClause, so they
         * must match the ColumnInfo names above.
         */
        val searchColumns = listOf(
            "tune_title", "tune_title_normalised",
            "tune_artist", "tune_artist_normalised",
        )
    }
}
