/*
 * Lets the owner receive the station a user swiped right to delete.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.fragments.radio.stations

import `in`.beltenex.muetubepre.database.radio.station.StationEntity

interface SwipeDeleteListener {
    fun onItemDeleted(station: StationEntity)
}
