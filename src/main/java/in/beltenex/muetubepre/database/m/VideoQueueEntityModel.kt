/*
 * Room entity for one row of the video queue table, holding a queued video's id, title and
 * ordering position.
 */
package `in`.beltenex.muetubepre.database.m

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Calendar
import java.util.Date

/**
 * The primary key is the added date, so two entries stamped with the same moment share one row.
 */
@Entity(tableName = "video_queue_entity_table")
data class VideoQueueEntityModel(
    @PrimaryKey @ColumnInfo(name = "video_added_date") var videoAddedDate: Date? = Calendar.getInstance().time,
    @ColumnInfo(name = "video_id_to_queue") var videoIdToQueue: String = "",
    @ColumnInfo(name = "video_title_to_queue") var videoTitleToQueue: String = "",
    @ColumnInfo(name = "video_position") var position: Int = 0
) {
    /**
     * Takes the key from the clock at call time, so callers supply only id, title and position.
     */
    constructor(videoIdToQueue: String, videoTitleToQueue: String, position: Int) :
            this(Calendar.getInstance().time, videoIdToQueue, videoTitleToQueue, position)

    /**
     * As a data class, equality still compares all four fields, which the repository's indexOf
     * lookups in moveVideo rely on.
     */
    override fun toString(): String =
        "VideoQueueEntityModel(video_added_date=$videoAddedDate, video_id_to_queue=$videoIdToQueue, video_title_to_queue=$videoTitleToQueue, video_position=$position)"
}
