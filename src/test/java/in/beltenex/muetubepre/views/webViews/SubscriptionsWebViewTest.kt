/*
 * Robolectric tests that put a SubscriptionsWebView into a hand-built view tree inside
 * MainActivity, call methods of the object registered as its "AndroidSubscriptions" JavaScript
 * interface by reflection, and check the views those calls change. setUp builds the activity, sets
 * App's activity references, then builds the tree and makes it the content view. callBridge runs
 * the main looper after each call so that work posted there has run before a test asserts.
 */
package `in`.beltenex.muetubepre.views.webViews

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

/** The subscriptions page (bridge `AndroidSubscriptions`) drives its tab's views and the side menu's web view. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionsWebViewTest {
    private lateinit var activity: MainActivity
    private lateinit var subscriptions: SubscriptionsWebView
    private lateinit var page: FrameLayout
    private lateinit var emptyScreen: View
    private lateinit var filter: View
    private lateinit var lyrics: LyricsWebView
    private lateinit var drawer: DrawerLayout

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).get()
        // Both App references point at this activity before any web view is built. tearDown clears
        // only mainActivityRef.
        App.activityRef = activity
        App.mainActivityRef = WeakReference(activity)
        val attrs = Robolectric.buildAttributeSet().build()
        subscriptions = SubscriptionsWebView(activity, attrs)
        emptyScreen = View(activity).apply { id = R.id.emptyScreen; visibility = View.GONE }
        filter = View(activity).apply { id = R.id.subscriptionsFilterAppBarLayout }
        // The test passes the filter view to nothing else. The bridge can reach it only through
        // this tree, under the ids set here, once it is the activity's content.
        page = FrameLayout(activity).apply {
            id = R.id.subscriptionsMainView
            addView(filter); addView(subscriptions); addView(emptyScreen)
        }
        lyrics = LyricsWebView(activity, attrs).apply { id = R.id.lyricsWebView }
        drawer = DrawerLayout(activity).apply {
            id = R.id.drawer_layout
            addView(page)
            // The side menu is an END drawer 300 px wide with a height of -1 (MATCH_PARENT).
            // isDrawerOpen(Gravity.END) checks this same gravity.
            addView(lyrics, DrawerLayout.LayoutParams(300, -1, android.view.Gravity.END))
        }
        activity.setContentView(drawer)
    }

    @After
    fun tearDown() {
        App.mainActivityRef = null
    }

    /**
     * Takes the first declared method with this name and exactly args.size parameters. Among
     * overloads with the same count, whichever reflection lists first wins. Boxed arguments such
     * as true are unboxed by invoke for primitive parameters.
     */
    private fun callBridge(method: String, vararg args: Any) {
        val bridge = shadowOf(subscriptions).getJavascriptInterface("AndroidSubscriptions")
        val target = bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
        target.isAccessible = true
        target.invoke(bridge, *args)
        // Runs anything the bridge posted to the main thread. Without it, the assertions could see
        // the views before they change.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePageHidesItsFilterWhenAsked() {
        // Checks both directions in turn: true gives GONE, and false gives VISIBLE again.
        callBridge("hideSubscriptionsFilter", true)
        assertEquals(View.GONE, filter.visibility)
        callBridge("hideSubscriptionsFilter", false)
        assertEquals(View.VISIBLE, filter.visibility)
    }

    @Test
    fun aLinkForTheSideMenuOpensInItsWebViewAndShowsIt() {
        // One call must both load the URL into the END drawer's LyricsWebView and open that
        // drawer.
        callBridge("openURLInSideMenu", "https://example.invalid/lyrics")
        assertEquals("https://example.invalid/lyrics", shadowOf(lyrics).lastLoadedUrl)
        assertEquals(true, drawer.isDrawerOpen(android.view.Gravity.END))
    }
}
