/*
 * Sends a tapped carousel station to App.mainActivity's playRadioStation with false; nothing
 * happens while mainActivity is null.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.view.View
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.radio.station.StationEntity

class StationClickListener : ((StationEntity,View) -> Unit) {
    override operator fun invoke(item: StationEntity, v:View) = onItemClick(item,v)
    fun onItemClick(item: StationEntity, v: View) {
        App.mainActivity?.playRadioStation(item, false)
    }
}
