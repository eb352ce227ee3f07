/*
 * Schedules, cancels and reschedules wake-up alarms that broadcast to two receivers: one opens the
 * app for a saved weekly alarm and the other handles self-termination. It also reads and sets the
 * music stream volume. Saved alarms flow from AlarmRepository through scheduleSavedAlarms, which
 * maps each entry's day of week to a fixed request code, cancels any alarm under that code and
 * reschedules enabled entries through scheduleOpenAppAlarm. Cancelling works by rebuilding a
 * PendingIntent with the same request code and receiver class, so scheduling and cancelling must
 * agree on both. The alarm methods and setMusicVolume use App.activityRef as their Context, while
 * the two volume getters take one as a parameter.
 */
package `in`.beltenex.muetubepre.helpers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity
import `in`.beltenex.muetubepre.database.alarm.AlarmRepository
import `in`.beltenex.muetubepre.receivers.OpenAppForAlarmBroadcastReceiver
import `in`.beltenex.muetubepre.receivers.SelfTerminateBroadcastReceiver

import java.util.Calendar

/**
 * Holds no state: each call looks up its system services afresh, so any instance behaves the same.
 */
class AlarmScheduler {

    /**
     * Finds the open-app alarm for requestCode by building a PendingIntent that matches it,
     * meaning the same request code and receiver class that scheduleOpenAppAlarm used.
     */
    fun cancelOpenAppAlarm(requestCode: Int): Unit {

        // With FLAG_UPDATE_CURRENT, getBroadcast returns the existing matching PendingIntent, or
        // creates one if there is none.
        var pendingIntent: PendingIntent? = PendingIntent.getBroadcast(
            App.activityRef,
            requestCode,
            Intent(App.activityRef, OpenAppForAlarmBroadcastReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        if (pendingIntent != null) {
            // Cancels the PendingIntent itself and then also removes any alarm registered for it
            // with AlarmManager.
            pendingIntent!!.cancel()
            val alarmManager = App.activityRef.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent!!)
        }
    }

    /**
     * Uses the same fixed code 426 as scheduleSelfTerminate, and the two must stay equal or this
     * cancel will not find the scheduled alarm.
     */
    fun cancelSelfTerminateAlarm() {

        var pendingIntent: PendingIntent? = PendingIntent.getBroadcast(
            App.activityRef,
            426,
            Intent(App.activityRef, SelfTerminateBroadcastReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        if (pendingIntent != null) {
            pendingIntent!!.cancel()
            val alarmManager = App.activityRef.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent!!)
        }
    }

    /**
     * Sets the music stream to an index from 0 to getMaxMusicVolume; flags 0 means no volume UI is
     * shown.
     */
    fun setMusicVolume(volume: Int) {
        val amanager = App.activityRef.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        amanager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            volume, 0
        )
    }

    fun getMusicVolume(context: Context): Int {
        val amanager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return amanager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun getMaxMusicVolume(context: Context): Int {
        val amanager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * Replaces any pending self-terminate alarm with one at the next occurrence of
     * hourOfDay:minute. Called at 22:30 with 21:00, today's 21:00 has passed, so it moves to 21:00
     * tomorrow; called with 23:00, it stays today.
     */
    fun scheduleSelfTerminate(hourOfDay: Int, minute: Int) {
        cancelSelfTerminateAlarm()

        var requestCode = 426
        val calendar = Calendar.getInstance()
        var currentDateTimeStamp = CalendarFormatter.format(calendar)
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        currentDateTimeStamp = CalendarFormatter.format(calendar)
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1)
        currentDateTimeStamp = CalendarFormatter.format(calendar)

        // On API 23 and up, setExactAndAllowWhileIdle lets the alarm fire during Doze idle; the
        // older branch uses set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (App.activityRef.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                PendingIntent.getBroadcast(
                    App.activityRef,
                    requestCode,
                    Intent(App.activityRef, SelfTerminateBroadcastReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            );
        } else {
            (App.activityRef.getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                PendingIntent.getBroadcast(
                    App.activityRef,
                    requestCode,
                    Intent(App.activityRef, SelfTerminateBroadcastReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            );
        }
    }

    fun scheduleSavedAlarms() {
        val compositeDisposable = io.reactivex.disposables.CompositeDisposable()
        // A single read of all saved entries; onError does nothing, so a failed read leaves
        // existing alarms untouched.
        compositeDisposable.add(AlarmRepository().getAllEntriesSingle()!!.subscribeWith(object : io.reactivex.observers.DisposableSingleObserver<List<AlarmEntity>>() {
            override fun onSuccess(playlistVideoEntityModels: List<AlarmEntity>) {
                for (entity in playlistVideoEntityModels) {
                    // Fixed request code per day of week
                    var requestCode: Int = when (entity.dayOfWeek) {
                        1 -> 732
                        2 -> 794
                        3 -> 710
                        4 -> 792
                        5 -> 734
                        6 -> 712
                        7 -> 777
                        else -> 0
                    }
                    // Cancelling comes before the isOn check, so entries that are switched off
                    // lose any alarm left from an earlier run. With one code per day, each day
                    // holds at most one open-app alarm, and days outside 1 to 7 all share code 0.
                    cancelOpenAppAlarm(requestCode)

                    if (entity.isOn == true) {
                        // An enabled entry with an empty videoUrl is cancelled above but not
                        // rescheduled.
                        if (entity.videoUrl.isNotEmpty()) {
                            scheduleOpenAppAlarm(
                                entity.dayOfWeek,
                                requestCode,
                                entity.hourOfDay,
                                entity.minuteOfHour
                            );
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                // Errors are ignored
            }
        }))
    }

    /**
     * Sets the calendar to dayOfWeek (Calendar constants, 1 is Sunday and 7 is Saturday) at
     * hourOfDay:minute within the current week, then adds a week if that time is already past. For
     * example, run on Wednesday at 10:00 with day 2 (Monday) at 09:00, this week's Monday has
     * passed, so the alarm goes to next Monday at 09:00.
     */
    fun scheduleOpenAppAlarm(dayOfWeek: Int, requestCode: Int, hourOfDay: Int, minute: Int): Unit {

        val calendar = Calendar.getInstance()
        var currentDateTimeStamp = CalendarFormatter.format(calendar)
        FunctionHelper.log(currentDateTimeStamp)
        FunctionHelper.log("setOpenAppAlarmSingleIdle currentDateTimeStamp 892")
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek)
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        currentDateTimeStamp = CalendarFormatter.format(calendar)
        FunctionHelper.log(currentDateTimeStamp)
        FunctionHelper.log("setOpenAppAlarmSingleIdle setToDateTimeStamp 148")

        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(
            Calendar.DAY_OF_YEAR,
            7
        )
        currentDateTimeStamp = CalendarFormatter.format(calendar)
        FunctionHelper.log(currentDateTimeStamp)
        FunctionHelper.log("setOpenAppAlarmSingleIdle afterAdjustForPastDateTimeStamp 158")

        var pendingIntent: PendingIntent = PendingIntent.getBroadcast(
            App.activityRef,
            requestCode,
            Intent(App.activityRef, OpenAppForAlarmBroadcastReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        var alarmManager = App.activityRef.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Both branches schedule an exact alarm; only the API 23 and up call also fires in Doze
        // idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager?.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent
            );
        } else {
            alarmManager?.setExact(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent
            );
        }
    }
}
