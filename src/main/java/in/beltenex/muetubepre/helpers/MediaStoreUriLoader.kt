/*
 * Queries the external video or audio MediaStore collection and returns one content URI per row,
 * built from the row ID. Any exception gives an empty list instead of an error.
 */
package `in`.beltenex.muetubepre.helpers

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import `in`.beltenex.muetubepre.App

suspend fun getAllMediaStoreURIs(video : Boolean): MutableList<Uri> {
    var cursor: Cursor? = null
    return try {
        val collection: Uri =
                if (video) {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else {
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

        // Only the ID column is read, because each URI is just the collection URI plus that ID.
        val projection = arrayOf(MediaStore.Audio.Media._ID)
        cursor =
                App.AppContext.contentResolver.query(
                        collection,
                        projection,
                        null,
                        null,
                        null
                )
        val numberOfSongs: MutableList<Uri> =
                mutableListOf()

        if (cursor != null) {
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            while (cursor.moveToNext()) {
                val songID = cursor.getLong(idColumn)
                // For example, ID 42 in the audio collection gives the audio external content URI
                // with "/42" appended.
                val uriImage = Uri.withAppendedPath(collection, "" + songID)
                numberOfSongs.add(uriImage)
            }
        }
        cursor?.close()
        numberOfSongs
    } catch (e: Exception) {
        // The cursor is closed on both paths, so a failed read does not leave it open.
        cursor?.close()
        mutableListOf()
    }
}
