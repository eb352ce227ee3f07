/*
 * Finds a stored song or video by name and deletes it through the content resolver, or optionally
 * reports that it is missing. The lookup runs in the caller's coroutine, while the delete and the
 * message run in a new main-thread coroutine that this function does not wait for.
 */
package `in`.beltenex.muetubepre.helpers

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun findMediaDelete(mediaName: String, isVideo: Boolean, notifyIfMissing: Boolean) {
    // Look up the media in storage, then delete it on the main thread
    val mediaUri =
        findMediaURIInStorage(isVideo, mediaName)
    // This new scope belongs to no lifecycle, so the function returns before the delete completes.
    CoroutineScope(Dispatchers.Main).launch {
        if (mediaUri != null) {
            App.AppContext.contentResolver.delete(
                mediaUri,
                null,
                null
            )
        } else {
            // When notifyIfMissing is false, a missing file is ignored silently.
            if (notifyIfMissing) {
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(if (isVideo) R.string.cant_find_video else R.string.cant_find_song))
            }
        }
    }
}
