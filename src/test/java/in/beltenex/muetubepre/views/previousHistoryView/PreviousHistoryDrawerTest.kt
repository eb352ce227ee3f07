/*
 * Tests the history drawer's track list and stats graph, fed through the main page's "AndroidMain"
 * bridge called by reflection. Stored tracks are checked by querying track_entity_table directly.
 * Listed tracks are read from the paging adapter's snapshot, and stats from the graph fragment's
 * text views and Prefs. waitFor repeats a read until a condition holds and returns the last value
 * read, so each assertion sees what the drawer reached even after a timeout. The database
 * singleton is reset around each test and the static activity reference is cleared.
 */
package `in`.beltenex.muetubepre.views.previousHistoryView

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.history.HistoryCountEntity
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackState
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView.CustomLineChart
import `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryGraphView.PreviousHistoryGraphFragment
import `in`.beltenex.muetubepre.views.previousHistoryView.previousHistoryTracksView.PreviousHistoryTracksViewFragment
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
import java.util.GregorianCalendar

/** The history drawer lists what the player's page reported, searches it, deletes with undo and counts the day. */
@RunWith(RobolectricTestRunner::class)
class PreviousHistoryDrawerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    /**
     * The method is picked by name and argument count, so each call reaches the variant with that
     * many parameters.
     */
    private fun bridge(method: String, vararg args: Any) {
        val bridge = shadowOf(activity.mainWebView as WebView).getJavascriptInterface("AndroidMain")
        bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
            .apply { isAccessible = true }.invoke(bridge, *args)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls every 20 ms for up to five seconds of real time, running main-looper tasks between
     * reads.
     */
    private fun <T> waitFor(read: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 5000
        var value = read()
        while (!done(value) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            value = read()
        }
        return value
    }

    /**
     * single() fails if the activity holds no tracks fragment or more than one.
     */
    private fun fragment() = activity.supportFragmentManager.fragments.filterIsInstance<PreviousHistoryTracksViewFragment>().single()

    /**
     * Keeps only track entries, skipping any other kind of TrackState in the snapshot.
     */
    private fun listed(tracks: PreviousHistoryTracksViewFragment) =
        tracks.trackAdapter.snapshot().items.filterIsInstance<TrackState.TrackItem>().map { it.item.videoId }

    /**
     * Reads the table through the open helper, and use closes the cursor once the sequence reaches
     * its last row.
     */
    private fun stored(): Set<String> =
        AppDatabase.getDatabase(app).openHelper.readableDatabase.query("SELECT video_id FROM track_entity_table").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
        }

    @Test
    fun tracksAndPlaylistsAreListedSearchedDeletedWithUndoAndCleared() {
        bridge("addTrackToLastPlayingSideMenu", "v1", "Song one", "Au", "", "")
        waitFor({ stored() }) { it == setOf("v1") }
        // Keeps the two reports from sharing a millisecond; the list below is expected as v2
        // before v1.
        Thread.sleep(5)
        bridge("addTrackToLastPlayingSideMenu", "v2", "Other tune", "Au", "", "")
        bridge("addPlaylistToLastPlayingSideMenu", "PL1", "Mix", "Me")
        val tracks = fragment()
        assertEquals(listOf("v2", "v1"), waitFor({ listed(tracks) }) { it == listOf("v2", "v1") })
        assertEquals(listOf("PL1"), waitFor({ tracks.playlistsAdapter.snapshot().items.map { it.playlistId } }) { it.isNotEmpty() })

        val search = tracks.requireView().findViewById<SearchView>(ViewIds.lastPlayingFilterBox)
        search.setQuery("other", false)
        assertEquals(listOf("v2"), waitFor({ listed(tracks) }) { it == listOf("v2") })
        search.setQuery("", false)
        waitFor({ listed(tracks) }) { it.size == 2 }

        val v1 = tracks.trackAdapter.snapshot().items.filterIsInstance<TrackState.TrackItem>().first { it.item.videoId == "v1" }.item
        // Deleting v1 must remove its row and show a snackbar whose action puts it back.
        tracks.onItemAction(v1)
        assertEquals(setOf("v2"), waitFor({ stored() }) { it == setOf("v2") })
        val undo = waitFor({ tracks.requireView().findViewById<View>(com.google.android.material.R.id.snackbar_action) }) { it != null }
        undo.performClick()
        assertEquals(setOf("v1", "v2"), waitFor({ stored() }) { it.size == 2 })

        tracks.requireView().findViewById<View>(ViewIds.lastPlayingDeleteAll).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // If no dialog has this tag, nothing is clicked and the wait below ends with the rows
        // still stored.
        activity.supportFragmentManager.findFragmentByTag("CustomMessagePopupFragmentDialog")
            ?.requireView()?.findViewById<View>(ViewIds.buttonYesOk)?.performClick()
        assertEquals(emptySet<String>(), waitFor({ stored() }) { it.isEmpty() })
    }

    @Test
    fun theStatsTabCountsTheTracksAndTheTimeHeardToday() {
        bridge("hasListenedTo1or7Eighths", 7, true)
        bridge("hasListenedTo1or7Eighths", 1, true)
        bridge("hasListenedTo1or7Eighths", 7, true)
        val graph = activity.supportFragmentManager.fragments.filterIsInstance<PreviousHistoryGraphFragment>().single()
        // After these three reports the total count must read as starting with "1 ".
        val count = waitFor({ graph.requireView().findViewById<TextView>(R.id.statsTotalCount).text.toString() }) { it.startsWith("1 ") }
        assertTrue(count, count.startsWith("1 "))

        bridge("addSecondsToDuration", 185)
        bridge("addSecondsToDuration", 3600)
        // 185 + 3600 = 3785 seconds, that is 1 hour 3 minutes and 5 seconds, so the text is
        // expected as 1:03 with the seconds dropped.
        val total = waitFor({ graph.requireView().findViewById<TextView>(R.id.statsTotalDuration).text.toString() }) { it == "1:03" }
        assertEquals("1:03", total)
        assertEquals(64, Prefs.getInt(app, "dmc404", 0))
    }

    @Test
    fun theGraphsAxisNamesEachMonthWithItsYearAndEachYearWithTheYear() {
        Prefs.put(app, "lc304", "en")
        val graph = activity.supportFragmentManager.fragments.filterIsInstance<PreviousHistoryGraphFragment>().single()
        val chart = graph.requireView().findViewById<CustomLineChart>(R.id.customLineChart)
        // Calendar months count from 0, so month 2 is the third month of the year.
        val day = GregorianCalendar(2026, 2, 10).time

        // With "gfdmyi1" at 1, the label for the last point is expected as the full month name
        // followed by the year.
        Prefs.put(app, "gfdmyi1", 1)
        graph.updateChart(mutableListOf(HistoryCountEntity(day, 3)))
        assertEquals("March 2026", chart.xAxis.valueFormatter.getFormattedValue(chart.values.lastIndex.toFloat()))

        Prefs.put(app, "gfdmyi1", 2)
        graph.updateChart(mutableListOf(HistoryCountEntity(day, 3)))
        // With "gfdmyi1" at 2, only the year at the end of the label is checked.
        assertTrue(chart.xAxis.valueFormatter.getFormattedValue(chart.values.lastIndex.toFloat()).endsWith(" 2026"))
    }
}
