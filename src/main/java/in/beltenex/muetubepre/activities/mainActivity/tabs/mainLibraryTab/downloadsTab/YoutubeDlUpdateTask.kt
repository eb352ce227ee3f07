package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLException
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import java.util.concurrent.Callable

/**
 * Callable wrapper that updates youtube-dl; a YoutubeDLException propagates to whoever runs the
 * callable. On success the address updated for is stored ("dlUrl"), so it is not updated again.
 */
object YoutubeDlUpdateTask : Callable<YoutubeDL.UpdateStatus> {
	@Throws(YoutubeDLException::class)
	override fun call(): YoutubeDL.UpdateStatus {
		// youtube-dl updates only once initialised, so the updater initialises it first.
		YoutubeDL.getInstance().init(App.AppContext)
		val status = YoutubeDL.getInstance().updateYoutubeDL(App.AppContext)
		Prefs.put(App.AppContext, "dlUrl", App.updateURL)
		return status
	}
}
