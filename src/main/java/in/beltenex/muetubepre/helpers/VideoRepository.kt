/*
 * Copies a finished audio or video file into shared public storage and returns a content Uri for
 * the copy, leaving the source file in place. Each public suspend entry point picks a path by
 * Android version. On Q and above it inserts a pending MediaStore row, streams the bytes into it,
 * then clears the pending flag. On older versions it copies the file into the public Music or
 * Movies directory, asks the media scanner to index it, and returns a FileProvider Uri built from
 * the companion authority. Stored preferences can name a subfolder under either directory.
 */
package `in`.beltenex.muetubepre.helpers

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source

/**
 * Holds the context that supplies the content resolver, the media scanner and the FileProvider
 * lookup.
 */
class VideoRepository(private val context: Context) {

    /**
     * Checks free space before any I/O and returns null after a toast when it is short.
     * `overwrite` only changes the name: true turns underscores into spaces, while false and null
     * keep the name as it is.
     */
    suspend fun moveToMediaStore(file: File, overwrite: Boolean? = null): Uri? {
        if (!FunctionHelper.hasEnoughSpace()) {
            val languageContext = App.getLanguageContext()
            val s = languageContext.getString(R.string.insufficient_space_on_device)
            FunctionHelper.showToastAndLog(s)
            return null
        }

        return if (FunctionHelper.isAndroidQOrAbove()) {
            moveToMediaStoreQ(file, overwrite)
        } else {
            moveToMediaStoreLegacy(file, overwrite)
        }
    }

    private suspend fun moveToMediaStoreLegacy(file: File, overwrite: Boolean?): Uri? = withContext(Dispatchers.IO) {
        // An absent or empty "if28" preference puts audio directly in Music.
        val if28 = Prefs.getString(App.activityRef, "if28", "") ?: ""

        val mediaDirPath =
            if (if28.isEmpty()) {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path
            } else {
                // For example, "if28" set to "Mixes" gives a path ending in Music/Mixes.
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + File.separator + if28
            }
        // Creates any missing parent folders, and its result is not checked, so a directory that
        // already exists is fine. This runs even when the source file turns out not to exist.
        File(mediaDirPath).mkdirs()
        val targetFilename =
            if (overwrite == true) {
                // For example, "my_song.mp3" becomes "my song.mp3".
                file.name.replace("_", " ")
            } else file.name

        val targetFile = File(mediaDirPath, targetFilename)
        var result: Uri? = null

        // A missing source gives null, with nothing copied and nothing scanned.
        if (file.exists()) {

            // Copy file to target directory
            val bufferedSink = targetFile.sink().buffer()
            // Okio's file sink truncates, so an existing file with the same target name is
            // replaced.
            bufferedSink.writeAll(file.source())
            bufferedSink.close()

            // Notify Android's Media Scanner
            val extension = file.name.substring(file.name.indexOf(".") + 1)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            // The scan runs asynchronously with no callback, so the Uri is returned before
            // indexing finishes.
            MediaScannerConnection.scanFile(context, arrayOf(targetFile.absolutePath), arrayOf(mimeType), null)

            // Generate Uri
            result = FileProvider.getUriForFile(context, authority, targetFile)
        }
        return@withContext result
    }

