/*
 * Turns numbers into display text (counts, ordinals, month and day names, hour:minute durations)
 * in the language stored under the "lc304" preference or the device language, and adds colour and
 * fraction helpers.
 */
package `in`.beltenex.muetubepre.utils

import android.graphics.Color
import com.ibm.icu.text.RuleBasedNumberFormat
import `in`.beltenex.muetubepre.App
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

fun Number.random(): Int {
    // Both ends are inclusive, so 3 yields 0..3; a negative receiver gives an empty range and
    // random() throws.
    return (0..this.toInt()).random()
}

fun Number.toColour(): Int {
    // The number is used as a colour resource id.
    return App.AppContext.resources.getColour(this.toInt());
}

fun Number.toHours(inSeconds: Boolean = false): Int {
    return if (inSeconds) TimeUnit.SECONDS.toHours(this.toLong()).toInt() else TimeUnit.MILLISECONDS.toHours(this.toLong()).toInt()
}

fun Number.toHoursMinutes(): String {
    // Reads the receiver as seconds: 3725 gives 1 hour and 62 % 60 = 2 minutes, so "1:02".
    return this.toHours(true).withCommas() + ":" + String.format("%02d", this.toMinutes(true) % 60)
}

fun Number.toMinutes(inSeconds: Boolean = false): Int {
    return if (inSeconds) TimeUnit.SECONDS.toMinutes(this.toLong()).toInt() else TimeUnit.MILLISECONDS.toMinutes(this.toLong()).toInt()
}

fun Number.withCommas(): String {
    return NumberFormat.getNumberInstance(Locale(Prefs.getString(App.AppContext, "lc304", Locale.getDefault().language))).format(this) ?: this.toString()
}

fun Number.toOrdinal(): String {
    // ICU rule set 2 is ORDINAL, so in English 3 becomes "3rd".
    return (RuleBasedNumberFormat(Locale(Prefs.getString(App.AppContext, "lc304", Locale.getDefault().language)), 2).format(this) ?: this.toString())
}

fun Number.toMonth(abbreviated: Boolean = false): String {
    val locale = Locale(Prefs.getString(App.AppContext, "lc304", Locale.getDefault().language))
    val formatter = SimpleDateFormat(if (abbreviated) "LLL" else "LLLL", locale)
    val calendar = Calendar.getInstance()
    // The day is set to the 1st and the month changes; the year stays at now, so no day rolls
    // into the next month.
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    // Zero-based: 0 is January.
    calendar.set(Calendar.MONTH, this.toInt())
    return formatter.format(calendar.time)
}

fun Number.toDay(abbreviated: Boolean = false): String {
    val locale = Locale(Prefs.getString(App.AppContext, "lc304", Locale.getDefault().language))
    val formatter = SimpleDateFormat(if (abbreviated) "EEE" else "EEEE", locale)
    val calendar = Calendar.getInstance()
    // 1 is Sunday through 7 Saturday.
    calendar.set(Calendar.DAY_OF_WEEK, this.toInt())
    return formatter.format(calendar.time)
}

fun Int.stripAlpha(): Int {
    // Forces alpha to 255: 0x80FF0000 becomes 0xFFFF0000.
    return Color.rgb(Color.red(this), Color.green(this), Color.blue(this))
}

fun Number.toPercentageOutOf1(total: Number): Float {
    // 25 out of 200 gives 0.125; a zero total gives Infinity or NaN.
    return this.toFloat() / total.toFloat()
}
