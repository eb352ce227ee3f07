/*
 * Resolves colours and drawables by id or by name in the application package, and reads a stream
 * to text.
 */
package `in`.beltenex.muetubepre.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import `in`.beltenex.muetubepre.App
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

fun Resources.getColour(id: Int): Int {
    // Ignores the receiver; the colour comes from the application context.
    return ContextCompat.getColor(App.AppContext, id)
}

fun Resources.getDrawableNew(id: Int): Drawable? {
    return ResourcesCompat.getDrawable(this, id, null)
}

fun Resources.getMipmapResourceByName(name: String): Drawable? {
    // An unknown name gives id 0, for which getDrawable throws Resources.NotFoundException.
    return ResourcesCompat.getDrawable(this, getIdentifier(name, "mipmap", App.AppContext.packageName), null)
}

fun Resources.getResourceByName(name: String): Drawable? {
    return ResourcesCompat.getDrawable(this, getIdentifier(name, "drawable", App.AppContext.packageName), null)
}

fun InputStream.readTextAndClose(charset: Charset = Charsets.UTF_8): String {
    // use closes the reader, and with it the stream, even if reading throws.
    return InputStreamReader(this, charset).buffered().use { it.readText() }
}
