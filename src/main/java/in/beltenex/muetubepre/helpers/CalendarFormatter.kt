package `in`.beltenex.muetubepre.helpers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The date and time of a calendar as "yyyy-MM-dd HH:mm:ss", for the alarm log lines. */
object CalendarFormatter {
    fun format(calendar: Calendar): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(calendar.time)
}
