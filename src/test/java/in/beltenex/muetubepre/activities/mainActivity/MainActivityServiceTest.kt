/*
 * Calls MainActivity's gesture entry points on an activity that was built but not created and
 * checks which service start they cause.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The service part of MainActivity: gestures run their action through MainService. */
@RunWith(RobolectricTestRunner::class)
class MainActivityServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aGestureRunsItsActionOnlyWhenOn() {
        // No lifecycle runs, so only the gesture code itself is exercised.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()

        // Gesture off, or on with 99, starts nothing.
        activity.handleGesture(false, 3, false, false, false)
        assertNull(shadowOf(app).nextStartedService)
        activity.handleGesture(true, 99, false, false, false)
        assertNull(shadowOf(app).nextStartedService)

        activity.applyVolumeGesture(true, 3, false, false, false)
        // The volume gesture with 3 starts MainService with the next-video method under 4il.
        assertEquals("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO", shadowOf(app).nextStartedService.getStringExtra("4il"))
    }
}
