/*
 * Decides what to do when a video is queued for download, based on its stored record and on local
 * storage. With no same-title URI, it fetches the existing record as an RxJava Single and branches
 * on its status. DS3 is reset to DS1 and reinserted. DS4 is reinserted only when its edited MP3
 * name is missing from storage. Any other status only shows a toast. A failed lookup inserts a
 * fresh download. With a same-title URI, it stores a DS4 record under the sanitized title and
 * reports a previous download.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import `in`.beltenex.muetubepre.helpers.findMediaURIInStorage

import android.annotation.SuppressLint
import android.net.Uri
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.utils.StringUtils
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import io.reactivex.observers.DisposableSingleObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Disposable returned by subscribeWith is not kept, so the lint check on ignored results is
 * silenced.
 */
@SuppressLint("CheckResult")
fun addQueueItem(
    fragment: DownloadsViewFragment,
    videoIdToDownload: String,
    videoTitle: String,
    renameIfSame: Boolean,
    sameTitleItemUri: Uri?
) {
    if (sameTitleItemUri == null) {
        fragment.viewModel?.observeDownload(
            videoIdToDownload, renameIfSame
        )
            ?.subscribeWith(object :
                DisposableSingleObserver<VideoDownloadEntity>() {
                override fun onSuccess(downloadItemToUpdate: VideoDownloadEntity) {
                    // For status DS3, the old record is first set back to DS1 with 0, and then
                    // insertDownload queues the item again.
                    if (downloadItemToUpdate.downloadStatus == "DS3") {
                        fragment.updateDownloadStatus(
                            downloadItemToUpdate.videoIdToDownload,
                            downloadItemToUpdate.requestMp4ToDownload, "DS1", 0
                        )
                        fragment.insertDownload(
                            videoIdToDownload, videoTitle, renameIfSame
                        )
                    } else if (downloadItemToUpdate.downloadStatus == "DS4") {
                        // The storage lookup runs on the Default dispatcher, and its result is
                        // handed to a Main coroutine so the fragment calls and toast run on the
                        // main thread.
                        CoroutineScope(Dispatchers.Default).launch {
                            var mp3TitleMismatchUri =
                                findMediaURIInStorage(renameIfSame, downloadItemToUpdate.videoMp3EditedDownloadName)
                            CoroutineScope(Dispatchers.Main).launch {
                                if (mp3TitleMismatchUri === null) {
                                    fragment.updateDownloadStatus(
                                        downloadItemToUpdate.videoIdToDownload,
                                        downloadItemToUpdate.requestMp4ToDownload,
                                        "DS1",
                                        0
                                    )
                                    fragment.insertDownload(
                                        videoIdToDownload, videoTitle, renameIfSame
                                    )
                                } else
                                    FunctionHelper.showToastAndLog(
                                        App.getLanguageContext().getString(R.string.previously_downloaded)
                                    )
                            }
                        }
                    } else
                        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.already_downloading))
                }

                // Any lookup failure is treated like a missing record, so the video is still
                // inserted as a new download.
                override fun onError(e: Throwable) {
                    fragment.insertDownload(
                        videoIdToDownload, videoTitle, renameIfSame
                    )
                }
            })
    } else {
        // If viewModel is null, no record is stored, yet the toast below still shows.
        fragment.apply {
            viewModel?.addDownload(
                VideoDownloadEntity(
                    videoIdToDownload = videoIdToDownload,
                    videoTitleToDownload = StringUtils.sanitizeFileName(videoTitle),
                    initialOrBackupFlag = renameIfSame,
                    downloadStatus = "DS4",
                    videoMp3EditedDownloadName = StringUtils.sanitizeFileName(videoTitle)
                )
            )
        }
        FunctionHelper.showToastAndLog(
            App.getLanguageContext().getString(R.string.previously_downloaded)
        )
    }
}
