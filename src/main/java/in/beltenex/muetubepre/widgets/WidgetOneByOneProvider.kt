/*
 * Builds and pushes the 1x1 widget: album art under a coloured overlay with a single play/pause
 * control. onUpdate follows the same path as the 4x1 widget: it expands the stored owner name,
 * passes it to FunctionHelper.loadBitmap, and applies the returned bitmap and colours to every
 * widget id.
 */
package `in`.beltenex.muetubepre.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.g.PlayerNotifier
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getResourceByName

class WidgetOneByOneProvider : AppWidgetProvider() {
    /**
     * Each id gets a new RemoteViews that replaces its content, and nothing is pushed until the
     * loadBitmap callback runs.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val ownerName = Prefs.getString(App.AppContext, "93f", "")
        FunctionHelper.loadBitmap(WebScriptHelper.injectPlaceholders(App.ownerName, App.searchURL, ownerName), null) { bitmap, iconColour, backgroundColour ->
            appWidgetIds.forEach { appWidgetId ->
                val views = RemoteViews(
                    context.packageName,
                    R.layout.widget_layout_one_by_one
                )

                // Update the bitmap
                views.setImageViewBitmap(R.id.album_art, bitmap)
                // The overlay view takes the background colour that loadBitmap returned alongside
                // the art.
                views.setInt(R.id.album_art_overlay, "setBackgroundColor", backgroundColour)

                // An unset "lipb1" counts as paused, which picks the play icon and the play
                // intent.
                val isPlaying = Prefs.getBoolean(App.AppContext, "lipb1", false)
                val playPauseDrawable = App.AppContext.resources.getResourceByName(if (isPlaying) {"ic_notification_pause"} else {"ic_notification_play"})
                if (playPauseDrawable != null) {
                    val wrapDrawable = DrawableCompat.wrap(playPauseDrawable)
                    DrawableCompat.setTint(wrapDrawable, iconColour)
                    val bitmap = wrapDrawable.toBitmap()
                    views.setBitmap(R.id.play_button, "setImageBitmap", bitmap)
                }
                // The album art and the button share one intent: pause while playing, play while
                // paused.
                views.setOnClickPendingIntent(R.id.album_art, if (isPlaying) { PlayerNotifier().pausePendingIntent() } else { PlayerNotifier().playPendingIntent() })
                views.setOnClickPendingIntent(R.id.play_button, if (isPlaying) { PlayerNotifier().pausePendingIntent() } else { PlayerNotifier().playPendingIntent() })

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }
}
