/*
 * Room row keyed by date that holds a track count and a total duration in seconds. Every
 * constructor runs its date through startOfDay, as does the HistoryDao lookup default, so stored
 * keys and queries share one helper. equals, hashCode and toString all cover the same three
 * fields.
 */
package `in`.beltenex.muetubepre.database.history

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import `in`.beltenex.muetubepre.utils.startOfDay

import java.util.Calendar
import java.util.Date

/**
 * Simple entity object for holding information about history within the app
 */

@Entity(tableName = "history_count_entity_table")
class HistoryCountEntity(
    @PrimaryKey var date: Date = startOfDay(Calendar.getInstance().time),
        var trackCount: Int = 0,
        var tracksTotalDurationSeconds: Int = 0
) {
    /**
     * Room ignores this constructor. It starts a row for the given date with both counts at zero.
     */
    @Ignore
    constructor(dateToSet: Date): this(startOfDay(dateToSet), 0, 0)
    @Ignore
    constructor(trackCount:Int, tracksTotalDurationSeconds:Int): this(startOfDay(Calendar.getInstance().time), trackCount, tracksTotalDurationSeconds)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HistoryCountEntity) return false

        if (date != other.date) return false
        if (trackCount != other.trackCount) return false
        if (tracksTotalDurationSeconds != other.tracksTotalDurationSeconds) return false

        return true
    }

    /**
     * Example: with date hash h, trackCount 3 and 120 seconds, the result is (31h + 3) * 31 + 120
     * = 961h + 213.
     */
    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + trackCount
        result = 31 * result + tracksTotalDurationSeconds
        return result
    }

    override fun toString(): String {
        return "HistoryCountEntityModel(date=$date, track_count=$trackCount, tracks_total_duration_seconds=$tracksTotalDurationSeconds)"
    }


}
