/*
 * Callback that receives the recording a user asked to delete.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.library.recordings

import `in`.beltenex.muetubepre.database.radio.recording.RecordingEntity

interface DeleteListener {
    public fun onDeleteRequested(recordingEntity: RecordingEntity)
}
