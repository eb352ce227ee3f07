/*
 * Callback for acting on a single TrackEntity chosen from a list.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView

import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntity

interface ItemActionListener {
    fun onItemAction(track: TrackEntity)
}
