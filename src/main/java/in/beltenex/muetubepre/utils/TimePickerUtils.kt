package `in`.beltenex.muetubepre.utils

import android.os.Build
import android.widget.TimePicker

/**
 * Method to get the hour off of a [TimePicker].
 *
 * @see setTheCurrentHour
 * @see getTheCurrentMinute
 * @see setTheCurrentMinute
 *
 * @return The hour set on the [TimePicker].
 */
fun TimePicker.getTheCurrentHour(): Int = when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    // hour and minute properties exist from API 23; older releases only have the deprecated
    // currentHour and currentMinute.
    true -> this.hour
    else -> @Suppress("DEPRECATION") this.currentHour
}

/**
 * Method to get the minute off of a [TimePicker].
 *
 * @see setTheCurrentMinute
 * @see getTheCurrentHour
 * @see setTheCurrentHour
 *
 * @return The minute set on the [TimePicker].
 */
fun TimePicker.getTheCurrentMinute(): Int = when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    true -> this.minute
    else -> @Suppress("DEPRECATION") this.currentMinute
}

/**
 * Method to set the hour of a [TimePicker].
 *
 * @see getTheCurrentHour
 * @see getTheCurrentMinute
 * @see setTheCurrentMinute
 *
 * @param hour The hour to set the [TimePicker]'s with
 */
fun TimePicker.setTheCurrentHour(hour: Int) {
    when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Hour is in 24-hour form (0 to 23) even when the picker shows AM/PM.
        true -> this.hour = hour
        else -> @Suppress("DEPRECATION") this.currentHour = hour
    }
}

/**
 * Method to set the minute of a [TimePicker].
 *
 * @see setTheCurrentHour
 * @see getTheCurrentHour
 * @see getTheCurrentMinute
 *
 * @param minute The minute to set the [TimePicker]'s with
 */
fun TimePicker.setTheCurrentMinute(minute: Int) {
    when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        true -> this.minute = minute
        else -> @Suppress("DEPRECATION") this.currentMinute = minute
    }
}
