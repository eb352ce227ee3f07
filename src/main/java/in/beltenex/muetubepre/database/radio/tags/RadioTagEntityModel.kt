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
    val serialized_name: String = "",
    @ColumnInfo(name = "selected")
    var selected: Boolean = false,
) {
    companion object {
        /**
         * Used to build search clauses; the property names must stay equal to the column names or
         * the generated SQL breaks.
         */
        val columnNames: List<String> = listOf(
                RadioTagEntityModel::name.name,
                RadioTagEntityModel::serialized_name.name
            )
    }
}
