/*
 * Robolectric tests that drive the equalizer sheet through MainActivity with a bound MainService,
 * then check the band levels that land on android.media.audiofx.Equalizer objects. Two shadows
 * replace the audio-effect engine: AudioEffectEngineShadow routes the longer native_setup to
 * ShadowAudioEffect's own, and EqualizerEngineShadow answers the three default parameters the
 * equalizer reads. A session is announced either by PlaybackService.setPlaybackState or by a radio
 * station streamed from a local HTTP server. Each test then finds the equalizer on that session
 * and reads its levels. openSheet sets the shared service and activity fields, and tearDown clears
 * the static holders that outlive one test.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.equalizer

import android.content.ComponentName
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.media.audiofx.Equalizer
import android.os.Parcel
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import com.google.android.material.switchmaterial.SwitchMaterial
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.equalizer.PlaybackService
import `in`.beltenex.muetubepre.activities.equalizer.ServiceConnectionHolder
import `in`.beltenex.muetubepre.activities.equalizer.SessionEqualizer
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.activities.radioPlayer.player.PlayState
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.equalizer.EqualizerRepository
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.services.MainService
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.dialogs.equalizer.EqualizerNameDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional

/**
 * The device's audio-effect engine on SDK 35, whose AudioEffect.native_setup takes more arguments
 * than Robolectric's ShadowAudioEffect knows: the effect is set up as that shadow does it.
 */
@Implements(AudioEffect::class)
open class AudioEffectEngineShadow : ShadowAudioEffect() {
    /**
     * Drops deviceType, deviceAddress, attributionSource and probe, then calls the shorter
     * native_setup inherited from ShadowAudioEffect with null as its last argument and returns its
     * result unchanged.
     */
    @Implementation
    protected fun native_setup(effect: Any?, type: String?, uuid: String?, priority: Int, audioSession: Int, deviceType: Int,
                               deviceAddress: String?, id: IntArray?, desc: Array<Any?>?, attributionSource: Parcel?, probe: Boolean): Int =
        native_setup(effect, type, uuid, priority, audioSession, id, desc, null)
}

/** An equalizer of five bands between -15 and +15 dB, without presets of its own. */
@Implements(Equalizer::class)
class EqualizerEngineShadow : AudioEffectEngineShadow() {
    /**
     * Fills a buffer of size bytes in native order, then wraps its backing array again. The new
     * buffer starts at position 0 with the whole length remaining. ByteBuffer.equals compares only
     * remaining bytes, so without the rewrap every key would compare as empty and the first branch
     * would match any parameter.
     */
    private fun bytes(size: Int, fill: ByteBuffer.() -> Unit) =
        ByteBuffer.wrap(ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()).apply(fill).array())

    /**
     * The when compares the request to each key by content; any other parameter yields an empty
     * Optional.
     */
    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> = Optional.ofNullable(
        when (parameter) {
            // Five bands, answered as a 2-byte short.
            bytes(4) { putInt(Equalizer.PARAM_NUM_BANDS) } -> bytes(2) { putShort(5) }
            // Two shorts in millibels, lowest level first: -1500 to 1500 is the ±15 dB of the
            // class comment.
            bytes(4) { putInt(Equalizer.PARAM_LEVEL_RANGE) } -> bytes(4) { putShort(-1500); putShort(1500) }
            bytes(4) { putInt(Equalizer.PARAM_GET_NUM_OF_PRESETS) } -> bytes(2) { putShort(0) }
            else -> null
        })
}

