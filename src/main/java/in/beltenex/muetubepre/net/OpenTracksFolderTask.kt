package `in`.beltenex.muetubepre.net

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Result is written into the caller's ref only when a matching track path is found; otherwise it
 * keeps whatever value the caller put there, and that value is what gets opened.
 */
suspend fun openTracksFolderTask(
    withSubfolders: Boolean,
    folderName: String,
    subFolderName: String?,
    result: Ref.ObjectRef<String?>
) {
    val uri = FunctionHelper.getTrackUris(withSubfolders)
    if (!uri.isNullOrEmpty()) {
        val paths = uri.map { FunctionHelper.getFilePathFromUri(App.activityRef, it) }
        val path = paths.filterNotNull().firstOrNull {
            // A null subFolderName adds no segment, so matching then needs only the folder name
            // in the path.
            it.contains(File.separator + folderName + File.separator + (subFolderName ?: ""))
        }

        if (path != null) {
            // The subfolder name is appended to the file's parent directory unless that directory
            // already is the subfolder.
            File(path).parent?.let { temp ->
                result.element = if (!subFolderName.isNullOrEmpty() && !temp.endsWith(File.separator + subFolderName)) {
                    "$temp${File.separator}$subFolderName"
                } else {
                    temp
                }
            }
        }

        val folder = result.element
        if (folder != null) {
            FunctionHelper.openFolder(folder)
        } else {
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.no_files_found))
        }
    } else {
        // A null or empty URI list gives the same toast as finding no matching path.
        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.no_files_found))
    }
}
