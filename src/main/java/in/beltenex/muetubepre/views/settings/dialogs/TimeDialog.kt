/*
 * Shows a full-width dialog with a 24-hour picker for choosing a duration, which is stored in
 * Prefs in milliseconds under the key the host passes in. The picker opens at the stored value, or
 * at a default chosen by the key. Confirming converts the hours and minutes back to milliseconds,
 * saves them, calls onItemSelected with the key and closes. A copy rebuilt from saved state closes
 * at once.
 */
package `in`.beltenex.muetubepre.views.settings.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TimePicker
import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.getTheCurrentHour
import `in`.beltenex.muetubepre.utils.getTheCurrentMinute
import `in`.beltenex.muetubepre.utils.setTheCurrentHour
import `in`.beltenex.muetubepre.utils.setTheCurrentMinute
import `in`.beltenex.muetubepre.utils.toHours
import `in`.beltenex.muetubepre.utils.toMinutes

class TimeDialog(val iSettingsFunctions: QueueActions, val selfDismissTimeKey: String) : DialogFragment() {
    /**
     * The fragment manager makes a shown dialog again through this when its activity is recreated.
     * The host's callback and key are not kept, so that copy closes at once.
     */
    constructor() : this(QueueActions.NONE, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a copy rebuilt from saved state gets a non-null bundle, and it closes before it can
        // save.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! requires the fragment to be attached; back closes the dialog window directly.
        val dialog: Dialog = object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
        return dialog
    }

    fun setWindowGravity() {
        val window = dialog
        window!!.window!!.attributes.gravity = Gravity.FILL_HORIZONTAL
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.choose_time_dialog, container, false)
        dialog?.setCanceledOnTouchOutside(false)
        titleView = view.findViewById(R.id.alertTitle)
        selectTime = view.findViewById(R.id.selectTime)
        animationNo = view.findViewById(R.id.animationNo)
        animationNext = view.findViewById(R.id.animationNext)
        // default duration in milliseconds when nothing is stored yet
        val defaultTime = when (selfDismissTimeKey) {
            "if25" -> 15 * 60 * 1000
            "if2u" -> 30 * 60 * 1000
            else -> 0
        }
        val loadedTime = Prefs.getInt(App.activityRef, selfDismissTimeKey, defaultTime)

        selectTime.setIs24HourView(true)
        // The hour field is filled from toHours() and the minute field from toMinutes() modulo 60,
        // which keeps the minutes within 0..59 for a non-negative value.
        selectTime.setTheCurrentHour(loadedTime.toHours())
        selectTime.setTheCurrentMinute(loadedTime.toMinutes() % 60)
        animationNo.setOnClickListener(View.OnClickListener { dismiss() })
        animationNext.setOnClickListener(View.OnClickListener {
            // For example, 1:30 gives 90 minutes and 5,400,000 ms. The largest pick, 23:59, gives
            // 86,340,000 ms, which fits in an Int.
            val minutes = selectTime.getTheCurrentHour() * 60 + selectTime.getTheCurrentMinute()
            Prefs.put(App.activityRef, selfDismissTimeKey, (minutes * 60 * 1000))
            iSettingsFunctions.onItemSelected(selfDismissTimeKey)
            dismiss()
        })
        setWindowGravity()
        return view
    }

    override fun onResume() {
        super.onResume()
        val window = dialog
        // Runs after onStart has shown the dialog, so the full-width size is applied to the live
        // window.
        window!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Bound in onCreateView; reading them before then throws.
     */
    lateinit var titleView: DialogTitle
    lateinit var selectTime: TimePicker
    lateinit var animationNo: Button
    lateinit var animationNext: Button
}
