package `in`.beltenex.muetubepre.database.radio.recording

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date

/**
 * The title is both the primary key and a unique index, so no two recordings can share a title.
 * The added date defaults to the moment the object is built.
 */
@Entity(indices = [Index("recording_title", unique = true)], tableName = "radio_recording_entity_table")
data class RecordingEntity(
	@PrimaryKey
	@ColumnInfo(name = "recording_title")
	val recordingTitle: String = "",
	@ColumnInfo(name = "recording_added_date")
	val recordingAddedDate: Date = Calendar.getInstance().time,
) {
	override fun toString(): String {
		return "RadioRecordingEntityModel(recording_title=$recordingTitle, recording_added_date=$recordingAddedDate)"
	}
}
