/*
 * Shows a full-width dialog for naming a subfolder, saved trimmed in Prefs under the key the host
 * passes in. A fixed label in front of the field shows the parent directory, chosen by that key.
 * The confirm button is enabled only while the trimmed text is non-blank. Confirming saves the
 * name, calls onItemSelected with the key and closes the dialog. Any dismissal posts
 * SubfolderDismissRunnable to the main thread 300 ms later.
 */
package `in`.beltenex.muetubepre.views.settings.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.StringUtils
import java.io.File

class SubfolderDialog(val iSettingsFunctions: QueueActions, val subfolderKey: String) : DialogFragment() {
    /**
     * The fragment manager makes a shown dialog again through this when its activity is recreated.
     * The host's callback and key are not kept, so that copy closes at once.
     */
    constructor() : this(QueueActions.NONE, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a copy rebuilt from saved state gets a non-null bundle here, and that copy is
        // closed before it can write to Prefs.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! requires the fragment to be attached; back closes the window directly, and
        // onDismiss below still runs.
        val dialog: Dialog = object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
        return dialog
    }

    /**
     * Called from onCreateView, after the dialog and its window exist; earlier, the !! checks
     * would throw.
     */
    fun setWindowGravity() {
        val window = dialog
        window!!.window!!.attributes.gravity = Gravity.FILL_HORIZONTAL
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.choose_subfolder_dialog, container, false)
        dialog?.setCanceledOnTouchOutside(false)
        titleView = view.findViewById(R.id.alertTitle)
        subfolderTextView = view.findViewById(R.id.subfolderTextView)
        subfolderEditText = view.findViewById(R.id.subfolderEditText)
        animationNo = view.findViewById(R.id.animationNo)
        animationNext = view.findViewById(R.id.animationNext)

        // the confirm button is only enabled for a non-blank folder name
        subfolderEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                animationNext.isEnabled = !StringUtils.isBlank(editable.toString().trim())
            }
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })
        // The label shows the parent directory. The key "if28" gives "Music/", and any other key
        // gives "Movies/".
        subfolderTextView.text =
            (if (subfolderKey == "if28") Environment.DIRECTORY_MUSIC else Environment.DIRECTORY_MOVIES) + File.separator
        subfolderEditText.setText(Prefs.getString(App.activityRef, subfolderKey, ""))
        animationNo.setOnClickListener(View.OnClickListener { dismiss() })
        animationNext.setOnClickListener(View.OnClickListener {
            val subfolder = subfolderEditText.text.toString()
            // The text is checked again on click. Surrounding spaces are dropped before saving, so
            // "  Mixes  " is stored as "Mixes".
            if (!StringUtils.isBlank(subfolder.trim())) {
                Prefs.put(
                    App.activityRef,
                    subfolderKey,
                    subfolderEditText.text.toString().trim())
                iSettingsFunctions.onItemSelected(subfolderKey)
                dismiss()
            } else {
                // Blank input keeps the dialog open and shows a message instead of saving.
                val msg = App.getLanguageContext().getString(R.string.invalid_folder_name)
                FunctionHelper.showToastAndLog(msg)
            }
        })

        setWindowGravity()
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Posted after every dismissal, whichever button or back caused it.
        Handler(Looper.getMainLooper()).postDelayed(SubfolderDismissRunnable, 300L);
    }

    override fun onResume() {
        super.onResume()
        val window = dialog
        // Runs after onStart has shown the dialog, so the full-width, content-height size sticks
        // to the window on each resume.
        window!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Bound in onCreateView; reading them before then throws.
     */
    lateinit var titleView: DialogTitle
    lateinit var subfolderTextView: TextView
    lateinit var subfolderEditText: EditText
    lateinit var animationNo: Button
    lateinit var animationNext: Button
}
