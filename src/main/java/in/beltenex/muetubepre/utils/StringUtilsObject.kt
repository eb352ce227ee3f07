package `in`.beltenex.muetubepre.utils

/**
 * Text helpers called as StringUtils.x(…). The extension functions on String live in
 * StringUtils.kt beside this file.
 */
object StringUtils {

    /** Null becomes the empty string; used to join stored scripts that may be unset. */
    fun nullToEmpty(text: String?): String = text ?: ""

    /** Null, empty or only whitespace. */
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    /** Trims and collapses every run of whitespace to one space. */
    fun normalizeSpace(text: String): String = text.trim().replace("\\s+".toRegex(), " ")

    /** The text before the first [separator], or all of it when the separator is absent. */
    fun substringBefore(text: String, separator: String): String = text.substringBefore(separator)

    /** Drops control characters (line breaks, tabs, escapes) and trims: for titles and tags. */
    fun sanitize(text: String?): String =
        (text ?: "").replace("\\p{Cntrl}".toRegex(), " ").let { normalizeSpace(it) }

    /** A name safe to use for a file: the characters a file system refuses are removed. */
    fun sanitizeFileName(name: String): String = name.removeSpecialCharacters()

    /** A stable number for a text, 0 for null. */
    fun hash(text: String?): Int = text?.hashCode() ?: 0

    /** [url] with the stored value of pref [prefKey] added as the query parameter [prefKey]. */
    fun buildUrl(prefKey: String, url: String): String =
        android.net.Uri.parse(url).buildUpon()
            .appendQueryParameter(prefKey, Prefs.getString(prefKey, "")).build().toString()
}
