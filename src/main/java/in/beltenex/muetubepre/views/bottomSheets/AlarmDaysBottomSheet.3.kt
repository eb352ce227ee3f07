package `in`.beltenex.muetubepre.views.bottomSheets

import android.app.AppOpsManager
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.helpers.AlarmScheduler
import `in`.beltenex.muetubepre.receivers.SettingsObserver
import `in`.beltenex.muetubepre.utils.DurationFormatter
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.formatNew
import java.util.Calendar
import java.util.Date
import java.util.Locale
import `in`.beltenex.muetubepre.helpers.FunctionHelper

class AlarmDaysBottomSheet : com.google.android.material.bottomsheet.b(), QueueActions {

    /**
     * Each lookup is null-safe, so calling this before the view exists or after it is destroyed
     * does nothing.
     */
    fun setDividersVisible(visible: Boolean) {
        view?.findViewById<View>(ViewIds.dividerMonday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerTuesday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerWednesday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerThursday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerFriday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerSaturday)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateVolumeBar() {
        // The maximum is set before the progress so the SeekBar does not clamp the current volume
        // against an older, smaller maximum.
        view?.findViewById<SeekBar>(ViewIds.volBar)?.max = AlarmScheduler().getMaxMusicVolume(App.activityRef)
        view?.findViewById<SeekBar>(ViewIds.volBar)?.progress = AlarmScheduler().getMusicVolume(App.activityRef)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The Bundle is forwarded to the base sheet before the dialog is read, so z() has a dialog
        // to attach the show listener to.
        super.B(savedInstanceState)
        // Create listener for dialog's onShow event.
        val showListener = DialogInterface.OnShowListener { }
        z()?.setOnShowListener(showListener)
        settingsObserver = SettingsObserver(App.activityRef,Handler(Looper.getMainLooper()))
        // The observer watches all of Settings.System with descendants, and its Handler on the
        // main looper keeps its callbacks on the UI thread.
        if (settingsObserver != null) App.activityRef.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true,
            settingsObserver!!
        )
        // The layout is inflated without attaching; the dialog fragment adds it to its own
        // container.
        val view: View = inflater.inflate(R.layout.bottom_sheet_auto_stop_and_alarms, container, false)
        return view
    }

    lateinit var opsManager: AppOpsManager
    var opsChangedListener: AppOpsManager.OnOpChangedListener? = null
    var settingsObserver: SettingsObserver? = null
    private var autoStopTracksFirst: Int? = null
    private var autoStopTracksSecond: Int? = null
    private var autoStopTracksThird: Int? = null
    private var selectedDay: Int? = null
    private var inMinutesFirst: Int? = null
    private var fridayValue: Int? = null
    private var inMinutesThird: Int? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // opsManager is lateinit and the listener is nullable; both are checked so dismissing
        // before either was set does not throw.
        if (this::opsManager.isInitialized && opsChangedListener != null) {
            opsManager.stopWatchingMode(opsChangedListener!!)
        }
        // Clearing the selection means a reopened sheet starts with no day chosen.
        selectedDay = null
        // This pairs with the registration in onCreateView so the observer stops receiving system
        // settings changes once the sheet is gone.
        if (settingsObserver != null) App.activityRef.contentResolver.unregisterContentObserver(settingsObserver!!)

        // The view state is saved before the toast logic, so it is kept even when the
        // relative-time branch returns early.
        App.mainActivity?.saveViewState()

