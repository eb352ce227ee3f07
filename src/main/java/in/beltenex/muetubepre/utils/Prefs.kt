package `in`.beltenex.muetubepre.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import `in`.beltenex.muetubepre.App

/**
 * The app's settings: one SharedPreferences file (the default one of the package), read and
 * written by key. Keys are the short codes the rest of the app uses ("lc304", "lipb1"…).
 */
object Prefs {

    /**
     * Looked up on every call, so any context of the package reaches the same file.
     */
    private fun prefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun getBoolean(context: Context, key: String, default: Boolean = false): Boolean =
        prefs(context).getBoolean(key, default)

    fun getInt(context: Context, key: String, default: Int = 0): Int =
        prefs(context).getInt(key, default)

    fun getLong(context: Context, key: String, default: Long = 0L): Long =
        prefs(context).getLong(key, default)

    /**
     * The ?: default covers a stored null. A key that holds another type still throws
     * ClassCastException.
     */
    fun getString(context: Context, key: String, default: String = ""): String =
        prefs(context).getString(key, default) ?: default

    /** The stored text, or null when the key holds none. */
    fun getStringOrNull(context: Context, key: String): String? = prefs(context).getString(key, null)

    // The same readers on the app context, for callers that pass no context.

    fun getBoolean(key: String, default: Boolean): Boolean = getBoolean(App.AppContext, key, default)

    fun getInt(key: String, default: Int): Int = getInt(App.AppContext, key, default)

    fun getString(key: String, default: String): String = getString(App.AppContext, key, default)

    /**
     * Stores [value] under [key] with the type it has; null removes the key.
     */
    fun put(context: Context, key: String, value: Any?) {
        val editor = prefs(context).edit()
        // SharedPreferences has no double, so a Double is narrowed to Float and loses precision
        // past about seven digits. Set elements become strings. Any other type is stored as its
        // toString(), so it reads back only through getString.
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putFloat(key, value.toFloat())
            is Set<*> -> editor.putStringSet(key, value.map { it.toString() }.toSet())
            else -> editor.putString(key, value.toString())
        }
        // apply() writes to disk in the background; reads right after already see the new value in
        // memory.
        editor.apply()
    }
}
