/*
 * Handles the master gesture switch: each toggle logs a touch event, stores the new state under
 * "gae423" and asks the main activity, if any, to refresh its feature state.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.gestures

import android.widget.CompoundButton
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.helpers.FunctionHelper

internal object GestureSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        FunctionHelper.logTouchEvent("switchGestures")
        Prefs.put(App.activityRef, "gae423", isChecked)
        App.mainActivity?.refreshFeatureState()
    }
}
