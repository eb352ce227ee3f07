package `in`.beltenex.muetubepre.receivers

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.toSharedPrefInt
import kotlin.math.sqrt

/**
 * The movement gestures of the gesture sheet, read from the accelerometer while MainService runs:
 * a shake ("gtsp423*") and a flip of the phone face down or face up ("gtfpew423*" either way,
 * "gtfpdo423*" down only, "gtfpuo423*" up only). Each runs its stored action through
 * MainActivity.handleGesture, as the double-press receivers do.
 */
class GestureSensorListener(context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    /** When the last shake counted (elapsed realtime), null before the first. */
    private var lastShake: Long? = null
    /** True while the screen faces up, false while it faces down, null until one is seen. */
    private var faceUp: Boolean? = null

    fun register() {
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    fun unregister() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val gForce = sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH
        if (gForce > SHAKE_G) {
            // One shake is a burst of readings: only the first within the pause counts.
            val now = SystemClock.elapsedRealtime()
            if (lastShake.let { it == null || now - it > SHAKE_PAUSE_MS }) {
                lastShake = now
                runGesture("gtsp423")
            }
            return
        }
        // A flip is read only from a phone at rest, lying nearly flat on its back or its face.
        if (gForce < 1 - REST_G || gForce > 1 + REST_G || Math.abs(z) < FLAT_Z * SensorManager.GRAVITY_EARTH) return
        val up = z > 0
        val wasUp = faceUp
        faceUp = up
        if (wasUp == null || wasUp == up) return
        runGesture("gtfpew423")
        runGesture(if (up) "gtfpuo423" else "gtfpdo423")
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun runGesture(key: String) {
        App.mainActivity?.handleGesture(
            (key + "io").toSharedPrefBoolean(false),
            (key + "ai").toSharedPrefInt(-1),
            (key + "bso").toSharedPrefBoolean(false),
            (key + "bmv").toSharedPrefBoolean(false),
            (key + "voa").toSharedPrefBoolean(false)
        )
    }

    companion object {
        /** Acceleration, in g, above which a reading is a shake. */
        const val SHAKE_G = 2.5f
        /** Time after a shake in which further readings belong to the same shake. */
        const val SHAKE_PAUSE_MS = 1000L
        /** How far from 1 g the acceleration may be for the phone to count as at rest. */
        const val REST_G = 0.2f
        /** Share of gravity on the screen's axis for the phone to count as lying flat. */
        const val FLAT_Z = 0.8f
    }
}
