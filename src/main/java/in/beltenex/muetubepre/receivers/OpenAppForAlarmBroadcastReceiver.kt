/*
 * When the alarm broadcast fires, loads every stored alarm asynchronously and acts only if exactly
 * one of them matches today's weekday. With a live main activity it sends the alarm to the main
 * service; otherwise it starts the service with an open command and launches MainActivity carrying
 * the alarm. In both cases it then sets the music volume from a stored preference and re-arms the
 * saved alarms. Query errors are dropped, so a failed load opens nothing.
 */
package `in`.beltenex.muetubepre.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity
import `in`.beltenex.muetubepre.database.alarm.AlarmRepository
import `in`.beltenex.muetubepre.utils.JsonMapper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.AlarmScheduler
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.services.MainService
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import java.util.Calendar

class OpenAppForAlarmBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        FunctionHelper.log("onReceive")

        FunctionHelper.log("OpenAppForAlarmBroadcastReceiver 25")

        val repository = AlarmRepository()
        val disposable = CompositeDisposable()

        // The `!!` makes a null return from getAllEntriesSingle() throw here, before any
        // subscription happens.
        disposable.add(repository
            .getAllEntriesSingle()!!
            .subscribeWith(AlarmSubscriber(context))
        )
    }

    class AlarmSubscriber internal constructor(private val context: Context?) :
        DisposableSingleObserver<List<AlarmEntity>>() {

        override fun onSuccess(playlistVideoEntityModels: List<AlarmEntity>) {
            val entries = playlistVideoEntityModels.filterNotNull()
            val dayOfWeekSupplier = { Calendar.getInstance()[Calendar.DAY_OF_WEEK] }
            FunctionHelper.log("indexOfDayOfWeek: $dayOfWeekSupplier")

            FunctionHelper.log("OpenAppForAlarmBroadcastReceiver 34")
            // Only an alarm that is the single entry for today is opened
            val cAlarmEntityModel = entries.singleOrNull { c ->
                c.dayOfWeek == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            }
            // Null covers both no match and several matches: two entries with dayOfWeek 2 on a
            // Monday (Calendar counts 1 for Sunday to 7 for Saturday) open nothing.
            if (cAlarmEntityModel != null) {
                val videoId = cAlarmEntityModel.videoUrl
                val isPlaylistShuffle = cAlarmEntityModel.isPlaylistShuffle
                cAlarmEntityModel.minuteOfHour
                // An empty URL returns before any preference write, service start, volume change
                // or rescheduling.
                if (videoId.length == 0) {
                    return
                }
                if (isPlaylistShuffle) {
                    Prefs.put(App.activityRef, "vj5", false)
                }
                // The branch is chosen on App.mainActivity, but both branches use App.activityRef
                // as the context for intents and starts.
                if (App.mainActivity != null) {
                    FunctionHelper.log("App.activityRef != null")
                    FunctionHelper.log("OpenAppForAlarmBroadcastReceiver 69")
                    // The command goes under key 4il and the whole alarm, serialized with
                    // JsonMapper, under g32v; the activity branch below reuses the g32v key.
                    val newIntent = Intent(App.activityRef, MainService::class.java)
                    newIntent.putExtra(
                        "4il",
                        "SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_LOAD_VIDEO_FROM_ALARM"
                    )
                    newIntent.putExtra(
                        "g32v",
                        JsonMapper.toJson(cAlarmEntityModel)
                    )
                    // From API 26 a service started from the background must be started with
                    // startForegroundService, which obliges it to call startForeground shortly
                    // afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        App.activityRef.startForegroundService(newIntent)
                    } else {
                        App.activityRef.startService(newIntent)
                    }
                } else {
                    FunctionHelper.log("App.activityRef == null")

                    FunctionHelper.log("OpenAppForAlarmBroadcastReceiver 67")
                    val new_intent1 = Intent(context, MainService::class.java)
                    new_intent1.putExtra("4il", "openActivity")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(App.activityRef, new_intent1)
                    } else {
                        // On this pre-O path the receiver's own context is used, so a null context
                        // skips the service start silently.
                        context?.startService(new_intent1)
                    }
                    val newIntent = Intent(App.activityRef, MainActivity::class.java)
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                    // context.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    newIntent.putExtra(
                        "g32v",
                        JsonMapper.toJson(cAlarmEntityModel)
                    )
                    ContextCompat.startActivity(App.activityRef, newIntent, null)
                }
                FunctionHelper.logTouchEvent("alarmOpened")
                // The stored volume ffqc3 defaults to a third of the maximum with integer
                // division, e.g. a maximum of 15 or 16 both give 5.
                AlarmScheduler().setMusicVolume(
                    Prefs.getInt(
                        App.activityRef,
                        "ffqc3",
                        AlarmScheduler().getMaxMusicVolume(App.activityRef) / 3
                    )
                )
                AlarmScheduler().scheduleSavedAlarms()
            }
        }

        /**
         * Failures are swallowed, so no alarm opens and no rescheduling happens on error.
         */
        override fun onError(e: Throwable) {}

    }
}
