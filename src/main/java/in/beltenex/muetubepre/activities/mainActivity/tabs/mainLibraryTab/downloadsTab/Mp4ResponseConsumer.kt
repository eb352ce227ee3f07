/*
 * Handles a finished youtube-dl response by locating the downloaded MP4 and starting its
 * conversion to MP3 in the background.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import com.yausername.youtubedl_android.YoutubeDLResponse
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class Mp4ResponseConsumer(val fragment: DownloadsViewFragment, val entity: VideoDownloadEntity): io.reactivex.functions.Consumer<YoutubeDLResponse?> {
	override fun accept(t: YoutubeDLResponse?) {
		// The response itself is ignored; the entity's download path is scanned instead.
		val outDir = File(entity.downloadFullPath)
		// listFiles returns null when the path is not a readable directory, so no file is found.
		val file = outDir.listFiles()?.firstOrNull {
			it.path.contains(".mp4")
		}
		// With no MP4 found, no conversion starts.
		if (file != null) {
			CoroutineScope(Dispatchers.IO).launch {
				ConvertToMp3Coroutine(file, this@Mp4ResponseConsumer).run()
			}
		}
	}
}
