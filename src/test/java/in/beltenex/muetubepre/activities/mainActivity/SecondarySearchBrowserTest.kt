/*
 * Launches MainActivity under Robolectric and checks the search tab's second page, a PlainWebView
 * controlled by the boolean pref "dwsst43". setUp clears the static database and stores a start
 * URL and a search URL template; each test turns "dwsst43" on before launch, or toggles it
 * afterwards and calls updateSearchTab. The browser's behavior is read from the shadow WebView's
 * last loaded URL and from a file written under filesDir. tearDown stops the optional HTTP server
 * and clears static state.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.sun.net.httpserver.HttpServer
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.webViews.PlainWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/** The search tab's secondary browser (pref `dwsst43`): its page, its address bar and its file downloads. */
@RunWith(RobolectricTestRunner::class)
class SecondarySearchBrowserTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Only the download test starts a server, so this stays null otherwise and tearDown stops it
     * only when set.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        Prefs.put(context, "secondarySearchBrowserURL", "https://start.example.invalid/")
        // The third address-bar case shows the marker replaced by the typed words, form-encoded:
        // "two words" loads ?q=two+words.
        Prefs.put(context, "secondarySearchBrowserSearchURL", "https://find.example.invalid/?q=>>MUETUBE_SEARCH_QUERY<<")
    }

    @After
    fun tearDown() {
        server?.stop(0)
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(): MainActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // setup() runs the activity through create, start and resume; idle() then runs the
        // main-looper tasks it posted before the test reads views.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun MainActivity.searchPages() = findViewById<ViewPager>(ViewIds.searchViewPager)
    /**
     * Returns the tab bar's visibility value, not the view, so tests compare it with View.VISIBLE
     * or View.GONE.
     */
    private fun MainActivity.tabBar() = findViewById<View>(ViewIds.searchTabBar).visibility

    @Test
    fun startedWithTheSettingOnTheBrowserOpensItsPageAndItsAddressBarLoadsAddressesOrSearchesWords() {
        Prefs.put(context, "dwsst43", true)
        val activity = launch()
        val browser = activity.findViewById<PlainWebView>(ViewIds.searchPlainWebView)
        assertEquals(View.VISIBLE, activity.tabBar())
        assertEquals("https://start.example.invalid/", shadowOf(browser).lastLoadedUrl)

        val address = activity.findViewById<EditText>(ViewIds.domainMain)
        address.setText("example.org/page")
        address.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals("https://example.org/page", shadowOf(browser).lastLoadedUrl)
        address.setText("http://example.org/plain")
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("http://example.org/plain", shadowOf(browser).lastLoadedUrl)
        // Text with a space is treated as a search and inserted into the search template.
        address.setText("two words")
        address.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("https://find.example.invalid/?q=two+words", shadowOf(browser).lastLoadedUrl)
    }

    @Test
    fun aFileLinkOpenedInTheBrowserIsDownloadedToDiskThroughFetch() {
        val body = "la la la".toByteArray()
        // Binds a free loopback port; the handler sends the body with its exact length and closes
        // the stream through use.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/files/tune.txt") { exchange ->
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        Prefs.put(context, "dwsst43", true)
        val activity = launch()
        val browser = activity.findViewById<PlainWebView>(ViewIds.searchPlainWebView)
        // Calls the download listener directly, with "test" as user agent and the filename given
        // in Content-Disposition.
        browser.onDownloadStart("http://127.0.0.1:${server!!.address.port}/files/tune.txt", "test",
            "attachment; filename=\"tune.txt\"", "text/plain", body.size.toLong())
        // The expected file is filesDir/Download/tune.txt, named by the Content-Disposition
        // filename.
        val file = File(context.filesDir, Environment.DIRECTORY_DOWNLOADS + File.separator + "tune.txt")
        val end = System.currentTimeMillis() + 10000
        // Polls for up to 10 seconds until the file exists with the full body, running the main
        // looper between polls; the readText assertion then reports any shortfall.
        while (!(file.exists() && file.readBytes().contentEquals(body)) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        assertEquals("la la la", file.readText())
    }

    @Test
    fun switchingTheSettingOnAddsTheBrowserPageAndOffTakesItAway() {
        val activity = launch()
        // With the setting off the search pager has one page and the tab bar is GONE.
        assertEquals(1 to View.GONE, activity.searchPages().adapter!!.count to activity.tabBar())

        Prefs.put(context, "dwsst43", true)
        activity.updateSearchTab()
        // idleFor also runs tasks posted with a delay of up to one second, which plain idle()
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(2 to View.VISIBLE, activity.searchPages().adapter!!.count to activity.tabBar())
        // Turning the setting on also selects the new browser page and loads its start URL.
        assertEquals(1, activity.searchPages().currentItem)
        assertEquals("https://start.example.invalid/",
            shadowOf(activity.findViewById<PlainWebView>(ViewIds.searchPlainWebView)).lastLoadedUrl)

        Prefs.put(context, "dwsst43", false)
        activity.updateSearchTab()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(1 to View.GONE, activity.searchPages().adapter!!.count to activity.tabBar())
        // Turning it off removes the page and returns the selection to page 0.
        assertEquals(0, activity.searchPages().currentItem)
    }
}
