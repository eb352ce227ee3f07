/*
 * Finds the edited MP3 of a download in audio storage and copies it to internal storage. If its
 * tags can be read, the main activity shows the song tag popup; otherwise an error toast is shown.
 */
package `in`.beltenex.muetubepre.helpers

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun findMediaInStorageAndOpenSongTagEditor(videoDownloadEntity: VideoDownloadEntity) {
    val uri = findMediaURIInStorage(false, videoDownloadEntity.videoMp3EditedDownloadName)
    CoroutineScope(Dispatchers.Main).launch {
        if (uri != null) {
            val cachePath = FunctionHelper.copyToInternalStorage(uri, videoDownloadEntity.videoMp3EditedDownloadName)
            MP3AlbumArtNormaliser.readTags(path = cachePath)?.also {
                App.mainActivity?.showSongTagPopup(it, videoDownloadEntity, cachePath)
            }
                    ?: FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.cant_edit_song))
        } else FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.cant_find_song))
    }
}
