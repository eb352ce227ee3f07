/*
 * Saves a seek bar's position to preferences as it moves. Touch start and stop are ignored.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import android.widget.SeekBar
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs

class SeekBarProgressListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Every change is stored at once, including programmatic ones, because fromUser is not
        // checked.
        Prefs.put(App.activityRef, "ffqc3", progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
