package `in`.beltenex.muetubepre.activities.recorder.core

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import `in`.beltenex.muetubepre.activities.radioPlayer.player.RadioPlayer
import `in`.beltenex.muetubepre.database.radio.recording.RecordingEntity
import `in`.beltenex.muetubepre.database.radio.recording.RecordingRepository
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records the station a [RadioPlayer] plays: its audio is copied, as it arrives, to a file in the
 * Music folder named after the station and the start time, which is listed as a recording.
 */
class RadioRecorder {

    fun startRecording(context: Context, player: RadioPlayer) {
        // Only one recording at a time; a second call is ignored.
        if (player.isRecording()) return
        val type = player.contentType ?: "audio/mpeg"
        // For example, "audio/aacp" gives aac, "application/ogg" gives ogg, and any other type
        // gives mp3.
        val extension = if (type.contains("aac") || type.contains("mp4")) "aac" else if (type.contains("ogg")) "ogg" else "mp3"
        val time = SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(Date())
        // Characters that file names do not allow become "_": "Jazz: Live" becomes "Jazz_ Live".
        val title = ((player.station?.name ?: "").ifEmpty { "Radio" } + " " + time).replace(Regex("[\\\\/:*?\"<>|]"), "_")
        // With no output, nothing is recorded and nothing is listed.
        val output = openOutput(context, "$title.$extension", type) ?: return
        player.startRecording(output)
        // Listed under the title without its extension.
        RecordingRepository().insert(RecordingEntity(recordingTitle = title))
    }

    fun stopRecording(player: RadioPlayer) {
        player.stopRecording()
    }

    private fun openOutput(context: Context, fileName: String, type: String): OutputStream? {
        // If the MediaStore insert fails or gives no uri, the file goes to the app's own folder
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, type)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC)
            }
            val uri = try { context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) } catch (e: Exception) { null }
            uri?.let { return context.contentResolver.openOutputStream(it) }
        }
        // Before Q this is the public Music folder; from Q it is the app's external Music folder,
        // or its internal files folder when there is no external storage.
        @Suppress("DEPRECATION")
        val folder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
        else context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) ?: context.filesDir
        folder.mkdirs()
        return FileOutputStream(File(folder, fileName))
    }
}
