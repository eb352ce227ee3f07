package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import `in`.beltenex.muetubepre.helpers.findMediaURIInStorage

import `in`.beltenex.muetubepre.utils.StringUtils
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sanitizes the title before building the queue URI, then hands off to the main dispatcher so the
 * queue item is added on the UI thread.
 */
class AddQueueVideoIdCoroutine(val fragment: DownloadsViewFragment, val videoId: String, val isFlag: Boolean, val title: String) {
	suspend fun run() {
		val videoUri = findMediaURIInStorage(isFlag, StringUtils.sanitizeFileName(title))
		CoroutineScope(Dispatchers.Main).launch {
			addQueueItem(fragment, videoId, title, isFlag, videoUri)
		}
	}
}
