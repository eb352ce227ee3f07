/*
 * Runs the app's background media service, which holds a radio player, a media session controller,
 * the foreground player notification and a set of broadcast receivers, and keeps MainActivity and
 * the widget in step with playback. Start intents and notification buttons arrive through
 * onStartCommand, which does any local work for a key and then rebroadcasts the key so
 * MainActivity can act on it. Radio requests go through playStation or playStationIfStopped, then
 * applyStation, startRadio and updateDisplayText, while the player's listener callbacks feed
 * stream titles into the display text and the track history. Notification refreshes go through
 * updateNotificationState, loadArtworkAndNotify, publishNotification and postNotification, and
 * cached titles, ids and artwork decide whether a refresh or a download is needed. onCreate must
 * build the session controller before the token and notifier are used, and releaseAll tears this
 * setup down on shutdown or destroy.
 */
package `in`.beltenex.muetubepre.services

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.PrefKeys
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.equalizer.AudioFocusHelper
import `in`.beltenex.muetubepre.activities.equalizer.HeadsetPlugController
import `in`.beltenex.muetubepre.activities.equalizer.MediaPlaybackController
import `in`.beltenex.muetubepre.activities.equalizer.MusicServiceBinder
import `in`.beltenex.muetubepre.activities.equalizer.MusicServiceHandler
import `in`.beltenex.muetubepre.activities.equalizer.PlaybackService
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.activities.radioPlayer.player.PlayState
import `in`.beltenex.muetubepre.activities.radioPlayer.player.RadioPlayer
import `in`.beltenex.muetubepre.activities.radioPlayer.stations.live.ShoutcastInfo
import `in`.beltenex.muetubepre.activities.radioPlayer.stations.live.StreamLiveInfo
import `in`.beltenex.muetubepre.activities.recorder.core.RadioRecorder
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntity
import `in`.beltenex.muetubepre.database.radio.station.RadioStationRepository
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.helpers.AlarmScheduler
import `in`.beltenex.muetubepre.net.BitmapUtils
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.g.PlayerNotifier
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.receivers.BluetoothConnectionReceiver
import `in`.beltenex.muetubepre.receivers.PhoneUnlockReceiver
import java.util.Calendar
import java.util.concurrent.TimeUnit
import `in`.beltenex.muetubepre.utils.toSharedPrefInt
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.toPercentageOutOf1
import `in`.beltenex.muetubepre.utils.normalize

class MainService : MediaBrowserServiceCompat(), RadioPlayer.Listener {

    /**
     * Held in the companion, so the handler is shared by every instance and replaced each time
     * onCreate runs; releaseAll clears its pending messages and stopForegroundState posts delayed
     * work to it.
     */
    companion object {
        private var handler: MusicServiceHandler? = null
    }

    /**
     * Builds and shows the player notification; being lateinit, it is checked with isInitialized
     * in updateNotificationState and releaseAll, because reading it before onCreate assigns it
     * throws.
     */
    lateinit var mMediaNotificationManager: PlayerNotifier
    /**
     * Copied from the service's session token in onCreate; updateNotificationState returns without
     * doing anything while it is null.
     */
    private var mediaSessionToken: MediaSessionCompat.Token? = null
    /**
     * Last downloaded notification artwork, paired with currentArtworkUrl so the same id is not
     * fetched twice.
     */
    private var artwork: Bitmap? = null
    private var mergedArtwork: Bitmap? = null
    /**
     * Fallback image from BitmapUtils.notificationIcon, used when there is no id or a download
     * fails.
     */
    private var defaultArtwork: Bitmap? = null
    private var currentStation: StationEntity? = null
    /**
     * Latest Shoutcast header info; updateDisplayText uses its name as a fallback and
     * onStreamLiveInfoReceived uses it for the history subtitle.
     */
    private var shoutcastInfo: ShoutcastInfo? = null
    /**
     * Current track and artist from the stream; cleared when a different station starts.
     */
    private var currentStreamLiveInfo: StreamLiveInfo? = null
    /**
     * Player position in milliseconds at the last progress report, the baseline that
     * reportPlaybackProgress subtracts from.
     */
    private var playbackPosition: Long = 0
    private var radioPlayer: RadioPlayer? = null
    private var receiverHelper: BluetoothConnectionReceiver? = null
    private var audioFocusHelper: AudioFocusHelper? = null
    private var volumeReceiver: BroadcastReceiver? = null
    /** The shake and flip gestures, read from the accelerometer while the service runs. */
    private var gestureSensorListener: `in`.beltenex.muetubepre.receivers.GestureSensorListener? = null
    private var headsetPlugController: HeadsetPlugController? = null
    private var mediaSessionHelper: MediaPlaybackController? = null
    /**
     * Handed to MediaPlaybackController so it can stop the foreground state through
     * stopForegroundState.
     */
    private val callbackBinder = CallbackBinder()
    /**
     * Returned from onBind to any client that is not a media browser.
     */
    private val binder: IBinder = MusicServiceBinder(this)
    /**
     * Id of the latest start request, set in onStartCommand; -1 until the first one arrives.
     */
    private var startId = -1
    /**
     * Registered in onCreate for user-present and screen on/off broadcasts and removed by
     * unregisterMediaReceiver.
     */
    private val phoneUnlockReceiver = PhoneUnlockReceiver()

    /**
     * Removes the notification; because the delayed flag is set, the stop is handed to the handler
     * instead of happening at once.
     */
    private fun stopForegroundNow() = stopForegroundState(true, true)

    fun getCurrentStation(): StationEntity? = currentStation

    fun getStreamLiveInfo(): StreamLiveInfo? = currentStreamLiveInfo

    fun getDefaultArtwork(): Bitmap? = defaultArtwork

    fun getArtwork(): Bitmap? = artwork

