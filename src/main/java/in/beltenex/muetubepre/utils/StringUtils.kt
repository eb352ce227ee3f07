package `in`.beltenex.muetubepre.utils

import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.StringUtils
import java.util.Locale

/**
 * endIndex null means the whole text. setSpan throws if either index is outside the text. Text
 * inserted at either edge of the span is not bolded.
 */
fun CharSequence.bold(startIndex: Int = 0, endIndex: Int? = null): Spanned =
    SpannableString(this).apply {
        setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            if (endIndex == null) {
                this@bold.length
            } else {
                endIndex
            },
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

/**
 * Empty input is returned unchanged. Only the first character changes, and the rest keeps its
 * case.
 */
fun String.captilizeFirstChar(): String = when (length > 0) {
    true -> "${get(0).uppercaseChar()}${substring(1, length)}"
    else -> this
}

/**
 * Sums per-character numeric values, not a positional number: "12" gives 3, "a1" gives 11 (letters
 * count 10 to 35), and a character with no numeric value adds -1.
 */
fun String.charsToInt(): Int = toCharArray()
    .map { Character.getNumericValue(it) }
    .sum()

/**
 * Checks if the string has invalid characters for a folder/file name
 *
 * @return true if the name has invalid characters, else false
 */
fun String.containsInvalidFolderCharacters(): Boolean {
    return listOf(
        "#", //0x0023
        "%", //0x0025
        "&", //0x0026
        "{", //0x007B
        "}", //0x007D
        "\\", //0x005C
        "<", //0x003C
        ">", //0x003E
        "*", //0x002A
        "?", //0x003F
        "/", //0x002F
        "$", //0x0024
        "!", //0x0021
        "\'", //0x0027
        "\"", //0x0022
        ":", //0x003A
        "@", //0x0040
        "+", //0x002B
        "`", //0x0060
        "|", //0x007C
        "=", //0x003D
        "\u2018", //0x2018
        "‘", //0x2018

    ).any { contains(it) } || StringUtils.isBlank(this)
}

/**
 * Falls back in stages: String.format first; if it throws, only %1$s and %2$s are filled by hand;
 * if fewer than two args exist, those placeholders are blanked and all args appended. Example:
 * ("%1$s of %2$s", 3) gives " of  3".
 */
fun String.Companion.formatNew(format: String, vararg args: Any): String {
    return try {
        String.format(format, *args)
    } catch (e: Exception) {
        try {
            val stringArguments = args.map { it.toString() }
            format
                .replace("%1\$s", stringArguments[0])
                .replace("%2\$s", stringArguments[1])
        } catch (e: Exception) {
            format
                .replace("%1\$s", "")
                .replace("%2\$s", "") +
                    " ${TextUtils.join(" ", args.map { it.toString() })}"
        }
    }
}

/**
 * Removes the domain placeholder from this string.
 *
 * @return The string without the domain placeholder.
 */
fun String.removeDomainPlaceholder(): String = WebScriptHelper.injectPlaceholders(
    this,
    App.AppContext.getPrefString(AppConfig.dnisTag, "")
)

fun String.removeMultipleBlankSpace(): String = StringUtils.normalizeSpace(this)

/**
 * Apostrophes, backticks and U+2018 are deleted so words join ("don't" becomes "dont"); the other
 * listed marks become spaces. The regex then turns anything outside letters, marks, numbers,
 * punctuation, separators, format and surrogate characters into a space, so spaces are collapsed
 * again.
 */
fun String.removeSpecialCharacters(): String = replace("#", " ")
    .replace("%", " ")
    .replace("&", " ")
    .replace("{", " ")
    .replace("}", " ")
    .replace("\\", " ")
    .replace("<", " ")
    .replace(">", " ")
    .replace("*", " ")
    .replace("?", " ")
    .replace("/", " ")
    .replace("$", " ")
    .replace("!", " ")
    .replace("\'", "")
    .replace("\"", " ")
    .replace(":", " ")
    .replace("@", " ")
    .replace("+", " ")
    .replace("`", "")
    .replace("|", " ")
    .replace("=", " ")
    .replace("\u2018", "")
    .replace("_", " ")
    .replace("•", " ")
    .trim()
    .replace("\\s{2,}".toRegex(), " ")
    .replace("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]".toRegex(), " ")
    .removeMultipleBlankSpace()

/**
 * ¡ and ¿ are mapped first so removeSpecialCharacters turns them into spaces. Letters not listed
 * here pass through unchanged.
 */
fun String.replaceAccentedCharactersWithNormalEnglish(): String = replace("¡", "!")
    .replace("¿", "?")
    .removeSpecialCharacters()
    .replace("á", "a")
    .replace("Á", "a")
    .replace("à", "a")
    .replace("À", "a")
    .replace("â", "a")
    .replace("Â", "a")
    .replace("ä", "a")
    .replace("Ä", "a")
    .replace("ã", "a")
    .replace("Ã", "a")
    .replace("å", "a")
    .replace("Å", "a")
    .replace("Æ", "AE")
    .replace("æ", "ae")
    .replace("ç", "c")
    .replace("Ç", "c")
    .replace("é", "e")
    .replace("É", "e")
    .replace("è", "e")
    .replace("È", "e")
    .replace("ê", "e")
    .replace("Ê", "e")
    .replace("ë", "e")
    .replace("Ë", "e")
    .replace("í", "i")
    .replace("Í", "i")
    .replace("ì", "i")
    .replace("Ì", "i")
    .replace("î", "i")
    .replace("Î", "i")
    .replace("ï", "i")
    .replace("Ï", "i")
    .replace("ñ", "n")
    .replace("Ñ", "n")
    .replace("ó", "o")
    .replace("Ó", "o")
    .replace("ò", "o")
    .replace("Ò", "o")
    .replace("ô", "o")
    .replace("Ô", "o")
    .replace("ö", "o")
    .replace("Ö", "o")
    .replace("õ", "o")
    .replace("Õ", "o")
    .replace("ø", "o")
    .replace("Ø", "O")
    .replace("œ", "oe")
    .replace("Œ", "OE")
    .replace("ß", "ss")
    .replace("ú", "u")
    .replace("Ú", "u")
    .replace("ù", "u")
    .replace("Ù", "u")
    .replace("û", "u")
    .replace("Û", "u")
    .replace("ü", "u")
    .replace("Ü", "u")
    .replace("Ð", "edh")
    .replace("ð", "edh")

/**
 * FROM_HTML_MODE_LEGACY keeps API 24+ output in line with the one-argument call.
 */
fun String.toHTML(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
} else {
    Html.fromHtml(this)
}

/**
 * Fixed locale so results do not depend on device settings, such as Turkish dotless i.
 */
fun String.toLowerEnglish(): String = this.lowercase(Locale.ENGLISH)

/**
 * Use this method whenever you need to get the
 * [Boolean] saved in shared preferences under this key.
 *
 * @see toSharedPrefInt
 * @see toSharedPrefLong
 * @see toSharedPrefString
 *
 * @return The Boolean saved in SharedPrefs.
 */
fun String.toSharedPrefBoolean(fallback: Boolean): Boolean =
    App.AppContext.getPrefBoolean(this, fallback)

/**
 * Use this method whenever you need to get the
 * [Int] saved in shared preferences under this key.
 *
 * @see toSharedPrefBoolean
 * @see toSharedPrefLong
 * @see toSharedPrefString
 *
 * @return The Int saved in SharedPrefs.
 */
fun String.toSharedPrefInt(fallback: Int): Int =
    App.AppContext.getPrefInt(this, fallback)

/**
 * Use this method whenever you need to get the
 * [Long] saved in shared preferences under this key.
 *
 * @see toSharedPrefInt
 * @see toSharedPrefBoolean
 * @see toSharedPrefString
 *
 * @return The Long saved in SharedPrefs.
 */
fun String.toSharedPrefLong(fallback: Long): Long =
    App.AppContext.getPrefLong(this, fallback)

/**
 * Use this method whenever you need to get the
 * [String] saved in shared preferences under this key.
 *
 * @see toSharedPrefInt
 * @see toSharedPrefBoolean
 * @see toSharedPrefLong
 *
 * @return The String saved in SharedPrefs.
 */
fun String.toSharedPrefString(default: String): String =
    App.AppContext.getPrefString(this, default)

fun String.toUpperEnglish(): String = this.uppercase(Locale.ENGLISH)
