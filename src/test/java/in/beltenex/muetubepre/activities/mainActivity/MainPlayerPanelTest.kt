/*
 * Starts MainActivity from the launcher intent after giving App a configuration that describes the
 * site's mobile and desktop page forms. It then plays the part of the web pages: callBridge calls
 * a registered JavaScript interface, and pageShows feeds the main view's client a URL change.
 * Tests check the panel, the titles on its three controls, the quality bar and the switch between
 * page forms. The database singleton and App's activity reference are cleared around each test.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.customSnackbar.ChangeQualitySnackbarView
import `in`.beltenex.muetubepre.views.webViews.MainWebView
import `in`.beltenex.muetubepre.views.webViews.SearchWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The main player from the app's start: a video clicked in the search page shows the panel, its title, quality bar and site form. */
@RunWith(RobolectricTestRunner::class)
class MainPlayerPanelTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * Built from the configured mobile prefix and the v parameter, so the app treats it as a video
     * page.
     */
    private val videoUrl = "https://m.example.com/watch?v=abc123"

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        // Parsed before the activity is built so the start already sees these values.
        App.parseStandardApplicationCheckVariables(
            """{"dnisTag": "example", "mobilePrefix": "https://m.", "mobileSuffix": "", "desktopPrefix": "https://www.",
               "desktopSuffix": "", "vURLParameter": "v", "mainJS": "main();", "hashEndings": "#dialog"}""", false)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
    }

    @After
    fun tearDown() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun callBridge(webView: WebView, name: String, method: String, vararg args: Any) {
        val bridge = shadowOf(webView).getJavascriptInterface(name)
        val target = bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
        target.isAccessible = true
        target.invoke(bridge, *args)
        idle()
    }

    private val main: MainWebView get() = activity.mainWebView!!

    /** The page of the main web view moved to [url] (what the web engine reports). */
    private fun pageShows(url: String) {
        // doUpdateVisitedHistory is the client call a web view makes when its page's URL changes,
        // including moves within the page.
        shadowOf(main).webViewClient.doUpdateVisitedHistory(main, url, false)
        idle()
    }

    /**
     * Titles from the three places a video title shows: the two bottom-control fragments and the
     * minimised player.
     */
    private fun titles() = listOf(
        activity.bottomControlsItem2!!.requireView().findViewById<TextView>(ViewIds.videoTitle).text.toString(),
        activity.bottomControlsItem!!.requireView().findViewById<TextView>(ViewIds.videoTitleMain).text.toString(),
        activity.mainPlayerDraggable!!.findViewById<TextView>(ViewIds.minimiseTitle).text.toString(),
    )

    private fun clickMainPlayerButton(id: Int) {
        activity.bottomControlsItem2!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Depth-first search for the first ChangeQualitySnackbarView under root.
     */
    private fun qualityBar(root: View = activity.window.decorView): ChangeQualitySnackbarView? = when (root) {
        is ChangeQualitySnackbarView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { qualityBar(root.getChildAt(it)) }
        else -> null
    }

    /** Clicks a video in the search page and lets the main page report it playing under [title]. */
    private fun playFromSearch(title: String) {
        val search = activity.findViewById<SearchWebView>(R.id.searchBrowserWebView)
        callBridge(search, "AndroidSearch", "onVideoClicked", videoUrl)
        // The click is passed on as a script call on the main web view rather than as a direct
        // load.
        assertEquals("loadURLFromSearchBrowser(false, '$videoUrl');", shadowOf(main).lastEvaluatedJavascript)
        pageShows(videoUrl)
        // The main page's report of what plays; its title is what the controls show.
        callBridge(main, "AndroidMain", "updateNotification", title, "Mix", "Author", true, 10, 200)
    }

    @Test
    fun aVideoClickedInSearchShowsThePanelAndItsTitleOnEveryControl() {
        assertEquals(View.GONE, activity.mainPlayerDraggable!!.visibility)
        playFromSearch("First song")
        assertEquals(View.VISIBLE, activity.mainPlayerDraggable!!.visibility)
        assertEquals(listOf("First song", "First song", "First song"), titles())
        // The title is also stored under 2gf.
        assertEquals("First song", Prefs.getString(app, "2gf"))

        // A page with no video: the controls show no title rather than the last one
        pageShows("https://m.example.com/feed")
        assertEquals(listOf("", "", ""), titles())
    }

    @Test
    fun theQualityButtonOffersTheBarOnlyWithAVideoAndItsActionOpensThePagesDialog() {
        clickMainPlayerButton(ViewIds.settingsImageView)
        // Without a video the quality button offers no bar.
        assertNull(qualityBar())

        playFromSearch("Song")
        clickMainPlayerButton(ViewIds.settingsImageView)
        val bar = qualityBar()
        assertNotNull(bar)
        assertEquals(app.getString(R.string.change_quality), bar!!.action.text.toString())
        bar.action.performClick()
        // Looper time is moved 2 s on so delayed work from the action runs before the script is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("selectOpenChangeQualityDialog();", shadowOf(main).lastEvaluatedJavascript)
        // The action also removes the bar.
        assertNull(qualityBar())
    }

    @Test
    fun theSwitchAsksForTheOtherFormBothWaysAndKl3FollowsThePageShown() {
        playFromSearch("Song")
        // The default true makes the check fail unless kl3 was stored false for the mobile page.
        assertFalse(Prefs.getBoolean(app, "kl3", true))
        clickMainPlayerButton(ViewIds.mobileDesktop)
        // On the mobile form the switch asks for desktop.
        assertEquals("switchFromMobileToDesktop(true)", shadowOf(main).lastEvaluatedJavascript)

        pageShows("https://www.example.com/watch?v=abc123")
        // Showing the desktop form stores kl3 true, and the switch then asks for mobile.
        assertTrue(Prefs.getBoolean(app, "kl3", false))
        clickMainPlayerButton(ViewIds.mobileDesktop)
        assertEquals("switchFromMobileToDesktop(false)", shadowOf(main).lastEvaluatedJavascript)

        pageShows(videoUrl)
        // Returning to the mobile URL stores kl3 false again.
        assertFalse(Prefs.getBoolean(app, "kl3", true))
    }
}
