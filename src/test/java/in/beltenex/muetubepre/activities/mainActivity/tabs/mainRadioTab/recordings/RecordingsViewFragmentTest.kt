/*
 * Checks RecordingsViewFragment alone inside a bare AppCompatActivity: two radio recordings are
 * stored, the fragment is attached, and the test waits for its paged list to show them, deletes
 * them one at a time through onDeleteRequested and finally expects the empty screen in place of
 * the list. Room and paging deliver on other threads, so each check goes through waitFor.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.recordings

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.library.recordings.DownloadQueueAdapter
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.radio.recording.RecordingEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RecordingsViewFragmentTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // No app activity is launched here, so App.AppContext and App.activityRef are set by hand.
        App.AppContext = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup() so it is in place when the fragment's Material views are
        // inflated.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents)
        activity = controller.setup().get()
        App.activityRef = activity
        // Clearing the instance makes getDatabase open a new database for this test.
        AppDatabase.setInstance(null)
    }

    @After
    fun tearDown() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
    }

    /** Runs the main looper until the condition holds (Room and paging work on other threads). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Returns nothing; callers assert after it, so a timeout shows up as a failed assert.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun adapter(fragment: RecordingsViewFragment) =
        fragment.requireView().findViewById<RecyclerView>(ViewIds.downloadQueueList).adapter as DownloadQueueAdapter

    /**
     * snapshot() holds null for items not yet loaded, hence the safe call.
     */
    private fun titles(fragment: RecordingsViewFragment) = adapter(fragment).snapshot().map { it?.recordingTitle }

    @Test
    fun listsRecordingsByTitleAndASwipedOneIsDeletedUntilTheListIsEmpty() {
        AppDatabase.getDatabase(activity).getRadioRecordingDao().insert(listOf(
            RecordingEntity("b-side", Date(2000)), RecordingEntity("A-side", Date(1000))
        ))
        val fragment = RecordingsViewFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // "A-side" is expected first though it was inserted second; it also has the earlier date.
        waitFor { titles(fragment) == listOf("A-side", "b-side") }
        assertEquals(listOf("A-side", "b-side"), titles(fragment))

        // Deletes the first listed row, "A-side".
        fragment.onDeleteRequested(adapter(fragment).snapshot()[0]!!)
        waitFor { titles(fragment) == listOf("b-side") }
        assertEquals(listOf("b-side"), titles(fragment))

        fragment.onDeleteRequested(adapter(fragment).snapshot()[0]!!)
        val empty = fragment.requireView().findViewById<View>(ViewIds.emptyScreen)
        waitFor { empty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, empty.visibility)
        // Once the last row is gone the list's layout is hidden as well as the empty screen shown.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(ViewIds.downloadsMainLayout).visibility)
    }
}
