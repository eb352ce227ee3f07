/*
 * Checks AlarmScheduler against Robolectric's shadow AlarmManager. A weekday alarm is set for the
 * next such day at the given time and is removed when cancelled with the same number. A
 * self-terminate time that has already passed today moves to the following day. The field
 * initializers set up an activity and store it in App.activityRef when each test instance is
 * built.
 */
package `in`.beltenex.muetubepre.helpers

import android.app.Activity
import android.app.AlarmManager
import `in`.beltenex.muetubepre.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlarmSchedulerTest {

    /**
     * also stores the activity in the static reference before any test method runs.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { App.activityRef = it }
    private val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))

    @Test
    fun aWeekdayAlarmRingsOnItsNextDayAndCanBeCancelled() {
        // The arguments are the weekday, the number 732 that cancelOpenAppAlarm takes later, hour
        // 7 and minute 30.
        AlarmScheduler().scheduleOpenAppAlarm(Calendar.MONDAY, 732, 7, 30)

        val alarm = alarms.peekNextScheduledAlarm()!!
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(listOf(Calendar.MONDAY, 7, 30), listOf(at[Calendar.DAY_OF_WEEK], at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))
        val now = System.currentTimeMillis()
        // The trigger lies in the future and no more than seven days ahead.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + TimeUnit.DAYS.toMillis(7))

        AlarmScheduler().cancelOpenAppAlarm(732)
        // Cancelling with the same number leaves no scheduled alarm.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun aSelfTerminateTimeAlreadyPastMovesToTheNextDay() {
        // One minute ago today; the alarm for that hour and minute must fall within the next 24
        // hours, so it rolls over to tomorrow.
        val past = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        AlarmScheduler().scheduleSelfTerminate(past[Calendar.HOUR_OF_DAY], past[Calendar.MINUTE])

        val now = System.currentTimeMillis()
        val at = alarms.peekNextScheduledAlarm()!!.triggerAtTime
        assertTrue(at > now && at <= now + TimeUnit.DAYS.toMillis(1))
    }
}
