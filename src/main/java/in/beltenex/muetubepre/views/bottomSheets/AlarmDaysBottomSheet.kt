/*
 * Bottom-sheet fragment that edits two groups of settings: an auto-stop rule (stop after a number
 * of tracks, or at a clock time) kept in Prefs, and seven weekly alarm entities kept in
 * dayEntities and written through AlarmViewModel. onCreateView registers a SettingsObserver and
 * inflates the layout, and onViewCreated then runs setupViews. setupViews calls loadDays, fills
 * the widgets from Prefs and the entities, and attaches most change listeners only after the
 * matching widget is filled, so the initial fill triggers no saves. Listeners either write Prefs
 * directly or change entities in place and call saveDays, which pushes the whole list.
 * Long-pressed preset buttons open popups whose Prefs keys onItemSelected handles; turning on an
 * alarm without overlay permission starts an AppOpsManager watch keyed by selectedDay; onDismiss
 * undoes the registrations and toasts a summary of the active auto-stop rule.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.github.florent37.expansionpanel.ExpansionLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity
import `in`.beltenex.muetubepre.database.alarm.AlarmViewModel
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.receivers.SettingsObserver
import `in`.beltenex.muetubepre.utils.toDay
import `in`.beltenex.muetubepre.views.dialogs.SlideSwitchDialog
import `in`.beltenex.muetubepre.views.popupDialogs.chooseNumberPopup.ChooseNumberDialog
import `in`.beltenex.muetubepre.views.settings.dialogs.TimeDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import java.util.ArrayList
import java.util.Calendar
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.SingleLineTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import com.github.florent37.expansionpanel.ExpansionHeader
import com.google.android.material.checkbox.MaterialCheckBox
import androidx.core.view.isVisible
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.tint
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.utils.getColour
import `in`.beltenex.muetubepre.helpers.AlarmScheduler
import `in`.beltenex.muetubepre.net.RangeInputFilter
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import java.util.Locale
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import `in`.beltenex.muetubepre.utils.DurationFormatter
import java.util.Date
import android.os.Build
import org.apache.commons.lang3.StringUtils
import org.ocpsoft.prettytime.PrettyTime

// Bottom sheet with the alarm day switches, their popups, the overlay permission check
// and the loading of alarms for each day.
class AlarmDaysBottomSheet: BottomSheetDialogFragment(), QueueActions {
    /**
     * Calendar day constant (Calendar.SUNDAY = 1 through Calendar.SATURDAY = 7) of the alarm
     * switch that was turned on while overlay permission was missing. The switch handlers set it,
     * the AppOpsManager callback in openOverlayPermissionPopup reads it to re-check that day's
     * switch, and it goes back to null in onDismiss or when the permission check in that callback
     * fails.
     */
    private var selectedDay: Int? = null
    /**
     * Alarm entities for the week, one per dayOfWeek in Calendar numbering. Handlers change these
     * objects in place and saveDays sends the whole list on. Lookups use single { it.dayOfWeek ==
     * n }, which throws when nothing matches or more than one entity matches, so the list must
     * hold exactly one entity for each value 1 to 7 whenever those lines run.
     */
    private var dayEntities: ArrayList<AlarmEntity> = ArrayList()
    /**
     * Created on first use in loadDays; until then saveDays skips the write because of its safe
     * call.
     */
    private var alarmViewModel: AlarmViewModel? = null
    private val disposables = CompositeDisposable()
    /**
     * Assigned only inside openOverlayPermissionPopup, so onDismiss checks isInitialized before
     * using it; a sheet dismissed without ever opening that popup has no watcher to stop.
     */
    private lateinit var opsManager: AppOpsManager


    /**
     * Sets the seven day-name labels from the Calendar constants through toDay, creates the view
     * model if needed, then subscribes to the stored alarms. setupViews reads dayEntities right
     * after this returns, so it sees the loaded entities only if the Single has already emitted by
     * then.
     */
    private fun loadDays() {
        view?.findViewById<TextView>(ViewIds.textViewMonday)?.text = Calendar.MONDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewTuesday)?.text = Calendar.TUESDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewWednesday)?.text = Calendar.WEDNESDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewThursday)?.text = Calendar.THURSDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewFriday)?.text = Calendar.FRIDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewSaturday)?.text = Calendar.SATURDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewSunday)?.text = Calendar.SUNDAY.toDay()
        if(alarmViewModel == null){
            alarmViewModel = ViewModelProvider(this).get(AlarmViewModel::class.java)
        }
        // The subscription is kept in disposables; the !! on getAlarmsSingle() throws a
        // NullPointerException if that call returns null.
        disposables.add(alarmViewModel!!.getAlarmsSingle()!!.subscribeWith(object : DisposableSingleObserver<List<AlarmEntity>>() {
            override fun onSuccess(playlistVideoEntityModels: List<AlarmEntity>) {
                // Clearing and refilling, rather than assigning a new list, keeps the same
                // ArrayList instance that alarms and getDayEntities hand out, so references taken
                // earlier see the loaded entities.
                dayEntities.clear()
                val cks = playlistVideoEntityModels.toMutableList()
                dayEntities.addAll(cks)
            }

            // An error leaves dayEntities as it was.
            override fun onError(e: Throwable) {

            }
        }))
    }

    /**
     * Writes the complete dayEntities list through replaceAlarms, not just the changed entity, so
     * callers mutate entities in place and then call this. It then asks the main activity, when
     * one is set, to refresh its buttons through updateInverseButtons. Before loadDays has created
     * the view model the write is skipped.
     */
    fun saveDays() {
        alarmViewModel?.replaceAlarms(dayEntities)
        val mainActivity = App.mainActivity
        mainActivity?.updateInverseButtons()
    }

    /**
     * Builds the sheet's dialog with the fragment's theme; activity!! throws if the fragment is
     * not attached when the dialog is created.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(activity!!, theme) {
            /**
             * Back presses are handed to the hosting activity instead of the dialog's default
             * cancel, so what happens on back is decided by the activity.
             */
            override fun onBackPressed() {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Shows a TimeDialog for the given Prefs key under a fixed tag, first removing any fragment
     * already holding that tag. The key is one of "if2f", "if25" or "if2u", the same keys
     * onItemSelected matches to refresh the in-time button labels.
     */
    private fun showTimePopup(functionName: String) {
        val fm = childFragmentManager
        val prev = fm.findFragmentByTag("ChooseTimePopupFragmentDialog")
        if (prev != null) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(prev)
            ft.commit()
            // Both branches show the same dialog; the only difference is the removal transaction
            // committed before it.
            TimeDialog(this, functionName).show(fm.beginTransaction(), "ChooseTimePopupFragmentDialog")
        }else{
            TimeDialog(this, functionName).show(fm.beginTransaction(), "ChooseTimePopupFragmentDialog")
        }
    }

    /**
     * Holds the listener most recently registered by openOverlayPermissionPopup so onDismiss can
     * stop it; each call to that method overwrites it.
     */
    private var opsChangedListener: AppOpsManager.OnOpChangedListener? = null

    /**
     * Shows the overlay-permission popup under a fixed tag, then registers an AppOpsManager
     * watcher on the "android:system_alert_window" op for this package. When the op becomes
     * allowed, the watcher unregisters itself and, on the UI thread, re-checks the switch of
     * selectedDay, so an alarm the user tried to enable before granting permission can come back
     * on without a second tap.
     */
    private fun openOverlayPermissionPopup() {
        val fm: FragmentManager = childFragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag("OverlayPermissionRequestPopupFragmentDialog")
        if (prev != null) {
            val frft = childFragmentManager.beginTransaction()
            frft.remove(prev)
            frft.commit()
            SlideSwitchDialog(false).show(ft, "OverlayPermissionRequestPopupFragmentDialog")
        }else{
            SlideSwitchDialog(false).show(ft, "OverlayPermissionRequestPopupFragmentDialog")
        }
        // Fetched from App.activityRef and kept in the field so both the callback below and
        // onDismiss reach the same manager.
        opsManager = App.activityRef.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val listener = object : AppOpsManager.OnOpChangedListener {
            override fun onOpChanged(op: String?, packageName: String?) {
                // The op is checked for this process's uid and the reported package, falling back
                // to App.activityRef's package name when the callback passes null; any mode other
                // than MODE_ALLOWED leaves the watcher registered to wait for the next change.
                if (opsManager.checkOpNoThrow("android:system_alert_window", Process.myUid(), packageName ?: App.activityRef.packageName) == AppOpsManager.MODE_ALLOWED) {
                    // Inside the anonymous object, this is the listener itself, so the watcher
                    // removes itself once permission is seen and later op changes are not handled.
                    opsManager.stopWatchingMode(this)
                    // View updates are posted to the activity's UI thread; if the fragment is
                    // detached, activity is null and nothing runs.
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            if(FunctionHelper.canDrawOverlays() && selectedDay != null){
                                when (selectedDay) {
                                    // Setting the switch to true fires its
                                    // OnCheckedChangeListener. Example for Monday with a non-empty
                                    // videoUrl: the switch handler had forced the switch off when
                                    // permission was missing, so this is a real change; the
                                    // handler now sees permission and a URL, sets isOn to true and
                                    // calls saveDays. With an empty videoUrl the switch is set to
                                    // false and, if already off, no listener runs. single throws
                                    // if selectedDay matches no entity.
                                    Calendar.MONDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchMonday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.videoUrl.isNotEmpty()
                                    Calendar.TUESDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchTuesday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.videoUrl.isNotEmpty()
                                    Calendar.WEDNESDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchWednesday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.videoUrl.isNotEmpty()
                                    Calendar.THURSDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchThursday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.videoUrl.isNotEmpty()
                                    Calendar.FRIDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchFriday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.videoUrl.isNotEmpty()
                                    Calendar.SATURDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchSaturday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.videoUrl.isNotEmpty()
                                    Calendar.SUNDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchSunday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.videoUrl.isNotEmpty()
                                }
                            }else{
                                // When the permission check fails here, or no day is pending, the
                                // pending day is dropped and no switch changes.
                                selectedDay = null
                            }
                        }
                    })
                }
            }
        }
        opsChangedListener = listener
        // Watching starts after the popup is shown; calling this method again registers another
        // watcher, and only the newest is kept in opsChangedListener.
        opsManager.startWatchingMode("android:system_alert_window", App.activityRef.packageName, listener)
    }

    /**
     * Same remove-then-show pattern as showTimePopup, for a ChooseNumberDialog keyed by one of the
     * track-count keys "sdaxtrfm2f", "sdaxtrfm253" or "sdaxtrfm25g" that onItemSelected matches.
     */
    private fun showNumberPopup(functionName: String) {
        val fm = childFragmentManager
        val prev = fm.findFragmentByTag("ChooseNumberPopupFragmentDialog")
        if (prev != null) {
            val frft = childFragmentManager.beginTransaction()
            frft.remove(prev)
            frft.commit()
            ChooseNumberDialog(this, functionName).show(fm.beginTransaction(), "ChooseNumberPopupFragmentDialog")
        }else{
            ChooseNumberDialog(this, functionName).show(fm.beginTransaction(), "ChooseNumberPopupFragmentDialog")
        }
    }


    private var receiver: SettingsObserver? = null
    /**
     * Holds the offset read from "if25" (default 900000) that the second in-time button adds to
     * the current time in milliseconds; setupViews and the "if25" case of onItemSelected keep it
     * in step with Prefs.
     */
    var fridayValue: Int? = null
    var mondayValue: Int? = null
    var tuesdayValue: Int? = null
    var wednesdayValue: Int? = null
    var thursdayValue: Int? = null
    var saturdayValue: Int? = null

    /**
     * Returns the live list, not a copy, so entities edited through it are the ones saveDays later
     * writes.
     */
    fun getDayEntities(): ArrayList<AlarmEntity> {
        return dayEntities
    }
    fun getSelectedDay(): Int? {
        return selectedDay
    }
    /**
     * Marks the day whose switch waits for overlay permission; pass a Calendar day constant, or
     * null to clear it.
     */
    fun setSelectedDay(selectedDay: Int?) {
        this.selectedDay = selectedDay
    }
    /**
     * Checks the seven day panels in order from Monday to Sunday and collapses the first one found
     * expanded, returning true. It collapses at most one panel per call and returns false when
     * none is open or the view is gone.
     */
    fun collapseOpenLayout(): Boolean{
        if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutMonday) != null            ) {
            if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutMonday)?.isExpanded == true) {
                view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutMonday)?.collapse(true)
                return true
            }
        }
        if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutTuesday) != null            ) {
            if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutTuesday)?.isExpanded == true) {
                view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutTuesday)?.collapse(true)
                return true
            }
        }
        if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutWednesday) != null            ) {
            if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutWednesday)?.isExpanded == true) {
                view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutWednesday)?.collapse(true)
                return true
            }
        }
        if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutThursday) != null            ) {
            if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutThursday)?.isExpanded == true) {
                view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutThursday)?.collapse(true)
                return true
            }
        }
        if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutFriday) != null            ) {
            if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutFriday)?.isExpanded == true) {
                view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutFriday)?.collapse(true)
                return true
            }
        }
        if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutSaturday) != null            ) {
            if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutSaturday)?.isExpanded == true) {
                view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutSaturday)?.collapse(true)
                return true
            }
        }
        if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutSunday) != null            ) {
            if(view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutSunday)?.isExpanded == true) {
                view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutSunday)?.collapse(true)
                return true
            }
        }
        return false
    }

    /**
     * Counts shown on the three track-preset buttons, read from Prefs in setupViews and reread in
     * onItemSelected; a value of 1 switches the button label to current_track.
     */
    private var autoStopTracksFirst: Int? = null
    private var autoStopTracksSecond: Int? = null
    private var autoStopTracksThird: Int? = null
    /**
     * Offsets for the first and third in-time buttons, read from "if2f" (default 0) and "if2u"
     * (default 1800000) and added to the current time as milliseconds; 0 switches the label to
     * current_time.
     */
    private var inMinutesFirst: Int? = null
    private var inMinutesThird: Int? = null

    /**
     * Another name for dayEntities: the getter returns that same list each time, so reads through
     * alarms see in-place changes and the refill done by loadDays.
     */
    private val alarms get() = dayEntities

    /**
     * Fills the sheet from Prefs and dayEntities and wires up its controls. It needs view to be
     * non-null (the !! below throws otherwise), which is why onViewCreated calls it. Within each
     * section widgets get their stored values before their change listeners are attached, so
     * filling them does not write Prefs, reschedule or save alarms.
     */
    fun setupViews() {

        // When the app language differs from the device language, these labels are reloaded from
        // App.getLanguageContext() instead of keeping the strings inflated from the layout.
        if (!FunctionHelper.isDeviceLanguage()) {
            view?.findViewById<TextView>(ViewIds.textViewSelfDismiss)?.text = App.getLanguageContext().getString(R.string.auto_stop)
            view?.findViewById<TextView>(ViewIds.textViewSelfDismissAfter)?.text = App.getLanguageContext().getString(R.string.after)
            view?.findViewById<TextView>(ViewIds.textViewSelfDismissTracks)?.text = App.getLanguageContext().getString(R.string.track_one)
            view?.findViewById<TextView>(ViewIds.textViewSelfDismissAtTime)?.text = App.getLanguageContext().getString(R.string.at)
            view?.findViewById<TextView>(ViewIds.textViewAlarms)?.text = App.getLanguageContext().getString(R.string.alarms)
            view?.findViewById<Button>(ViewIds.setAsAllTextViewMonday)?.text = App.getLanguageContext().getString(R.string.set_this_song_on_all_alarms)
            view?.findViewById<Button>(ViewIds.setAsAllTextViewTuesday)?.text = App.getLanguageContext().getString(R.string.set_this_song_on_all_alarms)
            view?.findViewById<Button>(ViewIds.setAsAllTextViewWednesday)?.text = App.getLanguageContext().getString(R.string.set_this_song_on_all_alarms)
            view?.findViewById<Button>(ViewIds.setAsAllTextViewThursday)?.text = App.getLanguageContext().getString(R.string.set_this_song_on_all_alarms)
            view?.findViewById<Button>(ViewIds.setAsAllTextViewFriday)?.text = App.getLanguageContext().getString(R.string.set_this_song_on_all_alarms)
            view?.findViewById<Button>(ViewIds.setAsAllTextViewSaturday)?.text = App.getLanguageContext().getString(R.string.set_this_song_on_all_alarms)
            view?.findViewById<Button>(ViewIds.setAsAllTextViewSunday)?.text = App.getLanguageContext().getString(R.string.set_this_song_on_all_alarms)
        }

        // Must run before the alarm section below, which reads alarms with single and throws
        // unless each day has exactly one entity.
        loadDays()

        // Filled from Prefs before the TextWatcher is attached, so this setText neither writes the
        // count back nor resets the auto-stop counter.
        view?.findViewById<EditText>(ViewIds.editTextSelfDismissAfterXXTracks)?.setText(Prefs.getInt(App.AppContext, "sdaxxti492", 1).toString())
        // Reads the number just written at the previous line back from the field to choose the
        // plural form; toInt throws if the field does not hold digits.
        view?.findViewById<TextView>(ViewIds.textViewSelfDismissTracks)?.text = App.getLanguageContext().resources.getQuantityString(R.plurals.tracks_plural, (view?.findViewById<AppCompatEditText>(ViewIds.editTextSelfDismissAfterXXTracks))?.text.toString().toInt())

        // Configured through !!, which throws if the view or this field is missing.
        view?.findViewById<EditText>(ViewIds.editTextSelfDismissAfterXXTracks)!!.run {
            val mFontFamily = this.typeface
            // LengthFilter(3) caps input at three characters; RangeInputFilter is given the bounds
            // 1 and 999.
            this.setFilters(arrayOf<InputFilter>(RangeInputFilter(1, 999), InputFilter.LengthFilter(3)))
            // Number-password input; the single-line transformation keeps the digits readable
            this.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            this.transformationMethod = SingleLineTransformationMethod()
            // The typeface saved above is put back because a password input type makes TextView
            // fall back to a monospace face.
            this.typeface = mFontFamily
        }
        // Every edit of the count goes through this watcher: it updates the plural label and the
        // stored count, ticks the after-tracks box and resets the auto-stop counter in the main
        // activity.
        view?.findViewById<TextView>(ViewIds.editTextSelfDismissAfterXXTracks)?.addTextChangedListener(object :
                TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // StringUtils.isNumeric is false for null, empty text and anything containing a
                // non-digit, so clearing the field takes the else branch. Example: typing "12"
                // stores 12 and sets the label to the plural form for 12.
                if(StringUtils.isNumeric(charSequence)) {
                    view?.findViewById<TextView>(ViewIds.textViewSelfDismissTracks)?.text = App.getLanguageContext().resources.getQuantityString(R.plurals.tracks_plural, charSequence.toString().toInt())
                    Prefs.put(App.AppContext, "sdaxxti492", charSequence.toString().toInt())
                    // Checking the box fires its listener when it was unchecked, which stores the
                    // flag and unchecks the at-time box; if that box was on, its own listener
                    // cancels the self-terminate alarm.
                    view?.findViewById<MaterialCheckBox>(ViewIds.selfDismissiMaterialCheckBoxAfterXXTracks)?.isChecked = true
                }else{
                    // Non-numeric or empty text stores 1 but leaves the label and the field as
                    // they are.
                    Prefs.put(App.AppContext, "sdaxxti492", 1)
                }
                // Runs for every change, numeric or not.
                App.mainActivity?.resetAutoStopCounter()
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })


        // Restored before the listener in the next statement is attached, so restoring the state
        // neither logs, toasts nor unchecks the at-time box.
        view?.findViewById<MaterialCheckBox>(ViewIds.selfDismissiMaterialCheckBoxAfterXXTracks)?.setChecked(Prefs.getBoolean(App.AppContext, "sdaxxt492", false))
        (view?.findViewById<MaterialCheckBox>(ViewIds.selfDismissiMaterialCheckBoxAfterXXTracks))?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> run{
            // The two auto-stop modes are kept mutually exclusive: checking this box unchecks the
            // at-time box, whose own listener then stores false under "0fhj2" and cancels the
            // self-terminate alarm. Unchecking here only stores false and leaves the other box
            // alone.
            Prefs.put(App.AppContext, "sdaxxt492", isChecked)
            if (isChecked) {
                view?.findViewById<MaterialCheckBox>(ViewIds.selfDismissiMaterialCheckBoxAtTime)?.setChecked(false)
                FunctionHelper.logTouchEvent("selfDismissAfterXXTracks")
                // The toast appears only when the main service reports a current station.
                if(App.mainActivity?.mainService?.getCurrentStation() != null){
                    FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.this_is_only_effective_for_the_main_player))
                }
            }
            // Runs for both checking and unchecking.
            App.mainActivity?.resetAutoStopCounter()
            App.mainActivity?.updateInverseButtons()
        }}

        // Preset counts, with defaults 1, 5 and 10 when Prefs has no value.
        autoStopTracksFirst = Prefs.getInt(App.AppContext, "sdaxtrfm2f", 1)
        autoStopTracksSecond = Prefs.getInt(App.AppContext, "sdaxtrfm253", 5)
        autoStopTracksThird = Prefs.getInt(App.AppContext, "sdaxtrfm25g", 10)

        // A preset of 1 is labelled current_track; any other value fills after_xx_tracks_plural
        // with the number and the uppercased plural word. Example: 5 gives the format string
        // filled with 5 and the plural form chosen for 5, in upper case. The ?: fallbacks match
        // the Prefs defaults.
        view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksFirstButton)?.text = if (autoStopTracksFirst != 1) String.formatNew(App.getLanguageContext().getString(R.string.after_xx_tracks_plural), autoStopTracksFirst ?: 1, App.getLanguageContext().resources.getQuantityString(R.plurals.tracks_plural, autoStopTracksFirst ?: 1).uppercase(Locale.getDefault())) else App.getLanguageContext().getString(R.string.current_track)
        view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksSecondButton)?.text = if (autoStopTracksSecond != 1) String.formatNew(App.getLanguageContext().getString(R.string.after_xx_tracks_plural), autoStopTracksSecond ?: 5, App.getLanguageContext().resources.getQuantityString(
            R.plurals.tracks_plural,
            autoStopTracksSecond ?: 5
        ).uppercase(Locale.getDefault())) else App.getLanguageContext().getString(R.string.current_track)
        view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksThirdButton)?.text =
            if (autoStopTracksThird != 1) String.formatNew(App.getLanguageContext().getString(R.string.after_xx_tracks_plural), autoStopTracksThird ?: 10, App.getLanguageContext().resources.getQuantityString(
                R.plurals.tracks_plural,
                autoStopTracksThird ?: 10
            ).uppercase(Locale.getDefault())) else App.getLanguageContext().getString(R.string.current_track)

        // A short press applies the preset: it ticks the after-tracks box and writes the count
        // into the field, and that setText goes through the TextWatcher, which stores the count
        // and resets the counter.
        view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksFirstButton)?.setOnClickListener {
            FunctionHelper.logTouchEvent("selfDismissAfterXXTracksButton")
            view?.findViewById<MaterialCheckBox>(ViewIds.selfDismissiMaterialCheckBoxAfterXXTracks)?.setChecked(true)

            view?.findViewById<EditText>(ViewIds.editTextSelfDismissAfterXXTracks)?.setText(autoStopTracksFirst?.toString())
        }

        view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksSecondButton)?.setOnClickListener {
            FunctionHelper.logTouchEvent("selfDismissAfterXXTracksButton")
            view?.findViewById<MaterialCheckBox>(ViewIds.selfDismissiMaterialCheckBoxAfterXXTracks)?.setChecked(true)

            view?.findViewById<EditText>(ViewIds.editTextSelfDismissAfterXXTracks)?.setText(autoStopTracksSecond?.toString())
        }

        view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksThirdButton)?.setOnClickListener {
            FunctionHelper.logTouchEvent("selfDismissAfterXXTracksButton")
            view?.findViewById<MaterialCheckBox>(ViewIds.selfDismissiMaterialCheckBoxAfterXXTracks)?.setChecked(true)

            view?.findViewById<EditText>(ViewIds.editTextSelfDismissAfterXXTracks)?.setText(autoStopTracksThird?.toString())
        }

        // Returning true consumes the long press, so the click listener above does not also apply
        // the preset. The key passed is the Prefs key this button reads, and onItemSelected
        // relabels the button for that key.
        view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksFirstButton)?.setOnLongClickListener {
            showNumberPopup("sdaxtrfm2f")
            true
        }

        view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksSecondButton)?.setOnLongClickListener {
            showNumberPopup("sdaxtrfm253")
            true
        }

        view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksThirdButton)?.setOnLongClickListener {
            showNumberPopup("sdaxtrfm25g")
            true
        }

        // The after-tracks and at-time panels act as an accordion: expanding one collapses the
        // other, while collapsing one leaves the other as it is.
        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismissAfterXXTracks)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismissAtTime)?.isExpanded() == true) {
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismissAtTime)?.collapse(true)
                }
            }
        }

        (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismissAtTime))?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismissAfterXXTracks)?.isExpanded() == true) {
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismissAfterXXTracks)?.collapse(true)
                }
            }
        }

        // Defaults 0, 900000 and 1800000 apply when Prefs has no value; the second value goes into
        // fridayValue, which the second in-time button reads.
        inMinutesFirst = Prefs.getInt(App.AppContext, "if2f", 0)
        fridayValue = Prefs.getInt(App.AppContext, "if25", 900000)
        inMinutesThird = Prefs.getInt(App.AppContext, "if2u", 1800000)

        // An offset of 0 is labelled current_time; otherwise in_xx_mins is filled with
        // DurationFormatter.format of the stored value.
        view?.findViewById<Button?>(ViewIds.selfDismissInXXFirstButton)?.text = if (inMinutesFirst != 0) String.formatNew(App.getLanguageContext().getString(R.string.in_xx_mins), inMinutesFirst?.let{DurationFormatter.format(it)} ?: "") else App.getLanguageContext().getString(R.string.current_time)
        view?.findViewById<Button?>(ViewIds.selfDismissInXXSecondButton)?.text = if (fridayValue != 0) String.formatNew(App.getLanguageContext().getString(R.string.in_xx_mins), fridayValue?.let{DurationFormatter.format(it)} ?: "") else App.getLanguageContext().getString(R.string.current_time)
        view?.findViewById<Button?>(ViewIds.selfDismissInXXThirdButton)?.text = if (inMinutesThird != 0) String.formatNew(App.getLanguageContext().getString(R.string.in_xx_mins), inMinutesThird?.let{DurationFormatter.format(it)} ?: "") else App.getLanguageContext().getString(R.string.current_time)

        // A short press ticks the at-time box, then moves the picker to now plus the offset.
        // Ticking first runs the box's listener with the picker's old time, storing and scheduling
        // it. Moving the picker then fires its time-changed listener, which stores the new time
        // and reschedules because the box is now checked.
        view?.findViewById<Button?>(ViewIds.selfDismissInXXFirstButton)?.setOnClickListener {
            FunctionHelper.logTouchEvent("selfDismissInXXButton")
            view?.findViewById<CheckBox?>(ViewIds.selfDismissiMaterialCheckBoxAtTime)?.setChecked(true)
            val calendar = Calendar.getInstance()
            // Only hour and minute of the result reach the picker, so a change of date is dropped.
            // Example: at 23:55 an offset of 600000 ms gives 00:05 the next day, and the picker
            // gets hour 0 and minute 5. The !! holds because the field was assigned above.
            calendar.add(Calendar.MILLISECOND, inMinutesFirst!!)
            view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.setHourCompat(calendar.get(Calendar.HOUR_OF_DAY))
            view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.setMinuteCompat(calendar.get(Calendar.MINUTE))
        }

        view?.findViewById<Button?>(ViewIds.selfDismissInXXSecondButton)?.setOnClickListener {
            FunctionHelper.logTouchEvent("selfDismissInXXButton")
            view?.findViewById<CheckBox?>(ViewIds.selfDismissiMaterialCheckBoxAtTime)?.setChecked(true)
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MILLISECOND, fridayValue!!)
            view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.setHourCompat(calendar.get(Calendar.HOUR_OF_DAY))
            view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.setMinuteCompat(calendar.get(Calendar.MINUTE))
        }

        view?.findViewById<Button?>(ViewIds.selfDismissInXXThirdButton)?.setOnClickListener {
            FunctionHelper.logTouchEvent("selfDismissInXXButton")
            view?.findViewById<CheckBox?>(ViewIds.selfDismissiMaterialCheckBoxAtTime)?.setChecked(true)
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MILLISECOND, inMinutesThird!!)
            view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.setHourCompat(calendar.get(Calendar.HOUR_OF_DAY))
            view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.setMinuteCompat(calendar.get(Calendar.MINUTE))
        }

        // Long presses open a TimeDialog for the matching key and consume the event so the
        // short-press action does not also run; onItemSelected relabels the button for that key.
        view?.findViewById<Button?>(ViewIds.selfDismissInXXFirstButton)?.setOnLongClickListener {
            showTimePopup("if2f")
            true
        }

        view?.findViewById<Button?>(ViewIds.selfDismissInXXSecondButton)?.setOnLongClickListener {
            showTimePopup("if25")
            true
        }

        view?.findViewById<Button?>(ViewIds.selfDismissInXXThirdButton)?.setOnLongClickListener {
            showTimePopup("if2u")
            true
        }

        // The box, label and picker are restored from "0fhj2", "f22i" and "fb3i" (defaults false,
        // 16 and 20) before their listeners are attached, so restoring neither reschedules nor
        // cancels the self-terminate alarm.
        view?.findViewById<CheckBox?>(ViewIds.selfDismissiMaterialCheckBoxAtTime)?.setChecked(Prefs.getBoolean(App.AppContext, "0fhj2", false))
        view?.findViewById<TextView?>(ViewIds.timeTextViewSelfDismiss)?.text = WebScriptHelper.formatTime(Prefs.getInt(App.AppContext, "f22i", 16), Prefs.getInt(App.AppContext, "fb3i", 20))
        view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.setHourCompat(Prefs.getInt(App.AppContext, "f22i", 16))
        view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.setMinuteCompat(Prefs.getInt(App.AppContext, "fb3i", 20))
        (view?.findViewById<CheckBox?>(ViewIds.selfDismissiMaterialCheckBoxAtTime))?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            run {
                // Checking stores the flag, unchecks the after-tracks box (whose listener then
                // stores false and resets the counter), saves the picker time and schedules the
                // self-terminate alarm for it; unchecking cancels that alarm. Either way the main
                // activity refreshes its buttons.
                Prefs.put(App.AppContext, "0fhj2", isChecked)
                if (isChecked) {
                    view?.findViewById<CheckBox?>(ViewIds.selfDismissiMaterialCheckBoxAfterXXTracks)?.setChecked(false)
                    // The ?: 0 applies only when the picker is not found; the hour and minute
                    // stored here are what onDismiss reads for its toast.
                    Prefs.put(App.AppContext, "f22i", view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.getHourCompat() ?: 0)
                    Prefs.put(App.AppContext, "fb3i", view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.getMinuteCompat() ?: 0)
                    val alarmScheduler = AlarmScheduler()
                    alarmScheduler.scheduleSelfTerminate(
                        view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.getHourCompat() ?: 0,
                        view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.getMinuteCompat() ?: 0
                    )
                    FunctionHelper.logTouchEvent("selfDismissAtParticularTime")
                } else {
                    AlarmScheduler().cancelSelfTerminateAlarm()
                }
                App.mainActivity?.updateInverseButtons()
            }
        }

        // 24-hour mode is used unless FunctionHelper reports a 12-hour clock.
        view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.setIs24HourView(!FunctionHelper.uses12HourFormat())
        (view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer))?.setOnTimeChangedListener { timePicker: TimePicker?, hourWhenStarted: Int, minute: Int ->
            run {
                // Each picker change updates the label and the stored time; the alarm is
                // rescheduled only while the at-time box is checked, so moving the time with the
                // box off schedules nothing.
                view?.findViewById<TextView?>(ViewIds.timeTextViewSelfDismiss)?.text =
                    WebScriptHelper.formatTime(hourWhenStarted, minute)
                Prefs.put(App.AppContext, "f22i", hourWhenStarted)
                Prefs.put(App.AppContext, "fb3i", minute)
                if ((view?.findViewById<CheckBox?>(ViewIds.selfDismissiMaterialCheckBoxAtTime))?.isChecked ==
                    true
                ) {
                    val alarmScheduler = AlarmScheduler()
                    alarmScheduler.scheduleSelfTerminate(
                        view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.getHourCompat() ?: 0,
                        view?.findViewById<TimePicker?>(ViewIds.selfDismissTimer)?.getMinuteCompat() ?: 0
                    )
                }
            }
        }


        // Top-level accordion: expanding the auto-stop panel collapses the alarms panel, and
        // collapsing it also collapses the at-time sub-panel. This panel's image view is hidden
        // while the panel is expanded and shown while it is collapsed.
        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismiss)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutAlarms)?.isExpanded() == true) {
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutAlarms)?.collapse(true)
                }
            } else{
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismissAtTime)?.isExpanded() == true) {
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismissAtTime)?.collapse(true)
                }
            }
            view?.findViewById<ImageView?>(ViewIds.expansionLayoutSelfDismissImageView)?.let { it.isVisible = !expanded }
        }

        // Mirror of the auto-stop panel: expanding alarms collapses auto-stop, and collapsing
        // alarms collapses any open day panel, each of which restores the other day headers and
        // the dividers through its own listener.
        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutAlarms)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismiss)?.isExpanded() == true) view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSelfDismiss)?.collapse(true)
            } else{
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutMonday)?.isExpanded() == true) view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutMonday)?.collapse(true)
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutTuesday)?.isExpanded() == true) view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutTuesday)?.collapse(true)
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutWednesday)?.isExpanded() == true) view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutWednesday)?.collapse(true)
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutThursday)?.isExpanded() == true) view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutThursday)?.collapse(true)
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutFriday)?.isExpanded() == true) view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutFriday)?.collapse(true)
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSaturday)?.isExpanded() == true) view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSaturday)?.collapse(true)
                if (view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSunday)?.isExpanded() == true) view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSunday)?.collapse(true)
            }
            view?.findViewById<ImageView?>(ViewIds.expansionLayoutAlarmsImageView)?.let { it.isVisible = !expanded }
        }

        // Track and thumb are tinted with colorRed.
        view?.findViewById<SeekBar?>(ViewIds.volBar)?.progressDrawable?.tint(App.AppContext.resources.getColour(
            R.color.colorRed))
        view?.findViewById<SeekBar?>(ViewIds.volBar)?.thumb?.tint(App.AppContext.resources.getColour(R.color.colorRed))
        // The range runs from 0 to the maximum music volume reported by AlarmScheduler.
        view?.findViewById<SeekBar?>(ViewIds.volBar)?.max = AlarmScheduler().getMaxMusicVolume(App.AppContext)
        // With no stored value the bar starts at a third of the maximum, by integer division: a
        // maximum of 15 gives 5, and a maximum of 16 also gives 5.
        view?.findViewById<SeekBar?>(ViewIds.volBar)?.progress = Prefs.getInt(App.AppContext, "ffqc3", AlarmScheduler().getMaxMusicVolume(App.AppContext) / 3)
        view?.findViewById<SeekBar?>(ViewIds.volBar)?.setOnSeekBarChangeListener(SeekBarProgressListener())
        // Jumps the bar to its maximum and stores that position under "ffqc3"; the minimum button
        // below does the same with 0.
        view?.findViewById<ImageButton?>(ViewIds.volMax)?.setOnClickListener { view?.findViewById<SeekBar?>(ViewIds.volBar)?.progress = view?.findViewById<SeekBar?>(ViewIds.volBar)?.max ?: 0; Prefs.put(App.AppContext, "ffqc3", view?.findViewById<SeekBar?>(ViewIds.volBar)?.progress ?: 0) }
        view?.findViewById<ImageButton?>(ViewIds.volMin)?.setOnClickListener { view?.findViewById<SeekBar?>(ViewIds.volBar)?.progress = 0; Prefs.put(App.AppContext, "ffqc3", view?.findViewById<SeekBar?>(ViewIds.volBar)?.progress ?: 0) }


        // Day panels show one day at a time: expanding Monday hides the other six headers and the
        // dividers, and collapsing brings them back. The six listeners that follow repeat this for
        // their own day.
        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutMonday)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.GONE
            } else {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.VISIBLE
            }
            // Dividers take the opposite of the expanded state.
            setDividersVisible(!expanded)
        }

        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutTuesday)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.GONE
            } else {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.VISIBLE
            }
            setDividersVisible(!expanded)
        }

        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutWednesday)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.GONE
            } else {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.VISIBLE
            }
            setDividersVisible(!expanded)
        }

        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutThursday)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.GONE
            } else {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.VISIBLE
            }
            setDividersVisible(!expanded)
        }

        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutFriday)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.GONE
            } else {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.VISIBLE
            }
            setDividersVisible(!expanded)
        }

        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSaturday)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.GONE
            } else {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSunday)?.visibility = View.VISIBLE
            }
            setDividersVisible(!expanded)
        }

        view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSunday)?.addListener { expansionLayout: ExpansionLayout, expanded: Boolean ->
            if (expanded) {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility =
                    View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.GONE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.GONE
            } else {
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderMonday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderTuesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderWednesday)?.visibility =
                    View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderThursday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderFriday)?.visibility = View.VISIBLE
                view?.findViewById<ExpansionHeader?>(ViewIds.expansionHeaderSaturday)?.visibility = View.VISIBLE
            }
            setDividersVisible(!expanded)
        }


        // dayOfWeek uses java.util.Calendar numbering, where SUNDAY is 1 and MONDAY to SATURDAY
        // are 2 to 7, which is why Sunday is looked up with 1 on the last of these lines.
        view?.findViewById<TextView?>(ViewIds.timeTextViewMonday)?.text = WebScriptHelper.formatTime(alarms.single { it.dayOfWeek == 2 }.hourOfDay, alarms.single { it.dayOfWeek == 2 }.minuteOfHour)
        view?.findViewById<TextView?>(ViewIds.timeTextViewTuesday)?.text = WebScriptHelper.formatTime(alarms.single { it.dayOfWeek == 3 }.hourOfDay, alarms.single { it.dayOfWeek == 3 }.minuteOfHour)
        view?.findViewById<TextView?>(ViewIds.timeTextViewWednesday)?.text = WebScriptHelper.formatTime(alarms.single { it.dayOfWeek == 4 }.hourOfDay, alarms.single { it.dayOfWeek == 4 }.minuteOfHour)
        view?.findViewById<TextView?>(ViewIds.timeTextViewThursday)?.text = WebScriptHelper.formatTime(alarms.single { it.dayOfWeek == 5 }.hourOfDay, alarms.single { it.dayOfWeek == 5 }.minuteOfHour)
        view?.findViewById<TextView?>(ViewIds.timeTextViewFriday)?.text = WebScriptHelper.formatTime(alarms.single { it.dayOfWeek == 6 }.hourOfDay, alarms.single { it.dayOfWeek == 6 }.minuteOfHour)
        view?.findViewById<TextView?>(ViewIds.timeTextViewSaturday)?.text = WebScriptHelper.formatTime(alarms.single { it.dayOfWeek == 7 }.hourOfDay, alarms.single { it.dayOfWeek == 7 }.minuteOfHour)
        view?.findViewById<TextView?>(ViewIds.timeTextViewSunday)?.text = WebScriptHelper.formatTime(alarms.single { it.dayOfWeek == 1 }.hourOfDay, alarms.single { it.dayOfWeek == 1 }.minuteOfHour)

        // Pickers get each entity's time and the 12- or 24-hour mode before their listeners are
        // attached below, so this fill does not save the alarms.
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerMonday) ?.setHourCompat(alarms.single { it.dayOfWeek == 2 }.hourOfDay)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerMonday) ?.setMinuteCompat(alarms.single { it.dayOfWeek == 2 }.minuteOfHour)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerMonday)?.setIs24HourView(!FunctionHelper.uses12HourFormat())

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerTuesday) ?.setHourCompat(alarms.single { it.dayOfWeek == 3 }.hourOfDay)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerTuesday) ?.setMinuteCompat(alarms.single { it.dayOfWeek == 3 }.minuteOfHour)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerTuesday)?.setIs24HourView(!FunctionHelper.uses12HourFormat())

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerWednesday) ?.setHourCompat(alarms.single { it.dayOfWeek == 4 }.hourOfDay)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerWednesday) ?.setMinuteCompat(alarms.single { it.dayOfWeek == 4 }.minuteOfHour)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerWednesday)?.setIs24HourView(!FunctionHelper.uses12HourFormat())

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerThursday) ?.setHourCompat(alarms.single { it.dayOfWeek == 5 }.hourOfDay)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerThursday) ?.setMinuteCompat(alarms.single { it.dayOfWeek == 5 }.minuteOfHour)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerThursday)?.setIs24HourView(!FunctionHelper.uses12HourFormat())

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerFriday) ?.setHourCompat(alarms.single { it.dayOfWeek == 6 }.hourOfDay)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerFriday) ?.setMinuteCompat(alarms.single { it.dayOfWeek == 6 }.minuteOfHour)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerFriday)?.setIs24HourView(!FunctionHelper.uses12HourFormat())

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerSaturday) ?.setHourCompat(alarms.single { it.dayOfWeek == 7 }.hourOfDay)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerSaturday) ?.setMinuteCompat(alarms.single { it.dayOfWeek == 7 }.minuteOfHour)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerSaturday)?.setIs24HourView(!FunctionHelper.uses12HourFormat())

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerSunday) ?.setHourCompat(alarms.single { it.dayOfWeek == 1 }.hourOfDay)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerSunday) ?.setMinuteCompat(alarms.single { it.dayOfWeek == 1 }.minuteOfHour)
        view?.findViewById<TimePicker?>(ViewIds.alarmTimerSunday)?.setIs24HourView(!FunctionHelper.uses12HourFormat())


        (view?.findViewById<TimePicker?>(ViewIds.alarmTimerMonday))?.setOnTimeChangedListener{ _, hourOfDay, minute -> run {
            // Writes the picked time straight into the Monday entity held in dayEntities, updates
            // the label and saves the full list. This runs on each picker change, so scrolling
            // through several values saves several times. The other days' listeners do the same
            // with their own dayOfWeek.
            getDayEntities().single { it.dayOfWeek == 2 }.hourOfDay = hourOfDay
            getDayEntities().single { it.dayOfWeek == 2 }.minuteOfHour = minute
            view?.findViewById<TextView?>(ViewIds.timeTextViewMonday)?.text = WebScriptHelper.formatTime(hourOfDay, minute)
            saveDays()
        }}

        (view?.findViewById<TimePicker?>(ViewIds.alarmTimerTuesday))?.setOnTimeChangedListener{ _, hourOfDay, minute -> run {
            getDayEntities().single { it.dayOfWeek == 3 }.hourOfDay = hourOfDay
            getDayEntities().single { it.dayOfWeek == 3 }.minuteOfHour = minute
            view?.findViewById<TextView?>(ViewIds.timeTextViewTuesday)?.text = WebScriptHelper.formatTime(hourOfDay, minute)
            saveDays()
        }}

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerWednesday)?.setOnTimeChangedListener{ _, hourOfDay, minute -> run {
            getDayEntities().single { it.dayOfWeek == 4 }.hourOfDay = hourOfDay
            getDayEntities().single { it.dayOfWeek == 4 }.minuteOfHour = minute
            view?.findViewById<TextView?>(ViewIds.timeTextViewWednesday)?.text = WebScriptHelper.formatTime(hourOfDay, minute)
            saveDays()
        }}

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerThursday)?.setOnTimeChangedListener{ _, hourOfDay, minute -> run {
            getDayEntities().single { it.dayOfWeek == 5 }.hourOfDay = hourOfDay
            getDayEntities().single { it.dayOfWeek == 5 }.minuteOfHour = minute
            view?.findViewById<TextView?>(ViewIds.timeTextViewThursday)?.text =
                WebScriptHelper.formatTime(hourOfDay, minute)
            saveDays()
        }}

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerFriday)?.setOnTimeChangedListener{ _, hourOfDay, minute -> run {
            getDayEntities().single { it.dayOfWeek == 6 }.hourOfDay = hourOfDay
            getDayEntities().single { it.dayOfWeek == 6 }.minuteOfHour = minute
            view?.findViewById<TextView?>(ViewIds.timeTextViewFriday)?.text = WebScriptHelper.formatTime(hourOfDay, minute)
            saveDays()
        }}

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerSaturday)?.setOnTimeChangedListener{ _, hourOfDay, minute -> run {
            getDayEntities().single { it.dayOfWeek == 7 }.hourOfDay = hourOfDay
            getDayEntities().single { it.dayOfWeek == 7 }.minuteOfHour = minute
            view?.findViewById<TextView?>(ViewIds.timeTextViewSaturday)?.text = WebScriptHelper.formatTime(hourOfDay, minute)
            saveDays()
        }}

        view?.findViewById<TimePicker?>(ViewIds.alarmTimerSunday)?.setOnTimeChangedListener{ _, hourOfDay, minute -> run {
            getDayEntities().single { it.dayOfWeek == 1 }.hourOfDay = hourOfDay
            getDayEntities().single { it.dayOfWeek == 1 }.minuteOfHour = minute
            view?.findViewById<TextView?>(ViewIds.timeTextViewSunday)?.text = WebScriptHelper.formatTime(hourOfDay, minute)
            saveDays()
        }}

        // A switch shows on only when the entity is on, has a non-empty videoUrl and overlay
        // drawing is currently allowed; an entity with isOn true but no permission is shown off
        // without the entity being changed. This runs before the change listeners are attached, so
        // it saves nothing.
        view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchMonday) ?.isChecked = alarms.single { it.dayOfWeek == 2 }.isOn && (alarms.single { it.dayOfWeek == 2 }.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays())
        view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchTuesday) ?.isChecked = alarms.single { it.dayOfWeek == 3 }.isOn && (alarms.single { it.dayOfWeek == 3 }.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays())
        view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchWednesday) ?.isChecked = alarms.single { it.dayOfWeek == 4 }.isOn && (alarms.single { it.dayOfWeek == 4 }.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays())
        view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchThursday) ?.isChecked = alarms.single { it.dayOfWeek == 5 }.isOn && (alarms.single { it.dayOfWeek == 5 }.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays())
        view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchFriday) ?.isChecked = alarms.single { it.dayOfWeek == 6 }.isOn && (alarms.single { it.dayOfWeek == 6 }.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays())
        view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchSaturday) ?.isChecked = alarms.single { it.dayOfWeek == 7 }.isOn && (alarms.single { it.dayOfWeek == 7 }.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays())
        view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchSunday) ?.isChecked = alarms.single { it.dayOfWeek == 1 }.isOn && (alarms.single { it.dayOfWeek == 1 }.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays())

        // Handles a toggle of the Monday switch. With a URL set and overlays allowed, the entity
        // simply follows the switch. Otherwise the switch is forced back off, and a turn-on
        // attempt either opens the permission popup and records Monday in selectedDay or, with no
        // URL, expands the Monday panel and shows the empty-alarm toast; in both cases isOn ends
        // false. Every path ends with saveDays.
        view?.findViewById<CompoundButton?>(ViewIds.alarmSwitchMonday) ?.setOnCheckedChangeListener { _, isChecked ->
            run {
                val mondayEntity = getDayEntities().single { it.dayOfWeek == 2 }
                if (mondayEntity.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays()) {
                    mondayEntity.isOn = isChecked
                }else{
                    // Forcing the switch off re-enters this listener with isChecked false when it
                    // was on, which stores isOn false and saves; the outer call then carries on
                    // with its own isChecked. Example: turning Monday on with an empty URL saves
                    // once from the nested call and once at the end, both with isOn false.
                    view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchMonday)?.isChecked = false
                    mondayEntity.isOn = isChecked
                }
                // The permission check comes first, so with no permission and no URL the popup
                // opens and the empty-URL branch is skipped.
                if(isChecked && !FunctionHelper.canDrawOverlays()){
                    openOverlayPermissionPopup()
                    mondayEntity.isOn = false
                    // Calendar.MONDAY is 2, the same value as the Monday entity's dayOfWeek, which
                    // the AppOpsManager callback uses to find the entity and the switch once
                    // permission is granted.
                    setSelectedDay(Calendar.MONDAY)
                }else if(isChecked && mondayEntity.videoUrl.isEmpty()){
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutMonday)?.expand(true)
                    FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.empty_alarm_message))
                    mondayEntity.isOn = false
                }
                saveDays()
            }
        }

        // Same rules as the Monday switch for dayOfWeek 3, recording Calendar.TUESDAY while
        // permission is pending.
        view?.findViewById<CompoundButton?>(ViewIds.alarmSwitchTuesday) ?.setOnCheckedChangeListener { _, isChecked ->
            run {
                val tuesdayEntity = getDayEntities().single { it.dayOfWeek == 3 }
                if (tuesdayEntity.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays()) {
                    tuesdayEntity.isOn = isChecked
                }else{
                    view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchTuesday)?.isChecked = false
                    tuesdayEntity.isOn = isChecked
                }
                if(isChecked && !FunctionHelper.canDrawOverlays()){
                    openOverlayPermissionPopup()
                    tuesdayEntity.isOn = false
                    setSelectedDay(Calendar.TUESDAY)
                }else if(isChecked && tuesdayEntity.videoUrl.isEmpty()){
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutTuesday)?.expand(true)
                    FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.empty_alarm_message))
                    tuesdayEntity.isOn = false
                }
                saveDays()
            }
        }

        // Same rules as the Monday switch for dayOfWeek 4, recording Calendar.WEDNESDAY while
        // permission is pending.
        view?.findViewById<CompoundButton?>(ViewIds.alarmSwitchWednesday) ?.setOnCheckedChangeListener { _, isChecked ->
            run {
                val wednesdayEntity = getDayEntities().single { it.dayOfWeek == 4 }
                if (wednesdayEntity.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays()) {
                    wednesdayEntity.isOn = isChecked
                }else{
                    view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchWednesday)?.isChecked = false
                    wednesdayEntity.isOn = isChecked
                }
                if(isChecked && !FunctionHelper.canDrawOverlays()){
                    openOverlayPermissionPopup()
                    wednesdayEntity.isOn = false
                    setSelectedDay(Calendar.WEDNESDAY)
                }else if(isChecked && wednesdayEntity.videoUrl.isEmpty()){
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutWednesday)?.expand(true)
                    FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.empty_alarm_message))
                    wednesdayEntity.isOn = false
                }
                saveDays()
            }
        }

        // Same rules as the Monday switch for dayOfWeek 5, recording Calendar.THURSDAY while
        // permission is pending.
        view?.findViewById<CompoundButton?>(ViewIds.alarmSwitchThursday) ?.setOnCheckedChangeListener { _, isChecked ->
            run {
                val thursdayEntity = getDayEntities().single { it.dayOfWeek == 5 }
                if (thursdayEntity.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays()) {
                    thursdayEntity.isOn = isChecked
                }else{
                    view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchThursday)?.isChecked = false
                    thursdayEntity.isOn = isChecked
                }
                if(isChecked && !FunctionHelper.canDrawOverlays()){
                    openOverlayPermissionPopup()
                    thursdayEntity.isOn = false
                    setSelectedDay(Calendar.THURSDAY)
                }else if(isChecked && thursdayEntity.videoUrl.isEmpty()){
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutThursday)?.expand(true)
                    FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.empty_alarm_message))
                    thursdayEntity.isOn = false
                }
                saveDays()
            }
        }

        // Same rules as the Monday switch for dayOfWeek 6, recording Calendar.FRIDAY while
        // permission is pending.
        view?.findViewById<CompoundButton?>(ViewIds.alarmSwitchFriday) ?.setOnCheckedChangeListener { _, isChecked ->
            run {
                val fridayEntity = getDayEntities().single { it.dayOfWeek == 6 }
                if (fridayEntity.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays()) {
                    fridayEntity.isOn = isChecked
                }else{
                    view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchFriday)?.isChecked = false
                    fridayEntity.isOn = isChecked
                }
                if(isChecked && !FunctionHelper.canDrawOverlays()){
                    openOverlayPermissionPopup()
                    fridayEntity.isOn = false
                    setSelectedDay(Calendar.FRIDAY)
                }else if(isChecked && fridayEntity.videoUrl.isEmpty()){
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutFriday)?.expand(true)
                    FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.empty_alarm_message))
                    fridayEntity.isOn = false
                }
                saveDays()
            }
        }

        // Same rules as the Monday switch for dayOfWeek 7, recording Calendar.SATURDAY while
        // permission is pending.
        view?.findViewById<CompoundButton?>(ViewIds.alarmSwitchSaturday) ?.setOnCheckedChangeListener { _, isChecked ->
            run {
                val saturdayEntity = getDayEntities().single { it.dayOfWeek == 7 }
                if (saturdayEntity.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays()) {
                    saturdayEntity.isOn = isChecked
                }else{
                    view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchSaturday)?.isChecked = false
                    saturdayEntity.isOn = isChecked
                }
                if(isChecked && !FunctionHelper.canDrawOverlays()){
                    openOverlayPermissionPopup()
                    saturdayEntity.isOn = false
                    setSelectedDay(Calendar.SATURDAY)
                }else if(isChecked && saturdayEntity.videoUrl.isEmpty()){
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSaturday)?.expand(true)
                    FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.empty_alarm_message))
                    saturdayEntity.isOn = false
                }
                saveDays()
            }
        }

        // Same rules as the Monday switch for dayOfWeek 1, recording Calendar.SUNDAY while
        // permission is pending.
        view?.findViewById<CompoundButton?>(ViewIds.alarmSwitchSunday) ?.setOnCheckedChangeListener { _, isChecked ->
            run {
                val sundayEntity = getDayEntities().single { it.dayOfWeek == 1 }
                if (sundayEntity.videoUrl.isNotEmpty() && FunctionHelper.canDrawOverlays()) {
                    sundayEntity.isOn = isChecked
                }else{
                    view?.findViewById<SwitchCompat?>(ViewIds.alarmSwitchSunday)?.isChecked = false
                    sundayEntity.isOn = isChecked
                }
                if(isChecked && !FunctionHelper.canDrawOverlays()){
                    openOverlayPermissionPopup()
                    sundayEntity.isOn = false
                    setSelectedDay(Calendar.SUNDAY)
                }else if(isChecked && sundayEntity.videoUrl.isEmpty()){
                    view?.findViewById<ExpansionLayout?>(ViewIds.expansionLayoutSunday)?.expand(true)
                    FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.empty_alarm_message))
                    sundayEntity.isOn = false
                }
                saveDays()
            }
        }

        // Each day's title label shows the entity's alarmTitle when a videoUrl is set and the
        // empty-alarm message otherwise.
        val mondayEntity = alarms.single { it.dayOfWeek == 2 }
        view?.findViewById<TextView?>(ViewIds.titleTextViewMonday)?.let {
            if(mondayEntity.videoUrl.isNotEmpty()) {
                it.text = mondayEntity.alarmTitle
            }else{
                it.text = App.getLanguageContext().getString(R.string.empty_alarm_message)
            }
        }
        val tuesdayEntity = alarms.single { it.dayOfWeek == 3 }
        view?.findViewById<TextView?>(ViewIds.titleTextViewTuesday)?.let {
            if(tuesdayEntity.videoUrl.isNotEmpty()) {
                it.text = tuesdayEntity.alarmTitle
            }else{
                it.text = App.getLanguageContext().getString(R.string.empty_alarm_message)
            }
        }
        val wednesdayEntity = alarms.single { it.dayOfWeek == 4 }
        view?.findViewById<TextView?>(ViewIds.titleTextViewWednesday)?.let {
            if(wednesdayEntity.videoUrl.isNotEmpty()) {
                it.text = wednesdayEntity.alarmTitle
            }else{
                it.text = App.getLanguageContext().getString(R.string.empty_alarm_message)
            }
        }
        val thursdayEntity = alarms.single { it.dayOfWeek == 5 }
        view?.findViewById<TextView?>(ViewIds.titleTextViewThursday)?.let {
            if(thursdayEntity.videoUrl.isNotEmpty()) {
                it.text = thursdayEntity.alarmTitle
            }else{
                it.text = App.getLanguageContext().getString(R.string.empty_alarm_message)
            }
        }
        val fridayEntity = alarms.single { it.dayOfWeek == 6 }
        view?.findViewById<TextView?>(ViewIds.titleTextViewFriday)?.let {
            if(fridayEntity.videoUrl.isNotEmpty()) {
                it.text = fridayEntity.alarmTitle
            }else{
                it.text = App.getLanguageContext().getString(R.string.empty_alarm_message)
            }
        }
        val saturdayEntity = alarms.single { it.dayOfWeek == 7 }
        view?.findViewById<TextView?>(ViewIds.titleTextViewSaturday)?.let {
            if(saturdayEntity.videoUrl.isNotEmpty()) {
                it.text = saturdayEntity.alarmTitle
            }else{
                it.text = App.getLanguageContext().getString(R.string.empty_alarm_message)
            }
        }
        val sundayEntity = alarms.single { it.dayOfWeek == 1 }
        view?.findViewById<TextView?>(ViewIds.titleTextViewSunday)?.let {
            if(sundayEntity.videoUrl.isNotEmpty()) {
                it.text = sundayEntity.alarmTitle
            }else{
                it.text = App.getLanguageContext().getString(R.string.empty_alarm_message)
            }
        }

        // Copies Monday's videoUrl and alarmTitle (a null title becomes "") onto every entity,
        // Monday included, leaving times and isOn as they were, then saves the list. map is used
        // only for its side effects; its result is discarded.
        view?.findViewById<Button?>(ViewIds.setAsAllTextViewMonday) ?.setOnClickListener{
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.all_alarms_set_to_this_song))
            FunctionHelper.logTouchEvent("allAlarmsChanged")
            getDayEntities().map {
                it.videoUrl = getDayEntities().single { mondayEntity -> mondayEntity.dayOfWeek == 2 }.videoUrl
                // Inside single's lambda, it is the candidate entity being tested, not the outer
                // entity being written, so the lookup matches the entity with dayOfWeek 2.
                it.alarmTitle = getDayEntities().single { it.dayOfWeek == 2 }.alarmTitle ?: ""
            }
            saveDays()
        }

        // Same copy as the Monday button, with the Tuesday entity (dayOfWeek 3) as the source.
        view?.findViewById<Button?>(ViewIds.setAsAllTextViewTuesday) ?.setOnClickListener{
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.all_alarms_set_to_this_song))
            FunctionHelper.logTouchEvent("allAlarmsChanged")
            getDayEntities().map {
                it.videoUrl = getDayEntities().single { mondayEntity -> mondayEntity.dayOfWeek == 3 }.videoUrl
                it.alarmTitle = getDayEntities().single { it.dayOfWeek == 3 }.alarmTitle ?: ""
            }
            saveDays()
        }

        // Same copy as the Monday button, with the Wednesday entity (dayOfWeek 4) as the source.
        view?.findViewById<Button?>(ViewIds.setAsAllTextViewWednesday) ?.setOnClickListener{
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.all_alarms_set_to_this_song))
            FunctionHelper.logTouchEvent("allAlarmsChanged")
            getDayEntities().map {
                it.videoUrl = getDayEntities().single { mondayEntity -> mondayEntity.dayOfWeek == 4 }.videoUrl
                it.alarmTitle = getDayEntities().single { it.dayOfWeek == 4 }.alarmTitle ?: ""
            }
            saveDays()
        }

        // Same copy as the Monday button, with the Thursday entity (dayOfWeek 5) as the source.
        view?.findViewById<Button?>(ViewIds.setAsAllTextViewThursday) ?.setOnClickListener{
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.all_alarms_set_to_this_song))
            FunctionHelper.logTouchEvent("allAlarmsChanged")
            getDayEntities().map {
                it.videoUrl = getDayEntities().single { mondayEntity -> mondayEntity.dayOfWeek == 5 }.videoUrl
                it.alarmTitle = getDayEntities().single { it.dayOfWeek == 5 }.alarmTitle ?: ""
            }
            saveDays()
        }

        // Same copy as the Monday button, with the Friday entity (dayOfWeek 6) as the source.
        view?.findViewById<Button?>(ViewIds.setAsAllTextViewFriday) ?.setOnClickListener{
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.all_alarms_set_to_this_song))
            FunctionHelper.logTouchEvent("allAlarmsChanged")
            getDayEntities().map {
                it.videoUrl = getDayEntities().single { mondayEntity -> mondayEntity.dayOfWeek == 6 }.videoUrl
                it.alarmTitle = getDayEntities().single { it.dayOfWeek == 6 }.alarmTitle ?: ""
            }
            saveDays()
        }

        // Same copy as the Monday button, with the Saturday entity (dayOfWeek 7) as the source.
        view?.findViewById<Button?>(ViewIds.setAsAllTextViewSaturday) ?.setOnClickListener{
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.all_alarms_set_to_this_song))
            FunctionHelper.logTouchEvent("allAlarmsChanged")
            getDayEntities().map {
                it.videoUrl = getDayEntities().single { mondayEntity -> mondayEntity.dayOfWeek == 7 }.videoUrl
                it.alarmTitle = getDayEntities().single { it.dayOfWeek == 7 }.alarmTitle ?: ""
            }
            saveDays()
        }

        // Same copy as the Monday button, with the Sunday entity (dayOfWeek 1) as the source.
        view?.findViewById<Button?>(ViewIds.setAsAllTextViewSunday) ?.setOnClickListener{
            FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.all_alarms_set_to_this_song))
            FunctionHelper.logTouchEvent("allAlarmsChanged")
            getDayEntities().map {
                it.videoUrl = getDayEntities().single { mondayEntity -> mondayEntity.dayOfWeek == 1 }.videoUrl
                it.alarmTitle = getDayEntities().single { it.dayOfWeek == 1 }.alarmTitle ?: ""
            }
            saveDays()
        }

    }



    /**
     * Shows or hides the dividers for Monday through Saturday together; the day-panel listeners
     * pass !expanded, so the dividers disappear while a day is open.
     */
    fun setDividersVisible(visible: Boolean) {
        view?.findViewById<View>(ViewIds.dividerMonday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerTuesday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerWednesday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerThursday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerFriday)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(ViewIds.dividerSaturday)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Resets the volume bar's range and position from AlarmScheduler's current music volume, using
     * App.activityRef as context; it does not write "ffqc3".
     */
    fun updateVolumeBar() {
        view?.findViewById<SeekBar>(ViewIds.volBar)?.max = AlarmScheduler().getMaxMusicVolume(App.activityRef)
        view?.findViewById<SeekBar>(ViewIds.volBar)?.progress = AlarmScheduler().getMusicVolume(App.activityRef)
    }

    /**
     * Registers a SettingsObserver for changes under Settings.System.CONTENT_URI, descendants
     * included, with a main-looper Handler, then inflates bottom_sheet_auto_stop_and_alarms.
     * onDismiss unregisters that observer.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onGetLayoutInflater(savedInstanceState)
        // Create listener for dialog's onShow event.
        val showListener = DialogInterface.OnShowListener { }
        dialog?.setOnShowListener(showListener)
        settingsObserver = SettingsObserver(App.activityRef,Handler(Looper.getMainLooper()))
        if (settingsObserver != null) App.activityRef.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true,
            settingsObserver!!
        )
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        val view: View = inflater.inflate(R.layout.bottom_sheet_auto_stop_and_alarms, container, false)
        return view
    }

    /**
     * Set in onCreateView and used in onDismiss to unregister the same observer instance.
     */
    var settingsObserver: SettingsObserver? = null

    /**
     * Stops the overlay watcher if one was registered, drops the pending day, unregisters the
     * settings observer and asks the main activity to save its view state. It then toasts the
     * active auto-stop rule; the at-time flag is checked first, so if both flags were stored true
     * only the time message appears.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (this::opsManager.isInitialized && opsChangedListener != null) {
            opsManager.stopWatchingMode(opsChangedListener!!)
        }
        selectedDay = null
        if (settingsObserver != null) App.activityRef.contentResolver.unregisterContentObserver(settingsObserver!!)

        App.mainActivity?.saveViewState()

        if (Prefs.getBoolean(App.activityRef, "0fhj2",false)) {
            var calendar = Calendar.getInstance()

            val hour = Prefs.getInt(App.activityRef, "f22i",0)
            val minute =  Prefs.getInt(App.activityRef, "fb3i",0)

            // The target is today at the stored hour and minute, with seconds and milliseconds
            // zeroed. Example: stored 16:20 and now 18:00, so today's 16:20 is already past and
            // the target moves to 16:20 tomorrow.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // a time of day that has already passed refers to tomorrow
            if (calendar.time.time < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            // PrettyTime measures from now (new Date()) to the target; calculatePreciseDuration
            // splits the gap into several units, and format joins them into one phrase that fills
            // shutting_down_in.
            val relativeTime = PrettyTime(Date())
            var result = relativeTime.format(relativeTime.calculatePreciseDuration(calendar.time))
            // An empty phrase shows no toast.
            if (result == null || result.length == 0) {
                return
            } else {
                val shuttingDownInFormatString = App.getLanguageContext().getString(R.string.shutting_down_in)
                FunctionHelper.showToastAndLog(String.formatNew(shuttingDownInFormatString, result))
            }

        } else if (Prefs.getBoolean(App.activityRef, "sdaxxt492",false)) {
            // Remaining tracks are the stored count minus currentFinishedVideosForAutoStop from
            // the main web view. Example: a count of 5 with 2 finished gives 3, and the toast uses
            // the plural form for 3. At 0 or below nothing is shown, and nothing is shown either
            // when there is no main activity or web view.
            var autoStopTracksThirdFirst = Prefs.getInt(App.activityRef, "sdaxxti492",1)

            App.mainActivity?.let { m ->
                m.mainWebView?.let { w ->

                    val f = w.currentFinishedVideosForAutoStop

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

    /**
     * setupViews runs here rather than in onCreateView because it finds widgets through view,
     * which is only set once onCreateView has returned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Callback keyed by a Prefs key: it rereads that key with the same default setupViews uses and
     * relabels the matching button; any other key is ignored. The "if25" case updates fridayValue
     * and the second in-time button.
     */
    override fun onItemSelected(selfDismissTimeKey: String) {
        when (selfDismissTimeKey) {
            "sdaxtrfm2f"-> {
                // Same labelling rule as in setupViews: 1 gives current_track, any other value the
                // formatted count with its uppercased plural.
                autoStopTracksFirst = Prefs.getInt(App.activityRef, "sdaxtrfm2f",1)
                view?.findViewById<Button?>(ViewIds.selfDismissAfterXXTracksFirstButton)?.let { b ->
                    b.text = if (autoStopTracksFirst == 1)
                        App.getLanguageContext().getString(R.string.current_track)
                    else {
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
                // Second track preset, default 5, labelled by the same rule.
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
                // Third track preset, default 10, labelled by the same rule.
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
                // 0 gives current_time; any other value fills in_xx_mins with
                // DurationFormatter.format of the offset.
                inMinutesFirst = Prefs.getInt(App.activityRef, "if2f",0)
                view?.findViewById<Button?>(ViewIds.selfDismissInXXFirstButton)?.let { b ->
                    b.text = if (inMinutesFirst == 0)
                        App.getLanguageContext().getString(R.string.current_time)
                    else {
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.in_xx_mins),
                            inMinutesFirst?.let { DurationFormatter.format(it) } ?: "")
                    }
                }
            }
            "if2u"-> {
                // Third in-time offset, default 1800000, labelled by the same rule.
                inMinutesThird = Prefs.getInt(App.activityRef, "if2u", 1800000)
                view?.findViewById<Button?>(ViewIds.selfDismissInXXThirdButton)?.let { b ->
                    b.text = if (inMinutesThird == 0)
                        App.getLanguageContext().getString(R.string.current_time)
                    else {
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.in_xx_mins),
                            inMinutesThird?.let { DurationFormatter.format(it) } ?: "")
                    }
                }
            }
            "if25"-> {
                // Second in-time offset, default 900000, stored in fridayValue and labelled by the
                // same rule.
                fridayValue = Prefs.getInt(App.activityRef, "if25", 900000)
                view?.findViewById<Button?>(ViewIds.selfDismissInXXSecondButton)?.let { b ->
                    b.text = if (fridayValue == 0)
                        App.getLanguageContext().getString(R.string.current_time)
                    else {
                        String.formatNew(
                            App.getLanguageContext().getString(R.string.in_xx_mins),
                            fridayValue?.let { DurationFormatter.format(it) } ?: ""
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

// TimePicker.hour/minute exist from API 23; older versions only have currentHour/currentMinute.
@Suppress("DEPRECATION")
private fun TimePicker.setHourCompat(hour: Int) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) this.hour = hour else currentHour = hour }
@Suppress("DEPRECATION")
private fun TimePicker.setMinuteCompat(minute: Int) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) this.minute = minute else currentMinute = minute }
/**
 * On older versions currentHour returns a boxed Integer, which is unboxed to Int here; the minute
 * getter below works the same way.
 */
@Suppress("DEPRECATION")
private fun TimePicker.getHourCompat(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) hour else currentHour
@Suppress("DEPRECATION")
private fun TimePicker.getMinuteCompat(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) minute else currentMinute
