/*
 * Tests the JavaScript bridges of SearchWebView and MainWebView by calling their registered
 * interface methods through reflection on the shadow WebView. setUp only constructs MainActivity,
 * sets App.activityRef and App.mainActivityRef by hand, and puts a SearchWebView with id
 * searchBrowserWebView into its content, where the AndroidMain bridge then reaches it. The checks
 * cover a queued search result written to the queue table, and links or plain text sent to the
 * search view.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.os.Looper
import android.widget.FrameLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.database.AppDatabase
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

/** The search tab's web view (bridge `AndroidSearch`) and the links other pages send to it. */
@RunWith(RobolectricTestRunner::class)
class SearchWebViewTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var search: SearchWebView

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        // The activity is only constructed, not created, so the App references are set by hand.
        activity = Robolectric.buildActivity(MainActivity::class.java).get()
        App.activityRef = activity
        App.mainActivityRef = WeakReference(activity)
        // Given this id and placed in the content view, it is the view that openURLInSearchView
        // loads into in the second test.
        search = SearchWebView(activity, Robolectric.buildAttributeSet().build()).apply { id = R.id.searchBrowserWebView }
        activity.setContentView(FrameLayout(activity).apply { addView(search) })
    }

    @After
    fun tearDown() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    /**
     * AndroidSearch goes to the shared search view; any other name is looked up on a new
     * MainWebView. The first declared method with that name and argument count is made accessible
     * and invoked, then the main looper is drained so posted work runs.
     */
    private fun callBridge(name: String, method: String, vararg args: Any) {
        val webView = if (name == "AndroidSearch") search else MainWebView(activity, Robolectric.buildAttributeSet().build())
        val bridge = shadowOf(webView).getJavascriptInterface(name)
        val target = bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
        target.isAccessible = true
        target.invoke(bridge, *args)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aVideoQueuedFromSearchResultsLandsInTheQueueTable() {
        callBridge("AndroidSearch", "addVideoToQueue", "s1", "Found", false)
        // The queue row is written off the main thread, so the table is polled for up to 5000 ms.
        val end = System.currentTimeMillis() + 5000
        var queue = AppDatabase.getDatabase(context).getVideoQueueDao().getAll()
        while (queue.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            queue = AppDatabase.getDatabase(context).getVideoQueueDao().getAll()
        }
        assertEquals(listOf("s1" to "Found"), queue.map { it.videoIdToQueue to it.videoTitleToQueue })
    }

    @Test
    fun aLinkOpenedInTheSearchViewIsLoadedThereAndPlainTextIsSearchedFor() {
        callBridge("AndroidMain", "openURLInSearchView", "https://example.invalid/page")
        // A link is loaded straight into the search view.
        assertEquals("https://example.invalid/page", shadowOf(search).lastLoadedUrl)
        callBridge("AndroidMain", "openURLInSearchView", "some song")
        // Text that is not a link becomes a loadSearchTerm call with the space percent-encoded as
        // %20.
        assertTrue(shadowOf(search).lastEvaluatedJavascript.startsWith("loadSearchTerm(\"some%20song\")"))
    }
}
