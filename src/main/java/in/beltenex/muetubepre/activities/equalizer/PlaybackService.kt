package `in`.beltenex.muetubepre.activities.equalizer

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.os.IBinder

/**
 * Tells the system's equalizers which audio session plays: while playing, the session is opened
 * for audio effects (so an equalizer app can attach), and closed when playback stops. Built with a
 * context by MediaPlaybackController; declared as a service so MainService can stop it.
 */
class PlaybackService() : Service() {

    private var appContext: Context? = null
    /**
     * 0 means no session is open; closeSession then sends nothing.
     */
    private var openSessionId = 0

    constructor(context: Context) : this() {
        appContext = context.applicationContext
    }

    /**
     * Made by the system through the no-argument constructor there is no appContext, so the
     * service itself serves as the context.
     */
    private val context: Context get() = appContext ?: this

    fun setPlaybackState(isPlaying: Boolean, audioSessionId: Int) {
        if (isPlaying) openSession(audioSessionId) else closeSession()
    }

    fun showNotification(isPlaying: Boolean, audioSessionId: Int) = setPlaybackState(isPlaying, audioSessionId)

    fun clearNotification() = closeSession()

    fun release() = closeSession()

    private fun openSession(audioSessionId: Int) {
        // Session 0 is never opened. Reopening the session already open would send a second open
        // broadcast for it.
        if (audioSessionId == 0 || audioSessionId == openSessionId) return
        // Only one session is open at a time: the previous one is closed before the new id is
        // kept.
        closeSession()
        openSessionId = audioSessionId
        context.sendBroadcast(effectIntent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, audioSessionId)
            .putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC))
    }

    private fun closeSession() {
        if (openSessionId == 0) return
        // The close names the session that was opened, so it must be sent before openSessionId is
        // reset.
        context.sendBroadcast(effectIntent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, openSessionId))
        openSessionId = 0
    }

    private fun effectIntent(action: String, audioSessionId: Int) = Intent(action)
        .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId)
        .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.packageName)

    override fun onDestroy() {
        // A destroyed service leaves no session announced as open.
        closeSession()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
