/*
 * Connects a MediaSessionCompat to the app's main activity and to a PlaybackService notifier.
 * Session callbacks and hardware media buttons become calls on App.mainActivity. pausePlayback,
 * resumePlayback and startPlayback report playback state and notification changes through the
 * notifier, each using the audio session id read from an internal MediaPlayer. The playing flag is
 * set by resumePlayback and read by isPlaying and deactivate, which leaves the session active
 * while the flag is true.
 */
package `in`.beltenex.muetubepre.activities.equalizer

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.PowerManager
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.view.KeyEvent
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.services.MainService
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.toSharedPrefInt

class MediaPlaybackController(private val context: Context, private val callbacks: MainService.ForegroundStopCallback) {

    private val mediaSession = MediaSessionCompat(context, "MueTube")
    private var mediaPlayer: MediaPlayer? = null
    private var playing: Boolean = false
    private val notifier: PlaybackService

    init {
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {

            // These record which of the lipb1 or lipbrp1 paths last handled a button press, so
            // later presses take the same path even when no pending state is set.
            private var lipb1Active = false
            private var lipbrp1Active = false
            // Starts at creation time rather than 0, so a first press that falls within the
            // double-press window after the session is built already counts as a double press.
            private var lastPressTime = System.currentTimeMillis()

            override fun onPlay() {
                resumePlayback()
                App.mainActivity?.playVideo()
            }

            override fun onPause() {
                pausePlayback()
                App.mainActivity?.stopVideo()
            }

            override fun onSkipToNext() {
                App.mainActivity?.handleLipbState()
            }

            override fun onSkipToPrevious() {
                App.mainActivity?.handleBackPress()
            }

            // Runs the same sequence as the KEYCODE_MEDIA_STOP button branch below.
            override fun onStop() {
                App.mainActivity?.pauseVideo()
                App.mainActivity?.playVideo()
                notifyCallbacks(true)
            }

            override fun onSeekTo(position: Long) {
                // Positions arrive in milliseconds and are truncated to whole seconds before being
                // passed as text, so 90500 becomes "90".
                App.mainActivity?.getMainWebView()?.skipToSeconds((position / 1000).toInt().toString())
            }

            override fun onCustomAction(action: String, extras: Bundle) {
                when (action) {
                    shuffleAction -> {

                    }
                }
            }

            override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
                if (Intent.ACTION_MEDIA_BUTTON == mediaButtonEvent.action) {
                    val event = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                    val keyCode: Int? = event?.keyCode
                    // Only the key release acts, so the down and up events of one press do not
                    // both trigger a command.
                    if (event?.action == KeyEvent.ACTION_UP) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_HEADSETHOOK,
                            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                            KeyEvent.KEYCODE_MEDIA_PLAY,
                            KeyEvent.KEYCODE_MEDIA_PAUSE -> {

                                val currentTime = System.currentTimeMillis()
                                val timeDiff = currentTime - lastPressTime

                                // A second press within the configured window counts as a double press
                                if (timeDiff in FunctionHelper.doublePressMinGap..FunctionHelper.doublePressMaxGap) {
                                    // Setting this to 0 makes the next press measure its gap from
                                    // time 0 instead of from this press, so a third quick press is
                                    // not taken as another double press.
                                    lastPressTime = 0

                                    if (lipb1Active) {
                                        App.mainActivity?.setPendingPlayState(true)
                                    } else if (lipbrp1Active) {
                                        App.mainActivity?.setPendingPlayState(false)
                                    }

                                    // This holds whenever getPendingBoolean returns a non-null
                                    // value. The gesture settings are then read from the
                                    // gtdpppb423 keys, with defaults -1 and false, and passed to
                                    // handleGesture.
                                    if (App.mainActivity?.getPendingBoolean() == true || App.mainActivity?.getPendingBoolean() == false) {
                                        val gkai = "gtdpppb423ai".toSharedPrefInt(-1)
                                        val lipkpl: Boolean = "gtdpppb423io".toSharedPrefBoolean(false)
                                        val gtdpppbb4: Boolean = "gtdpppb423bso".toSharedPrefBoolean(false)
                                        val gtdpppbbv: Boolean = "gtdpppb423bmv".toSharedPrefBoolean(false)
                                        val vv: Boolean = "gtdpppb423voa".toSharedPrefBoolean(false)

                                        App.mainActivity?.handleGesture(lipkpl, gkai, gtdpppbb4, gtdpppbbv, vv)
                                    }
                                } else {
                                    lastPressTime = System.currentTimeMillis()
                                }

                                // With the lipb1 preference on, a press on this path pauses the
                                // video, reports the session as paused and returns, so the
                                // fallback blocks below do not run.
                                if (App.mainActivity?.getPendingBoolean() == true || lipb1Active) {
                                    val lipb1 = "lipb1".toSharedPrefBoolean(false)
                                    if (lipb1) {
                                        App.mainActivity?.pauseVideo()
                                        pausePlayback()
                                        lipb1Active = lipb1
                                        lipbrp1Active = false
                                        return true
                                    }
                                }
                                // The lipbrp1 path plays the video yet reports a paused state
                                // through pausePlayback. It also clears lipb1Active so that later
                                // presses keep to this path.
                                if (App.mainActivity?.getPendingBoolean() == false || lipbrp1Active) {
                                    val lipbrp1 = "lipbrp1".toSharedPrefBoolean(false)
                                    if (lipbrp1) {
                                        App.mainActivity?.playVideo()
                                        pausePlayback()
                                        lipbrp1Active = lipbrp1
                                        lipb1Active = false
                                        return true
                                    }
                                }
                                // When lipb1 is off, the web view is reloaded, playback is
                                // reported as resumed and lipb1Active is cleared. Execution then
                                // falls through to the final return.
                                if (App.mainActivity?.getPendingBoolean() == true || lipb1Active) {
                                    val lipb1 = "lipb1".toSharedPrefBoolean(false)

                                    if (!lipb1) {
                                        App.mainActivity?.reloadMainWebView()

                                        resumePlayback()

                                        lipb1Active = lipb1
                                    }
                                } else if (App.mainActivity?.getPendingBoolean() == false || lipbrp1Active) {
                                    // When lipbrp1 is off, the main service is stopped, playback
                                    // is reported as resumed and lipbrp1Active is cleared.
                                    val lipbrp1 = "lipbrp1".toSharedPrefBoolean(false)
                                    if (!lipbrp1) {
                                        App.mainActivity?.stopMainService()

                                        resumePlayback()

                                        lipbrp1Active = lipbrp1
                                        return true
                                    }
                                }
                            }
                            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                                App.mainActivity?.handleLipbState()
                            }
                            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                                App.mainActivity?.handleBackPress()
                            }
                            KeyEvent.KEYCODE_MEDIA_STOP -> {
                                App.mainActivity?.pauseVideo()
                                App.mainActivity?.playVideo()
                                notifyCallbacks(true)
                            }
                        }
                    }
                }
                // Every event is reported as handled, including key-down events and other actions,
                // so MediaSessionCompat does not also dispatch them to onPlay, onPause or the
                // other callbacks.
                return true
            }
        })

        // The player is given no data source here. It supplies the audio session id and the
        // initial value of playing.
        mediaPlayer = createMediaPlayer(context)
        playing = mediaPlayer?.isPlaying ?: false
        notifier = PlaybackService(context)
    }

    private fun createMediaPlayer(context: Context): MediaPlayer {
        val mediaPlayer = MediaPlayer()
        // A partial wake lock keeps the CPU running while the player plays with the screen off.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
        return mediaPlayer
    }

    fun updatePlaybackState(isPlaying: Boolean, audioSessionId: Int) {
        notifier.setPlaybackState(isPlaying, audioSessionId)
    }

    fun startPlayback() {
        // The session stays usable: starting makes it active for the system's media controls.
        setSessionActive(true)
        notifier.clearNotification()
        notifier.setPlaybackState(true, getAudioSessionId2())
    }

    fun getAudioSessionId2(): Int {
        // Locks on the controller so that concurrent callers read the player one at a time. A
        // missing player, or an IllegalStateException from the player, yields 0.
        synchronized(this@MediaPlaybackController) {
            var sessionId = 0
            try {
                sessionId = mediaPlayer?.audioSessionId ?: sessionId
            } catch (e: IllegalStateException) {
                Log.e("MediaPlayerPlayback", "Error in getAudioSessionId() of MediaPlayerPlayback: " + e.localizedMessage)
            }
            return sessionId
        }
    }

    fun getMediaSession(): MediaSessionCompat {
        return mediaSession
    }

    fun getSessionToken(): MediaSessionCompat.Token {
        return mediaSession.sessionToken
    }

    fun isPlaying(): Boolean {
        return playing
    }

    fun updateNotification(isPlaying: Boolean, audioSessionId: Int) {
        notifier.showNotification(isPlaying, audioSessionId)
    }

    fun pausePlayback() {
        notifier.setPlaybackState(false, getAudioSessionId2())
    }

    fun resumePlayback() {
        // With the iee2 preference on, the state is reported as not playing while the notification
        // shows playing. Otherwise only the notification is updated, and it shows not playing. In
        // both cases playing becomes true and the session is activated.
        if (Prefs.getBoolean(App.AppContext, "iee2", false)) {
            notifier.setPlaybackState(false, getAudioSessionId2())
            notifier.showNotification(true, getAudioSessionId2())
        } else {
            notifier.showNotification(false, getAudioSessionId2())
        }
        playing = true
        setSessionActive(true)
    }

    /**
     * Deactivates the media session unless playback has been resumed.
     */
    fun deactivate() {
        if (playing) {
            return
        }
        setSessionActive(false)
    }

    /**
     * Sets the media session as active or not active.
     *
     * @param active is set to true to activate it.
     */
    fun setSessionActive(active: Boolean) {
        mediaSession.isActive = active
    }

    fun notifyCallbacks(notificationStopped: Boolean) {
        // Only a false argument asks the service to stop being foreground, keeping the
        // notification and delaying the stop.
        if (!notificationStopped) {
            callbacks?.onForegroundStop(removeNotification = false, delayed = true)
        }
    }

    fun releaseNotifier() {
        notifier.release()
    }

    companion object {
        /**
         * Custom action name matched in onCustomAction.
         */
        val shuffleAction = "ACTION_SHUFFLE"
    }
}
