/*
 * Lists the track names passed in the arguments as radio buttons in a full-width dialog. Checking
 * one asks the main activity for that track's lyrics and closes the dialog shortly after, while No
 * or Back close it without a request. The names are read in onCreate, so the buttons built in
 * onCreateView and the lookup in the check listener share the same list. Touches outside do not
 * close it.
 */
package `in`.beltenex.muetubepre.views.dialogs

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.DialogTitle
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.getColour

class SelectSongLyricsDialog : DialogFragment() {
    lateinit var animationNoButton: Button
    lateinit var songLyricRadioGroup: RadioGroup
    /**
     * Filled from the arguments in onCreate. Each radio button's id is its name's position in this
     * list plus one.
     */
    var trackNames = arrayListOf<String>()
        private set
    lateinit var titleView: DialogTitle

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Get the Activity.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    fun applyDialogGravity() {
        dialog!!.window!!.attributes.gravity = Gravity.FILL_HORIZONTAL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments hold no string list under "KEY".
        trackNames = arguments?.getStringArrayList("KEY")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.select_song_to_get_lyrics_dialog, container, false)
        dialog?.setCanceledOnTouchOutside(false)
        titleView = view.findViewById(R.id.alertTitle)
        songLyricRadioGroup = view.findViewById(R.id.songLyricRadioGroup)
        animationNoButton = view.findViewById(R.id.animationNo)
        val context = context
        // Without a context no buttons are added, and the radio group stays empty.
        if (context != null) {
            for (name in trackNames) {
                val button = RadioButton(context)
                button.text = name
                // Every button gets equal padding of 16 dp on each side, converted to pixels and
                // truncated to an Int.
                val padding = FunctionHelper.dpToPx(16f)
                button.setPadding(padding.toInt(), padding.toInt(), padding.toInt(), padding.toInt())
                val resources: Resources = App.AppContext.resources
                button.setTextColor(resources.getColour(R.color.colorBlack))
                // Ids start at 1 so the listener can subtract 1. For ["A", "B"], checking B gives
                // id 2, which maps to trackNames[1]. indexOf returns the first match, so duplicate
                // names share an id but still map to the same text.
                button.id = trackNames.indexOf(name) + 1
                songLyricRadioGroup.addView(
                    button,
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
        }

        // The group argument is unused, and checkedId alone picks the track name.
        songLyricRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            val selectedText: String = trackNames[checkedId - 1]
            val activity: MainActivity? = App.mainActivity
            activity?.showLyrics(selectedText)
            // Lyrics are requested at once, while the dialog closes 400 ms later with the choice
            // still shown, unless it has already gone; its state may be saved by then.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) dismissAllowingStateLoss()
            }, 400)
        }

        animationNoButton.setOnClickListener {
            dismiss()
        }
        applyDialogGravity()
        return view
    }

    override fun onResume() {
        super.onResume()

        val window = dialog!!.window
        // Each resume resets the window to full width and content height.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
