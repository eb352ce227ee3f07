package `in`.beltenex.muetubepre.database.radio.recording

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date

/**
 * The added date is the primary key, so two recordings with the same timestamp share one row.
 * The added date defaults to the moment the object is built.
 */
@Entity(tableName = "radio_recording_entity_table")
data class RecordingEntity(
	@ColumnInfo(name = "recording_title")
	val recordingTitle: String = "",
	@PrimaryKey
	@ColumnInfo(name = "recording_added_date")
	val recordingAddedDate: Date = Calendar.getInstance().time,
) {
	override fun toString(): String {
		return "RadioRecordingEntityModel(recording_title=$recordingTitle, recording_added_date=$recordingAddedDate)"
	}
}
