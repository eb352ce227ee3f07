/*
 * Looks up a recording's audio file by its title. Then, on the main thread, it either opens the
 * file in the named target application or shows a can't-find toast.
 */
package `in`.beltenex.muetubepre.helpers

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.radio.recording.RecordingEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun findRecordingInStorageAndOpenInAnotherApp(recordingEntity: RecordingEntity, targetApplication: String) {
    val recordingURIInStorage = findMediaURIInStorage(false, recordingEntity.recordingTitle)
    // The UI step runs in a new Main scope that is not tied to the caller, so this function
    // returns without waiting for it.
    CoroutineScope(Dispatchers.Main).launch {
        if (recordingURIInStorage != null)
            FunctionHelper.openFileWithViewer(recordingURIInStorage, targetApplication)
        else
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.cant_find_recording))
    }
}
