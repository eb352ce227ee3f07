/*
 * Defines the three callbacks a queue list raises to its owner: a drag begun on a row's reorder
 * handle, a row moved onto another row's item, and a row swiped away.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.playQueue.shuffle

import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity

interface QueueActionListener {
    fun onDragStart(viewHolder: RecyclerView.ViewHolder, event: MotionEvent?)
    fun onItemMoved(from: PlaylistVideoEntity, to: PlaylistVideoEntity)
    fun onItemSwiped(item: PlaylistVideoEntity)
}
