package `in`.beltenex.muetubepre.utils

/**
 * The form of a text kept in the *_normalised / serialized_ search columns and used for search
 * queries: accents folded, special characters and repeated spaces removed, lower case.
 */
fun normalize(text: String?): String =
    (text ?: "").replaceAccentedCharactersWithNormalEnglish().toLowerEnglish()

/**
 * Both functions compile to a static normalize(String), so this one needs a different JVM name.
 */
@JvmName("normalizeText")
fun String?.normalize(): String = normalize(this)