    @SuppressLint("InlinedApi")
    private suspend fun moveToMediaStoreQ(file: File, overwrite: Boolean?): Uri? = withContext(Dispatchers.IO) {
        // Targets the audio collection on the primary external volume.
        val contentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        var result: Uri? = null

        if (file.exists()) {
            val extension = file.name.substring(file.name.indexOf(".") + 1)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            val if28 = Prefs.getString(App.activityRef, "if28", "") ?: ""

            val relPath =
                if (if28.isEmpty()) {
                    Environment.DIRECTORY_MUSIC
                } else {
                    // The relative path is stored in the row, and MediaStore places the file under
                    // it.
                    Environment.DIRECTORY_MUSIC + File.separator + if28
                }



            val data = ContentValues()
            val displayName =
                if (overwrite == true) {
                    file.name.replace("_", " ")
                } else {
                    file.name
                }

            data.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            data.put(MediaStore.Audio.Media.RELATIVE_PATH, relPath)
            data.put(MediaStore.Audio.Media.MIME_TYPE, mimeType)
            // While IS_PENDING is 1, the row is hidden from other apps until the bytes are
            // written.
            data.put(MediaStore.Audio.Media.IS_PENDING, 1)

            val resolver = context.contentResolver
            // A null insert makes the method return null with nothing written.
            result = resolver.insert(contentUri, data)

            // Write to disk
            if (result != null) {
                // If no stream is opened, the copy is skipped but the pending flag is still
                // cleared below.
                val stream = resolver.openOutputStream(result)
                stream?.use { outStream ->
                    val bufferedSink = outStream.sink().buffer()
                    bufferedSink.writeAll(file.source())
                    bufferedSink.close()
                }
                // Clearing the values means the update changes only IS_PENDING, which publishes
                // the item.
                data.clear()
                data.put(MediaStore.Audio.Media.IS_PENDING, 0)
                resolver.update(result, data, null, null)
            }
        }

        return@withContext result
    }

    /**
     * Unlike the audio path, this does not check free space and never renames the file.
     */
    suspend fun moveToMediaStoreVideo(file: File): Uri? {
        return if (FunctionHelper.isAndroidQOrAbove()) {
            moveToMediaStoreVideoQ(file)
        } else {
            moveToMediaStoreVideoLegacy(file)
        }
    }

    private suspend fun moveToMediaStoreVideoLegacy(file: File): Uri? = withContext(Dispatchers.IO) {
        // An empty or absent "if29" preference puts video directly in Movies.
        val if29 = Prefs.getString(App.activityRef, "if29", "") ?: ""

        val videosDirPath =
            if (if29.isEmpty()) {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).path
            } else {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + File.separator + if29
            }
        File(videosDirPath).mkdirs()

        // Keeps the source name, so an existing file with that name is truncated and rewritten.
        val targetFile = File(videosDirPath, file.name)
        var result: Uri? = null

        if (file.exists()) {

            // Copy file to target directory
            val bufferedSink = targetFile.sink().buffer()
            bufferedSink.writeAll(file.source())
            bufferedSink.close()

            // Notify Android's Media Scanner
            val extension = file.name.substring(file.name.indexOf(".") + 1)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            MediaScannerConnection.scanFile(context, arrayOf(targetFile.absolutePath), arrayOf(mimeType), null)

            // Generate Uri
            result = FileProvider.getUriForFile(context, authority, targetFile)
        }
        return@withContext result
    }

    @SuppressLint("InlinedApi")
    private suspend fun moveToMediaStoreVideoQ(file: File): Uri? = withContext(Dispatchers.IO) {
        // Targets the video collection on the primary external volume.
        val contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        var result: Uri? = null

        if (file.exists()) {
            val extension = file.name.substring(file.name.indexOf(".") + 1)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            val if29 = Prefs.getString(App.activityRef, "if29", "") ?: ""

            val relPath =
                if (if29.isEmpty()) {
                    Environment.DIRECTORY_MOVIES
                } else {
                    Environment.DIRECTORY_MOVIES + File.separator + if29
                }

            val data = ContentValues()
            data.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            data.put(MediaStore.Video.Media.RELATIVE_PATH, relPath)
            data.put(MediaStore.Video.Media.MIME_TYPE, mimeType)
            data.put(MediaStore.Video.Media.IS_PENDING, 1)

            val resolver = context.contentResolver
            result = resolver.insert(contentUri, data)

            // Write to disk
            if (result != null) {
                val stream = resolver.openOutputStream(result)
                stream?.use { outStream ->
                    val bufferedSink = outStream.sink().buffer()
                    bufferedSink.writeAll(file.source())
                    bufferedSink.close()
                }
                data.clear()
                data.put(MediaStore.Video.Media.IS_PENDING, 0)
                // Publishes the row only after the copy attempt has finished.
                resolver.update(result, data, null, null)
            }
        }

        return@withContext result
    }

    companion object {

        /**
         * Used as the FileProvider authority by both legacy paths, and exposed to callers through
         * `authority`.
         */
        private const val AUTHORITY = "in.beltenex.muetubepre.provider"

        val authority: String
            get() = AUTHORITY
    }
}