/** The equalizer sheet, opened from the top bar, on the audio session PlaybackService opens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AudioEffectEngineShadow::class, EqualizerEngineShadow::class])
class EqualizerBottomSheetTest {

    /**
     * A getter, so each use returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The SessionEqualizer registration, the service binder, the database singleton and the
     * activity reference are all static and outlive a single test. Each is released here so the
     * next test starts without them.
     */
    @After
    fun tearDown() {
        SessionEqualizer.unregister(app)
        ServiceConnectionHolder.serviceBinder = null
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls condition for up to 5000 ms, sleeping 20 ms and draining the main looper each round so
     * results posted from background work get delivered. On timeout it returns quietly, and the
     * assertion that follows reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Set by openSheet; the radio test uses both fields to start a station and to reach and stop
     * its player.
     */
    private lateinit var service: MainService
    private lateinit var activity: MainActivity

    /** Launches the app with MainService running and bound, opens the equalizer sheet and waits for the 23 seeded presets. */
    private fun openSheet(): EqualizerBottomSheet {
        // The service is created and its binder registered with the shadow application before the
        // activity is set up. A bindService to MainService made from then on therefore connects to
        // this instance.
        service = Robolectric.buildService(MainService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MainService::class.java), service.onBind(Intent()))
        activity = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        idle()
        activity.findViewById<View>(ViewIds.equalizer).performClick()
        idle()
        // The click adds the sheet to the activity's fragment manager under this tag; the cast
        // fails if it was not shown.
        val sheet = activity.supportFragmentManager.findFragmentByTag("EqualizerBottomSheet") as EqualizerBottomSheet
        waitFor { spinner(sheet).adapter?.count == 23 }
        return sheet
    }

    private fun spinner(sheet: EqualizerBottomSheet) = sheet.requireView().findViewById<Spinner>(ViewIds.spinnerEqualizer)

    /**
     * Throws NoSuchElementException when no item equals title. The listener is also called by
     * hand, so the sheet's selection handler runs now whether or not setSelection's own
     * notification has been delivered.
     */
    private fun choose(sheet: EqualizerBottomSheet, title: String) {
        val spinner = spinner(sheet)
        val index = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == title }
        spinner.setSelection(index)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner.selectedView, index, index.toLong())
        idle()
    }

    /** The equalizer the app put on audio session [session]. */
    private fun equalizerOn(session: Int) = ShadowAudioEffect.getAudioEffects().filterIsInstance<Equalizer>()
        .last { Shadow.extract<ShadowAudioEffect>(it).audioSession == session }

    /**
     * The five band levels in millibels, band 0 first, matching the five bands the engine shadow
     * reports.
     */
    private fun levels(equalizer: Equalizer) = (0 until 5).map { equalizer.getBandLevel(it.toShort()).toInt() }

    @Test
    fun aPresetChosenOnTheSheetPlaysItsBandsOnThePlayersSession() {
        val sheet = openSheet()
        sheet.requireView().findViewById<SwitchMaterial>(ViewIds.switchEqualizer).performClick()
        // Reports playback on audio session 42 once the switch is on, so the preset chosen next
        // has a live session to apply to.
        PlaybackService(app).setPlaybackState(true, 42)
        idle()

        choose(sheet, app.getString(R.string.genre_rock))

        val equalizer = equalizerOn(42)
        assertTrue(equalizer.enabled)
        // The rock preset's five levels in millibels, read back from that session's equalizer.
        assertEquals(listOf(500, 300, -100, 300, 500), levels(equalizer))
        // The chosen title is kept under eqpics3.
        assertEquals(app.getString(R.string.genre_rock), Prefs.getString(app, "eqpics3"))

        // Turning the switch off disables the same Equalizer object.
        sheet.requireView().findViewById<SwitchMaterial>(ViewIds.switchEqualizer).performClick()
        assertEquals(false, equalizer.enabled)
    }

    @Test
    fun aStationThatPlaysOpensItsPlayersSessionToTheEqualizerAndStoppingClosesIt() {
        // MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay, so the shadow
        // MediaPlayer becomes ready at once for any source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Port 0 lets the system pick a free loopback port; the station URL is built from
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/live") { exchange ->
            exchange.responseHeaders.add("Content-Type", "audio/mpeg")
            // A length of 0 sends the body chunked with no set length. After 64 zero bytes the
            // exchange is held open for 3 s, so the stream is still live while the player reaches
            // Playing.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.write(ByteArray(64))
            exchange.responseBody.flush()
            Thread.sleep(3000)
            exchange.close()
        }
        server.start()
        // The finally block stops the server with no delay even when an assertion fails.
        try {
            val sheet = openSheet()
            sheet.requireView().findViewById<SwitchMaterial>(ViewIds.switchEqualizer).performClick()
            activity.playRadioStation(StationEntity(stationuuid = "u1", name = "Test FM", url = "http://127.0.0.1:${server.address.port}/live"), true)
            waitFor { service.getRadioPlayer()?.playState == PlayState.Playing }

            val session = service.getRadioPlayer()!!.getAudioSessionId()
            assertTrue(session != 0)
            // Returns the audio-session extra of the latest broadcast with that action, or 0 when
            // the extra is missing. It throws if no such broadcast was sent.
            fun lastSent(action: String) = shadowOf(app).broadcastIntents.last { it.action == action }.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0)
            // Playing must announce the player's own session to effect controllers, and the
            // equalizer on that session must already be enabled.
            assertEquals(session, lastSent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION))
            assertTrue(equalizerOn(session).enabled)

            service.stopRadio()
            idle()
            // Stopping sends the close broadcast for the same session id.
            assertEquals(session, lastSent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aNewSessionGetsTheChosenPresetAndAMovedBandBecomesTheCustomOne() {
        val sheet = openSheet()
        sheet.requireView().findViewById<SwitchMaterial>(ViewIds.switchEqualizer).performClick()
        // Bass is chosen before session 43 exists, so the levels checked next must be applied when
        // the session starts.
        choose(sheet, app.getString(R.string.genre_bass))
        PlaybackService(app).setPlaybackState(true, 43)
        idle()
        assertEquals(listOf(1000, 800, 200, 0, 0), levels(equalizerOn(43)))

        // The fifth band's bar, child 4 of equalizerBands.
        val bar = sheet.requireView().findViewById<LinearLayout>(ViewIds.equalizerBands).getChildAt(4) as SeekBar
        // Measured and laid out at 1000 by 100 px so the bar has a width that touch x can be
        // mapped against.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 1000, 100)
        val time = SystemClock.uptimeMillis()
        // Touch down and up at x = 900, about 90% along the bar before the bar's padding is taken
        // into account.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 900f, 50f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 900f, 50f, 0))
        idle()

        // Progress counts from the bottom of the range, so subtracting LEVEL_RANGE gives the level
        // in millibels. Only moved > 500 is asserted because padding shifts where x = 900 lands.
        val moved = bar.progress - SessionEqualizer.LEVEL_RANGE
        assertTrue(moved > 500)
        // Only band 5 changes on the live equalizer; the other four keep the bass levels.
        assertEquals(listOf(1000, 800, 200, 0, moved), levels(equalizerOn(43)))
        val custom = app.getString(R.string.genre_custom)
        assertEquals(custom, Prefs.getString(app, "eqpics3"))
        // The custom preset is written in the background, so the row is polled until its band5
        // matches. single() also requires exactly one row under that title.
        waitFor { EqualizerRepository().getPresetsByTitle(custom)!!.blockingGet().single().band5 == moved }
        assertEquals(listOf(1000, 800, 200, 0, moved), EqualizerRepository().getPresetsByTitle(custom)!!.blockingGet().single().let {
            listOf(it.band1, it.band2, it.band3, it.band4, it.band5)
        })
    }

    @Test
    fun theCustomBandsSavedUnderANewNameBecomeTheChosenPreset() {
        val sheet = openSheet()

        // Save opens the naming dialog in the sheet's child fragment manager.
        sheet.requireView().findViewById<Button>(ViewIds.equalizerSaveButton).performClick()
        idle()
        val dialog = sheet.childFragmentManager.findFragmentByTag("EqualizerNameDialog") as EqualizerNameDialog
        // The name is padded with spaces, and the preset is expected to be listed and selected as
        // Morning, trimmed.
        dialog.requireView().findViewById<EditText>(ViewIds.equalizerNameEditText).setText("  Morning  ")
        dialog.requireView().findViewById<Button>(ViewIds.animationNext).performClick()

        // A successful save grows the list from 23 to 24 entries and selects the new one.
        waitFor { spinner(sheet).adapter?.count == 24 && spinner(sheet).selectedItem == "Morning" }
        assertEquals("Morning", spinner(sheet).selectedItem)
        // Exactly one stored row carries the new title.
        assertEquals(1, EqualizerRepository().getPresetsByTitle("Morning")!!.blockingGet().size)
    }
}
