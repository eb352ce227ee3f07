/*
 * Extracts audio from a downloaded MP4 through the consumer's fragment, then normalises the album
 * art of the consumer's entity, but only when extraction produced a file.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import `in`.beltenex.muetubepre.utils.StringUtils
import `in`.beltenex.muetubepre.helpers.MP3AlbumArtNormaliser
import java.io.File

class ConvertToMp3Coroutine(private val mp4File: File, private val consumer: Mp4ResponseConsumer) {
	suspend fun run() {
		val outDirPath = mp4File.parent + File.separator + StringUtils.sanitizeFileName(mp4File.name)
		val resultFile = outDirPath.substring(0, outDirPath.indexOf(".")) + ".mp3"
		val mp3File = consumer.fragment.getAudioFromVideo(mp4File, consumer.entity)
		// A null result from getAudioFromVideo skips the album-art step.
		if(mp3File != null) {
			MP3AlbumArtNormaliser.normaliseAlbumArt(consumer.entity)
		}
	}
}
