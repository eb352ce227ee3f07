/*
 * Checks the video queue stored in the database as the main web view's JavaScript bridge and the
 * player's navigation change it. setUp sets two URL settings and launches MainActivity on a fresh
 * database; bridge() calls a named method on the "AndroidMain" interface, plays() reports a watch
 * page to the web view client as if the player moved there, and queue() polls the stored rows. The
 * one test appends three videos, puts a fourth first with "play next", then plays the head and a
 * non-head video.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.queueTab

import android.os.Looper
import android.view.View
import android.webkit.WebView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Videos queued from the page play in the order added, "play next" goes first, and each leaves the queue as it plays. */
@RunWith(RobolectricTestRunner::class)
class QueueOrderTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        // "v" is the query key plays() puts the video id under in its watch URLs.
        Prefs.put(app, "vURLParameter", "v")
        Prefs.put(app, "hashEndings", "#menu")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        Prefs.put(app, "vURLParameter", null)
        Prefs.put(app, "hashEndings", null)
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    private val webView get() = activity.mainWebView as WebView

    private fun bridge(method: String, vararg args: Any) {
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidMain")
        // Matching on parameter count as well as name picks a single overload when several share a
        // name.
        bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
            .apply { isAccessible = true }.invoke(bridge, *args)
        // Idling lets work the call posted to the main thread finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The queue in play order, once it is [expected] (or after 5 s). */
    private fun queue(expected: List<String>): List<String> {
        val end = System.currentTimeMillis() + 5000
        var rows = AppDatabase.getDatabase(app).getVideoQueueDao().getAll()
        // Polls every 20 ms until the ids match or 5 s pass, then returns what is stored so the
        // assert reports the real order.
        while (rows.map { it.videoIdToQueue } != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            rows = AppDatabase.getDatabase(app).getVideoQueueDao().getAll()
        }
        return rows.map { it.videoIdToQueue }
    }

    /** The player's page moves to the video's page, as when it plays it. */
    private fun plays(videoId: String) {
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, "https://m.site.test/watch?v=$videoId", false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun videosAddedToTheEndPlayInOrderPlayNextGoesFirstAndThePlayedHeadLeaves() {
        // The third argument false adds at the end, so a, b, c keep the order they were added in.
        bridge("addVideoToQueue", "a", "A", false)
        assertEquals(listOf("a"), queue(listOf("a")))
        bridge("addVideoToQueue", "b", "B", false)
        assertEquals(listOf("a", "b"), queue(listOf("a", "b")))
        bridge("addVideoToQueue", "c", "C", false)
        assertEquals(listOf("a", "b", "c"), queue(listOf("a", "b", "c")))

        // Here the id is the second argument, the reverse of addVideoToQueue; the long-press sheet
        // this opens is then used to play d next.
        bridge("longClickVideoToApp", "D", "d")
        activity.findViewById<View>(ViewIds.longPressBottomSheetViewVideo).findViewById<View>(R.id.longPressPlayNext).performClick()
        assertEquals(listOf("d", "a", "b", "c"), queue(listOf("d", "a", "b", "c")))
        val end = System.currentTimeMillis() + 5000
        // Positions are renumbered from the new head: d gets 0 and a, b, c move from 0, 1, 2 to 1,
        // 2, 3.
        var positions = AppDatabase.getDatabase(app).getVideoQueueDao().getAll().map { it.position }
        while (positions != listOf(0, 1, 2, 3) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            positions = AppDatabase.getDatabase(app).getVideoQueueDao().getAll().map { it.position }
        }
        assertEquals(listOf(0, 1, 2, 3), positions)

        // Playing the head, d, removes it and leaves a, b, c.
        plays("d")
        assertEquals(listOf("a", "b", "c"), queue(listOf("a", "b", "c")))
        // A video that is not the queue's head leaves it as it is.
        plays("b")
        // The pause gives any removal time to happen, since queue() returns as soon as it reads a
        // list that already matches.
        Thread.sleep(200)
        assertEquals(listOf("a", "b", "c"), queue(listOf("a", "b", "c")))
    }
}
