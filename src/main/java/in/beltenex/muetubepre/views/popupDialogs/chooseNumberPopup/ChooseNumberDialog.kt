/*
 * Shows a dialog where the user types a track count for one preference key, prefilled from Prefs
 * or a per-key default. onCreateView binds the views and wires the buttons. The confirm button
 * saves the number under the key, tells the QueueActions callback which key changed, then closes.
 * Window gravity and size are set on the dialog that onCreateDialog creates before the view is
 * built.
 */
package `in`.beltenex.muetubepre.views.popupDialogs.chooseNumberPopup

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.net.RangeInputFilter
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.numberize

@SuppressLint("RestrictedApi")
class ChooseNumberDialog(var iSettingsFunctions: QueueActions, var selfDismissAfterXXTracksKey: String) : DialogFragment() {
    /**
     * The fragment manager makes a shown dialog again through this when its activity is recreated.
     * The host's callback and key are not kept, so that copy closes at once.
     */
    constructor() : this(QueueActions.NONE, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    lateinit var titleView: DialogTitle
    lateinit var animationNo: Button
    lateinit var animationNext: Button
    lateinit var editTextSelfDismissAfterXXTracks: AppCompatEditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press calls dismiss instead of the default cancel, so the dialog closes without
        // going through the cancel path.
        return object: Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    fun applyDialogGravity() {
        // The double assertion relies on DialogFragment creating the dialog in onCreateDialog
        // before onCreateView calls this.
        dialog!!.window!!.attributes.gravity = Gravity.FILL_HORIZONTAL
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.choose_number_dialog, container, false)
        dialog?.setCanceledOnTouchOutside(false)
        titleView = view.findViewById(R.id.alertTitle)
        editTextSelfDismissAfterXXTracks = view.findViewById(R.id.editTextSelfDismissAfterXXTracks)
        animationNo = view.findViewById(R.id.animationNo)
        animationNext = view.findViewById(R.id.animationNext)

        editTextSelfDismissAfterXXTracks.numberize()
        // Default track count for each known preference key
        val defaultVal = when(selfDismissAfterXXTracksKey) {
            "sdaxtrfm2f" -> {
                1
            }
            "sdaxtrfm253" -> {
                5
            }
            "sdaxtrfm25g" -> {
                10
            }
            else -> {
                0
            }
        }
        // A saved value wins over the default. For a key outside the three listed, the field
        // starts at 0 unless something is stored.
        editTextSelfDismissAfterXXTracks.setText(Prefs.getInt(App.activityRef, selfDismissAfterXXTracksKey, defaultVal).toString())
        // The filters are set after setText, so the prefilled value is not run through them. The
        // three-character limit keeps later input short enough that toInt below cannot overflow.
        editTextSelfDismissAfterXXTracks.filters = arrayOf(RangeInputFilter(1, 999), InputFilter.LengthFilter( 3))

        animationNo.setOnClickListener {
            dismiss()
        }
        animationNext.setOnClickListener {
            // An emptied field stores 1 and leaves the tracks label unchanged.
            if (editTextSelfDismissAfterXXTracks.text.isNullOrEmpty()) {
                Prefs.put(App.activityRef, selfDismissAfterXXTracksKey, 1)
            } else {
                // The plural form is picked from the entered count, e.g. 1 takes the singular
                // entry and 12 the plural one. The ?. call skips the label if this layout has no
                // view with that id.
                view?.findViewById<TextView>(ViewIds.textViewSelfDismissTracks)?.text = App.getLanguageContext().resources.getQuantityString(R.plurals.tracks_plural, editTextSelfDismissAfterXXTracks.text.toString().toInt())
                Prefs.put(App.activityRef, selfDismissAfterXXTracksKey, editTextSelfDismissAfterXXTracks.text.toString().toInt())
            }
            // Runs only after the number is saved, so anything reading that key from here on gets
            // the new value.
            iSettingsFunctions.onItemSelected(selfDismissAfterXXTracksKey)
            dismiss()
        }
        applyDialogGravity()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Setting the size once the window is up makes it span the screen width, with height
        // fitting the content.
        dialog!!.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
    }
}
