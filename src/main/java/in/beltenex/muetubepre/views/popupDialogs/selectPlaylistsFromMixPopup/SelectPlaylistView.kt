/*
 * A row view for a playlist-selection dialog: it inflates an item layout holding a radio button
 * and an image, binds a PlaylistSelectableObject to them, and reports check changes through an
 * optional callback. setupView must run before the row is useful. It records the entry, sets the
 * button text and listener, then loads the stored thumbnail. When no thumbnail is stored, it
 * fetches the playlist's JSON info off the main thread and loads the thumbnail URL named there.
 * isChecked and setChecked read and write the same radio button.
 */
package `in`.beltenex.muetubepre.views.popupDialogs.selectPlaylistsFromMixPopup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistSelectableObject
import `in`.beltenex.muetubepre.models.VideoIDJsonInfo
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.UnselectableRadioButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

class SelectPlaylistView @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(c, attrs, defStyleAttr) {

    /**
     * Stays null until setupView assigns it.
     */
    var playlistObject: PlaylistSelectableObject? = null

    init {
        // The layout is inflated without a root and then added, so it becomes this FrameLayout's
        // only child.
        val infl = inflate(c, R.layout.select_playlists_to_remove_from_mix_dialog_item, null)
        addView(infl)
    }

    fun isChecked(): Boolean {
        return this.run {
            // If the layout has no such button, the safe call yields null and the elvis turns it
            // into false.
            val button: UnselectableRadioButton? = findViewById(ViewIds.selectPlaylistRadioButton)
            button?.isChecked
        } ?: false
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupView(entry: PlaylistSelectableObject, onChanged: ((Boolean) -> Unit)?) {
        playlistObject = entry
        findViewById<UnselectableRadioButton>(ViewIds.selectPlaylistRadioButton)?.text = entry.playlistTitle
        // Each call replaces the earlier listener, so only the latest callback hears changes.
        findViewById<UnselectableRadioButton>(ViewIds.selectPlaylistRadioButton)?.setOnCheckedChangeListener(CheckedChangeListener(onChanged))
        val thumb = entry.playlistThumbnailUrl
        if (thumb.isNullOrEmpty()) {
            // No stored thumbnail: look it up from the playlist's info instead
            GlobalScope.launch {
                // The playlist id goes into the parameter named playlistTitle; the coroutine is
                // not tied to this view's lifetime.
                sortOutTitle(entry.playlistId)
            }
        } else {
            FunctionHelper.loadThumbnail(thumb, findViewById<ImageView>(ViewIds.selectPlaylistImageView)!!, true, NoOpBitmapCallback)
        }
    }

    /**
     * Adapts the nullable Kotlin callback to Android's listener; a null callback makes changes
     * silent.
     */
    private class CheckedChangeListener(private val callback: ((Boolean) -> Unit)?) : android.widget.CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(p0: android.widget.CompoundButton?, isChecked: Boolean) {
            callback?.invoke(isChecked)
        }
    }

    /**
     * Ignores the bitmap and both ints the loader passes back.
     */
    private object NoOpBitmapCallback : (Bitmap?, Int, Int) -> Unit {
        override fun invoke(p1: Bitmap?, p2: Int, p3: Int): Unit { }
    }

    private object NoOpThumbnailCallback : (Bitmap?, Int, Int) -> Unit {
        override fun invoke(p1: Bitmap?, p2: Int, p3: Int): Unit { }
    }

    // Fetches the playlist's JSON info and loads the thumbnail it names
    private suspend fun sortOutTitle(playlistTitle: String) {

        try {
            // Fills the stored "jsonPlaylistIdInfo" template with App.searchURL and the id.
            val farsequrl = WebScriptHelper.injectPlaceholders(
                Prefs.getString(App.activityRef, "jsonPlaylistIdInfo"),
                App.searchURL,
                playlistId = playlistTitle
            )
            // Any read failure becomes an empty string, which the check below treats as no result.
            val response = withContext(Dispatchers.Default) {
                try {
                    URL(farsequrl).readText()
                } catch (_: Exception) {
                    ""
                }
            }

            if (response.isNotEmpty()) {

                // A parse failure reaches the outer catch, which only shows a debug toast.
                val videoIdJsonInfoObject: VideoIDJsonInfo = AppConfig.gson.fromJson(
                    response,
                    object : TypeToken<VideoIDJsonInfo>() {}.type
                )

                // Touching the ImageView needs the main thread; a null thumbnail_url leaves the
                // image unchanged.
                withContext(Dispatchers.Main) {
                    videoIdJsonInfoObject.thumbnail_url?.let { thumbnail ->
                        FunctionHelper.loadThumbnail(thumbnail, findViewById<ImageView>(ViewIds.selectPlaylistImageView)!!, true, NoOpThumbnailCallback)
                    }
                }
            }
        } catch (e: Exception) {
            FunctionHelper.showDebugToast("sortOutTitle error")
        }
    }

    fun setChecked(state: Boolean) {
        // Changing the state through isChecked also fires the listener set in setupView.
        findViewById<UnselectableRadioButton>(ViewIds.selectPlaylistRadioButton)?.isChecked = state
    }
}
