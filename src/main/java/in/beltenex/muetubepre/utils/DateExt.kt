package `in`.beltenex.muetubepre.utils

import `in`.beltenex.muetubepre.App
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

// Dates and calendars: conversion, arithmetic and the labels the history and radio views show.

fun Date.toCalendar(): Calendar = Calendar.getInstance().also { it.time = this }

/** Midnight (local time) of the day this date falls on. */
fun Date.startOfDay(): Date = toCalendar().apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time

/**
 * Both functions compile to a static startOfDay(Date), so this one needs a different JVM name.
 */
@JvmName("startOfDayOf")
fun startOfDay(date: Date): Date = date.startOfDay()

/** Moves this calendar by the given amounts (negative goes back) and returns it. */
fun Calendar.add(
    years: Int = 0,
    months: Int = 0,
    days: Int = 0,
    hours: Int = 0,
    minutes: Int = 0,
    seconds: Int = 0
): Calendar = apply {
    // Larger fields are added first, so a month step lands before days are counted. In a non-leap
    // year, Jan 31 plus one month and one day gives Feb 28, then Mar 1.
    add(Calendar.YEAR, years)
    add(Calendar.MONTH, months)
    add(Calendar.DAY_OF_MONTH, days)
    add(Calendar.HOUR_OF_DAY, hours)
    add(Calendar.MINUTE, minutes)
    add(Calendar.SECOND, seconds)
}

/** A date that was set: not null and after the epoch. */
fun isValidDate(date: Date?): Boolean = date != null && date.time > 0

/** The day a date falls on as "yyyyMMdd" (local time); "" for no date. */
fun formatDateKey(date: Date?): String =
    if (date == null) "" else SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(date)

/** The language the app is set to (pref "lc304"), for month and day names. */
private fun appLocale(): Locale =
    Locale(Prefs.getString(App.AppContext, "lc304", Locale.getDefault().language))

/**
 * The device's 12/24-hour setting picks the pattern, not the app language.
 */
private fun timePattern(): String =
    if (android.text.format.DateFormat.is24HourFormat(App.AppContext)) "HH:mm" else "h:mm a"

/**
 * A date label in the app's language. The day of the month shows unless [showDay] is false, the
 * month is short ("Dec") when [monthShortCuts] is true, the year shows when [showYear] is true,
 * and the time of day is added when [withTime] or [withHourMinute] is true.
 * E.g. (null, true, null, true, false) gives "13 Dec 2026".
 */
fun Date.formatDate(
    withTime: Boolean?,
    monthShortCuts: Boolean?,
    showDay: Boolean?,
    showYear: Boolean?,
    withHourMinute: Boolean?
): String {
    // Null counts as false, except for showDay, where only false hides the day. Parts go day,
    // month, year, time: "d MMMM yyyy HH:mm" for (true, false, true, true, null) on a 24-hour
    // device.
    val parts = mutableListOf<String>()
    if (showDay != false) parts.add("d")
    parts.add(if (monthShortCuts == true) "MMM" else "MMMM")
    if (showYear == true) parts.add("yyyy")
    if (withTime == true || withHourMinute == true) parts.add(timePattern())
    return SimpleDateFormat(parts.joinToString(" "), appLocale()).format(this)
}

/** The time of day of this date, in the device's 12- or 24-hour form. */
fun Date.formatTimestamp(): String = SimpleDateFormat(timePattern(), appLocale()).format(this)

/** Seconds to whole minutes, rounded up when [roundUp] (61 s gives 2), else down. */
fun Number.toMinutes2(roundUp: Boolean): Int =
    if (roundUp) ceil(toDouble() / 60).toInt() else (toLong() / 60).toInt()
