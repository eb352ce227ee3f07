/*
 * Refreshes every placed two-by-one home screen widget with a music half and a radio half, built
 * from values saved in Prefs. onUpdate reads two stored strings and picks one of three branches
 * depending on which of them is non-empty. Artwork is loaded through FunctionHelper.loadBitmap,
 * and all view setup happens inside its callback, which also supplies the colours used for the
 * overlays and button tints. Each half's button and artwork get PlayerNotifier pending intents
 * chosen by a stored playing flag, and updateAppWidget runs only once the callback has filled the
 * RemoteViews.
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
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.utils.JsonMapper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getResourceByName
import `in`.beltenex.muetubepre.utils.getMipmapResourceByName
import `in`.beltenex.muetubepre.utils.stripAlpha
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.g.PlayerNotifier
import `in`.beltenex.muetubepre.helpers.WebScriptHelper

/**
 * Implementation of App Widget functionality.
 */
class WidgetTwoByOneProvider : AppWidgetProvider() {

    /**
     * If both stored strings are empty, no branch runs and the widgets are left as they were.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        val w360 = Prefs.getString(App.AppContext, "93f", "")
        // The radio string is treated as StationEntity JSON; its favicon supplies the radio
        // artwork.
        val radio = Prefs.getString(App.AppContext, "lprsu13", "")
        // The script is built even when w360 is empty, but it is only passed to loadBitmap in the
        // first two branches.
        val script = WebScriptHelper.injectPlaceholders(App.ownerName, App.searchURL, w360)
        // Both halves: the outer load gives the music artwork and colours, and a nested favicon
        // load per widget gives the radio ones.
        if (w360.isNotEmpty() && radio.isNotEmpty()) {
            FunctionHelper.loadBitmap(script, null) { originalBitmap, complementaryColorOpposite, complementaryColorLight ->
                for (appWidgetId in appWidgetIds) {
                    val views = RemoteViews(context.packageName, R.layout.widget_layout_two_by_one)
                    // The station is parsed again for each widget id, so with 3 ids there is 1
                    // music load and 3 favicon loads, each ending in its own updateAppWidget.
                    val sts = JsonMapper.fromJson(radio, StationEntity())
                    FunctionHelper.loadBitmap(sts.favicon, null) { radioBitmap, rco, rcl ->
                        views.setImageViewBitmap(R.id.radio_album_art, radioBitmap)
                        // The radio overlay and tint go through stripAlpha, while the music half's
                        // colours further down are used as delivered.
                        views.setInt(R.id.radio_album_art_overlay, "setBackgroundColor", rcl.stripAlpha())
                        // The playing flags are read inside the callback, so they reflect the
                        // state when the bitmap arrives, not when onUpdate began.
                        val playing = Prefs.getBoolean(App.AppContext, "lipbrp1", false)
                        val wRes = App.AppContext.resources
                        // This branch draws its radio button with mipmap icons, while the
                        // radio-only branch uses drawable resources looked up by name.
                        val drawable = if (playing) wRes.getMipmapResourceByName("ic_radio_stop2") else wRes.getMipmapResourceByName("ic_radio_play2")
                        // A missing resource leaves the button's layout image in place, but the
                        // click intents below are still set.
                        if (null != drawable) {
                            val wrappedButtonDrawable = DrawableCompat.wrap(drawable)
                            DrawableCompat.setTint(wrappedButtonDrawable, rco.stripAlpha())
                            views.setBitmap(R.id.radio_play_button, "setImageBitmap", wrappedButtonDrawable.toBitmap())
                        }
                        // Artwork and button share one intent, so tapping either one stops when
                        // the flag is true and starts otherwise.
                        views.setOnClickPendingIntent(R.id.radio_album_art, if (playing) PlayerNotifier().radioStopPendingIntent() else PlayerNotifier().radioPlayPendingIntent())
                        views.setOnClickPendingIntent(R.id.radio_play_button, if (playing) PlayerNotifier().radioStopPendingIntent() else PlayerNotifier().radioPlayPendingIntent())
                        views.setImageViewBitmap(R.id.album_art, originalBitmap)
                        views.setInt(R.id.album_art_overlay, "setBackgroundColor", complementaryColorLight)
                        // The music half has its own flag, separate from the radio flag, and it
                        // picks between pause and play intents.
                        val playj = Prefs.getBoolean(App.AppContext, "lipb1", false)
                        val wRess = App.AppContext.resources
                        val drawablej = if (playj) wRess.getResourceByName("ic_notification_pause") else wRess.getResourceByName("ic_notification_play")
                        if (null != drawablej) {
                            val wrappedButtonDrawable = DrawableCompat.wrap(drawablej)
                            DrawableCompat.setTint(wrappedButtonDrawable, complementaryColorOpposite)
                            views.setBitmap(R.id.play_button, "setImageBitmap", wrappedButtonDrawable.toBitmap())
                        }
                        views.setOnClickPendingIntent(R.id.album_art, if (playj) PlayerNotifier().pausePendingIntent() else PlayerNotifier().playPendingIntent())
                        views.setOnClickPendingIntent(R.id.play_button, if (playj) PlayerNotifier().pausePendingIntent() else PlayerNotifier().playPendingIntent())
                        // Instruct the widget manager to update the widget, once both halves are filled
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                }
            }
        } else if (w360.isNotEmpty()) {
            // Music only: the radio views keep whatever the layout defines, because nothing sets
            // them in this branch.
            FunctionHelper.loadBitmap(script, null) { originalBitmap, complementaryColorOpposite, complementaryColorLight ->
                for (appWidgetId in appWidgetIds) {
                    val views = RemoteViews(context.packageName, R.layout.widget_layout_two_by_one)
                    // The branch is only entered when radio is empty, so this block runs for every
                    // widget id.
                    if (radio.isEmpty()) {
                        views.setImageViewBitmap(R.id.album_art, originalBitmap)
                        views.setInt(R.id.album_art_overlay, "setBackgroundColor", complementaryColorLight)
                        val playj = Prefs.getBoolean(App.AppContext, "lipb1", false)
                        val wRess = App.AppContext.resources
                        val drawablej = if (playj) wRess.getResourceByName("ic_notification_pause") else wRess.getResourceByName("ic_notification_play")
                        if (null != drawablej) {
                            val wrappedButtonDrawable = DrawableCompat.wrap(drawablej)
                            DrawableCompat.setTint(wrappedButtonDrawable, complementaryColorOpposite)
                            views.setBitmap(R.id.play_button, "setImageBitmap", wrappedButtonDrawable.toBitmap())
                        }
                        views.setOnClickPendingIntent(R.id.album_art, if (playj) PlayerNotifier().pausePendingIntent() else PlayerNotifier().playPendingIntent())
                        views.setOnClickPendingIntent(R.id.play_button, if (playj) PlayerNotifier().pausePendingIntent() else PlayerNotifier().playPendingIntent())
                    }
                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }
        } else if (radio.isNotEmpty()) {
            // Radio only: the station is parsed once, and a single favicon load serves every
            // widget id.
            val sts = JsonMapper.fromJson(radio, StationEntity())
            FunctionHelper.loadBitmap(sts.favicon, null) { radioBitmap, rco, rcl ->
                for (appWidgetId in appWidgetIds) {
                    val views = RemoteViews(context.packageName, R.layout.widget_layout_two_by_one)
                    views.setImageViewBitmap(R.id.radio_album_art, radioBitmap)
                    views.setInt(R.id.radio_album_art_overlay, "setBackgroundColor", rcl.stripAlpha())
                    val playing = Prefs.getBoolean(App.AppContext, "lipbrp1", false)
                    val wRes = App.AppContext.resources
                    // While the station plays, the button shows ic_stop; otherwise it shows the
                    // same play icon as the music half.
                    val drawable = if (playing) wRes.getResourceByName("ic_stop") else wRes.getResourceByName("ic_notification_play")
                    if (null != drawable) {
                        val wrappedButtonDrawable = DrawableCompat.wrap(drawable)
                        DrawableCompat.setTint(wrappedButtonDrawable, rco.stripAlpha())
                        views.setBitmap(R.id.radio_play_button, "setImageBitmap", wrappedButtonDrawable.toBitmap())
                    }
                    // The album_art and play_button views get no image or intent here, so the
                    // music half keeps the layout's defaults.
                    views.setOnClickPendingIntent(R.id.radio_album_art, if (playing) PlayerNotifier().radioStopPendingIntent() else PlayerNotifier().radioPlayPendingIntent())
                    views.setOnClickPendingIntent(R.id.radio_play_button, if (playing) PlayerNotifier().radioStopPendingIntent() else PlayerNotifier().radioPlayPendingIntent())
                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }
        }
    }
}
