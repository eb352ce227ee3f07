/*
 * Runs when a youtube-dl download finishes. It takes the last entry listed in the entity's
 * download folder and strips its extension to get a title, then works on the file in an IO
 * coroutine. Video downloads are moved into the media store, marked DS4 and opened. Audio
 * downloads get the new title and go to the album-art normaliser. The response argument itself is
 * never read.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import com.yausername.youtubedl_android.YoutubeDLResponse
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.VideoRepository
import `in`.beltenex.muetubepre.helpers.MP3AlbumArtNormaliser
import io.reactivex.functions.Consumer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadResponseConsumer<T>(
    private val fragment: DownloadsViewFragment,
    private val videoDownloadEntity: VideoDownloadEntity
) :
    Consumer<YoutubeDLResponse> {
    override fun accept(t: YoutubeDLResponse?) {

        // A null listing, when the path is not a readable directory, skips all work; the folder
        // must hold at least one entry, because last() throws on an empty array.
        var lastFile =
            File(videoDownloadEntity.downloadFullPath).listFiles()?.last()
        val lastFile2 = lastFile
        if (lastFile2 != null) {
            // drop the four-character file extension
            val tempFileName = lastFile2.name.substring(0, lastFile2.name.length - 4)
            // For example, Track.mp3 gives Track, which is logged and becomes both stored names.
            FunctionHelper.log("$tempFileName comp")
            if (videoDownloadEntity.requestMp4ToDownload) {
                CoroutineScope(Dispatchers.IO).launch {
                    val mediaFileRenamer =
                        VideoRepository(App.activityRef)
                    val downloadedFileUri =
                        mediaFileRenamer.moveToMediaStoreVideo(
                            lastFile2
                        )
                    if (downloadedFileUri != null) {
                        // When viewModel is null the entity is left unchanged and not updated, yet
                        // the file is still opened.
                        fragment.viewModel?.apply {
                            videoDownloadEntity.downloadStatus = "DS4"
                            videoDownloadEntity.videoTitleToDownload = tempFileName
                            videoDownloadEntity.videoMp3EditedDownloadName = tempFileName
                            updateEntity(videoDownloadEntity)
                        }
                        FunctionHelper.openDownloadedFile(
                            downloadedFileUri
                        )
                    }
                }
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    videoDownloadEntity.videoTitleToDownload = tempFileName
                    videoDownloadEntity.videoMp3EditedDownloadName = tempFileName
                    // Both names are set on the entity before it goes to the normaliser; this
                    // branch never saves the entity through the view model.
                    MP3AlbumArtNormaliser.normaliseAlbumArt(videoDownloadEntity)
                }
            }
        }
    }

}
