/*
 * Runs album-art normalisation for one download entity; it is launched from DownloadedFileHandler
 * on the IO dispatcher.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.helpers.MP3AlbumArtNormaliser

class MarkDownloadedCoroutine(private val entity: VideoDownloadEntity) {
	suspend fun run() {
		MP3AlbumArtNormaliser.normaliseAlbumArt(entity)
	}
}
