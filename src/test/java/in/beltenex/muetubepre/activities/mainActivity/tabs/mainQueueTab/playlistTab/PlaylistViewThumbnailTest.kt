/*
 * Checks two behaviours of the playlist ("mix") page in the main activity's queue tab. setUp
 * starts a local HTTP server whose /info handler answers with a title and a thumbnail URL built
 * from the requested list id, points the "jsonPlaylistIdInfo" setting at it and launches
 * MainActivity; tearDown undoes all of this. The first test feeds videos through a reader web
 * view's JavaScript bridge and polls the page until the server's thumbnail shows up; the second
 * flips two controls and reads back what they stored.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainQueueTab.playlistTab

import android.os.Looper
import android.view.ViewGroup
import android.widget.CompoundButton
import com.github.florent37.expansionpanel.ExpansionLayout
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.queue.MainQueueFragment
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.webViews.TaskAwareWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** The mix page fetches each playlist's thumbnail from its info JSON and keeps its switch and filter panel states. */
@RunWith(RobolectricTestRunner::class)
class PlaylistViewThumbnailTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var server: HttpServer
    /**
     * Matches the URL the /info handler builds for list=PLA, so it appears only if the app fetched
     * that playlist's info.
     */
    private val thumbnail get() = "http://127.0.0.1:${server.address.port}/PLA.jpg"

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        // Port 0 lets the system pick a free port; every URL below reads it back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/info") { exchange ->
            val id = exchange.requestURI.query.substringAfter("list=")
            val body = """{"title":"Mix $id","thumbnail_url":"http://127.0.0.1:${server.address.port}/$id.jpg"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The placeholder stands where the app puts the playlist id; the handler returns PLA's
        // thumbnail only if it was replaced by that id.
        Prefs.put(app, "jsonPlaylistIdInfo", "http://127.0.0.1:${server.address.port}/info?list=>>MUETUBE_PLAYLIST_ID<<")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        server.stop(0)
        for (key in listOf("jsonPlaylistIdInfo", "pf4h4", "pfllxy4")) Prefs.put(app, key, null)
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    /**
     * Re-reads every 20 ms, idling the main looper so posted work runs, until done accepts the
     * value or 5 s pass; the last value is returned either way so the caller's assert shows what
     * was seen.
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
     * single() fails unless exactly one MainQueueFragment is attached.
     */
    private fun mixPage() = activity.supportFragmentManager.fragments.filterIsInstance<MainQueueFragment>().single().getPlaylistFragment()!!

    @Test
    fun aLoadedPlaylistGetsItsThumbnailFromItsInfoJson() {
        activity.extractPlaylist("PLA", true, true)
        val reader = activity.findViewById<ViewGroup>(R.id.junkPlaylistVideosViewFrameLayout).getChildAt(0) as TaskAwareWebView
        val bridge = shadowOf(reader).getJavascriptInterface("AndroidPlaylistVideoList")
        // The bridge method is found by name and made accessible before being called with an id, a
        // title, a third string and a one-video JSON list.
        bridge.javaClass.declaredMethods.first { it.name == "listOfVideosInPlaylistToAndroid" }
            .apply { isAccessible = true }.invoke(bridge, "PLA", "First", "Me", """[{"videoId":"a1","videoTitle":"A","videoArtist":"X"}]""")
        val page = mixPage()
        val url = waitFor({ page.selectableList.firstOrNull()?.playlistThumbnailUrl }) { it == thumbnail }
        assertEquals(thumbnail, url)
    }

    @Test
    fun thePlayFromSearchSwitchAndTheFilterPanelKeepTheirState() {
        val view = mixPage().requireView()
        view.findViewById<CompoundButton>(ViewIds.playFromSearchSwitch).isChecked = false
        // With default true, this passes only if the switch actually stored false.
        assertFalse(Prefs.getBoolean(app, "pf4h4", true))
        view.findViewById<ExpansionLayout>(ViewIds.playlistFilterExpansionLayout).collapse(false)
        // Collapsing the panel must likewise store false under "pfllxy4".
        assertFalse(Prefs.getBoolean(app, "pfllxy4", true))
    }
}
