/*
 * Runs the alarm flow through MainActivity, starting from the seven weekday alarm rows the app
 * stores. It covers the AlarmDaysBottomSheet opened from the timer button and the alarm manager
 * entries that follow each save through AlarmRepository. It also checks what a fired alarm makes
 * MainService load. Database and scheduling work happens off the main thread, so every check first
 * polls with waitFor. tearDown closes and clears the AppDatabase singleton and App.mainActivityRef
 * so each test starts with freshly stored alarms.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.view.View
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity
import `in`.beltenex.muetubepre.database.alarm.AlarmRepository
import `in`.beltenex.muetubepre.receivers.OpenAppForAlarmBroadcastReceiver
import `in`.beltenex.muetubepre.services.MainService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The weekday alarms: opened from the top bar's timer, scheduled as soon as saved, and what a fired one plays. */
@RunWith(RobolectricTestRunner::class)
class AlarmSheetJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // setup leaves posted work queued; idle runs it so start-up tasks are done before the test
        // begins.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * blockingGet waits for the repository's single read, so each call returns the current rows.
     */
    private fun storedAlarms() = AlarmRepository().getAllEntriesSingle()!!.blockingGet()

    /** The alarms set in the alarm manager, as (day of week, hour, minute). */
    private fun scheduled() = shadowOf(App.activityRef.getSystemService(AlarmManager::class.java)).scheduledAlarms.map {
        // Each trigger time becomes day, hour and minute, so asserts need no exact timestamps.
        val at = Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }
        Triple(at[Calendar.DAY_OF_WEEK], at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE])
    }

    /** The seeded alarms with [change] made to the one of [day]. */
    private fun alarmsWith(day: Int, change: AlarmEntity.() -> Unit) = storedAlarms().map { if (it.dayOfWeek == day) it.copy().apply(change) else it }

    @Test
    fun theTimerButtonOpensTheAlarmSheetAndADaySavedThereIsScheduledAtOnce() {
        val activity = launch()
        // The seven rows appear some time after launch.
        waitFor { storedAlarms().size == 7 }

        activity.findViewById<View>(ViewIds.selfShutdownTimer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is looked up by the tag the timer click must have used.
        val sheet = activity.supportFragmentManager.findFragmentByTag("AlarmDaysBottomSheet") as AlarmDaysBottomSheet
        waitFor { sheet.getDayEntities().size == 7 }
        // The entities from getDayEntities are changed in place, and saveDays then saves those
        // edits.
        sheet.getDayEntities().single { it.dayOfWeek == Calendar.MONDAY }.apply {
            isOn = true
            videoUrl = "https://m.example.test/watch?v=abc"
            hourOfDay = 6
            minuteOfHour = 45
        }
        sheet.saveDays()

        waitFor { scheduled().isNotEmpty() }
        // Only Monday is on, so exactly one alarm is scheduled, at 6:45 on a Monday.
        assertEquals(listOf(Triple(Calendar.MONDAY, 6, 45)), scheduled())
    }

    @Test
    fun onlyAnAlarmSwitchedOnWithSomethingToPlayIsScheduledAndSwitchingItOffCancelsIt() {
        launch()
        waitFor { storedAlarms().size == 7 }

        // Tuesday is switched on but has an empty videoUrl, so nothing should be scheduled.
        AlarmRepository().replaceAll(alarmsWith(Calendar.TUESDAY) { isOn = true; videoUrl = ""; hourOfDay = 7; minuteOfHour = 0 })
        waitFor { storedAlarms().single { it.dayOfWeek == Calendar.TUESDAY }.isOn }
        // waitFor cannot wait for something not to happen, so a fixed 200 ms pause gives the
        // scheduler time before the check that nothing was set.
        Thread.sleep(200)
        assertEquals(emptyList<Triple<Int, Int, Int>>(), scheduled())

        // Any non-empty videoUrl, here a station id, is enough for the alarm to be scheduled.
        AlarmRepository().replaceAll(alarmsWith(Calendar.FRIDAY) { isOn = true; videoUrl = "station-uuid"; hourOfDay = 8; minuteOfHour = 15 })
        waitFor { scheduled().isNotEmpty() }
        assertEquals(listOf(Triple(Calendar.FRIDAY, 8, 15)), scheduled())

        // Friday is switched off; Tuesday's row is still on but has no videoUrl, so the scheduled
        // list becomes empty.
        AlarmRepository().replaceAll(alarmsWith(Calendar.FRIDAY) { isOn = false })
        waitFor { scheduled().isEmpty() }
        assertEquals(emptyList<Triple<Int, Int, Int>>(), scheduled())
    }

    /** Fires today's alarm as the system would: the receiver, then MainService with what it was started with. */
    private fun fireTodaysAlarm(videoUrl: String, shuffle: Boolean) {
        // Uses today's weekday, so the alarm fires for whatever day the test runs on.
        val today = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        AlarmRepository().replaceAll(alarmsWith(today) { isOn = true; this.videoUrl = videoUrl; isPlaylistShuffle = shuffle })
        waitFor { storedAlarms().single { it.dayOfWeek == today }.videoUrl == videoUrl }
        // Clearing first means the sequence below sees only services started by this receiver
        // call.
        shadowOf(app).clearStartedServices()

        OpenAppForAlarmBroadcastReceiver().onReceive(app, Intent())
        // nextStartedService removes one intent per call and returns null when none is left, which
        // ends the sequence.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        // single fails unless exactly one started intent carries this key.
        val alarmStart = started.single { it.getStringExtra("4il") == "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LOAD_VIDEO_FROM_ALARM" }
        // Starting a new MainService with that intent hands the alarm to the service.
        Robolectric.buildService(MainService::class.java, alarmStart).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFiredPlaylistAlarmLoadsItsPageInTheMainPlayerToBeShuffled() {
        val activity = launch()
        waitFor { storedAlarms().size == 7 }
        val playlist = "https://m.example.test/playlist?list=PL123"

        fireTodaysAlarm(playlist, true)

        val webView = activity.getMainWebView()!!
        // The playlist URL is loaded into the main web view, and the shuffle flag follows
        // isPlaylistShuffle.
        assertEquals(playlist, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.shouldStartAsPlaylistShuffleAfterAlarm)
    }

    @Test
    fun aVideoAlarmPlaysUnshuffledAndAStationAlarmLoadsNoPage() {
        val activity = launch()
        waitFor { storedAlarms().size == 7 }
        val video = "https://m.example.test/watch?v=xyz"

        fireTodaysAlarm(video, false)
        val webView = activity.getMainWebView()!!
        assertEquals(video, shadowOf(webView).lastLoadedUrl)
        assertFalse(webView.shouldStartAsPlaylistShuffleAfterAlarm)

        // A videoUrl that is not a page address loads nothing, so the web view keeps the earlier
        // video URL.
        fireTodaysAlarm("96062a7b-0601-11e8-ae97-52543be04c81", false)
        assertNotEquals("96062a7b-0601-11e8-ae97-52543be04c81", shadowOf(webView).lastLoadedUrl)
        assertEquals(video, shadowOf(webView).lastLoadedUrl)
    }
}
