package `in`.beltenex.muetubepre.activities.equalizer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.audiofx.AudioEffect
import android.media.audiofx.Equalizer
import android.os.Build
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.equalizer.EqualizerPreset
import `in`.beltenex.muetubepre.database.equalizer.EqualizerRepository
import `in`.beltenex.muetubepre.utils.Prefs

/**
 * The app's equalizer: an [Equalizer] on the audio session that PlaybackService opens for audio
 * effects (its ACTION_OPEN/CLOSE_AUDIO_EFFECT_CONTROL_SESSION broadcasts), switched on and off by
 * pref "eqon3" and set to the band levels of the chosen preset (pref "eqpics3") or of the bands
 * moved on the equalizer sheet. Listens while MainService runs.
 */
object SessionEqualizer : BroadcastReceiver() {

    /** The presets' band levels, in millibels, lie within plus or minus this. */
    const val LEVEL_RANGE = 1500

    /**
     * 0 means no session. apply() does nothing until an open broadcast sets one.
     */
    private var sessionId = 0
    private var equalizer: Equalizer? = null
    /** The band levels to apply; null until the sheet sets some, then the chosen preset's are read. */
    private var levels: IntArray? = null

    fun register(context: Context) {
        val filter = IntentFilter(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
        filter.addAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(this, filter)
    }

    fun unregister(context: Context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // second call is harmless.
        try { context.unregisterReceiver(this) } catch (e: IllegalArgumentException) { }
        release()
        // With no session, apply() stays idle until the next open broadcast.
        sessionId = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts naming another package, or naming none, are ignored.
        if (intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME) != context.packageName) return
        val id = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0)
        if (intent.action == AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION) {
            // A repeated open of the current session keeps the equalizer already made on it.
            if (id == sessionId) return
            release()
            sessionId = id
            apply()
        } else if (id == sessionId) {
            release()
            sessionId = 0
        }
    }

    fun isOn(): Boolean = Prefs.getBoolean(App.AppContext, "eqon3", false)

    fun setOn(on: Boolean) {
        Prefs.put(App.AppContext, "eqon3", on)
        apply()
    }

    fun setLevels(bands: IntArray) {
        levels = bands
        apply()
    }

    private fun apply() {
        // No equalizer is made while the switch is off. Once made, it is kept, so switching off
        // can still disable it.
        if (sessionId == 0 || (equalizer == null && !isOn())) return
        val eq = equalizer ?: try {
            Equalizer(0, sessionId)
        } catch (e: RuntimeException) {
            // The device has no equalizer effect for this session.
            return
        }
        equalizer = eq
        // Levels moved on the sheet take precedence over the chosen preset's levels.
        val bands = levels ?: chosenPresetLevels()
        // Levels past the device's range are brought within it, where the effect tells its range.
        val range = try { eq.bandLevelRange } catch (e: RuntimeException) { null }
        // Only bands both sides have are set. For example, 5 levels on a 10-band device leave
        // bands 5 to 9 as they were.
        for (band in 0 until minOf(eq.numberOfBands.toInt(), bands.size)) {
            // For example, with a device range of -1500..1500, a level of 1800 becomes 1500.
            val level = if (range == null) bands[band] else bands[band].coerceIn(range[0].toInt(), range[1].toInt())
            eq.setBandLevel(band.toShort(), level.toShort())
        }
        // Enabled or disabled only after the levels are in place.
        eq.enabled = isOn()
    }

    private fun chosenPresetLevels(): IntArray =
        EqualizerRepository().getPresetsByTitle(Prefs.getString(App.AppContext, "eqpics3", ""))
            ?.blockingGet()?.firstOrNull()?.let { bandsOf(it) } ?: IntArray(5)

    fun bandsOf(preset: EqualizerPreset) = intArrayOf(preset.band1, preset.band2, preset.band3, preset.band4, preset.band5)

    private fun release() {
        equalizer?.release()
        equalizer = null
    }
}
