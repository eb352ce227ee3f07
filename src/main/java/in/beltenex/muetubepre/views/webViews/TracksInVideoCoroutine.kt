/*
 * Shows a list of track strings in the main activity, or a localized toast instead when the list
 * is empty.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal fun showTracksInVideo(tracks: ArrayList<String>) {
    // Returning early means showTracksList never receives an empty list.
    if (tracks.isEmpty()) {
        val message = App.getLanguageContext().getString(R.string.no_lyrics_found)
        FunctionHelper.showToastAndLog(message)
        return
    }
    App.mainActivity?.showTracksList(tracks)
}
