/*
 * A dialog fragment that collects a radio station name and stream link, then saves them as a new
 * station. Each field's text watcher re-evaluates whether the Next button is enabled. Next checks
 * the link with WebScriptHelper.isValidUrl and then inserts a StationEntity through the view model
 * inside a coroutine tied to the fragment's lifecycle. Views and listeners are wired in
 * onCreateView, and onResume sizes the window. However the dialog is closed, a view-state save on
 * the main activity is scheduled 300 ms later.
 */
package `in`.beltenex.muetubepre.views.popupDialogs.addRadioStation

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.radio.stations.RadioStationEntityViewModel
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import kotlinx.coroutines.launch
import `in`.beltenex.muetubepre.utils.normalize

class AddRadioStationDialog : DialogFragment() {

    /**
     * Scoped to this dialog fragment rather than its activity, and created only on first access,
     * which is the insert in the Next handler.
     */
    val stationViewModel: RadioStationEntityViewModel by lazy {
        // Initialize and return the ViewModel
        ViewModelProvider(this).get(RadioStationEntityViewModel::class.java)
    }

    lateinit var alertTitleView: DialogTitle
    lateinit var stationNameEditText: TextInputEditText
    lateinit var stationLinkEditText: TextInputEditText
    lateinit var animationNo: Button
    lateinit var animationNext: Button

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached, because of activity!!. The back key dismisses
        // the dialog instead of going through the default cancel path.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    fun applyWindowGravity() {
        // Only the gravity is set here. The full-width, wrap-height size is applied in onResume.
        dialog!!.window!!.attributes.gravity = Gravity.FILL_HORIZONTAL
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.add_radio_station_dialog,
            container,
            false
        )

        // Outside touches never close the dialog, so the ways out are back, No, or a successful
        // insert. This is skipped if there is no dialog.
        dialog?.setCanceledOnTouchOutside(false)

        alertTitleView = view.findViewById(R.id.alertTitle)

        stationNameEditText = view.findViewById(R.id.stationNameEditText)
        stationLinkEditText = view.findViewById(R.id.stationLinkEditText)
        animationNo = view.findViewById(R.id.animationNo)
        animationNext = view.findViewById(R.id.animationNext)

        stationNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Both watchers compute the same condition, so editing either field updates the
                // button. For example, name "Jazz" with link "   " trims to an empty link and
                // disables Next.
                animationNext.isEnabled = stationLinkEditText.text.toString().trim().isNotEmpty() && stationNameEditText.text.toString().trim().isNotEmpty()
            }
            override fun afterTextChanged(p0: Editable?) {}
        })

        stationLinkEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                animationNext.isEnabled = stationLinkEditText.text.toString().trim().isNotEmpty() && stationNameEditText.text.toString().trim().isNotEmpty()
            }
            override fun afterTextChanged(p0: Editable?) {}
        })

        animationNo.setOnClickListener {
            dismiss()
        }
        animationNext.setOnClickListener {
            val stationName = stationNameEditText.text.toString().trim()
            val stationLink = stationLinkEditText.text.toString().trim()
            // Validation runs before any coroutine starts. An invalid link only shows a toast and
            // leaves the dialog open for correction.
            if(WebScriptHelper.isValidUrl(stationLink)){
                lifecycleScope.launch {
                    // The trimmed link fills the uuid, favicon, url and resolved url fields. Only
                    // the name is passed through normalize for serializedName.
                    val newStation = StationEntity(
                        stationuuid = stationLink,
                        name = stationName,
                        serializedName = normalize(stationName),
                        favicon = stationLink,
                        url = stationLink,
                        urlResolved = stationLink
                    )
                    // If the returned id is null, this code neither shows a message nor dismisses,
                    // so the dialog stays open.
                    val radioId = stationViewModel.insertStationForId(newStation)
                    if(radioId != null){
                        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.station_added))
                        dismiss()
                    }
                }
            }
            else{
                FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.invalid_link))
            }
        }

        applyWindowGravity()
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Schedule the saveViewState call after a delay
        val handler = Handler(Looper.getMainLooper())
        // The Handler runs on the main looper. Each dismissal posts the same shared runnable, so
        // the save happens 300 ms after the dialog closes.
        handler.postDelayed(DismissRunnable, 300)
    }

    /**
     * Keeps no reference to the fragment. App.mainActivity is read only when the runnable runs,
     * and a null value skips the save.
     */
    private object DismissRunnable : Runnable{
        override fun run() {
            App.mainActivity?.saveViewState()
        }
    }

    override fun onResume() {
        super.onResume()
        // This is reapplied on every resume, making the dialog match the parent's width and wrap
        // its content's height.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
