package `in`.beltenex.muetubepre.f

import java.text.Normalizer

/**
 * The form of a text shown to the user (the notification's title, text and sub text): Unicode
 * composed (NFC), its letters and case kept as given; null gives an empty text. The search
 * columns' form, lower case and accents folded, is `utils.normalize`.
 */
fun String?.normalize(): String = Normalizer.normalize(this.orEmpty(), Normalizer.Form.NFC)
