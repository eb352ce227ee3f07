/*
 * Payload wrapping one nullable Android Uri, which defaults to null.
 */
package `in`.beltenex.muetubepre.e

import android.net.Uri

data class SongTagSelectImageFromGalleryEvent(var uri: Uri? = null)
