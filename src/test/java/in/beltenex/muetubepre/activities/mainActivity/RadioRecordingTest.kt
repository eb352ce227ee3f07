/*
 * Drives the radio record controls of a launched MainActivity under Robolectric against a live
 * HTTP stream on the loopback address. setUp fakes media playback, free space and the MediaStore,
 * then starts an HttpServer whose /live handler sends 1,2,3, waits on afterStart, sends 9,8,7 and
 * waits on endStream. It binds a created MainService to the activity and plays a station pointing
 * at that server. Each test presses a record button, releases the latches and checks the service
 * flag, the activity flag and the bytes in stored. tearDown releases both latches before stopping
 * the player and server, then resets the static database, activity reference and binder.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.equalizer.ServiceConnectionHolder
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.library.recordings.DownloadQueueAdapter
import `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.recordings.RecordingsViewFragment
import `in`.beltenex.muetubepre.activities.radioPlayer.player.PlayState
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.services.MainService
import `in`.beltenex.muetubepre.views.customSnackbar.ViewRecordingsSnackbarView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The record button, from the app's start with a station playing from a stream on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class RadioRecordingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The /live handler blocks on this after the first three bytes, so counting it down only once
     * recording has started keeps 1,2,3 out of the recording and lets only 9,8,7 in.
     */
    private val afterStart = CountDownLatch(1)
    /**
     * The handler keeps the response open until this is counted down or 10 seconds pass; counting
     * it down ends the stream, which the second test uses to end a recording.
     */
    private val endStream = CountDownLatch(1)
    private lateinit var server: HttpServer
    private lateinit var activity: MainActivity
    private lateinit var service: MainService
    /**
     * Every insert into MediaStoreProvider opens a new FileOutputStream on this one file, which
     * truncates it, so it holds only the bytes of the latest recording.
     */
    private lateinit var stored: File

    /** The media store: one audio collection, each inserted file written to [stored]. */
    private inner class MediaStoreProvider : ContentProvider() {
        /**
         * Display names in insert order; a name's index plus one is its row id, so the first
         * recording gets id 1, the id the ACTION_VIEW check expects.
         */
        val names = mutableListOf<String>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            names.add(values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
            // The new item URI is the collection URI plus the count of names so far, for example
            // .../audio/media/1 for the first insert.
            return ContentUris.withAppendedId(uri, names.size.toLong()).also {
                // Whatever the app writes through openOutputStream on that item URI lands in
                // stored.
                shadowOf(app.contentResolver).registerOutputStream(it, FileOutputStream(stored))
            }
        }
        /**
         * An item URI with a numeric last segment gets a one-row DISPLAY_NAME cursor; any other
         * URI gets every id in the collection.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val id = uri.lastPathSegment?.toIntOrNull()
            // Ids index names from 1, so an id of 0 or above the count has no entry here.
            if (id != null) return MatrixCursor(arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)).apply { addRow(arrayOf(names[id - 1])) }
            return MatrixCursor(arrayOf(MediaStore.Audio.Media._ID)).apply { names.indices.forEach { addRow(arrayOf(it + 1L)) } }
        }
        /**
         * Every URI reports audio/mpeg, whatever its collection.
         */
        override fun getType(uri: Uri) = "audio/mpeg"
        /**
         * Delete and update report zero rows and leave names unchanged.
         */
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Before
    fun setUp() {
        // Every MediaPlayer data source reports a 1000 ms duration and no preparation delay, so
        // the station reaches its playing state without real audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // 100,000 blocks total, free and available, enough for recording; the no-space test
        // overrides this with 100, 10, 10.
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)
        stored = File(app.cacheDir, "stored.mp3")
        // Registering under MediaStore.AUTHORITY routes the app's media-store calls through the
        // resolver to this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, MediaStoreProvider())
        // Port 0 lets the system choose a free loopback port, read back from server.address in the
        // station URL.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/live") { exchange ->
            exchange.responseHeaders.add("Content-Type", "audio/mpeg")
            // A response length of 0 makes the body chunked and open-ended, so the stream stays
            // alive while the handler waits.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.write(byteArrayOf(1, 2, 3))
            // Flushing pushes 1,2,3 to the player before the handler blocks, so playback can start
            // while recording has not.
            exchange.responseBody.flush()
            afterStart.await(10, TimeUnit.SECONDS)
            exchange.responseBody.write(byteArrayOf(9, 8, 7))
            exchange.responseBody.flush()
            endStream.await(10, TimeUnit.SECONDS)
            // Closing the exchange ends the response, which is what makes the stream end in the
            // second test.
            exchange.close()
        }
        server.start()
        AppDatabase.setInstance(null)

        // The test keeps this service instance so it can call playStation and read isRecording on
        // the same object the activity binds to.
        service = Robolectric.buildService(MainService::class.java).create().get()
        // Any bindService call for MainService receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MainService::class.java), service.onBind(Intent()))
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        service.playStation(StationEntity(stationuuid = "u1", name = "Test FM", url = "http://127.0.0.1:${server.address.port}/live"))
        // waitFor gives up after 5 seconds without failing, so a station that never plays shows up
        // in the tests' first assertions.
        waitFor { service.getRadioPlayer()?.playState == PlayState.Playing }
    }

    @After
    fun tearDown() {
        // endStream is released before afterStart, so a handler still waiting on afterStart writes
        // 9,8,7 and then passes endStream at once instead of waiting 10 more seconds.
        endStream.countDown()
        afterStart.countDown()
        service.getRadioPlayer()?.stop()
        server.stop(0)
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        // Static references are cleared so the next test's activity and service start without this
        // test's objects.
        App.mainActivityRef = null
        ServiceConnectionHolder.serviceBinder = null
    }

    /**
     * Runs only the main-looper tasks that are due now, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 5000 ms of real time, each round sleeping 20 ms for background threads and
     * advancing the looper clock 20 ms; it returns quietly on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * The !! throws when the container view is null, such as when a bottom control has not been
     * created.
     */
    private fun click(root: View?, id: Int) {
        root!!.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Depth-first search that returns the root itself if it matches, else the first match among
     * children in child order, else null.
     */
    private fun find(root: View, type: Class<out View>): View? = when {
        type.isInstance(root) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
        else -> null
    }

    /** Taps the row, then the item at [position] of the menu it shows (0 open, 1 delete). */
    private fun chooseFromMenu(row: View, position: Int) {
        click(row, ViewIds.queueClickableView)
        // The menu shown by the row is the application's latest PopupWindow; its ListView is found
        // inside the content view.
        val list = find(shadowOf(app).latestPopupWindow.contentView, ListView::class.java) as ListView
        list.performItemClick(null, position, list.adapter.getItemId(position))
        idle()
    }

    /**
     * Goes from the main ViewPager's adapter to the radio fragment's own pager and takes its page
     * 1; the casts and !! throw if any step is missing.
     */
    private fun recordingsPage(): RecordingsViewFragment =
        (activity.findViewById<ViewPager>(ViewIds.mainTabsViewPager).adapter as MainTabsPagerAdapter)
            .radioFragment.pagerAdapter!!.getFragment(1) as RecordingsViewFragment

    /**
     * Titles in the order the adapter's paged snapshot holds them; a placeholder item maps to
     * null.
     */
    private fun listed(page: RecordingsViewFragment) =
        (page.requireView().findViewById<RecyclerView>(ViewIds.downloadQueueList).adapter as DownloadQueueAdapter).snapshot().map { it?.recordingTitle }

    @Test
    fun theRecordButtonRecordsTheStreamAndTheRecordingIsListedOpenedAndDeleted() {
        // Recording starts from the popup's button but stops from bottomControlsItem's button, so
        // both controls act on the same recording state.
        click(activity.bottomControlsPopup?.view, ViewIds.recordingAnimationView)
        assertTrue(service.isRecording())
        assertTrue(activity.isRadioRecording)
        afterStart.countDown()
        // The recording has started, so releasing the stream now sends 9,8,7 into stored.
        waitFor { stored.length() >= 3 }

        click(activity.bottomControlsItem?.view, ViewIds.recordingAnimationViewDJ)
        assertFalse(service.isRecording())
        assertFalse(activity.isRadioRecording)
        // Exactly 9,8,7: 1,2,3 were sent before recording began.
        assertArrayEquals(byteArrayOf(9, 8, 7), stored.readBytes())
        val dao = AppDatabase.getDatabase(app).getRadioRecordingDao()
        // The DAO flow's first value stays null until the recording's row is saved.
        waitFor { runBlocking { dao.observeAll().first() } != null }
        val title = runBlocking { dao.observeAll().first() }!!.recordingTitle
        // The title is also the failure message; it must start with the station name and a space.
        assertTrue(title, title.startsWith("Test FM "))

        // The "view recordings" bar opens the Recordings page, which lists the recording
        val bar = find(activity.window.decorView, ViewRecordingsSnackbarView::class.java) as ViewRecordingsSnackbarView
        assertEquals(app.getString(R.string.view_recordings), bar.action.text.toString())
        bar.action.performClick()
        idle()
        // The "view recordings" action switches the main pager to tab 3 and the radio pager to
        // page 1.
        assertEquals(3, activity.findViewById<ViewPager>(ViewIds.mainTabsViewPager).currentItem)
        val page = recordingsPage()
        assertEquals(1, (page.requireView().parent as ViewPager).currentItem)
        waitFor { listed(page) == listOf(title) }
        assertEquals(listOf(title), listed(page))

        // Its menu: open hands the stored file to a player, delete takes the row away
        val list = page.requireView().findViewById<RecyclerView>(ViewIds.downloadQueueList)
        // The rows as the list lays them out
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        // A RecyclerView creates no child views until measured and laid out, so without this
        // getChildAt(0) is null.
        list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        chooseFromMenu(row, 0)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), viewer.data)
        // The same row view is reused, since deleting is the menu's item 1.
        chooseFromMenu(row, 1)
        waitFor { listed(page).isEmpty() }
        assertEquals(emptyList<String>(), listed(page))
    }

    @Test
    fun theRadioPanelsButtonStartsAndStopsAndAStreamThatEndsEndsTheRecording() {
        val panelButton = activity.radioPlayerDraggable!!
        click(panelButton, ViewIds.minimisedFullRecordingAnimationView)
        assertTrue(service.isRecording())
        // Starting and stopping before afterStart is released records none of the stream.
        click(panelButton, ViewIds.minimisedFullRecordingAnimationView)
        assertFalse(service.isRecording())

        click(panelButton, ViewIds.minimisedFullRecordingAnimationView)
        assertTrue(activity.isRadioRecording)
        afterStart.countDown()
        // Both latches go at once, so the handler writes 9,8,7 and closes the response right
        // after, ending the stream under the running recording.
        endStream.countDown()
        // The recording ends by itself when the stream ends; no button is pressed.
        waitFor { !activity.isRadioRecording }
        assertFalse(service.isRecording())
        assertFalse(activity.isRadioRecording)
        // The third recording's insert truncated stored, so it holds only 9,8,7.
        assertArrayEquals(byteArrayOf(9, 8, 7), stored.readBytes())
    }

    @Test
    fun withNoSpaceLeftNothingIsRecorded() {
        // 100 blocks with 10 free and 10 available make the record button refuse to start.
        ShadowStatFs.registerStats(app.filesDir, 100, 10, 10)
        click(activity.bottomControlsPopup?.view, ViewIds.recordingAnimationView)
        assertFalse(service.isRecording())
        assertFalse(activity.isRadioRecording)
        assertEquals(app.getString(R.string.insufficient_space_on_device), ShadowToast.getTextOfLatestToast())
        assertNull(find(activity.window.decorView, ViewRecordingsSnackbarView::class.java))
    }
}
