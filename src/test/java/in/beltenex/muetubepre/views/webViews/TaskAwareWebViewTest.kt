/*
 * Robolectric tests of playlist reading. MainActivity gives a TaskAwareWebView for a playlist, the
 * test calls its "AndroidPlaylistVideoList" bridge method by reflection with a JSON list, and it
 * then polls the Room playlist-video table for the rows written. setUp clears the AppDatabase
 * instance before building the activity, and tearDown closes and clears it, so each test reads
 * only its own rows.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.os.Looper
import android.widget.FrameLayout
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.utils.Prefs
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
import java.lang.ref.WeakReference

/** A playlist's videos are read by a hidden web view (bridge `AndroidPlaylistVideoList`) into the mix. */
@RunWith(RobolectricTestRunner::class)
class TaskAwareWebViewTest {
    /**
     * A getter, so every use reads the current Robolectric application.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        activity = Robolectric.buildActivity(MainActivity::class.java).get()
        App.activityRef = activity
        App.mainActivityRef = WeakReference(activity)
    }

    @After
    fun tearDown() {
        // The safe call skips close when no database was opened during the test.
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    /**
     * Always passes the id "PL1", the title "My mix" and the artist "Me" with the given JSON. The
     * method is matched by name only, whatever its parameter count.
     */
    private fun readPlaylist(webView: TaskAwareWebView, json: String) {
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidPlaylistVideoList")
        val method = bridge.javaClass.declaredMethods.first { it.name == "listOfVideosInPlaylistToAndroid" }
        method.isAccessible = true
        method.invoke(bridge, "PL1", "My mix", "Me", json)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls every 20 ms for up to 5000 ms until at least count rows exist. At the timeout it
     * returns whatever is there, so the caller's asserts show the shortfall. It may return more
     * rows than count.
     */
    private fun mix(count: Int): List<`in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity> {
        val end = System.currentTimeMillis() + 5000
        var rows = AppDatabase.getDatabase(context).getPlaylistVideoDao().getAllEntries()
        while (rows.size < count && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            rows = AppDatabase.getDatabase(context).getPlaylistVideoDao().getAllEntries()
        }
        return rows
    }

    @Test
    fun aPlaylistIsReadInAHiddenWebViewIntoTheMixInItsOrderAndTheWebViewIsThenRemoved() {
        // extractPlaylist is expected to add its reader to this layout as child 0, which the test
        // then casts.
        val junk = FrameLayout(activity).apply { id = R.id.junkPlaylistVideosViewFrameLayout }
        activity.setContentView(junk)
        // The stored value "b" equals the second video's id. The asserts below expect only that
        // row to be marked playing.
        Prefs.put(context, "93f", "b")
        activity.extractPlaylist("PL1", true, true)
        val reader = junk.getChildAt(0) as TaskAwareWebView
        assertEquals("PL1", reader.playlistId)
        readPlaylist(reader, """[{"videoId":"a","videoTitle":"A","videoArtist":"X"},{"videoId":"b","videoTitle":"B","videoArtist":"Y"}]""")
        // Sorting by videoPosition checks that the stored order follows the JSON order: a, then b.
        val rows = mix(2).sortedBy { it.videoPosition }
        assertEquals(listOf("a", "b"), rows.map { it.videoId })
        assertTrue(rows.all { it.videoCurrentlyInQueue && !it.videoCurrentlyShuffling && it.playlistId == "PL1" })
        assertEquals(listOf(false, true), rows.map { it.videoCurrentlyPlaying })
        // The looper is idled inside the wait so that main-thread work can run. The reader must be
        // gone within 5 s.
        val end = System.currentTimeMillis() + 5000
        while (junk.childCount > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(0, junk.childCount)
    }

    @Test
    fun aShuffledPlaylistGetsEveryShufflePositionOnceAndAMalformedListKeepsWhatWasRead() {
        // Here the reader is built directly for "PL1" rather than taken from a layout.
        activity.startPlaylist("PL1", true, false)
        // Three objects carrying only videoId, then a bare string. The rows read before the bad
        // entry must still be stored.
        readPlaylist(TaskAwareWebView(activity, "PL1"), """[{"videoId":"a"},{"videoId":"b"},{"videoId":"c"},"broken"]""")
        val rows = mix(3)
        // Ids are compared as a set because this test asserts no row order.
        assertEquals(setOf("a", "b", "c"), rows.map { it.videoId }.toSet())
        assertTrue(rows.all { it.videoCurrentlyShuffling })
        // Sorted, the shuffle positions must be exactly 0, 1, 2: each used once, whichever row
        // holds which.
        assertEquals(listOf(0, 1, 2), rows.map { it.videoCurrentlyShufflingPosition }.sorted())
    }
}
