/*
 * Receives the outcome of a download and, when both the file and its entity are present,
 * normalises album art on the IO dispatcher.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class DownloadedFileHandler: (File?, VideoDownloadEntity?) -> Unit {
	override fun invoke(file: File?, entity: VideoDownloadEntity?) {
		onDownloaded(file, entity)
	}

    fun onDownloaded(file: File?, entity: VideoDownloadEntity?) {
	    // Either argument being null means nothing is done.
	    if(file != null && entity != null){
		    CoroutineScope(Dispatchers.IO).launch {
			    MarkDownloadedCoroutine(entity).run()
		    }
	    }
    }
}
