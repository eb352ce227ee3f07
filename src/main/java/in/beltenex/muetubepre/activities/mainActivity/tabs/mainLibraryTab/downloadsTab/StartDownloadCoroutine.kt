/*
 * Looks in storage for a file whose name matches the sanitized title. Only when none is found does
 * it register the entity with the view model and queue the video, on the main thread. If a match
 * exists, nothing is added and no message is shown.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import `in`.beltenex.muetubepre.helpers.findMediaURIInStorage

import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.utils.StringUtils
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CoroutineScope.startDownload(
    fragment: DownloadsViewFragment,
    videoTitle: String,
    renameIfSame: Boolean,
    videoDownloadEntity: VideoDownloadEntity,
    videoIdToDownload: String
) {
    val sameTitleUri =
        findMediaURIInStorage(renameIfSame, StringUtils.sanitizeFileName(videoTitle))
    if (sameTitleUri == null) {
        CoroutineScope(Dispatchers.Main).launch {
            fragment.viewModel?.addDownload(videoDownloadEntity)
            fragment.addToQueue(videoIdToDownload, videoTitle, renameIfSame)
        }
    }
}
