/*
 * Opens MainActivity and calls the AndroidMain JavaScript bridge method longClickVideoToApp
 * through reflection, then taps the buttons of the video sheet it opens. setUp stores a
 * standardVideoURL template with the >>MUETUBE_VIDEO_ID<< placeholder, so shared and playlist URLs
 * are that template with the id filled in. tearDown clears that pref, uv0, the database and
 * App.mainActivityRef. Each button is checked by what it leaves behind: a queue row, a chooser
 * intent, a hidden AddToPlaylistWebView, or evaluated script.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.webViews.AddToPlaylistWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A video long-pressed in the player's page opens the video sheet of the main screen; its buttons act on that video. */
@RunWith(RobolectricTestRunner::class)
class LongPressVideoSheetTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Clearing the database singleton first makes the activity open a fresh database.
        AppDatabase.setInstance(null)
        Prefs.put(app, "standardVideoURL", "https://m.site.test/watch?v=>>MUETUBE_VIDEO_ID<<")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        Prefs.put(app, "standardVideoURL", null)
        Prefs.put(app, "uv0", null)
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    private fun longPress(videoId: String, title: String) {
        val bridge = shadowOf(activity.mainWebView as WebView).getJavascriptInterface("AndroidMain")
        // The bridge method is found by name and made accessible, then called with the title
        // before the id.
        bridge.javaClass.declaredMethods.first { it.name == "longClickVideoToApp" }
            .apply { isAccessible = true }.invoke(bridge, title, videoId)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A getter, so each use looks the sheet up again in the activity.
     */
    private val sheet get() = activity.findViewById<LongPressVideoBottomSheetView>(ViewIds.longPressBottomSheetViewVideo)

    private fun tap(id: Int) {
        sheet.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSheetOpensOnTheVideoAndQueuesSharesAndAddsItToAPlaylist() {
        longPress("vid1", "A song")
        assertEquals("vid1", sheet.videoId)
        assertEquals("A song", sheet.findViewById<TextView>(R.id.alertTitle).text.toString())
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).state)

        tap(R.id.longPressAddToQueue)
        // The queue row is written off the main thread, so getAll is polled for up to 5 s.
        val end = System.currentTimeMillis() + 5000
        var queue = AppDatabase.getDatabase(app).getVideoQueueDao().getAll()
        while (queue.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            queue = AppDatabase.getDatabase(app).getVideoQueueDao().getAll()
        }
        assertEquals(listOf("vid1" to "A song"), queue.map { it.videoIdToQueue to it.videoTitleToQueue })
        // Queueing the video also hides the sheet.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).state)

        longPress("vid2", "Other")
        tap(R.id.longPressShare)
        // The share button starts a chooser, and the shared text is in the wrapped EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://m.site.test/watch?v=vid2",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // With uv0 set, the add-to-playlist button goes on to build its web view; the next test
        // leaves uv0 unset and nothing is added.
        Prefs.put(app, "uv0", "UC1")
        tap(R.id.longPressAddToPlaylist)
        // The add-to-playlist web view is the only child of this frame; it loads the video's URL
        // and keeps the title.
        val hidden = activity.findViewById<ViewGroup>(R.id.junkAddToPlaylistViewFrameLayout)
        assertEquals(1, hidden.childCount)
        val adder = hidden.getChildAt(0) as AddToPlaylistWebView
        assertEquals("https://m.site.test/watch?v=vid2", shadowOf(adder).lastLoadedUrl)
        assertEquals("Other", adder.videoTitle)
    }

    @Test
    fun signedOutAddToPlaylistAddsNothingAndPlayNowLoadsTheVideoInThePlayer() {
        longPress("vid3", "Third")
        tap(R.id.longPressAddToPlaylist)
        // uv0 was cleared in tearDown, so no web view is added.
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.junkAddToPlaylistViewFrameLayout).childCount)

        tap(R.id.longPressPlayNow)
        // Play now evaluates JavaScript in the main web view with the id in single quotes, and
        // then hides the sheet.
        assertTrue(shadowOf(activity.mainWebView as WebView).lastEvaluatedJavascript.contains("'vid3'"))
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).state)
    }
}
