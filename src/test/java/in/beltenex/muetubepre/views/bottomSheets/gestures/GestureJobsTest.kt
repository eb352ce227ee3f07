/*
 * Robolectric tests of gesture settings and detection. MainActivity is launched with its
 * started-service queue cleared, and gestures are set either through the sheet and its action
 * dialog or directly in Prefs. Accelerometer readings go to a GestureSensorListener, built
 * directly or reached through MainService. Each action that runs shows up as a MainService start
 * whose 4il extra names a callback, and startedKeys drains those starts between checks. The tests
 * cover the ten action labels in order, the shake threshold and its once-per-second limit, flips
 * with their direction rules, and the gae423 flag that stops every gesture.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.gestures

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.receivers.GestureSensorListener
import `in`.beltenex.muetubepre.services.MainService
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.bottomSheets.gesture.ChooseGestureActionDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

/** Gestures: the sheet opened from the top bar, its ten actions, and the shake and flip read from the accelerometer. */
@RunWith(RobolectricTestRunner::class)
class GestureJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    /**
     * Clears the services started while launching, so startedKeys only sees those that a gesture
     * starts.
     */
    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).clearStartedServices()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The keys MainService was started with since the last call. */
    private fun startedKeys() = generateSequence { shadowOf(app).nextStartedService }.map { it.getStringExtra("4il") }.toList()

    /**
     * Builds an accelerometer event with x, y and z in m/s². The magnitudes below are sqrt(x² + y²
     * + z²), with 9.8 taken as 1 g.
     */
    private fun reading(x: Float, y: Float, z: Float) = SensorEventBuilder.newBuilder()
        .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(floatArrayOf(x, y, z)).build()

    /**
     * Stores true under key plus io and the action index under key plus ai, the same pair the
     * dialog writes in the first test.
     */
    private fun setGesture(key: String, actionIndex: Int) {
        Prefs.put(app, key + "io", true)
        Prefs.put(app, key + "ai", actionIndex)
    }

    @Test
    fun theGestureButtonOpensTheSheetWhereAShakeIsGivenAnActionThatAShakeThenRuns() {
        val activity = launch()
        val sensorManager = app.getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // Added before MainService is created so the service has an accelerometer to listen on.
        // The services started by its creation are then cleared again.
        shadowOf(sensorManager).addSensor(accelerometer)
        Robolectric.buildService(MainService::class.java).create()
        shadowOf(app).clearStartedServices()

        activity.findViewById<View>(ViewIds.gesture).performClick()
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("GestureSettingsBottomSheet") as GestureSettingsBottomSheet
        // the double-press window keeps its defaults (100 to 1000 ms) on opening
        assertEquals(listOf(100, 1000), listOf(Prefs.getInt(app, "dcmind83"), Prefs.getInt(app, "dcmaxd83")))

        sheet.requireView().findViewById<View>(ViewIds.gestureTriggerShakePhoneBox).performClick()
        idle()
        val dialog = sheet.childFragmentManager.findFragmentByTag("ChooseGestureActionPopupFragmentDialog") as ChooseGestureActionDialog
        val actions = dialog.requireView().findViewById<RadioGroup>(ViewIds.gestureActionsRadioGroup)
        assertEquals(
            listOf("Download", "Add to playlist", "Like", "Next", "Previous", "Play / pause",
                "Next radio station", "Previous radio station", "Random radio station", "Stop the radio"),
            (0 until actions.childCount).map { (actions.getChildAt(it) as RadioButton).text.toString() })
        (actions.getChildAt(3) as RadioButton).performClick()
        // Index 3, which is Next in the label order above, was clicked; confirming stores it.
        dialog.requireView().findViewById<Button>(ViewIds.animationNext).performClick()
        idle()
        assertEquals(3, Prefs.getInt(app, "gtsp423ai", -1))
        assertEquals(true, Prefs.getBoolean(app, "gtsp423io", false))

        // sqrt(400 + 625 + 96) ≈ 33.5 m/s², about 3.4 g, well past a shake, and action 3 starts
        // the next-video callback.
        shadowOf(sensorManager).sendSensorEventToListeners(reading(20f, 25f, 9.8f))
        assertEquals(listOf("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO"), startedKeys())
    }

    @Test
    fun aShakeIsAStrongJoltCountedOncePerSecond() {
        launch()
        // Action 5 is Play / pause.
        setGesture("gtsp423", 5)
        val listener = GestureSensorListener(app)

        listener.onSensorChanged(reading(0f, 0f, 9.8f))
        listener.onSensorChanged(reading(12f, 12f, 9.8f)) // about 2 g: a bump, no shake
        assertEquals(emptyList<String>(), startedKeys())

        // sqrt(400 + 400 + 96) ≈ 29.9 m/s², about 3 g. With the next equally strong jolt in the
        // same second, only one play/pause is started.
        listener.onSensorChanged(reading(20f, 20f, 9.8f))
        listener.onSensorChanged(reading(-20f, -20f, 9.8f))
        assertEquals(listOf("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_PAUSE_VIDEO"), startedKeys())

        // Moves Robolectric's clock on by 1100 ms, past one second, so the next strong jolt counts
        // as a new shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        listener.onSensorChanged(reading(20f, 20f, 9.8f))
        assertEquals(listOf("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PLAY_PAUSE_VIDEO"), startedKeys())
    }

    @Test
    fun aFlipRunsTheEitherWayActionAndTheOneOfItsDirectionOnlyFromRest() {
        launch()
        // As the checks below show, the setting with action 3 (Next) runs on both flips, the one
        // with 4 (Previous) only on turning face down, and the one with 9 (Stop the radio) only on
        // turning face up.
        setGesture("gtfpew423", 3)
        setGesture("gtfpdo423", 4)
        setGesture("gtfpuo423", 9)
        val listener = GestureSensorListener(app)

        listener.onSensorChanged(reading(0f, 0f, 9.8f)) // lying face up
        listener.onSensorChanged(reading(0f, 8f, -5f)) // tilted: neither face
        listener.onSensorChanged(reading(0f, 0f, -15f)) // moving (1.5 g): not at rest
        assertEquals(emptyList<String>(), startedKeys())

        // Magnitude sqrt(1 + 94.1) ≈ 9.75, close to 1 g, so the phone is at rest and face down.
        // Both the either-way action and the face-down action run, in that order.
        listener.onSensorChanged(reading(0f, 1f, -9.7f)) // face down
        assertEquals(listOf("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PREVIOUS_VIDEO"), startedKeys())
        // The face has not changed, so nothing runs again.
        listener.onSensorChanged(reading(0f, 0f, -9.8f)) // still face down
        assertEquals(emptyList<String>(), startedKeys())

        listener.onSensorChanged(reading(0f, 0f, 9.8f)) // face up again
        assertEquals(listOf("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO", "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_STOP_RADIO_IF_PLAYING"), startedKeys())
    }

    @Test
    fun withTheMasterSwitchOffNoGestureRuns() {
        launch()
        setGesture("gtsp423", 3)
        setGesture("gtdppb423", 3)
        // With gae423 false, neither a shake nor a direct handleGesture call starts anything.
        Prefs.put(app, "gae423", false)

        GestureSensorListener(app).onSensorChanged(reading(20f, 20f, 9.8f))
        App.mainActivity!!.handleGesture(true, 3, false, false, false)
        assertEquals(emptyList<String>(), startedKeys())

        // Turning it back on lets the same handleGesture call run action 3; the earlier shake is
        // not replayed.
        Prefs.put(app, "gae423", true)
        App.mainActivity!!.handleGesture(true, 3, false, false, false)
        assertEquals(listOf("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO"), startedKeys())
    }
}
