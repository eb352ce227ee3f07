/*
 * Sets the thumbnail URL from info on the first selectable item with a matching playlistId, then
 * refreshes the fragment's UI.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import `in`.beltenex.muetubepre.models.VideoIDJsonInfo

internal class ThumbnailUpdater(
    private val fragment: PlaylistViewFragment,
    private val playlistId: String,
    private val info: VideoIDJsonInfo
) : Runnable {
    override fun run() {
        val videoItem = fragment.selectableList.firstOrNull { videoItem ->
            videoItem.playlistId == playlistId
        }
        val thumbnailUrl = info.thumbnail_url
        // If no item matches or info has no thumbnail_url, nothing changes and no refresh happens.
        if (videoItem != null && thumbnailUrl != null) {
            fragment.selectableList[fragment.selectableList.indexOf(videoItem)].playlistThumbnailUrl =
                thumbnailUrl
            fragment.refreshUi(false)
        }
    }
}
