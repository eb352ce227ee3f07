package `in`.beltenex.muetubepre.database.radio.tags

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * name is the primary key, so inserting a tag with an existing name replaces that row.
 */
@Entity(tableName = "radio_tag_entity_table")
data class RadioTagEntityModel(
    @PrimaryKey
    @ColumnInfo(name = "name")
    val name: String = "",
    @ColumnInfo(name = "serialized_name")
    val serializedName: String = "",
    @ColumnInfo(name = "selected")
    var isSelected: Boolean = false,
) {
    companion object {
        /**
         * Used to build search clauses; these are the column names the generated SQL needs.
         */
        val columnNames: List<String> = listOf(
                "name",
                "serialized_name"
            )
    }
}
