/*
 * Calls the JavaScript bridges of the app's web views through reflection, as the loaded page's
 * script would, and checks the database rows and preferences the calls leave behind. callBridge
 * looks up the object registered under a bridge name, invokes one of its methods by name and
 * argument count, then idles the main looper. waitFor polls because rows may appear only after a
 * call returns. Each test starts with no database singleton and a MainActivity published through
 * App.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.os.Looper
import android.webkit.WebView
import `in`.beltenex.muetubepre.App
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
import java.lang.ref.WeakReference

/** The main player web view's page talks to the app through its JavaScript bridge `AndroidMain`. */
@RunWith(RobolectricTestRunner::class)
class MainWebViewTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        // The activity is created but not set up, so none of its lifecycle callbacks run.
        activity = Robolectric.buildActivity(MainActivity::class.java).get()
        App.activityRef = activity
        App.mainActivityRef = WeakReference(activity)
    }

    @After
    fun tearDown() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    /** Calls [method] of the web view's bridge [name] as the page's script would, then runs what it posted. */
    private fun callBridge(webView: WebView, name: String, method: String, vararg args: Any) {
        val bridge = shadowOf(webView).getJavascriptInterface(name)
        // Takes the first declared method with this name and argument count; overloads with the
        // same count are not told apart.
        val target = bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
        // Lets reflection call bridge methods that are not public.
        target.isAccessible = true
        target.invoke(bridge, *args)
        // Runs work the bridge posted to the main thread, so its effects are visible once this
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Re-reads every 20 ms for up to 5 seconds and returns the last value even if done never held,
     * so the following assertion shows what was actually found.
     */
    private fun <T> waitFor(read: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 5000
        var value = read()
        while (!done(value) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            value = read()
        }
        return value
    }

    private fun mainWebView() = MainWebView(activity, Robolectric.buildAttributeSet().build())

    @Test
    fun aVideoThePageQueuesLandsInTheQueueTable() {
        callBridge(mainWebView(), "AndroidMain", "addVideoToQueue", "vid42", "A song", false)
        // The queue row must carry both the video id and its title.
        val queue = waitFor({ AppDatabase.getDatabase(context).getVideoQueueDao().getAll() }) { it.isNotEmpty() }
        assertEquals(listOf("vid42" to "A song"), queue.map { it.videoIdToQueue to it.videoTitleToQueue })
    }

    @Test
    fun aTrackPlayedGoesToThePreviousHistoryWithItsPlaylistAsSubtitle() {
        callBridge(mainWebView(), "AndroidMain", "addTrackToLastPlayingSideMenu", "vid7", "Title", "Author", "Mix", "Mix by Author")
        // The fifth argument, not the fourth, must end up as the track's subtitle.
        val tracks = waitFor({ AppDatabase.getDatabase(context).getTrackDao().observeTracks().blockingGet() }) { it.isNotEmpty() }
        assertEquals(listOf(Triple("vid7", "Title", "Mix by Author")), tracks.map { Triple(it.videoId, it.videoTitle, it.videoSubtitle) })
    }

    @Test
    fun aTrackCountsForTodayOnlyWhenHeardFromTheFirstToTheSeventhEighth() {
        val webView = mainWebView()
        shadowOf(Looper.getMainLooper()).idle()
        // Trace: this 7 comes before any 1 and counts for nothing; the 1 then starts the track and
        // the next 7 completes it, giving a trackCount of 1.
        callBridge(webView, "AndroidMain", "hasListenedTo1or7Eighths", 7, true)
        callBridge(webView, "AndroidMain", "hasListenedTo1or7Eighths", 1, true)
        callBridge(webView, "AndroidMain", "hasListenedTo1or7Eighths", 7, true)
        val history = waitFor({ AppDatabase.getDatabase(context).getHistoryDao().getAll() }) { it.isNotEmpty() }
        assertEquals(listOf(1), history.map { it.trackCount })
        // The 90 seconds are added to the same history row, so the result is one row holding 1 and
        // 90.
        callBridge(webView, "AndroidMain", "addSecondsToDuration", 90)
        val withTime = waitFor({ AppDatabase.getDatabase(context).getHistoryDao().getAll() }) { rows -> rows.any { it.tracksTotalDurationSeconds == 90 } }
        assertEquals(listOf(1 to 90), withTime.map { it.trackCount to it.tracksTotalDurationSeconds })
    }

    @Test
    fun theSignedInChannelAndThePageStateAreKeptInPreferences() {
        val webView = mainWebView()
        callBridge(webView, "AndroidMain", "callBackGetChannelId", "UC123")
        assertEquals("UC123", Prefs.getString(context, "uv0"))
        callBridge(webView, "AndroidMain", "callBackToLetAndroidKnowAboutVolume", 40)
        // The default 100 shows only if nothing was stored, so reading 40 proves the volume call
        // wrote it.
        assertEquals(40, Prefs.getInt(context, "djmpv3", 100))
    }

    /** Each web view's bridge stores preferences for the page that the app opened in it, and for no page that one leads to. */
    @Test
    fun onlyThePageTheAppOpenedWritesPreferencesThroughTheBridge() {
        val attrs = Robolectric.buildAttributeSet().build()
        val views = listOf(
            Triple(mainWebView(), "AndroidMain", "pAPI"),
            Triple(AdWebView(activity), "AndroidAd", "pAPI"),
            Triple(LyricsWebView(activity, attrs), "AndroidLyrics", "pAPI"),
            Triple(PlainWebView(activity, attrs), "AndroidPlain", "pAPI"),
            Triple(SearchWebView(activity, attrs), "AndroidSearch", "pAPI"),
            Triple(SubscriptionsWebView(activity, attrs), "AndroidSubscriptions", "pAPI"),
            Triple(WebViewHost(activity), "AndroidImpMessage", "pAPI"),
            Triple(GenresWebView(activity, attrs), "AndroidGenres", "putIntValueInSharedPrefs"))
        // Eight views, each with its own bridge name and the name of its preference-writing
        // method.
        for ((view, bridge, put) in views) {
            // A key per bridge keeps one view's writes from hiding another's.
            val key = "origin$bridge"
            view.loadUrl("https://pages.example.invalid/start")
            callBridge(view, bridge, put, key, 1)
            assertEquals(bridge, 1, Prefs.getInt(context, key, 0))

            // Tells the view's client that a different page began loading; after this the bridge
            // must leave the stored 1 unchanged.
            shadowOf(view).webViewClient.onPageStarted(view, "https://elsewhere.example.invalid/", null)
            callBridge(view, bridge, put, key, 2)
            assertEquals(bridge, 1, Prefs.getInt(context, key, 0))
        }
    }
}
