/*
 * Shows a full-width dialog where the user picks one action for a gesture trigger, named by the
 * "KEY" argument, plus three on/off options. onCreate reads the key. onCreateView builds the
 * title, restores the earlier choice and options from shared preferences under keys built from
 * that key, and wires the listeners. onResume then stretches the window. Pressing Next passes the
 * chosen radio index and the three check box states to the QueueActions callback through
 * saveGestureSettings, which closes the dialog; nothing is written to preferences in this code.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.gesture

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.DialogTitle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.formatNew
import `in`.beltenex.muetubepre.views.MaxHeightScrollView
import `in`.beltenex.muetubepre.utils.toSharedPrefString
import `in`.beltenex.muetubepre.utils.toSharedPrefInt
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean

/**
 * The QueueActions callback receives the saved choice; the no-argument constructor passes
 * QueueActions.NONE instead.
 */
class ChooseGestureActionDialog(
    private var iSettingsFunctions: QueueActions
) : DialogFragment() {
    /**
     * The fragment manager makes a shown dialog again through this when its activity is recreated.
     * The host's callback and key are not kept, so that copy closes at once.
     */
    constructor() : this(QueueActions.NONE)

    /**
     * Read from the "KEY" argument in onCreate; it picks the title and prefixes every preference
     * key read here, and saveGestureSettings needs it to be non-null.
     */
    private var gestureKey : String? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain Dialog using this fragment's theme whose Back press just dismisses it;
        // activity!! throws if the fragment is not attached.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    /**
     * All views below are bound in onCreateView; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var alertTitle : DialogTitle
    /**
     * Not private because ScrollToRadioButtonRunnable scrolls it.
     */
    lateinit var gestureActionsMaxHeightScrollView : MaxHeightScrollView
    lateinit var gestureActionsRadioGroup : RadioGroup
    lateinit var gestureDownloadRadioButton : RadioButton
    lateinit var shakeIfScreenIsOnCheckBox : CheckBox
    lateinit var shakeIfScreenIsOnBox : ConstraintLayout
    lateinit var shakeIfMueTubeIsVisibleCheckBox : CheckBox
    lateinit var shakeIfMueTubeIsVisibleBox : ConstraintLayout
    lateinit var vibrateOnActionCheckBox : CheckBox
    lateinit var vibrateOnActionBox : ConstraintLayout
    lateinit var animationNo : Button
    lateinit var animationNext : Button

    /**
     * Passes the key, the action index and the three option states to the callback, then closes;
     * gestureKey!! throws if no "KEY" argument was given.
     */
    fun saveGestureSettings(whichChosenGesture: Int) {
        iSettingsFunctions.onPlaybackChanged(
            gestureKey!!,
            whichChosenGesture,
            shakeIfScreenIsOnCheckBox.isChecked,
            shakeIfMueTubeIsVisibleCheckBox.isChecked,
            vibrateOnActionCheckBox.isChecked
        )

        dismiss()
    }

    /**
     * Sets horizontal fill gravity on the dialog window's attribute object.
     */
    fun setWindowGravity() {
        val window = dialog!!.window!!
        val params = window.attributes
        params.gravity = Gravity.FILL_HORIZONTAL
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
        this.gestureKey = arguments?.getString("KEY")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.choose_gesture_action_dialog, container, false)

        // Touches outside do not close the dialog, so an unsaved choice is dropped only through
        // Back or No.
        dialog?.setCanceledOnTouchOutside(false)

        alertTitle = view.findViewById(R.id.alertTitle)
        // With no key, the layout's own title stays. An unrecognised key gets the generic
        // choose-action text, and a known one is put into the gesture_xx_to pattern.
        gestureKey?.let {
            alertTitle.text = String.formatNew(App.getLanguageContext().getString(R.string.gesture_xx_to),
                when (it) {

                "gtsp423" -> App.getLanguageContext().getString(R.string.gesture_trigger_shake_phone)
                "gtdppb423" -> App.getLanguageContext().getString(R.string.gesture_trigger_double_press_power_button)
                "gtdpvdb423" -> App.getLanguageContext().getString(R.string.gesture_trigger_double_press_volume_down_button)
                "gtdpvub423" -> App.getLanguageContext().getString(R.string.gesture_trigger_double_press_volume_up_button)
                "gtdpppb423" -> App.getLanguageContext().getString(R.string.gesture_trigger_double_press_play_pause_button)
                "gtfpdo423" -> App.getLanguageContext().getString(R.string.gesture_trigger_flip_phone_down_only)
                "gtfpuo423" -> App.getLanguageContext().getString(R.string.gesture_trigger_flip_phone_up_only)
                "gtfpew423" -> App.getLanguageContext().getString(R.string.gesture_trigger_flip_phone_either_way)
                else -> App.getLanguageContext().getString(R.string.gesture_choose_action)
            })
        }

        gestureActionsMaxHeightScrollView = view.findViewById(R.id.gestureActionsMaxHeightScrollView)
        gestureActionsRadioGroup = view.findViewById(R.id.gestureActionsRadioGroup)
        gestureDownloadRadioButton = view.findViewById(R.id.gestureDownloadRadioButton)
        // The download action and the two shake options show only when App.isStandard(); a hidden
        // button stays a child of the group, so the indices of the others do not shift.
        gestureDownloadRadioButton.visibility = if(App.isStandard()) View.VISIBLE else View.GONE

        shakeIfScreenIsOnCheckBox = view.findViewById(R.id.shakeIfScreenIsOnCheckBox)
        shakeIfScreenIsOnBox = view.findViewById(R.id.shakeIfScreenIsOnBox)
        shakeIfMueTubeIsVisibleCheckBox = view.findViewById(R.id.shakeIfMueTubeIsVisibleCheckBox)
        shakeIfMueTubeIsVisibleBox = view.findViewById(R.id.shakeIfMueTubeIsVisibleBox)
        vibrateOnActionCheckBox = view.findViewById(R.id.vibrateOnActionCheckBox)
        vibrateOnActionBox = view.findViewById(R.id.vibrateOnActionBox)

        animationNo = view.findViewById(R.id.animationNo)
        animationNext = view.findViewById(R.id.animationNext)

        shakeIfScreenIsOnBox.visibility = if(App.isStandard()) View.VISIBLE else View.GONE
        shakeIfMueTubeIsVisibleBox.visibility = if(App.isStandard()) View.VISIBLE else View.GONE

        // Registered before the saved choice is restored below, so restoring also runs this
        // listener: Next gets enabled and the matching toast may show.
        gestureActionsRadioGroup.setOnCheckedChangeListener { _, _ ->

            animationNext.isEnabled = true

            // The index is the checked button's position among all group children; with nothing
            // checked the id is -1, findViewById finds nothing and indexOfChild gives -1.
            val whichChosenGesture : Int = gestureActionsRadioGroup.indexOfChild(gestureActionsRadioGroup.findViewById(gestureActionsRadioGroup.checkedRadioButtonId))

            // Index 0 warns that the action works only in the main player. Index 1 gives the same
            // warning when "atpnops33" holds a value, otherwise it asks for a playlist first;
            // other indices show nothing.
            when(whichChosenGesture) {
                0 -> {
                    FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.this_is_only_effective_for_the_main_player))
                }
                1 -> {
                    val sAtpnops33 = "atpnops33".toSharedPrefString("")
                    if(sAtpnops33.isNullOrEmpty()) {
                        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.add_playlist_to_add_to_in_settings_or_gestures))
                    } else {
                        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.this_is_only_effective_for_the_main_player))
                    }
                }
            }
        }

        "${gestureKey}ai".toSharedPrefInt(-1).let {
            // -1 is the default when "${gestureKey}ai" is unset, leaving no button checked; a
            // stored 2 checks the third child. The scroll is posted so it runs after layout, when
            // the button's top is known.
            if(it != -1) {
                (gestureActionsRadioGroup.getChildAt(it)).let { childRadioButton ->
                    (childRadioButton as RadioButton).isChecked = true
                    // Scroll to the preselected radio button
                    gestureActionsMaxHeightScrollView.post(ScrollToRadioButtonRunnable(childRadioButton, this))
                }

            }
        }

        "${gestureKey}bso".toSharedPrefBoolean(false).let {
            // Each option is loaded before its own change listener is set, so restoring does not
            // set off the coupling between the two shake options.
            shakeIfScreenIsOnCheckBox.isChecked = it
        }
        // Keeps the rule that the visible option implies the screen-on option: unchecking
        // screen-on also clears the visible one.
        shakeIfScreenIsOnCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if(!isChecked && shakeIfMueTubeIsVisibleCheckBox.isChecked) {
                shakeIfMueTubeIsVisibleCheckBox.isChecked = false
            }
        }
        // Tapping the row toggles the check box, which fires its change listener, so the rule
        // holds for row taps too.
        shakeIfScreenIsOnBox.setOnClickListener { shakeIfScreenIsOnCheckBox.isChecked = !shakeIfScreenIsOnCheckBox.isChecked }

        "${gestureKey}bmv".toSharedPrefBoolean(false).let {
            shakeIfMueTubeIsVisibleCheckBox.isChecked = it
        }
        // The other half of the rule: with both off, checking the visible option turns screen-on
        // on as well, so both end up on.
        shakeIfMueTubeIsVisibleCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked && !shakeIfScreenIsOnCheckBox.isChecked) {
                shakeIfScreenIsOnCheckBox.isChecked = true
            }
        }
        shakeIfMueTubeIsVisibleBox.setOnClickListener { shakeIfMueTubeIsVisibleCheckBox.isChecked = !shakeIfMueTubeIsVisibleCheckBox.isChecked }

        "${gestureKey}voa".toSharedPrefBoolean(false).let {
            vibrateOnActionCheckBox.isChecked = it
        }
        vibrateOnActionBox.setOnClickListener { vibrateOnActionCheckBox.isChecked = !vibrateOnActionCheckBox.isChecked }

        // No closes without calling the callback.
        animationNo.setOnClickListener {
            dismiss()
        }
        animationNext.setOnClickListener {
            // Uses the same index as the change listener. Index 1 is refused while "atpnops33" is
            // empty, showing a toast and leaving the dialog open; every other index is saved.
            val whichChosenAnimation : Int = gestureActionsRadioGroup.indexOfChild(gestureActionsRadioGroup.findViewById(gestureActionsRadioGroup.checkedRadioButtonId))

            when(whichChosenAnimation) {
                1 -> {
                    // This action can only be saved once a playlist is set
                    val sAtpnops33 = "atpnops33".toSharedPrefString("")
                    if(sAtpnops33.isNullOrEmpty()) {
                        FunctionHelper.showToastAndLog(App.getLanguageContext().getString(R.string.add_playlist_to_add_to_in_settings_or_gestures))
                    } else {
                        saveGestureSettings(whichChosenAnimation)
                    }
                }
                else -> {
                    saveGestureSettings(whichChosenAnimation)
                }
            }
        }

        // Called here because onCreateDialog has already made the dialog by the time onCreateView
        // runs.
        setWindowGravity()

        return view
    }

    override fun onResume() {
        super.onResume()
        // On each resume the window is stretched to full width, with its height following the
        // content.
        val window = dialog!!.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    override fun onDestroyView() {

        super.onDestroyView()
    }

}