        // The timed shutdown is checked first, so when both flags are set only the clock-based
        // message is shown.
        if (Prefs.getBoolean(App.activityRef, "0fhj2",false)) {
            var calendar = Calendar.getInstance()

            val hour = Prefs.getInt(App.activityRef, "f22i",0)
            val minute =  Prefs.getInt(App.activityRef, "fb3i",0)

            // Only the hour and minute come from prefs; the date stays today, and seconds and
            // millis are zeroed so the target is an exact minute boundary.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // a time of day that has already passed refers to tomorrow
            if (calendar.time.time < System.currentTimeMillis()) {
                // Rolling by DAY_OF_YEAR lets Calendar carry into the next month or year, so 23:30
                // on 31 December moves to 1 January.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            // Only the text from the relative-time helper reaches the toast; a null or empty
            // result ends onDismiss here with no message.
            val relativeTime = q.d.a.c(Date())
            var result = relativeTime.g(relativeTime.d(calendar.time))
            if (result == null || result.length == 0) {
                return
            } else {
                val shuttingDownInFormatString = App.getLanguageContext().getString(R.string.shutting_down_in)
                FunctionHelper.showToastAndLog(String.formatNew(shuttingDownInFormatString, result))
            }

        } else if (Prefs.getBoolean(App.activityRef, "sdaxxt492",false)) {
            // The default of 1 matches the "current track" choice, where stopping follows the
            // track now playing.
            var autoStopTracksThirdFirst = Prefs.getInt(App.activityRef, "sdaxxti492",1)

            App.mainActivity?.let { m ->
                m.mainWebView?.let { w ->

                    val f = w.currentFinishedVideosForAutoStop

                    // Tracks already finished count against the stored total, so a limit of 5 with
                    // 2 finished gives 3; zero or fewer shows no toast.
                    val remainingTracks = autoStopTracksThirdFirst - f
                    if (remainingTracks > 0) {
                        val shutDownAfterNFormatString = App.getLanguageContext().getString(R.string.shutting_down_after)
                        FunctionHelper.showToastAndLog(
                            String.formatNew(
                                shutDownAfterNFormatString,
                                remainingTracks,
                                App.getLanguageContext().getResources()
                                    .getQuantityString(R.plurals.tracks_plural, remainingTracks)
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are filled in only after the hierarchy exists, so findViewById calls inside
        // setupViews can resolve.
        setupViews()
    }

    override fun onItemSelected(selfDismissTimeKey: String) {
        when (selfDismissTimeKey) {
            "sdaxtrfm2f"-> {
                autoStopTracksFirst = Prefs.getInt(App.activityRef, "sdaxtrfm2f",1)
                view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksFirstButton)?.let { b ->
                    b.text = if (autoStopTracksFirst == 1)
                        App.getLanguageContext().getString(R.string.current_track)
                    else {
                        // The fallback of 1 matches the Prefs default, so the label and the stored
                        // value agree even if the field were still null.
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.after_xx_tracks_plural),
                            autoStopTracksFirst ?: 1,
                            App.getLanguageContext().getResources()
                                .getQuantityString(R.plurals.tracks_plural, autoStopTracksFirst ?: 1).uppercase(Locale.getDefault())
                        )
                    }
                }
            }
            "sdaxtrfm253"-> {
                autoStopTracksSecond = Prefs.getInt(App.activityRef, "sdaxtrfm253",5)
                view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksSecondButton)?.let { b ->
                    b.text = if (autoStopTracksSecond == 1)
                        App.getLanguageContext().getString(R.string.current_track)
                    else {
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.after_xx_tracks_plural),
                            autoStopTracksSecond ?: 5,
                            App.getLanguageContext().getResources()
                                .getQuantityString(R.plurals.tracks_plural, autoStopTracksSecond ?: 5).uppercase(Locale.getDefault())
                        )
                    }
                }
            }
            "sdaxtrfm25g"-> {
                autoStopTracksThird = Prefs.getInt(App.activityRef, "sdaxtrfm25g",10)
                view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksThirdButton)?.let { b ->
                    b.text = if (autoStopTracksThird == 1)
                        App.getLanguageContext().getString(R.string.current_track)
                    else {
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.after_xx_tracks_plural),
                            autoStopTracksThird ?: 10,
                            App.getLanguageContext().getResources()
                                .getQuantityString(R.plurals.tracks_plural, autoStopTracksThird ?: 10).uppercase(Locale.getDefault())
                        )
                    }
                }
            }
            "if2f"-> {
                inMinutesFirst = Prefs.getInt(App.activityRef, "if2f",0)
                view?.findViewById<Button?>(ViewIds.selfDismissInXXFirstButton)?.let { b ->
                    b.text = if (inMinutesFirst == 0)
                        App.getLanguageContext().getString(R.string.current_time)
                    else {
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.in_xx_mins),
                            inMinutesFirst?.let { DurationFormatter.format(it) })
                    }
                }
            }
            "if2u"-> {
                // Both this default and the one for "if25" are in milliseconds: 1800000 ms is 30
                // minutes and 900000 ms is 15 minutes.
                inMinutesThird = Prefs.getInt(App.activityRef, "if2u", 1800000)
                view?.findViewById<Button?>(ViewIds.selfDismissInXXThirdButton)?.let { b ->
                    b.text = if (inMinutesThird == 0)
                        App.getLanguageContext().getString(R.string.current_time)
                    else {
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.in_xx_mins),
                            inMinutesThird?.let { DurationFormatter.format(it) })
                    }
                }
            }
            "if25"-> {
                // This key backs the second timed button, although its value is kept in
                // fridayValue.
                fridayValue = Prefs.getInt(App.activityRef, "if25", 900000)
                view?.findViewById<Button?>(ViewIds.selfDismissInXXSecondButton)?.let { b ->
                    b.text = if (fridayValue == 0)
                        App.getLanguageContext().getString(R.string.current_time)
                    else {
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.in_xx_mins),
                            fridayValue?.let { DurationFormatter.format(it) }
                        )
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPlaybackChanged(
        key: String,
        value: Int,
        flagOne: Boolean,
        flagTwo: Boolean,
        flagThree: Boolean
    ) {
    }

}
