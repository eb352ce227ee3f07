/*
 * Builds new bitmaps by drawing onto a fresh ARGB_8888 bitmap through a Canvas, leaving the inputs
 * unchanged. padToSquare centres an image on a coloured square and shrinks it, falling back to a
 * tinted icon when the image has no area. appendHorizontally joins two images side by side.
 */
package `in`.beltenex.muetubepre.net

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getDrawableNew
import kotlin.math.max

object BitmapUtils {

    /**
     * The frame's shape, not the image's, picks the branch: a wide frame fixes the height,
     * otherwise the width. From padToSquare, a 300x300 bitmap in a 100x100 frame takes the else
     * branch and becomes 100x100. A zero or negative frame leaves the bitmap unscaled.
     */
    private fun scaleKeepAspect(bmp: Bitmap, maxW: Int, maxH: Int): Bitmap {
        if (maxH > 0 && maxW > 0) {
            val aspect = bmp.width.toFloat() / bmp.height
            val frameAspect = maxW.toFloat() / maxH
            val resultW: Int
            val resultH: Int
            if (frameAspect > 1) {
                resultW = (maxH * aspect).toInt()
                resultH = maxH
            } else {
                resultW = maxW
                resultH = (maxW / aspect).toInt()
            }
            return Bitmap.createScaledBitmap(bmp, resultW, resultH, true)
        }
        return bmp
    }

    // Centres the bitmap on a square canvas filled with the colour, then scales it to 100x100.
    fun padToSquare(srcBmp: Bitmap, color: Int): Bitmap {
        if (srcBmp.height > 0 && srcBmp.width > 0) {
            // For a 200x120 image, dim is 200, so the image is drawn at (0, 40) with 40-pixel
            // colour bands above and below.
            val dim = max(srcBmp.width, srcBmp.height)
            val dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(dstBmp)
            canvas.drawColor(color)
            canvas.drawBitmap(
                srcBmp,
                ((dim - srcBmp.width) / 2.0f),
                ((dim - srcBmp.height) / 2.0f),
                null
            )
            return scaleKeepAspect(dstBmp, 100, 100)
        }
        return notificationIcon
    }

    val notificationIcon: Bitmap
        get() {
            // Each read builds a new bitmap; the !! throws if the drawable comes back null.
            val d: Drawable =
                App.AppContext.resources.getDrawableNew(R.drawable.ic_muetube_notification_icon)!!
            val wrappedDrawable: Drawable = DrawableCompat.wrap(d)
            DrawableCompat.setTint(
                wrappedDrawable,
                App.AppContext.resources.getColour(R.color.emptyNotificationImageTint)
            )
            val bitmap = Bitmap.createBitmap(
                wrappedDrawable.intrinsicWidth,
                wrappedDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            wrappedDrawable.setBounds(0, 0, canvas.width, canvas.height)
            wrappedDrawable.draw(canvas)
            return bitmap
        }

    fun appendHorizontally(fr: Bitmap, sc: Bitmap): Bitmap {
        // The height comes from fr alone, and sc starts at x = fr.width. For a 100x100 fr and an
        // 80x120 sc, the result is 180x100, so sc's rows below 100 are not drawn.
        val bitmap = Bitmap.createBitmap(
            fr.width + sc.width,
            fr.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(fr, 0f, 0f, null)
        canvas.drawBitmap(sc, fr.width.toFloat(), 0f, null)
        return bitmap
    }

}
