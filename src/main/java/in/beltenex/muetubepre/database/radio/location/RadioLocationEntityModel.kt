/*
 * Maps one row of the radio location table, keyed by name, with a selected flag that the DAO
 * filters and updates.
 */
package `in`.beltenex.muetubepre.database.radio.location

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "radio_location_entity_table")
data class RadioLocationEntityModel(
    @PrimaryKey
    @ColumnInfo(name = "name")
    var name: String ="",
    @ColumnInfo(name = "serialized_name")
    var serializedName: String ="",
    @ColumnInfo(name = "selected")
    var isSelected: Boolean = false
) {
    /**
     * Prints the column names rather than the property names, so serializedName shows as
     * serialized_name.
     */
    override fun toString(): String {
        return "RadioLocationEntityModel(name=$name, serialized_name=$serializedName, selected=$isSelected)"
    }

    companion object {
        val keys = listOf(
            "name",
            "serialized_name",
        )
    }
}
