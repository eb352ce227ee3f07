package `in`.beltenex.muetubepre.utils

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

/** Tints this drawable with [color]; mutate a shared drawable first. */
fun Drawable.tint(@ColorInt color: Int) {
    // Without mutate() first, the tint reaches every drawable sharing this one's state.
    DrawableCompat.setTint(DrawableCompat.wrap(this), color)
}