    /**
     * Radio playing state as of the last notification refresh, not a live query of the player.
     */
    fun isPlayingState(): Boolean = playingState

    fun getRadioPlayer(): RadioPlayer? = radioPlayer

    fun getDisplayText(): String = displayText

    /**
     * False when there is no controller or no session.
     */
    fun hasActiveSession(): Boolean = mediaSessionHelper?.getMediaSession()?.isActive ?: false

    /**
     * Recording state is asked of the radio player; without a player the answer is false.
     */
    @Throws(RemoteException::class)
    fun isRecording(): Boolean = radioPlayer?.isRecording() ?: false

    /**
     * Tears down everything onCreate set up and resets state that other parts read. The radio is
     * stopped first, so progress is reported and any recording ends while the player still exists.
     * Then the preference flags are reset and the widget redrawn, and receivers, sensors and the
     * equalizer are unregistered. Wake and Wi-Fi locks are released, notifications cancelled, the
     * activity task finished and the service stopped. Called from shutdown and from onDestroy.
     */
    private fun releaseAll() {
        App.mainActivity?.prepareForShutdown()
        stopRadio()
        Prefs.put(App.AppContext, "lipb1", false)
        Prefs.put(App.AppContext, "lipbrp1", false)
        FunctionHelper.updateWidgetFourByOne()
        unregisterMediaReceiver()
        unregisterVolumeReceiver()
        gestureSensorListener?.unregister()
        `in`.beltenex.muetubepre.activities.equalizer.SessionEqualizer.unregister(this)
        stopServices()
        handler?.removeCallbacksAndMessages(null)
        headsetPlugController?.unregisterReceiver(this)
        audioFocusHelper?.unregisterReceiver(this)
        receiverHelper?.unregister()
        mediaSessionHelper?.deactivate()
        Prefs.put(App.AppContext, "sdaxxt492", false)
        Prefs.put(App.AppContext, "0fhj2", false)
        AlarmScheduler().cancelSelfTerminateAlarm()
        // isHeld is checked first because releasing a wake or Wi-Fi lock that is not held throws.
        if (App.getWakeLock()?.isHeld == true) App.getWakeLock()?.release()
        if (App.getWifiLock()?.isHeld == true) App.getWifiLock()?.release()
        FunctionHelper.cancelNotifications()
        // Guarded because reading the lateinit notifier before it is assigned throws.
        if (::mMediaNotificationManager.isInitialized) {
            mMediaNotificationManager.notificationManager.cancelAll()
            mMediaNotificationManager.release()
        }
        FunctionHelper.stopPlaybackServices()
        App.mainActivity?.finishAndRemoveTask()
        stopForeground(true)
        stopSelf()
    }

    private fun shutdown() { releaseAll() }

    /**
     * Picks the artwork for the notification and passes it on to publishNotification. An empty id
     * produces a paused placeholder with no text and the default artwork. An id equal to
     * currentArtworkUrl reuses the cached bitmap. Any other id becomes a URL through
     * WebScriptHelper and is downloaded with Glide at 240x135, centre-cropped. Success caches the
     * bitmap and the id; failure uses the default artwork and leaves the cache unchanged, so the
     * next call with that id tries again.
     */
    private fun loadArtworkAndNotify(notifier: PlayerNotifier, playing: Boolean, sessionToken: MediaSessionCompat.Token, title: String, playlist: String, author: String, id: String, position: Long, duration: Long, radioMode: Boolean) {
        if (id.isNotEmpty()) {
            if (currentArtworkUrl != id) {
                val urlString = WebScriptHelper.injectPlaceholders(
                    App.ownerName,
                    App.searchURL,
                    id
                )

                // Glide delivers the result later on the main thread, so for a new id the
                // notification appears only after the download finishes.
                Glide.with(App.AppContext).asBitmap()
                    .load(urlString)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(240, 135)
                    .centerCrop()
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            bitmap: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // artwork and currentArtworkUrl are set together; the reuse branch
                            // below relies on them staying in step.
                            artwork = bitmap
                            currentArtworkUrl = id
                            publishNotification(
                                notifier,
                                playing,
                                sessionToken,
                                title,
                                playlist,
                                author,
                                id,
                                artwork!!,
                                position,
                                duration,
                                radioMode
                            )
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            publishNotification(
                                notifier,
                                playing,
                                sessionToken,
                                title,
                                playlist,
                                author,
                                id,
                                defaultArtwork!!,
                                position,
                                duration,
                                radioMode
                            )
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            } else {
                publishNotification(
                    notifier,
                    playing,
                    sessionToken,
                    title,
                    playlist,
                    author,
                    id,
                    artwork!!,
                    position,
                    duration,
                    radioMode
                )
            }
        } else {
            // Placeholder: playing is forced to false, and position and duration to 0, whatever
            // the caller passed.
            publishNotification(
                notifier,
                false,
                sessionToken,
                "",
                "",
                "",
                "",
                defaultArtwork!!,
                0,
                0,
                radioMode
            )
        }
    }

