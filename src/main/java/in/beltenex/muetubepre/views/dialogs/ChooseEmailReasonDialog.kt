/*
 * Shows a full-width dialog asking the user to pick a reason for writing. Checking any option
 * enables Next. Next closes the dialog and passes the chosen option's position to the main
 * activity's feedback email, while No and Back only close it. Touches outside are ignored.
 */
package `in`.beltenex.muetubepre.views.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity

class ChooseEmailReasonDialog : DialogFragment() {
    lateinit var animationNoButton: Button
    lateinit var animationNextButton: Button
    lateinit var emailReasonRadioGroup: RadioGroup
    lateinit var titleView: DialogTitle

    /**
     * Throws if the fragment has no activity. The anonymous Dialog overrides Back so that it
     * closes the dialog directly.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Get the Activity.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    /**
     * Assumes the dialog already exists; DialogFragment creates it before onCreateView, where this
     * is called.
     */
    fun applyDialogGravity() {
        dialog!!.window!!.attributes.gravity = Gravity.FILL_HORIZONTAL
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.choose_email_reason_dialog, container, false)
        dialog?.setCanceledOnTouchOutside(false)
        titleView = view.findViewById(R.id.alertTitle)
        emailReasonRadioGroup = view.findViewById(R.id.emailReasonRadioGroup)
        animationNoButton = view.findViewById(R.id.animationNo)
        animationNextButton = view.findViewById(R.id.animationNext)

        // Any check enables Next, and nothing here disables it again.
        emailReasonRadioGroup.setOnCheckedChangeListener { _, _ ->
            animationNextButton.isEnabled = true
        }

        animationNoButton.setOnClickListener {
            dismiss()
        }
        animationNextButton.setOnClickListener {
            dismiss()
            // This is the zero-based position among all the group's children. Checking the third
            // child gives 2, and any non-radio child placed before it shifts the count.
            val indexOfChild = emailReasonRadioGroup.indexOfChild(
                emailReasonRadioGroup.findViewById<View>(
                    emailReasonRadioGroup.checkedRadioButtonId
                )
            )
            val activity: MainActivity? = App.mainActivity
            // When no main activity is registered, the choice is dropped after the dialog has
            // already closed.
            activity?.sendFeedbackEmail(indexOfChild)
        }


        applyDialogGravity()
        return view
    }

    override fun onResume() {
        super.onResume()

        // Each time the fragment resumes, the window is stretched to full width with height
        // fitting the content.
        val window = dialog!!.window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
