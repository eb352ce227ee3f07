/*
 * Tests that playlists loaded from the long-press sheet are appended to the mix stored in
 * AppDatabase. load() calls the main page's bridge to open the sheet for a playlist and then taps
 * load. It next feeds the hidden reader web view a JSON list of videos through that view's own
 * bridge, and waits for the reader to be removed. mix() then reads the rows through the page's
 * query until the expected count appears. The database singleton is reset before the activity
 * starts and closed after each test, so the rows come only from the loads in that test.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.sqlite.db.SimpleSQLiteQuery
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoRepository
import `in`.beltenex.muetubepre.views.webViews.TaskAwareWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** Playlists long-pressed in the page and loaded from their sheet go into the mix one after the other. */
@RunWith(RobolectricTestRunner::class)
class MixAppendTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // Cleared before the activity is built, so the activity opens a new database and not one
        // left from another test.
        AppDatabase.setInstance(null)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        // Closing and then clearing the singleton makes the next test's getDatabase build a fresh
        // instance.
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Long-presses the playlist in the player's page, taps "load" in its sheet and lets the hidden reader report [videoIds]. */
    private fun load(playlistId: String, title: String, vararg videoIds: String) {
        val main = shadowOf(activity.mainWebView as WebView).getJavascriptInterface("AndroidMain")
        // The method is found by name alone and takes the title first, then the playlist id.
        main.javaClass.declaredMethods.first { it.name == "longClickPlaylistToApp" }
            .apply { isAccessible = true }.invoke(main, title, playlistId)
        idle()
        activity.findViewById<View>(ViewIds.longPressBottomSheetViewPlaylist).findViewById<View>(R.id.longPressLoad).performClick()
        idle()
        // The reader is the first child of the frame; the cast fails if anything else sits there.
        val reader = activity.findViewById<ViewGroup>(R.id.junkPlaylistVideosViewFrameLayout).getChildAt(0) as TaskAwareWebView
        assertEquals(playlistId, reader.playlistId)
        // A load from the sheet must not ask the reader to start playback.
        assertFalse(reader.playAfterLoad)
        val bridge = shadowOf(reader).getJavascriptInterface("AndroidPlaylistVideoList")
        // Each id becomes one JSON object, so ids "a1" and "a2" give
        // [{"videoId":"a1","videoTitle":"Ta1","videoArtist":"X"},{"videoId":"a2","videoTitle":"Ta2","videoArtist":"X"}].
        val json = videoIds.joinToString(",", "[", "]") { """{"videoId":"$it","videoTitle":"T$it","videoArtist":"X"}""" }
        bridge.javaClass.declaredMethods.first { it.name == "listOfVideosInPlaylistToAndroid" }
            .apply { isAccessible = true }.invoke(bridge, playlistId, title, "Me", json)
        // The reader's removal from the frame marks the end of the load; a timeout is not an error
        // here, because mix() checks the outcome.
        val end = System.currentTimeMillis() + 5000
        while (activity.findViewById<ViewGroup>(R.id.junkPlaylistVideosViewFrameLayout).childCount > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }

    /** The mix as its page lists it, once it holds [count] videos. */
    private fun mix(count: Int): List<PlaylistVideoEntity> {
        // blockingGet takes the first result the flowable emits; polling repeats the read every 20
        // ms for up to five seconds and returns the last rows read even if the count is not
        // reached.
        val dao = AppDatabase.getDatabase(app).getPlaylistVideoDao()
        val end = System.currentTimeMillis() + 5000
        var rows = dao.getEntriesFlowable(SimpleSQLiteQuery(PlaylistVideoRepository.buildQuery())).blockingGet()
        while (rows.size != count && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
            rows = dao.getEntriesFlowable(SimpleSQLiteQuery(PlaylistVideoRepository.buildQuery())).blockingGet()
        }
        return rows
    }

    @Test
    fun aSecondLoadedPlaylistFollowsTheFirstUnshuffledAndNothingPlays() {
        // The player page's address is kept so the last check can show that loading into the mix
        // opened nothing new in the player.
        val playerPage = shadowOf(activity.mainWebView as WebView).lastLoadedUrl
        load("PLA", "First", "a1", "a2", "a3")
        assertEquals(setOf("a1", "a2", "a3"), mix(3).map { it.videoId }.toSet())
        load("PLB", "Second", "b1", "b2")
        val rows = mix(5)
        // The three rows of the first playlist come before the two of the second, so the later
        // load is appended.
        assertEquals(listOf("PLA", "PLA", "PLA", "PLB", "PLB"), rows.map { it.playlistId })
        // No two of the five rows may share a videoPosition.
        assertEquals(5, rows.map { it.videoPosition }.toSet().size)
        assertTrue(rows.none { it.videoCurrentlyShuffling })
        assertEquals(playerPage, shadowOf(activity.mainWebView as WebView).lastLoadedUrl)
    }

    @Test
    fun aPlaylistLoadedAgainDropsTheVideosItNoLongerHas() {
        load("PLA", "First", "a1", "a2", "a3")
        mix(3)
        // Loading PLA again without a2 must leave 2 rows, not 3 or 5.
        load("PLA", "First", "a1", "a3")
        assertEquals(setOf("a1", "a3"), mix(2).map { it.videoId }.toSet())
    }

    @Test
    fun afterTheScreenIsRecreatedALoadedPlaylistStillFollowsTheOnesInTheMix() {
        // recreate() builds a new activity, so the field must be reassigned before load() reaches
        // its views.
        controller.recreate()
        activity = controller.get()
        idle()
        load("PLA", "First", "a1", "a2")
        mix(2)
        load("PLB", "Second", "b1")
        assertEquals(listOf("PLA", "PLA", "PLB"), mix(3).map { it.playlistId })
    }
}
