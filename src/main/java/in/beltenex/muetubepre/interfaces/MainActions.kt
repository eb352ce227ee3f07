/*
 * Declares the actions a host object offers to other code: extracting playlists, reporting and
 * cancelling downloads, opening menus for videos, tracks and history, showing or hiding snackbars,
 * and adding to the play queue. Default values let callers pass only the arguments they need.
 */
package `in`.beltenex.muetubepre.interfaces

import android.view.View
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryEntity
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntity

interface MainActions {

    /**
     * Every parameter has a default, so callers may pass nothing. disablePlayNext is a nullable
     * Boolean, so an implementation can tell an omitted value from an explicit false.
     */
    fun extractPlaylist(
        providedId: String? = null,
        disableRandomize: Boolean = false,
        disablePlayNext: Boolean? = null
    )

    fun updateDownloadPercentage(
        videoId: String,
        isAudio: Boolean,
        title: String,
        percent: Int,
        messageText: String? = null
    )

    fun showRemoveFromLastPlayingDropDownMenu(
        view: View,
        trackEntity: TrackEntity? = null,
        playlistHistoryEntity: PlaylistHistoryEntity? = null
    )

    fun removeThisVideoIdFromTheDownloadQueue(
        videoId: String,
        remove: Boolean,
        mWorkerId: Int = -1
    )

    fun openLongPressVideoMenu(videoId: String, title: String, isPlaylist: Boolean = false)

    fun triggerDownload(
        isAudio: Boolean,
        title: String,
        videoId: String,
        isMusicDownloadMode: Boolean,
        canDownload: Boolean?,
        dontAddIfDownloading: Boolean = false
    )

    fun setAdViewMarginBottom(minimize: Boolean? = false)
    fun showSignInSnackbar(signedIn: Boolean = false)
    fun hideSignInSnackBar(cancel: Boolean = false)
    fun hideChangeQualitySnackBar(cancel: Boolean = false)
    fun triggerPsychedelicMode(inPsychedelicMode: Boolean = true)
    /**
     * The okay default is evaluated on each call that omits it, so the label is read from the
     * language context at that moment.
     */
    fun restartAppWithTitleMessage(tit: String = "", mess: String = "", okay: String = App.getLanguageContext().getString(R.string.okay))
    fun saveLastPlayingToMemory(videoId: String? = null, trackName: String? = null, channelTitle: String? = null)
    fun addNewQueueVideoId(videoIdId: String, titl: String, playNext: Boolean = false)
    fun showRadioHistoryTrackDropDownMenu(view: View, trackName: String, channelTitle: String?=null)

}
