/*
 * Callbacks through which the queue list reports a completed drag reorder, a swiped entry, and
 * touches on a row that may begin a drag.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.views.queue.adapter

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import `in`.beltenex.muetubepre.database.m.VideoQueueEntityModel

interface QueueActionListener {
    fun onItemMoved(from: VideoQueueEntityModel, to: VideoQueueEntityModel)
    fun onItemSwiped(item: VideoQueueEntityModel)
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder, event: MotionEvent?)
}
