/*
 * Receives the playlist id whose thumbnail was missing or failed loading.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView

interface ThumbnailFailureListener {
    fun onThumbnailFailed(playlistId: String)
}
