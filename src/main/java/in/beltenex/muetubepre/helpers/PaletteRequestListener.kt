/*
 * Glide listener that builds a palette from a loaded bitmap and passes the bitmap, a light accent
 * colour and a dominant colour to the callback. Both methods return false, so Glide still delivers
 * the image or the failure to its target as usual.
 */
package `in`.beltenex.muetubepre.helpers

import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper.isColorSimilar
import `in`.beltenex.muetubepre.utils.getColour

class PaletteRequestListener(private val callback: ((Bitmap, Int, Int) -> Unit)?) :
    RequestListener<Bitmap> {
    override fun onResourceReady(
        resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean
    ): Boolean {
        // A null bitmap skips the callback entirely.
        resource?.let { res ->
            val swatch = Palette.from(res).generate()
            var dominantSwatch = swatch.getDominantColor(0)
            var lightVibrantSwatch = swatch.getLightVibrantColor(0)
            var lightMutedSwatch = swatch.getLightMutedColor(0)
            // A value of 0 means no colour was found, fall back to the palette
            if (dominantSwatch == 0 || lightVibrantSwatch == 0 || lightMutedSwatch == 0) {
                // The palette is rebuilt with app colours as fallbacks: grey for dominant, white
                // for light and dark muted.
                val paletteAsync = Palette.from(res).generate()
                dominantSwatch = paletteAsync.getDominantColor(App.AppContext.resources.getColour(R.color.colorVideoGrey))
                lightMutedSwatch = paletteAsync.getLightMutedColor(
                    App.AppContext.resources.getColour(R.color.colorWhite)
                )
                val darkMutedSwatch = paletteAsync.getDarkMutedColor(
                    App.AppContext.resources.getColour(R.color.colorWhite)
                )
                // We got two colours which are too close to the same tone, use the default colours
                if (lightMutedSwatch.isColorSimilar(darkMutedSwatch, 85)) {
                    lightVibrantSwatch = App.AppContext.resources.getColour(R.color.colorWhite)
                    if (dominantSwatch.isColorSimilar(lightVibrantSwatch, 85)) {
                        dominantSwatch = App.AppContext.resources.getColour(R.color.colorVideoGrey)
                        lightVibrantSwatch = App.AppContext.resources.getColour(R.color.colorWhite)
                    }
                }
            }
            //Pass the colours to the callback
            callback?.invoke(res, lightVibrantSwatch, dominantSwatch)
        }
        return false
    }

    override fun onLoadFailed(
        e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean
    ): Boolean {
        return false
    }
}
