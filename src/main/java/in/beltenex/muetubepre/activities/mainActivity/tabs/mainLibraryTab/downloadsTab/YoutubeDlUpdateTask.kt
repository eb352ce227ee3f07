package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLException
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.activities.updater.YoutubeDlUpdater
import java.util.concurrent.Callable

/**
 * Callable wrapper that updates youtube-dl through the shared updater; a YoutubeDLException
 * propagates to whoever runs the callable.
 */
object YoutubeDlUpdateTask : Callable<YoutubeDL.UpdateStatus> {
	@Throws(YoutubeDLException::class)
	override fun call(): YoutubeDL.UpdateStatus {
		return YoutubeDlUpdater.instance.updateYoutubeDl(App.updateURL)
	}
}
