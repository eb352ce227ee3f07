/*
 * Shows the gesture settings as a bottom sheet and keeps its switch, checkboxes, range slider and
 * playlist labels in step with stored preferences. On view creation, setupGestureViews restores
 * each control from Prefs before attaching its listener, so restoring never writes back. Each
 * trigger has a base key: its on state is stored under the key plus "io", its chosen action under
 * the key plus "ai", and a trigger can be switched on only once an action exists.
 * onPlaybackChanged stores a chosen action and then checks the matching box. After each trigger
 * change the main activity, if present, is asked to refresh its feature state.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.gestures

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.github.florent37.expansionpanel.ExpansionLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import androidx.core.view.isVisible
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.config.AppConfig as Constants
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.views.settings.dialogs.PlaylistDialog
import `in`.beltenex.muetubepre.views.bottomSheets.gesture.ChooseGestureActionDialog
import it.sephiroth.android.library.rangeseekbar.RangeSeekBar

/**
 * Passed as this to both child dialogs; its QueueActions overrides store a chosen gesture action
 * and rebuild the playlist labels.
 */
class GestureSettingsBottomSheet : BottomSheetDialogFragment(), QueueActions {

    /**
     * The anonymous dialog forwards Back to the host activity instead of running the dialog's own
     * handling; activity!! throws if the fragment is not attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(activity!!, theme) {
            override fun onBackPressed() {
                this@GestureSettingsBottomSheet.activity?.onBackPressed()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateDialog(savedInstanceState)
        // The fragment's dialog already exists by the time onCreateView runs, so the show listener
        // can be attached here to open the sheet fully expanded.
        dialog?.setOnShowListener(BottomSheetShowListener)
        return inflater.inflate(R.layout.bottom_sheet_gestures, parent, false)
    }

    /**
     * Wires every control in the inflated layout and is called from onViewCreated. The
     * requireView() lookups followed by !! throw if an ID is missing from the layout.
     */
    fun setupGestureViews() {
        if (!FunctionHelper.isDeviceLanguage()) {
            // use the localized label for textViewEnableGestures
            val enableGesturesTextView = view?.findViewById<TextView>(ViewIds.textViewEnableGestures)
            enableGesturesTextView?.run {
                this.text = App.AppContext.getString(R.string.enable_gestures)
            }
        }

        // The master switch is restored before GestureSwitchListener is attached, so setting
        // isChecked here neither writes "gae423" nor triggers a refresh.
        val isGesturesOn = Prefs.getBoolean("gae423", false)
        view?.findViewById<SwitchMaterial>(ViewIds.switchGestures)?.run {
            isChecked = isGesturesOn
        }
        view?.findViewById<SwitchMaterial>(ViewIds.switchGestures)?.run {
            setOnCheckedChangeListener(GestureSwitchListener)
        }

        // The movement and buttons panels behave as an accordion, so at most one of them is open
        // after a user expansion.
        view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutGestureMovement)?.run {
            this.addListener(object : ExpansionLayout.Listener {
                override fun onExpansionChanged(expansionLayout: ExpansionLayout, expanded: Boolean) {
                    // if expanding, make sure other panel is collapsed
                    if (expanded) {
                        // Comparing with true treats a missing buttons panel as not expanded, so
                        // nothing is collapsed.
                        if (view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutGestureButtons)
                                ?.isExpanded() == true
                        ) {
                            view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutGestureButtons)
                                ?.collapse(true)
                        }
                    }
                    // update the arrow
                    view?.findViewById<ImageView>(ViewIds.expansionLayoutMovementImageView)
                        ?.run {
                            // The arrow image shows only while its panel is collapsed.
                            this.isVisible = !expanded
                        }
                }
            })
        }

        // Mirror of the movement panel listener with the two panels' roles swapped.
        view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutGestureButtons)?.run {
            this.addListener(object : ExpansionLayout.Listener {
                override fun onExpansionChanged(expansionLayout: ExpansionLayout, expanded: Boolean) {
                    // if expanding, make sure other panel is collapsed
                    if (expanded) {
                        if (view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutGestureMovement)
                                ?.isExpanded() == true
                        ) {
                            view?.findViewById<ExpansionLayout>(ViewIds.expansionLayoutGestureMovement)
                                ?.collapse(true)
                        }
                    }
                    // update the arrow
                    view?.findViewById<ImageView>(ViewIds.expansionLayoutButtonsImageView)
                        ?.run {
                            this.isVisible = !expanded
                        }
                }
            })
        }

        // Movement Triggers
        requireView().findViewById<ConstraintLayout>(ViewIds.gestureTriggerShakePhoneBox)!!.setOnClickListener(object : View.OnClickListener {
            // Tapping the row always opens the action chooser for "gtsp423", whether or not its
            // box is checked, so an existing action can be replaced.
            override fun onClick(it: View?) {
                openGestureActionDialog(this@GestureSettingsBottomSheet, "gtsp423")
            }
        })
        // Restored before the listener below is attached, so loading the stored "io" state does
        // not run the enable logic.
        requireView().findViewById<CheckBox>(ViewIds.gestureTriggerShakePhoneCheckBox)!!.run {
            val isGestureTriggerShakePhoneOn = Prefs.getBoolean("gtsp423io", false)
            this.isChecked = isGestureTriggerShakePhoneOn
        }
        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerShakePhoneCheckBox))!!.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            // Turning the box on needs a stored action. While "gtsp423ai" still holds the -1
            // default, the chooser opens and the box is reset, which re-enters this listener with
            // false and stores false under "io". With an action present, the state is stored and
            // the master switch is turned on, and its own listener then stores "gae423" as true.
            // Turning the box off only stores false.
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    val actionIndex = Prefs.getInt("gtsp423ai", -1)
                    if (actionIndex == -1) {
                        openGestureActionDialog(this@GestureSettingsBottomSheet, "gtsp423")
                        // stays unchecked until an action is chosen
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerShakePhoneCheckBox))!!.run {
                            this.isChecked = false
                        }
                    } else {
                        Prefs.put(App.activityRef, "gtsp423io", isChecked)
                        (view?.findViewById<SwitchMaterial>(ViewIds.switchGestures))?.run {
                            this.isChecked = true
                        }
                    }
                } else {
                    Prefs.put(App.activityRef, "gtsp423io", isChecked)
                }
                // This also runs in the nested call caused by the reset above, so one tap can
                // refresh twice.
                App.mainActivity?.refreshFeatureState()
            }
        })

        requireView().findViewById<ConstraintLayout>(ViewIds.gestureTriggerFlipPhoneEitherWayBox)!!.setOnClickListener(object : View.OnClickListener {
            // The flip triggers use the same row, restore and listener pattern as shake, each
            // under its own base key.
            override fun onClick(it: View?) {
                openGestureActionDialog(this@GestureSettingsBottomSheet, "gtfpew423")
            }
        })
        requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneEitherWayCheckBox)!!.run {
            val isGestureTriggerFlipPhoneOn = Prefs.getBoolean("gtfpew423io", false)
            this.isChecked = isGestureTriggerFlipPhoneOn
        }
        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneEitherWayCheckBox))!!.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            // Flip either way excludes both one-direction flips. Once it is enabled with a stored
            // action, the down-only and up-only boxes are cleared, and their own listeners then
            // store false under "gtfpdo423io" and "gtfpuo423io" and refresh.
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    val actionIndex = Prefs.getInt("gtfpew423ai", -1)
                    if (actionIndex == -1) {
                        openGestureActionDialog(this@GestureSettingsBottomSheet, "gtfpew423")
                        // stays unchecked until an action is chosen
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneEitherWayCheckBox))!!.run {
                            this.isChecked = false
                        }
                    } else {
                        Prefs.put(App.activityRef, "gtfpew423io", isChecked)
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneDownOnlyCheckBox))!!.run {
                            this.isChecked = false
                        }
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneUpOnlyCheckBox))!!.run {
                            this.isChecked = false
                        }
                        (view?.findViewById<SwitchMaterial>(ViewIds.switchGestures))?.run {
                            this.isChecked = true
                        }
                    }
                } else {
                    Prefs.put(App.activityRef, "gtfpew423io", isChecked)
                }
                App.mainActivity?.refreshFeatureState()
            }
        })

        requireView().findViewById<ConstraintLayout>(ViewIds.gestureTriggerFlipPhoneDownOnlyBox)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                openGestureActionDialog(this@GestureSettingsBottomSheet, "gtfpdo423")
            }
        })
        // Restored without side effects because its listener is attached only afterwards.
        requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneDownOnlyCheckBox)!!.run {
            val isGestureTriggerFlipPhoneOn = Prefs.getBoolean("gtfpdo423io", false)
            this.isChecked = isGestureTriggerFlipPhoneOn
        }
        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneDownOnlyCheckBox))!!.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            // Down-only clears only the either-way box, so down-only and up-only can both be on at
            // the same time.
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    val actionIndex = Prefs.getInt("gtfpdo423ai", -1)
                    if (actionIndex == -1) {
                        openGestureActionDialog(this@GestureSettingsBottomSheet, "gtfpdo423")
                        // stays unchecked until an action is chosen
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneDownOnlyCheckBox))!!.run {
                            this.isChecked = false
                        }
                    } else {
                        // Storing the state before clearing either-way keeps this trigger's "io"
                        // value true even while the nested either-way callback runs.
                        Prefs.put(App.activityRef, "gtfpdo423io", isChecked)
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneEitherWayCheckBox))!!.run {
                            this.isChecked = false
                        }
                        (view?.findViewById<SwitchMaterial>(ViewIds.switchGestures))?.run {
                            this.isChecked = true
                        }
                    }
                } else {
                    Prefs.put(App.activityRef, "gtfpdo423io", isChecked)
                }
                App.mainActivity?.refreshFeatureState()
            }
        })

        requireView().findViewById<ConstraintLayout>(ViewIds.gestureTriggerFlipPhoneUpOnlyBox)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                openGestureActionDialog(this@GestureSettingsBottomSheet, "gtfpuo423")
            }
        })
        // Restored before its listener is attached, like the others.
        requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneUpOnlyCheckBox)!!.run {
            val isGestureTriggerFlipPhoneOn = Prefs.getBoolean("gtfpuo423io", false)
            this.isChecked = isGestureTriggerFlipPhoneOn
        }
        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneUpOnlyCheckBox))!!.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            // Mirrors the down-only handler under "gtfpuo423"; enabling it clears only the
            // either-way box.
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    val actionIndex = Prefs.getInt("gtfpuo423ai", -1)
                    if (actionIndex == -1) {
                        openGestureActionDialog(this@GestureSettingsBottomSheet, "gtfpuo423")
                        // stays unchecked until an action is chosen
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneUpOnlyCheckBox))!!.run {
                            this.isChecked = false
                        }
                    } else {
                        Prefs.put(App.activityRef, "gtfpuo423io", isChecked)
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneEitherWayCheckBox))!!.run {
                            this.isChecked = false
                        }
                        (view?.findViewById<SwitchMaterial>(ViewIds.switchGestures))?.run {
                            this.isChecked = true
                        }
                    }
                } else {
                    Prefs.put(App.activityRef, "gtfpuo423io", isChecked)
                }
                App.mainActivity?.refreshFeatureState()
            }
        })

        // Button Triggers
        requireView().findViewById<ConstraintLayout>(ViewIds.gestureTriggerDoublePressPowerButtonBox)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // The button triggers repeat the shake pattern with no exclusions between them;
                // each row opens the chooser for its own base key.
                openGestureActionDialog(this@GestureSettingsBottomSheet, "gtdppb423")
            }
        })
        // Restored from "gtdppb423io" before its listener is attached.
        requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressPowerButtonCheckBox)!!.run {
            val isGestureTriggerDoublePressPowerButtonOn = Prefs.getBoolean("gtdppb423io", false)
            this.isChecked = isGestureTriggerDoublePressPowerButtonOn
        }
        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressPowerButtonCheckBox))!!.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    val actionIndex = Prefs.getInt("gtdppb423ai", -1)
                    // With no action stored the chooser opens and the box is reset; with one
                    // stored, the master switch is also turned on.
                    if (actionIndex == -1) {
                        openGestureActionDialog(this@GestureSettingsBottomSheet, "gtdppb423")
                        // stays unchecked until an action is chosen
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressPowerButtonCheckBox))!!.run {
                            this.isChecked = false
                        }
                    } else {
                        Prefs.put(App.activityRef, "gtdppb423io", isChecked)
                        (view?.findViewById<SwitchMaterial>(ViewIds.switchGestures))?.run {
                            this.isChecked = true
                        }
                    }
                } else {
                    Prefs.put(App.activityRef, "gtdppb423io", isChecked)
                }
                App.mainActivity?.refreshFeatureState()
            }
        })

        requireView().findViewById<ConstraintLayout>(ViewIds.gestureTriggerDoublePressPlayPauseButtonBox)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Play/pause trigger, base key "gtdpppb423".
                openGestureActionDialog(this@GestureSettingsBottomSheet, "gtdpppb423")
            }
        })
        requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressPlayPauseButtonCheckBox)!!.run {
            val isGestureTriggerDoublePressPlayPauseButtonOn = Prefs.getBoolean("gtdpppb423io", false)
            this.isChecked = isGestureTriggerDoublePressPlayPauseButtonOn
        }
        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressPlayPauseButtonCheckBox))!!.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    // The -1 default marks a trigger whose action has never been chosen.
                    val actionIndex = Prefs.getInt("gtdpppb423ai", -1)
                    if (actionIndex == -1) {
                        openGestureActionDialog(this@GestureSettingsBottomSheet, "gtdpppb423")
                        // stays unchecked until an action is chosen
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressPlayPauseButtonCheckBox))!!.run {
                            this.isChecked = false
                        }
                    } else {
                        Prefs.put(App.activityRef, "gtdpppb423io", isChecked)
                        (view?.findViewById<SwitchMaterial>(ViewIds.switchGestures))?.run {
                            this.isChecked = true
                        }
                    }
                } else {
                    Prefs.put(App.activityRef, "gtdpppb423io", isChecked)
                }
                App.mainActivity?.refreshFeatureState()
            }
        })

        requireView().findViewById<ConstraintLayout>(ViewIds.gestureTriggerDoublePressVolumeUpButtonBox)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Volume-up trigger, base key "gtdpvub423".
                openGestureActionDialog(this@GestureSettingsBottomSheet, "gtdpvub423")
            }
        })
        requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressVolumeUpButtonCheckBox)!!.run {
            val isGestureTriggerDoublePressVolumeUpButtonOn = Prefs.getBoolean("gtdpvub423io", false)
            this.isChecked = isGestureTriggerDoublePressVolumeUpButtonOn
        }
        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressVolumeUpButtonCheckBox))!!.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    // The flow is identical to the power button handler, with its own "ai" and
                    // "io" keys.
                    val actionIndex = Prefs.getInt("gtdpvub423ai", -1)
                    if (actionIndex == -1) {
                        openGestureActionDialog(this@GestureSettingsBottomSheet, "gtdpvub423")
                        // stays unchecked until an action is chosen
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressVolumeUpButtonCheckBox))!!.run {
                            this.isChecked = false
                        }
                    } else {
                        Prefs.put(App.activityRef, "gtdpvub423io", isChecked)
                        (view?.findViewById<SwitchMaterial>(ViewIds.switchGestures))?.run {
                            this.isChecked = true
                        }
                    }
                } else {
                    Prefs.put(App.activityRef, "gtdpvub423io", isChecked)
                }
                App.mainActivity?.refreshFeatureState()
            }
        })

        requireView().findViewById<ConstraintLayout>(ViewIds.gestureTriggerDoublePressVolumeDownButtonBox)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Volume-down trigger, base key "gtdpvdb423", the last of the button triggers.
                openGestureActionDialog(this@GestureSettingsBottomSheet, "gtdpvdb423")
            }
        })
        requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressVolumeDownButtonCheckBox)!!.run {
            val isGestureTriggerDoublePressVolumeDownButtonOn = Prefs.getBoolean("gtdpvdb423io", false)
            this.isChecked = isGestureTriggerDoublePressVolumeDownButtonOn
        }
        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressVolumeDownButtonCheckBox))!!.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    // Enabling volume-down, like every trigger here, can turn the master switch on
                    // but never turns it off.
                    val actionIndex = Prefs.getInt("gtdpvdb423ai", -1)
                    if (actionIndex == -1) {
                        openGestureActionDialog(this@GestureSettingsBottomSheet, "gtdpvdb423")
                        // stays unchecked until an action is chosen
                        (requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressVolumeDownButtonCheckBox))!!.run {
                            this.isChecked = false
                        }
                    } else {
                        Prefs.put(App.activityRef, "gtdpvdb423io", isChecked)
                        (view?.findViewById<SwitchMaterial>(ViewIds.switchGestures))?.run {
                            this.isChecked = true
                        }
                    }
                } else {
                    Prefs.put(App.activityRef, "gtdpvdb423io", isChecked)
                }
                App.mainActivity?.refreshFeatureState()
            }
        })

        // DoublePressIntervalRangeSeekBar config
        val second = WebScriptHelper.resolveStringResource("second")
        // The singular and plural unit words are resolved once, outside the listener, and reused
        // on every progress update.
        val seconds = WebScriptHelper.resolveStringResource("seconds")
        view?.findViewById<RangeSeekBar>(ViewIds.gestureDoublePressIntervalRangeSeekBar)?.run {
            // The left and right thumbs give the minimum and maximum double-press gap. isFromUser
            // is ignored, so every reported change is stored and relabelled.
            this.setOnRangeSeekBarChangeListener(object: RangeSeekBar.OnRangeSeekBarChangeListener {
                override fun onProgressChanged(rangeSeekBar: RangeSeekBar?, leftThumb: Int, rightThumb: Int, isFromUser: Boolean) {
                    // Thumb positions are offsets above Constants.shortDelay. Adding it back gives
                    // the stored gap, so a left thumb whose sum with shortDelay is 1500 stores
                    // 1500 under "dcmind83".
                    val ldue = leftThumb + Constants.shortDelay
                    val rdue = rightThumb + Constants.shortDelay

                    Prefs.put(App.activityRef, "dcmind83", ldue)
                    Prefs.put(App.activityRef, "dcmaxd83", rdue)

                    // Dividing by 1000 gives a seconds string: 1500 becomes "1.5" and 2000 becomes
                    // "2.0".
                    var processLdue = (ldue.toDouble() / 1000).toString()
                    var processRdue = (rdue.toDouble() / 1000).toString()

                    var lres = seconds
                    var rres = seconds

                    // description calculation
                    if (processLdue.endsWith(".0")) {
                        // Dropping the trailing ".0" turns "2.0" into "2", while "1.5" is left
                        // unchanged.
                        processLdue = processLdue.substring(0, processLdue.length - 2)
                    }
                    if (processRdue.endsWith(".0")) {
                        processRdue = processRdue.substring(0, processRdue.length - 2)
                    }
                    // Only an exact "1" takes the singular word, so 1000 shows "1 second" and 1500
                    // shows "1.5 seconds".
                    if (processLdue == "1") {
                        lres = second
                    }
                    if (processRdue == "1") {
                        rres = second
                    }
                    // Each thumb has its own label, so the two values can differ in both number
                    // and unit word.
                    view?.findViewById<TextView>(ViewIds.gestureDoublePressIntervalRangeSeekBarLeft)?.run {
                        this.text = "$processLdue $lres"
                    }
                    view?.findViewById<TextView>(ViewIds.gestureDoublePressIntervalRangeSeekBarRight)?.run {
                        this.text = "$processRdue $rres"
                    }
                }
                override fun onStartTrackingTouch(rangeSeekBar: RangeSeekBar?) {

                }
                override fun onStopTrackingTouch(rangeSeekBar: RangeSeekBar?) {
                }
            })
        }
        view?.findViewById<RangeSeekBar>(ViewIds.gestureDoublePressIntervalRangeSeekBar)?.run {
            // Subtracting shortDelay undoes the offset the listener adds, so the stored
            // FunctionHelper gaps map back to the same thumb positions. The listener is attached
            // before this call.
            this.setProgress(FunctionHelper.doublePressMinGap - Constants.shortDelay, FunctionHelper.doublePressMaxGap - Constants.shortDelay)
        }

        // The playlist row opens PlaylistDialog with "atpnops33", the same key onItemSelected
        // reads the playlist name from.
        view?.findViewById<ConstraintLayout>(ViewIds.chosenPlaylistBox)?.setOnClickListener {
            openPlaylistDialog(this@GestureSettingsBottomSheet, "atpnops33")
        }

        // Fills the playlist labels once at setup; onItemSelected does not read its argument, so
        // the empty string has no effect.
        this.onItemSelected("")
    }

    /**
     * These three overrides only delegate to BottomSheetDialogFragment.
     */
    override fun onDestroyView() {
        super<BottomSheetDialogFragment>.onDestroyView()
    }

    override fun onDestroy() {
        super<BottomSheetDialogFragment>.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super<BottomSheetDialogFragment>.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup runs here because the lookups through view and requireView() need the layout
        // returned by onCreateView.
        setupGestureViews()
    }

    /**
     * Stores the action index and three flags under the base key plus "ai", "bso", "bmv" and
     * "voa", then checks the matching box. The writes must come first: checking the box runs its
     * listener, which then finds a stored action instead of -1, stores "io" as true and turns the
     * master switch on rather than reopening the chooser. If the box is already checked, setting
     * it again fires nothing, and only the new action and flags are saved.
     */
    override fun onPlaybackChanged (key: String, actionIndex: Int, _bso: Boolean, _bmv: Boolean, _voa: Boolean) {
        Prefs.put(App.activityRef, key + "ai", actionIndex)
        Prefs.put(App.activityRef, key + "bso", _bso)
        Prefs.put(App.activityRef, key + "bmv", _bmv)
        Prefs.put(App.activityRef, key + "voa", _voa)

        // A key not listed here checks no box, but the four preferences above are still written.
        when (key) {
            "gtsp423" -> {
                requireView().findViewById<CheckBox>(ViewIds.gestureTriggerShakePhoneCheckBox)!!.run {
                    this.isChecked = true
                }
            }
            "gtdppb423" -> {
                requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressPowerButtonCheckBox)!!.run {
                    this.isChecked = true
                }
            }
            "gtdpppb423" -> {
                requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressPlayPauseButtonCheckBox)!!.run {
                    this.isChecked = true
                }
            }
            "gtdpvub423" -> {
                requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressVolumeUpButtonCheckBox)!!.run {
                    this.isChecked = true
                }
            }
            "gtdpvdb423" -> {
                requireView().findViewById<CheckBox>(ViewIds.gestureTriggerDoublePressVolumeDownButtonCheckBox)!!.run {
                    this.isChecked = true
                }
            }
            "gtfpew423" -> {
                requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneEitherWayCheckBox)!!.run {
                    this.isChecked = true
                }
            }
            "gtfpdo423" -> {
                requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneDownOnlyCheckBox)!!.run {
                    this.isChecked = true
                }
            }
            "gtfpuo423" -> {
                requireView().findViewById<CheckBox>(ViewIds.gestureTriggerFlipPhoneUpOnlyCheckBox)!!.run {
                    this.isChecked = true
                }
            }
        }
    }

    /**
     * Rebuilds both playlist labels from the stored "atpnops33" name; selfDismissTimeKey is not
     * read.
     */
    override fun onItemSelected(selfDismissTimeKey: String) {
        val nameSequence: CharSequence? = Prefs.getString("atpnops33", "")
        view?.findViewById<TextView>(ViewIds.chosenPlaylistBoxTextView)?.run {
            this.text = nameSequence
        }
        view?.findViewById<TextView>(ViewIds.chosenPlaylistBoxHeaderTextView)?.run {
            val isNameSequenceBunk = nameSequence.isNullOrEmpty()
            // A null or empty name shows the choose_playlist header; any other name shows
            // chosen_playlist.
            this.text = App.AppContext.getString(if (isNameSequenceBunk) R.string.choose_playlist else R.string.chosen_playlist)
        }
    }

    /**
     * These helpers only forward to the instance's private show methods.
     */
    companion object {
        private fun openGestureActionDialog (instance: GestureSettingsBottomSheet, KEY: String) {
            instance.showGestureActionDialog(KEY)
        }
        private fun openPlaylistDialog (instance: GestureSettingsBottomSheet, KEY: String) {
            instance.showPlaylistDialog(KEY)
        }
    }

    /**
     * A chooser already attached under this tag is removed before a new one is shown, so a
     * repeated tap replaces it. The base key reaches the dialog through the "KEY" argument, and
     * both branches build and show the dialog the same way.
     */
    private fun showGestureActionDialog (KEY: String) {
        val fragmentManager = childFragmentManager
        val previousChooseGestureActionDialog: Fragment? =
            fragmentManager.findFragmentByTag("ChooseGestureActionPopupFragmentDialog")
        if (previousChooseGestureActionDialog != null) {
            // The removal is committed in its own transaction, separate from the one used to show
            // the new dialog.
            fragmentManager.beginTransaction().remove(previousChooseGestureActionDialog).commit()
            val chooseGestureActionDialog = ChooseGestureActionDialog(this)
            val args = Bundle()
            args.putString("KEY", KEY)
            chooseGestureActionDialog.arguments = args
            chooseGestureActionDialog.show(
                fragmentManager.beginTransaction(),
                "ChooseGestureActionPopupFragmentDialog"
            )
        } else {
            val chooseGestureActionDialog = ChooseGestureActionDialog(this)
            val args = Bundle()
            args.putString("KEY", KEY)
            chooseGestureActionDialog.arguments = args
            chooseGestureActionDialog.show(
                fragmentManager.beginTransaction(),
                "ChooseGestureActionPopupFragmentDialog"
            )
        }
    }

    /**
     * Same replace-then-show flow for PlaylistDialog, which takes the key in its constructor
     * instead of an arguments bundle.
     */
    private fun showPlaylistDialog (KEY: String) {
        val fragmentManager = childFragmentManager
        val previousChoosePlaylistDialog: Fragment? =
            fragmentManager.findFragmentByTag("ChoosePlaylistPopupFragmentDialog")
        if (previousChoosePlaylistDialog != null) {
            fragmentManager.beginTransaction().remove(previousChoosePlaylistDialog).commit()
            val choosePlaylistDialog = PlaylistDialog(this, KEY)
            choosePlaylistDialog.show(fragmentManager.beginTransaction(),
                "ChoosePlaylistPopupFragmentDialog")
        } else {
            val choosePlaylistDialog = PlaylistDialog(this, KEY)
            choosePlaylistDialog.show(fragmentManager.beginTransaction(),
                "ChoosePlaylistPopupFragmentDialog")
        }
    }
}
