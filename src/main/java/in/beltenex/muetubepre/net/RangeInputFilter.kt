package `in`.beltenex.muetubepre.net

import android.text.InputFilter
import android.text.Spanned

class RangeInputFilter(private val minValue: Int, private val maxValue: Int) : InputFilter {
    /**
     * Null accepts the edit and an empty string rejects it; dest plus source is parsed as a
     * number, so the check assumes typing at the end.
     */
    override fun filter(source: CharSequence,
                        start: Int, end: Int,
                        dest: Spanned,
                        dstart: Int, dend: Int): CharSequence? {
        // Try to parse the Integer from the dest and source
        // input string into the same thing. We throw a
        // NumberFormatException here if we cannot parse it.
        try {

            // Compare value with minValue and maxValue
            // to check if it is within range
            return if (isInRange(minValue, maxValue,
                    (dest.toString() + source.toString()).toInt())) {

                // If it is within range, it should
                // return null values to accept the
                // input character. We do not need to
                // change the input.
                null
            } else "" // Return an empty string if
            // the value is not within range. Here
            // this will not accept number input
            // at all.

        } catch (nfe: NumberFormatException) {
            // Do nothing
        }
        // Input that does not parse, such as a lone "-" or a value beyond Int range, is rejected.
        return ""
    }

    private fun isInRange(a: Int, b: Int, c: Int): Boolean {
        // The bounds may come in either order, so a 10..1 filter accepts the same values as 1..10.
        return if (b > a) c in a..b else c in b..a
    }
}
