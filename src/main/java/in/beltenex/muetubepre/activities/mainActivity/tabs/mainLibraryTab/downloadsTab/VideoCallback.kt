/*
 * Callback through which a selected downloaded video entity is passed.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.downloadsTab

import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity

interface VideoCallback {
    fun onVideoSelected(selectedVideo: VideoDownloadEntity)
}
