/*
 * Runnable that applies one repeat flag first to the bottom controls item, then to
 * onRepeatChanged.
 */
package `in`.beltenex.muetubepre.views.webViews

import `in`.beltenex.muetubepre.App

internal class ControlsSheetTask(
    private val flag: Boolean,
) : Runnable {
    override fun run() {
        // A null at either link skips only this line, and onRepeatChanged below still runs.
        App.mainActivity?.bottomControlsItem2?.setRepeatState(flag)
        App.mainActivity?.onRepeatChanged(flag)
    }
}
