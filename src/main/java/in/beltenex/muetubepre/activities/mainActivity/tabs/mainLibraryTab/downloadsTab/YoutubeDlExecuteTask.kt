/*
 * Wraps a blocking youtube-dl execution of one request in a Callable so it can run off the main
 * thread.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import com.yausername.youtubedl_android.DownloadProgressCallback
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLException
import com.yausername.youtubedl_android.YoutubeDLRequest
import com.yausername.youtubedl_android.YoutubeDLResponse
import java.util.concurrent.Callable

class YoutubeDlExecuteTask(private val request: YoutubeDLRequest, private val callback: DownloadProgressCallback) : Callable<YoutubeDLResponse> {
	@Throws(YoutubeDLException::class, InterruptedException::class)
	override fun call(): YoutubeDLResponse {
		// Blocks until the request finishes; progress is reported through the callback, and
		// YoutubeDLException or InterruptedException reach whoever runs the callable.
		return YoutubeDL.getInstance().execute(request, callback)
	}
}
