/*
 * Wraps the blocking youtube-dl execute call in a Callable, so the request runs on whichever
 * thread invokes call(), with progress reported through the given callback.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import com.yausername.youtubedl_android.DownloadProgressCallback
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import com.yausername.youtubedl_android.YoutubeDLResponse
import java.util.concurrent.Callable

class YoutubeDlCallable<V>(
    private val request: YoutubeDLRequest,
    private val callback: DownloadProgressCallback
) : Callable<YoutubeDLResponse> {
    override fun call(): YoutubeDLResponse {
        return YoutubeDL.getInstance().execute(request, callback)
    }
}
