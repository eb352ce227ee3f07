/*
 * Feeds a configuration JSON through App.parseStandardApplicationCheckVariables, launches
 * MainActivity and checks the tune-of-the-day panel: the chosen tune, the list of every configured
 * tune, and the search box filter. Results arrive asynchronously, so values are polled with
 * waitFor. setUp and tearDown both clear the database singleton. tearDown also clears the stored
 * array and the activity reference so later tests start without them.
 */
package `in`.beltenex.muetubepre.views.tuneOfTheDayView

import android.os.Looper
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import `in`.beltenex.muetubepre.App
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

/** The tunes the remote configuration lists (entry `tuneOfTheDayJSONArray`) fill the tune-of-the-day panel. */
@RunWith(RobolectricTestRunner::class)
class TuneOfTheDayConfigTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
    }

    @After
    fun tearDown() {
        Prefs.put(app, "tuneOfTheDayJSONArray", null)
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    /**
     * Reads until done accepts the value or 5000 ms pass, draining the main looper every 20 ms. It
     * returns the last value read even on timeout, so the assertion shows what was actually seen.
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

    @Test
    fun theNewestConfiguredTuneIsTheTuneOfTheDayAndAllAreListedAndSearched() {
        App.parseStandardApplicationCheckVariables(
            """{"tuneOfTheDayJSONArray":[
                {"tuneId":"t3","tuneTitle":"Third Song","tuneArtist":"Band","addedDate":"2026-12-14"},
                {"tuneId":"t2","tuneTitle":"Second Song","tuneArtist":"Ünïcode Band","addedDate":"2026-12-13"},
                {"tuneId":"t1","tuneTitle":"First","tuneArtist":"Band","addedDate":"2026-12-12"}]}""", false
        )
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val panel = activity.findViewById<TuneOfTheDayView>(ViewIds.tuneOfTheDayView)

        // t3 carries the latest addedDate of the three.
        assertEquals("t3", waitFor({ panel.tune?.tuneId }) { it != null })
        val list = panel.findViewById<RecyclerView>(ViewIds.tuneOfTheDayList).adapter as PreviousHistoryAdapter
        // The list reads t3, t2, t1, which here is both the input order and newest first.
        assertEquals(listOf("t3", "t2", "t1"), waitFor({ list.snapshot().items.map { it.tuneId } }) { it.size == 3 })

        panel.findViewById<SearchView>(ViewIds.tuneOfTheDayFilterBox).setQuery("unicode", false)
        // The plain query unicode matches Ünïcode Band, so the filter matches despite the accents.
        assertEquals(listOf("t2"), waitFor({ list.snapshot().items.map { it.tuneId } }) { it == listOf("t2") })
        // Clears the filter box again.
        panel.findViewById<SearchView>(ViewIds.tuneOfTheDayFilterBox).setQuery("", false)
    }
}
