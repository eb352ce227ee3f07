/*
 * Converts Date to and from epoch-millisecond Long for Room columns, passing null through
 * unchanged.
 */
package `in`.beltenex.muetubepre.database

import androidx.room.TypeConverter
import java.util.Date

class converter {

    @TypeConverter
    fun toDate(timestamp: Long?): Date? {
        return timestamp?.let { Date(it) }
    }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? {
        return date?.let { it.time }
    }
}
