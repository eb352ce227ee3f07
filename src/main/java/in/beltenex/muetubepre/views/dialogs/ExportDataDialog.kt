/*
 * Builds a zip of the app's database files and preference files in the cache and offers it through
 * a share chooser. The positive button calls exportData, turns the returned file into a content
 * URI with VideoRepository.authority, and starts the chooser with read access on that URI.
 * exportData sits in the companion, so it needs only a Context and no shown dialog.
 */
package `in`.beltenex.muetubepre.views.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.VideoRepository
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Settings' "Export data": packs the app's database and its preferences into one zip in the cache
 * and hands it to a share chooser.
 */
class ExportDataDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setTitle(App.getLanguageContext().getString(R.string.export_data))
            .setMessage(App.getLanguageContext().getString(R.string.export_data_message))
            .setNegativeButton(App.getLanguageContext().getString(R.string.close), null)
            .setPositiveButton(App.getLanguageContext().getString(R.string.export_data)) { _, _ ->
                val context = requireActivity()
                val uri = FileProvider.getUriForFile(context, VideoRepository.authority, exportData(context))
                // FLAG_GRANT_READ_URI_PERMISSION lets the app picked in the chooser read the zip
                // through the content URI.
                val send = Intent(Intent.ACTION_SEND).setType("application/zip")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, App.getLanguageContext().getString(R.string.export_data)))
            }
            .create()

    companion object {
        /** Name of the Room database file (AppDatabase). */
        const val DATABASE_NAME = "app-db-225"

        /**
         * Writes cache/export/muetube-data.zip with the database files (and their journal) under
         * databases/ and the preference files under shared_prefs/, and returns it.
         */
        fun exportData(context: Context): File {
            // getDatabasePath gives a path under the databases folder, so two parents up is the
            // app's data directory, which holds both databases and shared_prefs.
            val dataDir = context.getDatabasePath(DATABASE_NAME).parentFile!!.parentFile!!
            val sources = listOf("databases", "shared_prefs").flatMap { folder ->
                File(dataDir, folder).listFiles()?.filter {
                    // Every regular file in shared_prefs is taken, but from databases only names
                    // starting with DATABASE_NAME, so its companion files such as -wal or -journal
                    // go along. A folder that cannot be listed gives null and is skipped through
                    // orEmpty.
                    it.isFile && (folder == "shared_prefs" || it.name.startsWith(DATABASE_NAME))
                }?.sortedBy { it.name }.orEmpty().map { "$folder/${it.name}" to it }
            }
            val out = File(context.cacheDir, "export/muetube-data.zip")
            out.parentFile!!.mkdirs()
            // Closing the stream through use writes the zip's central directory; without it the
            // zip cannot be read.
            ZipOutputStream(out.outputStream()).use { zip ->
                sources.forEach { (name, file) ->
                    zip.putNextEntry(ZipEntry(name))
                    // Only the file's input is closed here; the zip stream stays open for the next
                    // entry.
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            FunctionHelper.log("exported ${sources.size} files to ${out.path}")
            return out
        }
    }
}
