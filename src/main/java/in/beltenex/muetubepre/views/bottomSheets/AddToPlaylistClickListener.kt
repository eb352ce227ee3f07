/*
 * Handles a tap that adds one video to a playlist. It checks sign-in first, then the video id, and
 * only then starts the add through a hidden web view owned by the main activity.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import android.view.View
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.views.webViews.AddToPlaylistWebView
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

class AddToPlaylistClickListener(
        private val videoId: String?,
        private val title: String,
        private val channel: String
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Sign-in takes precedence, so the video id is never examined while
        // FunctionHelper.isUvKeyEmpty() is true.
        if (FunctionHelper.isUvKeyEmpty())
            App.mainActivity?.promptSignIn(true)
        else {
            // A null or empty id only shows a toast and leaves the sheet open.
            if (videoId.isNullOrEmpty())
                FunctionHelper
                    .showToastAndLog(App.getLanguageContext()
                    .getString(R.string.add_playlist_to_add_to_in_settings_or_gestures))
            else {
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.adding_to_playlist))
                // The view is attached to the main activity before loadVideo runs, so the page
                // loads inside an already-added hidden view.
                AddToPlaylistWebView(App.activityRef).also { App.mainActivity?.addHiddenAddToPlaylistView(it) }.loadVideo(videoId, title, channel)
                // The preference defaults to true when unset, so the sheet closes after a tap
                // unless it was turned off.
                if ("dismissPopover".toSharedPrefBoolean(true))
                    App.mainActivity?.hideMenuSheet()
            }
        }
    }
}
