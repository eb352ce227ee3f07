/*
 * Renders its text in the alarm_clock.ttf asset font, loading the typeface once and sharing it
 * across all instances through the companion field.
 */
package `in`.beltenex.muetubepre.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class AlarmClockFontTextView : AppCompatTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr)

    companion object {
        private var cachedTypeface: Typeface? = null
    }

    init {
        // Only the first instance reads the asset; later instances reuse the cached Typeface.
        if(cachedTypeface == null){
            cachedTypeface = Typeface.createFromAsset(context.assets, "alarm_clock.ttf")
        }

        typeface = cachedTypeface
    }



}
