/*
 * Builds and pushes the 4x1 home-screen widget: album art, a background colour, a fading strip,
 * the last-played playlist text, previous/play-pause/next buttons and two side buttons whose
 * action is chosen in settings. onUpdate reads the owner name from Prefs, expands it with
 * WebScriptHelper.injectPlaceholders and hands the result to FunctionHelper.loadBitmap. Its
 * callback supplies a bitmap plus icon and background colours, and every widget id is built from
 * those same three values. Playback, shuffle, repeat and side-button choices are read from Prefs
 * at the moment each widget is built, and createGradientBitmap renders the strip in the background
 * colour.
 */
package `in`.beltenex.muetubepre.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.g.PlayerNotifier
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.utils.getResourceByName

import kotlin.math.roundToInt
import `in`.beltenex.muetubepre.utils.formatNew

class WidgetFourByOneProvider : AppWidgetProvider() {

    /**
     * Renders a left-to-right linear gradient, from fully transparent to the given colour, into a
     * new ARGB_8888 bitmap sized in dp; returns null if anything throws, so callers must handle a
     * missing bitmap.
     */
    fun createGradientBitmap(
        @ColorInt color: Int,
        dpWidth: Int,
        dpHeight: Int
    ): Bitmap? {
        // Any failure is caught, so a bad size or allocation error yields null rather than
        // crashing the widget update. For example, a width of 0 dp makes a 0 px bitmap, which
        // Bitmap.createBitmap rejects.
        return try {
            val gradient = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(App.AppContext.resources.getColour(android.R.color.transparent), color)
            )

            gradient.gradientType = GradientDrawable.LINEAR_GRADIENT

            // Converts dp to pixels with the screen density, rounding to the nearest pixel. At
            // density 2.75, 24 x 76 dp becomes 66 x 209 px.
            val scaleFactor = App.AppContext.resources.displayMetrics.density
            val bmp = Bitmap.createBitmap(
                (scaleFactor * dpWidth).roundToInt(),
                (scaleFactor * dpHeight).roundToInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmp)
            // A drawable draws only inside its bounds, and a new GradientDrawable has empty
            // bounds, so without this the bitmap would stay fully transparent.
            gradient.setBounds(0, 0, canvas.width, canvas.height)
            gradient.draw(canvas)

            bmp
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Builds a fresh RemoteViews for every id in appWidgetIds and replaces that widget's content.
     * Nothing is pushed until loadBitmap invokes its callback.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val ownerName = Prefs.getString(App.AppContext, "93f", "")
        // The callback's bitmap, iconColour and backgroundColour are shared by all ids in this
        // update. The tint of every icon and the colour of the text and gradient come from them.
        FunctionHelper.loadBitmap(WebScriptHelper.injectPlaceholders(App.ownerName, App.searchURL, ownerName), null) { bitmap, iconColour, backgroundColour ->
            appWidgetIds.forEach { appWidgetId ->
                val views = RemoteViews(
                    context.packageName,
                    R.layout.widget_layout_four_by_one
                )
                // Tapping the album art fires the PendingIntent from
                // PlayerNotifier.mainActivityPendingIntent.
                views.setOnClickPendingIntent(R.id.album_art, PlayerNotifier().mainActivityPendingIntent())

                // Update the bitmap
                views.setImageViewBitmap(R.id.album_art, bitmap)

                // Update colour of the background
                views.setInt(R.id.widget_layout_medium, "setBackgroundColor", backgroundColour)

                // Draw minimiseGradientViewNew
                val gradient: Bitmap? = createGradientBitmap(backgroundColour, 24, 76)
                // If the gradient could not be made, the image view keeps whatever the layout
                // gives it.
                if (gradient != null) views.setImageViewBitmap(R.id.minimiseGradientViewNew, gradient)

                // The format string gets the values stored under "2gf" and "33b", each defaulting
                // to an empty string. Three spaces are prefixed to the result.
                val playlistText = "   " + String.formatNew(
                    App.AppContext.getString(R.string.playlist_author_for_last_playing),
                    Prefs.getString(App.AppContext, "2gf", ""),
                    Prefs.getString(App.AppContext, "33b", "")
                )

                // Both text views get the same string; which one shows is decided later from
                // the playing state. The new RemoteViews replace the widget's whole, so the text
                // goes on at every update.
                views.setTextViewText(R.id.textPlayed, playlistText)
                views.setTextViewText(R.id.textPaused, playlistText)
                // Only store the text again when it has changed for this widget
                if (playlistText != Prefs.getString(App.AppContext, "lpwt32$appWidgetId", "")) {
                    // The cache key includes the widget id, so each widget tracks its own last
                    // pushed text.
                    Prefs.put(App.AppContext, "lpwt32$appWidgetId", playlistText)
                }

                // Each control icon follows the same steps: look it up by name, skip it if the
                // lookup returns null, tint a wrapped copy with iconColour, then flatten it to a
                // bitmap at its intrinsic size for setImageBitmap.
                val prevIconDrawable = App.AppContext.resources.getResourceByName("ic_notification_previous")
                if (prevIconDrawable != null) {
                    val wrapDrawable = DrawableCompat.wrap(prevIconDrawable)
                    DrawableCompat.setTint(wrapDrawable, iconColour)
                    val bitmap = wrapDrawable.toBitmap()
                    views.setBitmap(R.id.prev_button, "setImageBitmap", bitmap)
                }
                // The previous-button click is bound even when its icon lookup returned null.
                views.setOnClickPendingIntent(R.id.prev_button, PlayerNotifier().previousVideoPendingIntent())

                // Both texts first get the icon colour; the playing-state branch below then makes
                // one of them transparent.
                views.setTextColor(R.id.textPlayed, iconColour)
                views.setTextColor(R.id.textPaused, iconColour)

                // An unset "lipb1" counts as paused.
                val isPlaying = Prefs.getBoolean(App.AppContext, "lipb1", false)
                if (isPlaying) {
                    // While playing, textPaused is coloured transparent and also made invisible.
                    views.setTextColor(R.id.textPaused, App.AppContext.resources.getColour(android.R.color.transparent))
                    views.setViewVisibility(R.id.textPaused, View.INVISIBLE)
                } else {
                    // While paused, textPlayed only gets a transparent colour, and textPaused is
                    // made visible.
                    views.setTextColor(R.id.textPlayed, App.AppContext.resources.getColour(android.R.color.transparent))
                    views.setViewVisibility(R.id.textPaused, View.VISIBLE)
                }
                // The icon shows the action a tap will take: a pause icon while playing, a play
                // icon while paused.
                val playPauseDrawable = App.AppContext.resources.getResourceByName(if (isPlaying) {"ic_notification_pause"} else {"ic_notification_play"})
                if (playPauseDrawable != null) {
                    val wrapDrawable = DrawableCompat.wrap(playPauseDrawable)
                    DrawableCompat.setTint(wrapDrawable, iconColour)
                    val bitmap = wrapDrawable.toBitmap()
                    views.setBitmap(R.id.play_button, "setImageBitmap", bitmap)
                }
                // The play-button intent follows the same state, so one tap sends pause while
                // playing and play while paused.
                views.setOnClickPendingIntent(R.id.play_button, if (isPlaying) { PlayerNotifier().pausePendingIntent() } else { PlayerNotifier().playPendingIntent() })

                val nextIconDrawable = App.AppContext.resources.getResourceByName("ic_notification_next")
                if (nextIconDrawable != null) {
                    val wrapDrawable = DrawableCompat.wrap(nextIconDrawable)
                    DrawableCompat.setTint(wrapDrawable, iconColour)
                    val bitmap = wrapDrawable.toBitmap()
                    views.setBitmap(R.id.next_button, "setImageBitmap", bitmap)
                }
                // The next-button click is bound even when its icon is missing.
                views.setOnClickPendingIntent(R.id.next_button, PlayerNotifier().nextVideoPendingIntent())

                // Shuffle and repeat states are read once here and used by both side-button slots,
                // so the two slots show the same state.
                val shuffleState = Prefs.getBoolean(App.AppContext, "islo4", false)
                val repeatState = Prefs.getBoolean(App.AppContext, "irlo3", false)

                // The left slot's action comes from "li43", defaulting to 0, the close button.
                // Each case sets its own click intent and returns the icon to tint afterwards.
                val leftButtonIcon : Drawable? = when (Prefs.getInt(App.AppContext, "li43", 0)) {
                    0 -> {
                        // Slot value 0 gets a close icon and fires killPendingIntent.
                        val leftButtonIcon = App.AppContext.resources.getResourceByName("ic_close_black_24dp")
                        views.setOnClickPendingIntent(R.id.left_button, PlayerNotifier().killPendingIntent())
                        leftButtonIcon
                    }
                    1 -> {
                        val leftButtonIcon = App.AppContext.resources.getResourceByName("ic_playlist_add_black_24dp")
                        views.setOnClickPendingIntent(R.id.left_button, PlayerNotifier().addToPlaylistPendingIntent())
                        leftButtonIcon
                    }
                    // The shuffle icon shows the current state, but the same shufflePendingIntent
                    // is sent whether shuffle is on or off.
                    2 -> {
                        val leftButtonIcon = App.AppContext.resources.getResourceByName(
                            if (shuffleState) "ic_shuffle_black_24dp" else "ic_shuffle_faint_notification_black_24dp"
                        )
                        views.setOnClickPendingIntent(R.id.left_button, PlayerNotifier().shufflePendingIntent())
                        leftButtonIcon
                    }
                    3 -> {
                        val leftButtonIcon = App.AppContext.resources.getResourceByName(
                            if (repeatState) "ic_repeat_one_black_24dp" else "ic_repeat_faint_notification_black_24dp"
                        )
                        // The repeat intent toggles: when repeat is on the tap sends repeatOff,
                        // and when off it sends repeatOn.
                        views.setOnClickPendingIntent(R.id.left_button, if (repeatState) PlayerNotifier().repeatOffPendingIntent() else PlayerNotifier().repeatOnPendingIntent())
                        leftButtonIcon
                    }
                    4 -> {
                        val leftButtonIcon = App.AppContext.resources.getResourceByName("ic_file_download_black_24dp")
                        views.setOnClickPendingIntent(R.id.left_button, PlayerNotifier().downloadPendingIntent())
                        leftButtonIcon
                    }
                    5 -> {
                        val leftButtonIcon = App.AppContext.resources.getResourceByName("ic_thumb_up_black_24dp")
                        views.setOnClickPendingIntent(R.id.left_button, PlayerNotifier().likePendingIntent())
                        leftButtonIcon
                    }
                    6 -> {
                        val leftButtonIcon = App.AppContext.resources.getResourceByName("ic_share_black_24dp")
                        views.setOnClickPendingIntent(R.id.left_button, PlayerNotifier().sharePendingIntent())
                        leftButtonIcon
                    }
                    else -> {
                        // A value outside 0 to 6 sets no icon and no click intent, leaving the
                        // layout's default button.
                        null
                    }
                }
                // The icon is applied only when a case found one; the click intent was already
                // bound inside the case.
                if (leftButtonIcon != null) {
                    val wrapDrawable = DrawableCompat.wrap(leftButtonIcon)
                    DrawableCompat.setTint(wrapDrawable, iconColour)
                    val bitmap = wrapDrawable.toBitmap()
                    views.setBitmap(R.id.left_button, "setImageBitmap", bitmap)
                }

                // The right slot repeats the left slot's mapping for "ri43", but an unset value
                // defaults to 3, the repeat toggle.
                val rightButtonIcon: Drawable? = when (Prefs.getInt(App.AppContext, "ri43", 3)) {
                    0 -> {
                        val rightButtonIcon = App.AppContext.resources.getResourceByName("ic_close_black_24dp")
                        views.setOnClickPendingIntent(R.id.right_button, PlayerNotifier().killPendingIntent())
                        rightButtonIcon
                    }
                    1 -> {
                        val rightButtonIcon = App.AppContext.resources.getResourceByName("ic_playlist_add_black_24dp")
                        views.setOnClickPendingIntent(R.id.right_button, PlayerNotifier().addToPlaylistPendingIntent())
                        rightButtonIcon
                    }
                    2 -> {
                        val rightButtonIcon = App.AppContext.resources.getResourceByName(
                            if (shuffleState) "ic_shuffle_black_24dp" else "ic_shuffle_faint_notification_black_24dp"
                        )
                        views.setOnClickPendingIntent(R.id.right_button, PlayerNotifier().shufflePendingIntent())
                        rightButtonIcon
                    }
                    3 -> {
                        val rightButtonIcon = App.AppContext.resources.getResourceByName(
                            if (repeatState) "ic_repeat_one_black_24dp" else "ic_repeat_faint_notification_black_24dp"
                        )
                        // As on the left, the repeat intent sent on tap is the opposite of the
                        // current repeat state.
                        views.setOnClickPendingIntent(R.id.right_button, if (repeatState) PlayerNotifier().repeatOffPendingIntent() else PlayerNotifier().repeatOnPendingIntent())
                        rightButtonIcon
                    }
                    4 -> {
                        val rightButtonIcon = App.AppContext.resources.getResourceByName("ic_file_download_black_24dp")
                        views.setOnClickPendingIntent(R.id.right_button, PlayerNotifier().downloadPendingIntent())
                        rightButtonIcon
                    }
                    5 -> {
                        val rightButtonIcon = App.AppContext.resources.getResourceByName("ic_thumb_up_black_24dp")
                        views.setOnClickPendingIntent(R.id.right_button, PlayerNotifier().likePendingIntent())
                        rightButtonIcon
                    }
                    6 -> {
                        val rightButtonIcon = App.AppContext.resources.getResourceByName("ic_share_black_24dp")
                        views.setOnClickPendingIntent(R.id.right_button, PlayerNotifier().sharePendingIntent())
                        rightButtonIcon
                    }
                    else -> {
                        // Values outside 0 to 6 leave the right button untouched.
                        null
                    }
                }
                // Same tint-and-flatten step as the left slot, applied to right_button.
                if (rightButtonIcon != null) {
                    val wrapDrawable = DrawableCompat.wrap(rightButtonIcon)
                    DrawableCompat.setTint(wrapDrawable, iconColour)
                    val bitmap = wrapDrawable.toBitmap()
                    views.setBitmap(R.id.right_button, "setImageBitmap", bitmap)
                }

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }
}