    /**
     * For normal playback, posts the notification right away. In radio mode it first loads the
     * station favicon. On failure it uses the cached artwork or the default. On success it stores
     * the favicon and posts only if an activity exists. With enough space, the track artwork and
     * the favicon are each padded to a square in their dominant colour; when there is a title they
     * are joined side by side and padded to a square on black. Without enough space, a blank 10x10
     * bitmap is posted.
     */
    private fun publishNotification(notifier: PlayerNotifier,
                                    playing: Boolean,
                                    sessionToken: MediaSessionCompat.Token,
                                    title: String,
                                    playlist: String,
                                    author: String,
                                    id: String,
                                    artworkBitmap: Bitmap,
                                    position: Long,
                                    duration: Long,
                                    radioMode: Boolean
    ) {

        // Non-radio notifications carry no playing-radio flag and no status text.
        if (!radioMode) postNotification(notifier, playing, sessionToken, title, playlist, author, id, artworkBitmap, position, duration, false, "")
        else {
            Glide.with(App.AppContext)
                .asBitmap()
                .load(currentStation?.favicon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop()
                .into(object : CustomTarget<Bitmap>() {
                    // The radio paths pass playingState and displayText as the radio flag and
                    // status text, not the track title.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        (artwork ?: defaultArtwork)?.let {
                            postNotification(
                                notifier,
                                playing,
                                sessionToken,
                                title,
                                playlist,
                                author,
                                id,
                                it,
                                position,
                                duration,
                                playingState,
                                displayText
                            )
                        }
                    }

                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        mergedArtwork = bitmap
                        App.mainActivity?.let {
                            val mergedBitmap = if (FunctionHelper.hasEnoughSpace()) {
                                // getDominantColor returns the given 0 when the palette finds no
                                // dominant colour, so the padding is then fully transparent.
                                val artworkColor = Palette.from(artworkBitmap).generate().getDominantColor(0)
                                val paddedArtwork = BitmapUtils.padToSquare(artworkBitmap, artworkColor)
                                val stationColor = Palette.from(bitmap).generate().getDominantColor(0)
                                val paddedStation = BitmapUtils.padToSquare(bitmap, stationColor)
                                // With an empty title the raw favicon is used on its own, without
                                // padding.
                                val mergedBitmap = if (title.isEmpty()) bitmap else {
                                    BitmapUtils.appendHorizontally(paddedArtwork, paddedStation).let {
                                        BitmapUtils.padToSquare(it, App.AppContext.resources.getColour(R.color.colorBlack))
                                    }
                                }
                                mergedBitmap
                            } else null
                            postNotification(
                                notifier,
                                playing,
                                sessionToken,
                                title,
                                playlist,
                                author,
                                id,
                                mergedBitmap ?: Bitmap.createBitmap(
                                    10,
                                    10,
                                    Bitmap.Config.ARGB_8888
                                ),
                                position,
                                duration,
                                playingState,
                                displayText
                            )
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    /**
     * Builds the notification, shows it in the foreground and mirrors the same data into the media
     * session. A non-empty id means a track: the metadata carries artist, title and duration, and
     * the full set of transport actions is offered. An empty id means radio or nothing: the
     * metadata holds only the status text as its title, and only play/pause is offered. The
     * session is active only while the passed playing flag is true.
     */
    private fun postNotification(notifier: PlayerNotifier,
                                 playing: Boolean,
                                 token: MediaSessionCompat.Token,
                                 title: String,
                                 playlist: String,
                                 author: String,
                                 id: String,
                                 bitmap: Bitmap,
                                 position: Long,
                                 duration: Long,
                                 radioPlaying: Boolean,
                                 statusText: String
    ) {
        // Example: an empty title with playlist "Mix" shows the app name; an empty title with no
        // active session, playlist or author stays empty.
        val notificationTitle = if (title.isEmpty() && (hasActiveSession() || playlist.isNotEmpty() || author.isNotEmpty())) App.AppContext.getString(R.string.app_name) else title
        val notification = notifier.buildPlayerNotification(playing,
            token,
            notificationTitle,
            playlist,
            author,
            bitmap,
            radioPlaying,
            statusText
        )
        // Marked ongoing and foreground so the user cannot swipe it away while the service runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_FOREGROUND_SERVICE
        // When the notifier reports notification 412 as active, it is updated in place and the
        // widget redrawn; otherwise startForeground posts it and puts the service in the
        // foreground.
        if (notifier.isNotificationActive(412)) {
            notifier.showNotification(412, notification)
            FunctionHelper.updateWidgetFourByOne()
        }
        else startForeground(412, notification)
        if (id.isNotEmpty()) {
            // This boolean preference, true by default, decides whether artwork goes into the
            // session metadata; the two branches differ only in that.
            if (Prefs.getBoolean(App.AppContext, "42gw", true)) {
                mediaSessionHelper?.getMediaSession()?.setMetadata(
                    MediaMetadataCompat.Builder()
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playlist)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, notificationTitle)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                        .build()
                )
                mediaSessionHelper?.getMediaSession()?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                            position,
                            1f,
                            SystemClock.elapsedRealtime()
                        )
                        .setActions(PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_PLAY_PAUSE)
                        .build()
                )
                mediaSessionHelper?.getMediaSession()?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
                mediaSessionHelper?.getMediaSession()?.isActive = playing
            }
            else {
                mediaSessionHelper?.getMediaSession()?.setMetadata(
                    MediaMetadataCompat.Builder()
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, null)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playlist)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, notificationTitle)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                        .build()
                )
                mediaSessionHelper?.getMediaSession()?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                            position,
                            1f,
                            SystemClock.elapsedRealtime()
                        )
                        .setActions(PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_PLAY_PAUSE)
                        .build()
                )
                mediaSessionHelper?.getMediaSession()?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
                mediaSessionHelper?.getMediaSession()?.isActive = playing
            }
        }
        else {
            // Radio or idle: the title is the status text, or null when that text is empty.
            mediaSessionHelper?.getMediaSession()?.setMetadata(
                MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, null)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, null)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, statusText.ifEmpty { null })
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .build())
            mediaSessionHelper?.getMediaSession()?.setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setState(
                        if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED, position,
                        1f,
                        SystemClock.elapsedRealtime()
                    )
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                    .build()
                )
            mediaSessionHelper?.getMediaSession()?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            mediaSessionHelper?.getMediaSession()?.isActive = playing
        }

    }

    /**
     * Forwards to the controller; onPlayStateChanged calls it with the radio's playing flag and
     * audio session id.
     */
    fun setVolumeState(y: Boolean, valueState: Int) { mediaSessionHelper?.updatePlaybackState(y, valueState) }

    /**
     * Takes the same two values as setVolumeState but sends them to the controller's notification
     * update.
     */
    fun updateVolumeState(y: Boolean, valueState: Int) { mediaSessionHelper?.updateNotification(y, valueState) }

    /**
     * NEW_TASK is required because a Service has no task to start into; REORDER_TO_FRONT brings an
     * existing MainActivity forward instead of stacking a new one.
     */
    fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }

    fun pausePlayback() { mediaSessionHelper?.pausePlayback() }

    fun resumePlayback() { mediaSessionHelper?.resumePlayback() }

    /**
     * With no current station nothing plays, but the display text is still refreshed and the
     * activity is still told the radio started.
     */
    fun startRadio() {
        val station = currentStation
        if (station != null) {
            radioPlayer?.playStation(station, false)
            val activity = App.mainActivity
            if (activity != null && activity.isRadioViewVisible()) {
                App.mainActivity?.updateRadioView()
            }
        }
        updateDisplayText()
        App.mainActivity?.onRadioStarted()
    }

    /**
     * Stops the separate PlaybackService, asks the system to stop this service for the latest
     * start id, releases the controller's notifier and removes the foreground notification.
     */
    fun stopServices() {
        stopService(Intent(this, PlaybackService::class.java))
        // stopSelf(startId) stops only if no newer start request has arrived since that id.
        stopSelf(startId)
        mediaSessionHelper?.releaseNotifier()
        stopForegroundNow()
    }

    /**
     * Callback through which MediaPlaybackController asks the service to leave the foreground
     * state.
     */
    interface ForegroundStopCallback {
        fun onForegroundStop(removeNotification: Boolean, delayed: Boolean)
    }

    inner class CallbackBinder : ForegroundStopCallback {
        override fun onForegroundStop(removeNotification: Boolean, delayed: Boolean) = stopForegroundState(removeNotification, delayed)
    }


    /**
     * Detects a double volume-key gesture from system volume-change broadcasts. Broadcasts within
     * 20 ms of the last handled one are ignored. A change starts a new pair unless it falls inside
     * the FunctionHelper double-press gap after the previous start. A second change inside that
     * gap, in the same direction as the last recorded step, picks a preference prefix for a drop
     * or a rise. It then reads five settings under that prefix and passes them to
     * MainActivity.applyVolumeGesture.
     */
    class VolumeChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Reads the current music stream volume; the broadcast's own extras are not used.
            val volume = AlarmScheduler().getMusicVolume(App.AppContext)
            // Example: two broadcasts 5 ms apart count as one; the second is dropped without
            // touching time or currentValue.
            if (System.currentTimeMillis() - time > 20) {
                FunctionHelper.log(volume.toString() + " currentValue")
                val elapsed = System.currentTimeMillis() - diff
                // Outside the gap window this change becomes the first of a new pair; inside it,
                // diff is reset to 0, so a third change cannot pair with the same start.
                if (FunctionHelper.doublePressMinGap > elapsed || FunctionHelper.doublePressMaxGap < elapsed) diff = System.currentTimeMillis()
                else {
                    diff = 0
                    // The field flag is true when the previous step lowered the volume, so this
                    // matches two drops in a row or two rises in a row.
                    if (increaseVolume == true && volume < currentValue || increaseVolume == false && volume > currentValue) {
                        val prefix =
                            if (increaseVolume == true && volume < currentValue) "gtdpvdb423" else "gtdpvub423"
                        val valueState = (prefix + "ai").toSharedPrefInt(-1)
                        val enableVolChanges = (prefix + "io").toSharedPrefBoolean(false)
                        val boostAudioPlayer = (prefix + "bso").toSharedPrefBoolean(false)
                        val enableModulation = (prefix + "bmv").toSharedPrefBoolean(false)
                        // This local val shadows the field of the same name; it only feeds
                        // applyVolumeGesture and leaves the direction field unchanged.
                        val increaseVolume = (prefix + "voa").toSharedPrefBoolean(false)
                        App.mainActivity?.applyVolumeGesture(
                            enableVolChanges,
                            valueState,
                            boostAudioPlayer,
                            enableModulation,
                            increaseVolume
                        )
                    }
                }

                time = System.currentTimeMillis()
                // Records this step's direction for the next broadcast, and an unchanged volume
                // keeps the old direction. On the first broadcast currentValue is -1, so any
                // volume of 0 or more sets the flag to false.
                if (currentValue > volume) increaseVolume = true
                else if (currentValue < volume) increaseVolume = false
                currentValue = volume
            }
        }

        /**
         * Declared after onReceive but set at construction, so the first broadcast is compared
         * with the creation time.
         */
        private var time = System.currentTimeMillis()
        private var diff = System.currentTimeMillis()
        private var currentValue: Int = -1
        private var increaseVolume: Boolean? = null
    }

    /**
     * Last values sent to the notification; updateNotificationState compares against them to skip
     * unchanged refreshes.
     */
    private var currentSetupNotificationtitle: String = ""
    private var currentSetupNotificationPlaylist: String = ""
    private var currentSetupNotificationAuthor: String = ""
    private var currentSetupNotificationid: String = "-1"
    /**
     * Holds the id of the cached artwork, not a URL; loadArtworkAndNotify compares ids against it.
     */
    private var currentArtworkUrl: String = ""
    /**
     * Text shown for the radio, built by updateDisplayText and used as the notification status in
     * radio mode.
     */
    private var displayText: String = ""
    private var shuffleFlag = false
    private var radioMode = false
    /**
     * Radio playing state at the last notification refresh, compared with the live player to
     * decide whether an unchanged refresh can be skipped.
     */
    private var playingState = false

    /**
     * These setters change the cached notification state without posting anything, so the next
     * updateNotificationState compares against the new values.
     */
    fun setArtwork(b: Bitmap?) { artwork = b }

    fun setCurrentArtworkUrl(s: String) { currentArtworkUrl = s }

    fun setAuthorText(w: String) { currentSetupNotificationAuthor = w }

    fun setShuffleFlag(x: Boolean) { shuffleFlag = x }

    fun setPlaylistText(v: String) { currentSetupNotificationPlaylist = v }

    fun setTitleText(u: String) { currentSetupNotificationtitle = u }

    fun setIdText(t: String) { currentSetupNotificationid = t }

    /**
     * Fallback chain: "track artist" from the stream, then the Shoutcast name, then the station
     * name, then the localized word for radio. Example: track "Song" with no artist gives "Song ";
     * with neither, a single space is built, which trims to empty and falls through. With no
     * station the text is cleared. Every outcome is pushed to MainActivity.
     */
    fun updateDisplayText() {
        val currentStation = currentStation
        if (currentStation == null) {
            displayText = ""
            App.mainActivity?.setRadioDisplayText(displayText)
            return
        }
        displayText = (currentStreamLiveInfo?.track ?: "") + " " + (currentStreamLiveInfo?.artist ?: "")
        if (displayText.trim().isEmpty()) {
            displayText = shoutcastInfo?.name ?: ""
        }
        if (displayText.trim().isEmpty()) {
            displayText = currentStation.name ?: App.getLanguageContext().getString(R.string.radio)
        }
        App.mainActivity?.setRadioDisplayText(displayText)
    }

    /**
     * Any state other than Playing, including a null state, is reported to the activity as not
     * playing.
     */
    override fun onPlayStateChanged(playState: PlayState?, error: Int) {
        App.mainActivity?.setRadioPlaying(if (playState == PlayState.Playing) true else false)
        // The radio's player opens its audio session for the equalizer while it plays, and closes it when it stops.
        setVolumeState(playState == PlayState.Playing, radioPlayer?.getAudioSessionId() ?: 0)
        updateDisplayText()
    }

    /**
     * Stores the station and pushes its name and art to the activity's sheets; null is accepted
     * and leaves no current station and an empty display text.
     */
    fun applyStation(stationEntity: StationEntity?) {
        currentStation = stationEntity
        App.mainActivity?.getRadioControlsSheet()?.updateStationName(stationEntity?.name)
        App.mainActivity?.getMiniControlsSheet()?.updateRadioTime(stationEntity?.name)
        App.mainActivity?.getRadioPlayerDraggable()?.loadArt(stationEntity)
        updateDisplayText()
        FunctionHelper.logTouchEvent("setStation")
        App.mainActivity?.onStationChanged()
    }

    /**
     * Only stored here; updateDisplayText reads it the next time it runs.
     */
    override fun onShoutcastInfoReceived(info: ShoutcastInfo?, changed: Boolean) {
        shoutcastInfo = info
    }

    /**
     * Reports progress first, so time on the old station is counted. The same station without
     * forceRestart is re-applied and started only if the player is not playing; if it is still
     * playing, only the timestamp and text are refreshed. A different station, or forceRestart set
     * to true, clears the live info and text so the old track does not show, then starts. A null
     * forceRestart behaves like false.
     */
    fun playStation(station: StationEntity?, forceRestart: Boolean? = false) {
        reportPlaybackProgress()
        // Comparing uuids means two entity objects for the same station count as the same; two
        // null stations also match.
        if (forceRestart != true && currentStation?.stationuuid == station?.stationuuid) {
            applyStation(station)
            if (radioPlayer?.isPlaying() != true) startRadio() else {
                saveStationTimestamp()
                updateDisplayText()
                return
            }
        }
        else {
            currentStreamLiveInfo = null
            displayText = ""
            applyStation(station)
            startRadio()
        }
        saveStationTimestamp()
        updateDisplayText()

    }

    /**
     * Counts a new item whenever the info differs by equals, including a change to or from null.
     * For non-null info it builds a subtitle from the artist, the Shoutcast name and the details,
     * then saves a history entry. With a title, the artist and title are stored; with only an
     * artist, the artist becomes the title; with neither, nothing is saved. The station's uuid and
     * favicon URL go into the entry's station and video id fields.
     */
    override fun onStreamLiveInfoReceived(info: StreamLiveInfo?) {

        if (info != currentStreamLiveInfo) {
            App.mainActivity?.getMainWebView()?.incrementTodaysCount()
        }

        currentStreamLiveInfo = info
        if (info != null) {
            val stationTimeStamp = currentStation?.stationuuid ?: ""
            val stationImageUrl = currentStation?.favicon ?: ""
            var description = shoutcastInfo?.name ?: ""
            val details = shoutcastInfo?.details ?: ""
            val title = currentStreamLiveInfo?.track ?: ""
            val author = currentStreamLiveInfo?.artist ?: ""
            // Example: artist "A", name "S" and details "D" give "A • S • D"; with no details, "A
            // • S"; with no artist but details, " • S • D"; with neither, just "S".
            if (details.isNotEmpty() || author.isNotEmpty()) {
                description = if (details.isEmpty()) "$author • $description" else "$author • $description • $details"
            }
            if (title.isNotEmpty()) {
                val trackEntity = TrackEntity(
                    stationUuid = stationTimeStamp,
                    trackArtist = author,
                    trackArtistNormalised = author.normalize(),
                    videoId = stationImageUrl,
                    videoTitle = title,
                    videoSubtitle = description,
                    videoTitleNormalised = title.normalize(),
                    videoSubtitleNormalised = description.normalize()
                )
                App.mainActivity?.addTrackToHistory(trackEntity)
            }
            else if (author.isNotEmpty()) {
                val trackEntity = TrackEntity(
                    stationUuid = stationTimeStamp,
                    trackArtist = "",
                    trackArtistNormalised = "",
                    videoId = stationImageUrl,
                    videoTitle = author,
                    videoSubtitle = description,
                    videoTitleNormalised = author.normalize(),
                    videoSubtitleNormalised = description.normalize()
                )
                App.mainActivity?.addTrackToHistory(trackEntity)
            }
            // The station's last-played date is refreshed for every non-null update, even when
            // nothing went into history.
            saveStationTimestamp()
        }
        updateDisplayText()
    }

    /**
     * Unlike playStation, this never restarts a playing stream and never clears the live info.
     */
    fun playStationIfStopped(station: StationEntity?) {
        reportPlaybackProgress()
        applyStation(station)
        if (radioPlayer?.isPlaying() != true) startRadio()
        updateDisplayText()
    }

    /**
     * Refreshes the notification when something has changed. It returns early until the session
     * token exists. It skips the refresh when forceUpdate is false, every cached value matches and
     * the radio player's playing state equals playingState; without a player the refresh always
     * goes ahead. Cached values are updated only once the notifier exists. Example clamp: position
     * 5000 with duration 4000 is sent as 3999; position 0 with duration 0, as in onCreate's first
     * call, becomes -1.
     */
    fun updateNotificationState(shuffleFlag: Boolean,
                                setupNotificationtitle: String,
                                setupNotificationPlaylist: String,
                                setupNotificationAuthor: String,
                                setupNotificationid: String,
                                forceUpdate: Boolean,
                                position: Long,
                                duration: Long,
                                radioMode: Boolean
    ) {
        // The reported position must stay below the duration
        val clampedPosition = if (position >= duration) duration - 1L else position
        // A null token means onCreate has not yet copied the session token.
        val token = mediaSessionToken ?: return
        if (!forceUpdate && this.shuffleFlag == shuffleFlag
            && currentSetupNotificationPlaylist == setupNotificationPlaylist
            && currentSetupNotificationAuthor == setupNotificationAuthor
            && currentSetupNotificationtitle == setupNotificationtitle
            && currentSetupNotificationid == setupNotificationid
            && this.radioMode == radioMode
        ) {
            val player = radioPlayer
            if (player != null && playingState == player.isPlaying()) return
        }
        // The author is compared above but stored only by setAuthorText, not here.
        if (::mMediaNotificationManager.isInitialized) {
            this.shuffleFlag = shuffleFlag
            currentSetupNotificationtitle = setupNotificationtitle
            currentSetupNotificationPlaylist = setupNotificationPlaylist
            currentSetupNotificationid = setupNotificationid
            this.radioMode = radioMode
            // The playing flag passed on below is the activity's main-player state, while
            // playingState follows the radio player for the skip check.
            playingState = radioPlayer?.isPlaying() == true
            loadArtworkAndNotify(
                mMediaNotificationManager,
                App.mainActivity?.isMainPlayerPlaying == true,
                token,
                setupNotificationtitle,
                setupNotificationPlaylist,
                setupNotificationAuthor,
                setupNotificationid,
                clampedPosition,
                duration,
                radioMode
            )
        }
    }

    /**
     * Sleep timer: it ticks every 10 ms and scales the music volume from its starting value toward
     * 0 by the fraction of time left. Example: 60000 ms at volume 12 gives 6 with 30000 ms left.
     * At the end it stops the radio, waits 750 ms, restores the starting volume and shuts the
     * whole service down.
     */
    fun stopAfterDelay(durationMs: Int) {
        val sleepTimerMaxValue = AlarmScheduler().getMusicVolume(App.AppContext)
        object : CountDownTimer(durationMs.toLong(), 10) {
            override fun onFinish() {
                App.mainActivity?.prepareForShutdown()
                stopRadio()
                // The volume is put back only after the stream has stopped, so the next playback
                // starts at the original level without blaring the old stream.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        AlarmScheduler().setMusicVolume(sleepTimerMaxValue)
                        shutdown()
                    }, 750)
            }

            // Fades the volume out over the remaining time
            override fun onTick(millisUntilFinished: Long) {
                val percentage = millisUntilFinished.toFloat() / durationMs
                AlarmScheduler().setMusicVolume((sleepTimerMaxValue * percentage).toInt())
            }
        }.start()

    }

    /**
     * Starts a recording only while the radio plays and FunctionHelper reports enough space; each
     * case shows a toast. A new RadioRecorder is made on each call and works on the current
     * player.
     */
    @Throws(RemoteException::class)
    fun startRecording() {
        if (radioPlayer?.isPlaying() == true) {
            if (FunctionHelper.hasEnoughSpace()) {
                val recorder = RadioRecorder()
                recorder.startRecording(this@MainService, radioPlayer!!)
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.recording_started))
                App.mainActivity?.setRecordingState(true)
            } else FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.insufficient_space_on_device))
        }
        else FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.play_a_station_to_start_recording))
    }

    /**
     * Delayed stops go to the handler as message 0 after 1500 ms instead of calling stopForeground
     * now; nothing happens if the handler is null.
     */
    fun stopForegroundState(removeNotification: Boolean, delayed: Boolean) {
        if (delayed) handler?.sendEmptyMessageDelayed(0, 1500) else stopForeground(removeNotification)
    }

    /**
     * Order matters: progress is read and the recording stopped while the player is still active,
     * and only then does the player stop.
     */
    fun stopRadio() {
        reportPlaybackProgress()
        stopRecording()
        radioPlayer?.stop()
    }

    /**
     * Stops through a fresh RadioRecorder working on the same player; the activity's recording
     * state is set to false even when nothing was recording.
     */
    @Throws(RemoteException::class)
    fun stopRecording() {
        if (isRecording()) {
            val recorder = RadioRecorder()
            recorder.stopRecording(radioPlayer!!)
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.recording_stopped))
        }
        App.mainActivity?.setRecordingState(false)
    }

    /**
     * The receiver may be registered with the system, locally or not at all, so both removals are
     * tried and the IllegalArgumentException for an unregistered receiver is ignored. onCreate
     * calls this before registering, so the receiver is not registered twice.
     */
    fun unregisterMediaReceiver() {
        try { unregisterReceiver(phoneUnlockReceiver) } catch (e: IllegalArgumentException) { }
        try { LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneUnlockReceiver) } catch (e: IllegalArgumentException) { }
    }

    /**
     * Same pattern for the volume receiver; does nothing while it is null.
     */
    fun unregisterVolumeReceiver() {
        volumeReceiver?.let {
            try { unregisterReceiver(it) } catch (e: IllegalArgumentException) { }
            try { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) } catch (e: IllegalArgumentException) { }
        }
    }

    /**
     * Every client package gets the same root, with no extras.
     */
    override fun onGetRoot(clientPackageName: String,
                           clientUid: Int,
                           rootHints: Bundle?
    ): BrowserRoot? = BrowserRoot("media:/root/", null)

    override fun onLoadChildren(s: String,
                                result: Result<List<MediaBrowserCompat.MediaItem>>
    ) { result.detach() }

    /**
     * Media browser clients, recognised by the standard browse action, get the
     * MediaBrowserServiceCompat binder; all other binds get the local MusicServiceBinder.
     */
    override fun onBind(intent: Intent?): IBinder {
        return if (intent != null && "android.media.browse.MediaBrowserService" == intent.action)
            super.onBind(intent)!! else binder
    }

    /**
     * Order matters. The handler and session controller come first, because setSessionToken needs
     * the controller's token and later code reads sessionToken. Receivers are removed before they
     * are registered, so a re-created service does not stack them. The notifier exists before the
     * first updateNotificationState call. With an empty id and no radio player yet, that call
     * posts a placeholder through startForeground. The radio player is created last, with a volume
     * taken from a stored preference that defaults to 100.
     */
    override fun onCreate() {
        super.onCreate()
        handler = MusicServiceHandler(this)
        mediaSessionHelper = MediaPlaybackController(this, callbackBinder)

        // setSessionToken must run before sessionToken is read below; MediaBrowserServiceCompat
        // allows it to be set only once and throws on a second call.
        setSessionToken(mediaSessionHelper!!.getSessionToken())

        receiverHelper = BluetoothConnectionReceiver()
        receiverHelper?.register()
        audioFocusHelper = AudioFocusHelper()

        headsetPlugController = HeadsetPlugController().apply { registerReceiver(this@MainService) }
        audioFocusHelper?.registerReceiver(this)

        volumeReceiver = VolumeChangeReceiver()
        unregisterVolumeReceiver()
        // Registered for the platform's volume-changed broadcast, which VolumeChangeReceiver turns
        // into gestures.
        registerReceiver(volumeReceiver!!, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
        gestureSensorListener = `in`.beltenex.muetubepre.receivers.GestureSensorListener(this).apply { register() }
        `in`.beltenex.muetubepre.activities.equalizer.SessionEqualizer.register(this)
        Intent(this,
            MainService::class.java).setAction("in.beltenex.muetubepre.service_command.shutdown")
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        }
        unregisterMediaReceiver()
        registerReceiver(this@MainService.phoneUnlockReceiver, filter)
        defaultArtwork = BitmapUtils.notificationIcon
        val storedValue = Prefs.getString(this, PrefKeys.storedKey(), "")
        storedValue.trim()

        mediaSessionToken = sessionToken
        mMediaNotificationManager = PlayerNotifier()

        updateNotificationState(
            false,
            "",
            "",
            "",
            "",
            false,
            0L,
            0L,
            false
        )

        radioPlayer = RadioPlayer(this)
        radioPlayer?.setListener(this)
        radioPlayer?.setVolume(Prefs.getInt(App.AppContext, "djrpv3", 100).toPercentageOutOf1(100))
    }

    /**
     * Everything is torn down before the superclass finishes destroying the service.
     */
    override fun onDestroy() {
        releaseAll()
        super.onDestroy()
    }

    /**
     * Handles start requests, and media button intents go to the session first. A string extra
     * carries a command key. Most keys do any local work and are then rebroadcast with the same
     * extra for MainActivity. The force-kill key kills the app, the alarm key forwards an extra
     * video value, the kill key closes from the notification, and stopService starts a 2500 ms
     * fade-out. Intents with the service-command action map media button commands to callbacks.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        this.startId = startId
        // MediaButtonReceiver.handleIntent ignores intents that are not media button intents, so
        // every start request can go through it.
        if (mediaSessionHelper?.getMediaSession() != null) {
            MediaButtonReceiver.handleIntent(mediaSessionHelper?.getMediaSession(), intent)
        }
        if (null != intent) {
            val key = intent.getStringExtra("4il")
            if (key != null) {
                // MainActivity is opened when it does not exist, unless the key is one of the two
                // stop keys; the return-to-window key opens it in every case.
                if ((null == App.mainActivity && "stopService" != key && "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_KILL_FROM_NOTIFICATION" != key)
                    || ("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_RETURN_TO_OPEN_WINDOW_FROM_NOTIFICATION" == key)
                ) openMainActivity()

                when (key) {
                    "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LIKE_FROM_NOTIFICATION", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_REPEAT_ON", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_SHUFFLE", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_DOWNLOAD_MP3_FROM_NOTIFICATION", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_DOWNLOAD_COMPLETE", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_SHARE_FROM_NOTIFICATION", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_ADD_TO_PLAYLIST_FROM_NOTIFICATION", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_VIDEO_IF_PAUSED", "PIP_TO_MAIN_ACTIITY_CALLBACK_METHOD_CLOSE_PIP_OPEN_ACTIVITY", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_REPEAT_OFF", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_PAUSE_VIDEO", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_RADIO_IF_STOPPED", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_RADIO", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_RADIO", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_RADIO_SHUFFLE", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_VIDEO", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_DOWNLOAD_RADIO_FROM_NOTIFICATION"
                         -> {
                        // Handle what the service can do itself, then forward the key to the activity
                        when (key) {
                            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_VIDEO_IF_PAUSED" -> {
                                // A remembered web URL is resumed in the web view; otherwise the
                                // controller resumes playback.
                                if (App.mainActivity?.getMainWebView()?.lastPlayingVideoURL != null) App.mainActivity?.getMainWebView()?.resumeLastPlayingUrl()
                                else resumePlayback()
                            }
                            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING" -> pausePlayback()
                        }
                        when (key) {
                            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_RADIO_IF_STOPPED" -> startRadio()
                            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING" -> stopRadio()
                            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_RADIO" -> App.mainActivity?.switchRadioStation(-1)
                            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_RADIO" -> App.mainActivity?.switchRadioStation(1)
                            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_RADIO_SHUFFLE" -> App.mainActivity?.switchRadioStation(0)
                            "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_DOWNLOAD_RADIO_FROM_NOTIFICATION" -> {
                                // Closes the notification shade before opening the track in the
                                // activity.
                                sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                                App.mainActivity?.getCurrentRadioUrl()?.let {
                                    if (it.isNotEmpty()) App.mainActivity?.openTrack(it)
                                }
                            }
                        }

                        // Every key in this group, including those handled above, is rebroadcast
                        // so the activity can react too.
                        val callbackIntent = Intent("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_ID")
                        callbackIntent.putExtra("4il", key)
                        sendBroadcast(callbackIntent)
                    }
                    "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_FORCE_KILL_FROM_NOTIFICATION" -> { sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); FunctionHelper.killApp() }
                    "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LOAD_VIDEO_FROM_ALARM" -> {
                        val callbackIntent = Intent("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_ID")
                        callbackIntent.putExtra("4il", key)
                        // Copies the extra of that name from the incoming intent; it is null if
                        // the sender gave none.
                        callbackIntent.putExtra("g32v", intent.getStringExtra("g32v"))
                        sendBroadcast(callbackIntent)
                    }
                    "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_KILL_FROM_NOTIFICATION" -> closeFromNotification()
                    "stopService" -> stopAfterDelay(2500)
                }

            }
            else if (intent.action == "in.beltenex.muetubepre.service_command") {
                val command = intent.getStringExtra("command")
                val fromMediaButton = intent
                    .getBooleanExtra("frommediabutton", false)
                // Only commands flagged as coming from a media button are handled; stop pauses the
                // video and stops the radio through two separate callbacks.
                if (null != command && fromMediaButton) {
                    when (command) {
                        "previous" -> FunctionHelper.sendServiceCallback("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_VIDEO")
                        "togglepause" -> FunctionHelper.showToastAndLog("PLAY PAUSE HEADSET")
                        "next" -> FunctionHelper.sendServiceCallback("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO")
                        "play" -> FunctionHelper.showToastAndLog("PLAY PAUSE HEADSET")
                        "stop" -> {
                            FunctionHelper.sendServiceCallback("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING")
                            FunctionHelper.sendServiceCallback("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING")
                        }
                        "pause" -> FunctionHelper.showToastAndLog("PLAY PAUSE HEADSET")
                    }
                }
            }
        }
        // The two stop keys return START_NOT_STICKY so the system does not recreate the service
        // after it ends; a null intent, as on a sticky restart, and every other key return
        // START_STICKY.
        return if ((intent?.getStringExtra("4il") == "stopService") || (intent?.getStringExtra("4il") == "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_KILL_FROM_NOTIFICATION")) Service.START_NOT_STICKY
        else Service.START_STICKY
    }

    override fun onPlayerStatus(status: Int) { }

    override fun onPlayerEvent(event: Int) { }

    /**
     * Returning true asks for onRebind on the next bind; stopSelf with the saved start id stops
     * only if no later start request has arrived.
     */
    override fun onUnbind(intent: Intent): Boolean {
        stopSelf(startId)
        return true
    }

    override fun onRebind(intent: Intent) { }

    /**
     * Stamps the current station with the current time and saves it through the repository;
     * nothing happens without a station.
     */
    fun saveStationTimestamp() {
        currentStation?.lastPlayedDate = Calendar.getInstance().time
        currentStation?.let { RadioStationRepository().update(it) }
    }

    fun stopRadioPlayerState() { mediaSessionHelper?.pausePlayback() }

    // Reports the seconds played since the last report to the web view
    fun reportPlaybackProgress() {
        // Runs only while a boolean preference, true by default, is on; the position is read
        // through MainActivity's service reference, so nothing is counted without an activity.
        if (Prefs.getBoolean(App.AppContext, "ehc832", true)) {
            val currentPosition1 = App.mainActivity?.getMainService()?.getRadioPlayer()?.getCurrentPosition()
            if (currentPosition1 != null) {
                val position: Long = currentPosition1.toLong()
                // Example: a last report at 30000 ms and a position of 45000 ms now count 15 s; if
                // the position dropped to 5000 ms, as after a restart, all 5 s count. Only whole
                // seconds are counted, so each call drops any sub-second remainder.
                val time = TimeUnit.MILLISECONDS.toSeconds(if (position < playbackPosition) position else position - playbackPosition).toInt()
                playbackPosition = position
                App.mainActivity?.getMainWebView()?.addToTodaysCount(time)
            }
        }
    }

    /**
     * Closes the notification shade, then runs the full releaseAll teardown.
     */
    fun closeFromNotification() {
        sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        shutdown()
    }

}
