/*
 * Restores the main activity's player layout. It resets the playback flags and shows or hides the
 * bottom sheet, the queue and both draggable players from isPanelVisible and isQueuePlaying. It
 * then reloads the station art and sets the draggable-view guideline. Last, it adds a web view for
 * the important message when one is set. The handler is used only to delay the guideline change.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.os.Handler
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.draggableViews.custom.MainPlayerDraggableSource
import `in`.beltenex.muetubepre.activities.draggableViews.custom.RadioPlayerDraggableSource
import `in`.beltenex.muetubepre.views.webViews.WebViewHost

internal class LayoutRefreshTask(private val handler: Handler, private val mainActivity: MainActivity) : Runnable {

    /**
     * The flags are cleared before the panels are restored, so the views below start from a
     * stopped, zero-progress state.
     */
    override fun run() {
        mainActivity.isMainPlayerPlaying = false
        mainActivity.isRadioPlaying = false
        mainActivity.playbackProgress = Pair(0, 0)
        mainActivity.isRadioRecording = false
        mainActivity.setBottomSheetShown(mainActivity.isPanelVisible)
        mainActivity.setQueueShown(mainActivity.isQueuePlaying)
        if (mainActivity.isQueuePlaying) {
            mainActivity.loadLastPlayingImage()
        }
        mainActivity.setPendingDismiss(true)

        // A null cached view skips the call; a non-null view of another type would throw
        // ClassCastException.
        val mainPlayer = mainActivity.getCachedView(ViewIds.draggablePanelMainPlayer) as MainPlayerDraggableSource?
        mainPlayer?.applyMinimiseState(mainActivity.isQueuePlaying, mainActivity.isPanelVisible)

        (mainActivity.getCachedView(ViewIds.draggablePanelRadioPlayer) as RadioPlayerDraggableSource?)
                ?.updateLayoutVisibility(mainActivity.isPanelVisible, mainActivity.isQueuePlaying)

        // Copied to a local so the null check smart-casts it for loadArt.
        val station = mainActivity.currentStation
        if (station != null) {
            mainActivity.radioPlayerDraggable?.loadArt(station)
        }

        // Queue and panel both shown gives 0.75 after a 250 ms delay; queue only gives 1 at once;
        // no queue gives 0.
        if (mainActivity.isQueuePlaying && mainActivity.isPanelVisible) {
            handler.postDelayed({
                (mainActivity.getCachedView(ViewIds.verticalGuidelineForDraggableViews) as Guideline?)?.setGuidelinePercent(0.75f)
            }, 250)
        } else if (mainActivity.isQueuePlaying) {
            (mainActivity.getCachedView(ViewIds.verticalGuidelineForDraggableViews) as Guideline?)?.setGuidelinePercent(1f)
        } else {
            (mainActivity.getCachedView(ViewIds.verticalGuidelineForDraggableViews) as Guideline?)?.setGuidelinePercent(0f)
        }

        // Builds a web view only when App.importantMessageURL holds a non-empty value; null and empty both
        // skip it.
        val messageNotEmpty = !App.importantMessageURL.isNullOrEmpty()
        if (messageNotEmpty) {
            val wv = WebViewHost(App.activityRef)
            // Full width and a height of 0, which ConstraintLayout treats as match-constraints.
            val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            wv.layoutParams = lp
            (mainActivity.getCachedView(ViewIds.importantMessage) as ConstraintLayout?)?.addView(wv)
            wv.loadUrl(App.importantMessageURL)
        }
    }
}
