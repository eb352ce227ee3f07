/*
 * Locates a download record's file in storage and opens it in a viewer with the given type, or
 * shows a not-found message. requestMp4ToDownload selects both the video or audio lookup and which
 * message is shown.
 */
package `in`.beltenex.muetubepre.helpers

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun findMediaOpen(download: VideoDownloadEntity, type: String) {
    // Look up the media in storage, then open it on the main thread
    val mediaUri =
        findMediaURIInStorage(
            download.requestMp4ToDownload, download.videoMp3EditedDownloadName
        )
    // The open runs in a new main-thread coroutine that the caller does not wait for.
    CoroutineScope(Dispatchers.Main).launch {
        if (mediaUri != null) {
            FunctionHelper.openFileWithViewer(
                mediaUri,
                type
            )
        } else {
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(if (download.requestMp4ToDownload) R.string.cant_find_video else R.string.cant_find_song))
        }
    }
}
