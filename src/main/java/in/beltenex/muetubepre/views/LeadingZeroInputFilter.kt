/*
 * Drops typed or pasted "0" while the field is still empty, so a value cannot start with zero; all
 * other input passes unchanged by returning null.
 */
package `in`.beltenex.muetubepre.views

import android.text.InputFilter
import android.text.Spanned

class LeadingZeroInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        return if (dest.toString().equals("", ignoreCase = true) && "0".contains(source.toString(), ignoreCase = false)) {
            ""
        } else null
    }
}
