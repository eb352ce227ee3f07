package `in`.beltenex.muetubepre.utils

import android.content.Context

// Context forms of the Prefs readers and writer: context.getPrefBoolean("key", default)…

fun Context.getPrefBoolean(key: String, default: Boolean = false): Boolean =
    Prefs.getBoolean(this, key, default)

fun Context.getPrefInt(key: String, default: Int = 0): Int = Prefs.getInt(this, key, default)

fun Context.getPrefLong(key: String, default: Long = 0L): Long = Prefs.getLong(this, key, default)

fun Context.getPrefString(key: String, default: String = ""): String =
    Prefs.getString(this, key, default)

/**
 * Same rules as Prefs.put: null removes the key, a Double is stored as Float, other types as text.
 */
fun Context.putPref(key: String, value: Any?) = Prefs.put(this, key, value)
