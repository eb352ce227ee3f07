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

// Bottom sheet with the alarm day switches, their popups, the overlay permission check
// and the loading of alarms for each day.
class AlarmDaysBottomSheet: BottomSheetDialogFragment(), QueueActions {
    private var selectedDay: Int? = null
    private var dayEntities: ArrayList<AlarmEntity> = ArrayList()
    private var alarmViewModel: AlarmViewModel? = null
    private val disposables = CompositeDisposable()
    private lateinit var opsManager: AppOpsManager


    private fun loadDays() {
        // Labels come from formatDayName on the Calendar constants, so day order stays Monday
        // first whatever the locale's week start.
        view?.findViewById<TextView>(ViewIds.textViewMonday)?.text = Calendar.MONDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewTuesday)?.text = Calendar.TUESDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewWednesday)?.text = Calendar.WEDNESDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewThursday)?.text = Calendar.THURSDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewFriday)?.text = Calendar.FRIDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewSaturday)?.text = Calendar.SATURDAY.toDay()
        view?.findViewById<TextView>(ViewIds.textViewSunday)?.text = Calendar.SUNDAY.toDay()
        // The view model is created once and reused on later calls.
        if(alarmViewModel == null){
            alarmViewModel = ViewModelProvider(this).get(AlarmViewModel::class.java)
        }
        // alarmsSingle must be non-null here, or the !! throws. Each call adds another
        // subscription to disposables.
        disposables.add(alarmViewModel!!.alarmsSingle!!.subscribeWith(object : DisposableSingleObserver<List<AlarmEntity>>() {
            override fun onSuccess(playlistVideoEntityModels: List<AlarmEntity>) {
                // Clears and refills the list in place, so callers holding the list from
                // getDayEntities see the new alarms.
                dayEntities.clear()
                val cks = playlistVideoEntityModels.toMutableList()
                dayEntities.addAll(cks)
            }

            // A failed load leaves dayEntities as it was, which is empty before the first success.
            override fun onError(e: Throwable) {

            }
        }))
    }

    /**
     * Hands the whole dayEntities list to the view model, then asks the main activity, if present,
     * to refresh its inverse buttons.
     */
    fun saveDays() {
        alarmViewModel?.replaceAlarms(dayEntities)
        val mainActivity = App.mainActivity
        mainActivity?.updateInverseButtons()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs a host activity, or the !! throws. Back presses go to the host activity instead of
        // only closing the sheet.
        return object : BottomSheetDialog(activity!!, theme) {
            override fun onBackPressed() {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * An older time popup under the same tag is removed first, so only one stays attached. Both
     * branches then show a new TimeDialog.
     */
    private fun showTimePopup(functionName: String) {
        val fm = childFragmentManager
        val prev = fm.findFragmentByTag("ChooseTimePopupFragmentDialog")
        if (prev != null) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(prev)
            ft.commit()
            TimeDialog(this, functionName).show(fm.beginTransaction(), "ChooseTimePopupFragmentDialog")
        }else{
            TimeDialog(this, functionName).show(fm.beginTransaction(), "ChooseTimePopupFragmentDialog")
        }
    }

    private var opsChangedListener: AppOpsManager.OnOpChangedListener? = null

    /**
     * Shows the overlay permission popup, replacing any copy under the same tag, then listens for
     * the overlay op to become allowed.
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
        // The manager is fetched again on every call, so the listener closes over the latest one.
        opsManager = App.activityRef.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val listener = object : AppOpsManager.OnOpChangedListener {
            override fun onOpChanged(op: String?, packageName: String?) {
                // Reads the overlay op for this process's uid; a null package from the callback
                // falls back to this app's package name.
                if (opsManager.checkOpNoThrow("android:system_alert_window", Process.myUid(), packageName ?: App.activityRef.packageName) == AppOpsManager.MODE_ALLOWED) {
                    // Stops watching once the op is allowed, so later op changes no longer touch
                    // this sheet.
                    opsManager.stopWatchingMode(this)
                    // The op callback is not assumed to arrive on the main thread, so the switch
                    // update is posted to the UI thread.
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            // Re-checks overlay permission and needs a selected day before
                            // restoring that day's switch.
                            if(FunctionHelper.canDrawOverlays() && selectedDay != null){
                                when (selectedDay) {
                                    // The switch is checked only when the selected day's entity
                                    // has a non-empty playlistVideoCount. single throws unless
                                    // exactly one entity in dayEntities has that dayOfWeek.
                                    Calendar.MONDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchMonday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.playlistVideoCount.isNotEmpty()
                                    Calendar.TUESDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchTuesday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.playlistVideoCount.isNotEmpty()
                                    Calendar.WEDNESDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchWednesday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.playlistVideoCount.isNotEmpty()
                                    Calendar.THURSDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchThursday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.playlistVideoCount.isNotEmpty()
                                    Calendar.FRIDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchFriday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.playlistVideoCount.isNotEmpty()
                                    Calendar.SATURDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchSaturday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.playlistVideoCount.isNotEmpty()
                                    Calendar.SUNDAY -> view?.findViewById<SwitchMaterial>(ViewIds.alarmSwitchSunday)?.isChecked = getDayEntities().single { it.dayOfWeek == selectedDay }.playlistVideoCount.isNotEmpty()
                                }
                            }else{
                                // Without overlay permission or a selected day, the pending
                                // selection is dropped.
                                selectedDay = null
                            }
                        }
                    })
                }
            }
        }
        // Kept in a field so the registered listener can be reached later.
        opsChangedListener = listener
        // Watches only this app's package for changes to the overlay op.
        opsManager.startWatchingMode("android:system_alert_window", App.activityRef.packageName, listener)
    }

    /**
     * Same replace-then-show pattern as the time popup, using the number popup tag.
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
    var fridayValue: Int? = null
    var mondayValue: Int? = null
    var tuesdayValue: Int? = null
    var wednesdayValue: Int? = null
    var thursdayValue: Int? = null
    var saturdayValue: Int? = null

    /**
     * Returns the live list, not a copy, so changes made by callers reach saveDays.
     */
    fun getDayEntities(): ArrayList<AlarmEntity> {
        return dayEntities
    }
    fun getSelectedDay(): Int? {
        return selectedDay
    }
    fun setSelectedDay(selectedDay: Int?) {
        this.selectedDay = selectedDay
    }
    /**
     * Collapses the first expanded day panel, checking Monday through Sunday in order. Returns
     * true if one was collapsed and false if none was open or the view is gone.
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
}
