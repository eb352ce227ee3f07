/*
 * Drives the Library tab of a MainActivity started from the launcher intent under Robolectric.
 * Each launch clears the AppDatabase singleton so the activity opens its own, and tearDown closes
 * it and clears App's activity reference. Web page answers are imitated by callBridge, which calls
 * the JavaScript interface a web view registered, and waitUntil polls for results that take more
 * than one pass of the main looper.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.fragments.library.LibraryFragment
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.customSnackbar.SignInSnackbarView
import `in`.beltenex.muetubepre.views.webViews.PlaylistListWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** The Library tab from the app's start: sign-in action, the playlists load's end, the empty pages. */
@RunWith(RobolectricTestRunner::class)
class LibraryTabJobsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        AppDatabase.getInstance()?.close()
        // Cleared after closing so the next launch does not get a closed database.
        AppDatabase.setInstance(null)
        App.mainActivityRef = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(): MainActivity {
        AppDatabase.setInstance(null)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The idle runs the start-up work the activity posted, so tabs and fragments exist when
        // the test looks.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * single() throws if there is no LibraryFragment or more than one.
     */
    private fun library(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()

    private fun callBridge(webView: WebView, name: String, method: String, vararg args: Any) {
        val bridge = shadowOf(webView).getJavascriptInterface(name)
        // The method is picked by name and argument count only; first() throws if none matches,
        // and among overloads of equal count whichever comes first is taken.
        val target = bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
        // Lets reflection call it even if it isn't public.
        target.isAccessible = true
        target.invoke(bridge, *args)
        // Idles so UI work the bridge posted has run before the test checks.
        idle()
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Checks every 20 ms for up to 10 s, running the main looper between checks; on timeout it
        // returns quietly and the next assertion fails instead.
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Depth-first search of the view tree for the first SignInSnackbarView.
     */
    private fun findBar(view: View): SignInSnackbarView? = when (view) {
        is SignInSnackbarView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findBar(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theSignInBarsActionOpensTheSignInPageInTheSearchTab() {
        Prefs.put(context, "signinURL", "https://accounts.example.invalid/signin")
        // Starting on tab 1 makes the move to tab 0 visible in the last assertion.
        Prefs.put(context, "lastMainTab", 1)
        val activity = launch()
        // Not signed in: refreshing the playlists asks to sign in.
        library(activity).getPlaylistsFragment()!!.requireView().findViewById<View>(ViewIds.refreshPlaylistsFAB).performClick()
        idle()
        val bar = findBar(activity.window.decorView)!!
        bar.action.performClick()
        idle()
        val search = activity.findViewById<WebView>(R.id.searchBrowserWebView)
        // The action loads the stored signinURL in the search web view and switches the pager to
        // the search tab.
        assertEquals("https://accounts.example.invalid/signin", shadowOf(search).lastLoadedUrl)
        assertEquals(0, activity.findViewById<ViewPager>(ViewIds.mainTabsViewPager).currentItem)
    }

    @Test
    fun thePlaylistsLoadEndsOnlyWhenBothListsHaveArrived() {
        Prefs.put(context, "uv0", "UC1")
        Prefs.put(context, "createdPlaylistsChannelURL", "https://site.example.invalid/created")
        Prefs.put(context, "savedPlaylistsChannelURL", "https://site.example.invalid/saved")
        // Reports the active network as having the INTERNET capability for the refresh.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        val activity = launch()
        val playlists = library(activity).getPlaylistsFragment()!!
        playlists.requireView().findViewById<View>(ViewIds.refreshPlaylistsFAB).performClick()
        idle()
        // True while FLAG_KEEP_SCREEN_ON is set on the window, as it is during the load.
        fun screenKeptOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        assertTrue(screenKeptOn())
        // The activity keeps one PlaylistListWebView per list in this container; they are told
        // apart by the end of their channel URL.
        val loaders = (activity.getJunkPlaylistsView() as ViewGroup).let { c -> (0 until c.childCount).map { c.getChildAt(it) as PlaylistListWebView } }
        val created = loaders.single { it.playlistChannelURL.endsWith("created") }
        val saved = loaders.single { it.playlistChannelURL.endsWith("saved") }

        callBridge(created, "AndroidPlaylistList", "listOfPlaylistsToAndroid", true, """[{"id":"PL1","title":"Mine","author":"Me"}]""", true)
        waitUntil { playlists.isPrimaryLoaded() }
        // After the created list only the primary flag is set, and the screen stays on.
        assertFalse(playlists.isSecondaryLoaded())
        assertTrue(screenKeptOn())

        callBridge(saved, "AndroidPlaylistList", "listOfPlaylistsToAndroid", false, """[{"id":"PL2","title":"Kept","author":"You"}]""", true)
        waitUntil { playlists.isSecondaryLoaded() }
        // Only the second list clears the keep-screen-on flag and shows the finished toast.
        assertFalse(screenKeptOn())
        assertEquals(context.getString(R.string.finished_loading_playlists), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptySubscriptionsAnswerSwapsThePageForItsEmptyScreenAndBack() {
        val activity = launch()
        val page = library(activity).getCurrentFragment()!!.requireView()
        val webView = page.findViewById<WebView>(ViewIds.subscriptionBrowserWebView)
        // Visibility of the empty screen, web view, filter bar and refresh button, then 1 or 0 for
        // whether pull-to-refresh is on.
        fun state() = listOf(
            page.findViewById<View>(ViewIds.emptyScreen).visibility, webView.visibility,
            page.findViewById<View>(ViewIds.subscriptionsFilterAppBarLayout).visibility,
            page.findViewById<View>(ViewIds.refreshSubscriptionsFAB).visibility,
            if (page.findViewById<SwipeRefreshLayout>(ViewIds.subscriptionSwipeRefreshLayout).isEnabled) 1 else 0
        )
        callBridge(webView, "AndroidSubscriptions", "showEmptyMessage", true)
        // An empty answer shows only the empty screen and turns pull-to-refresh on; false restores
        // the page and turns it off.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE, 1), state())
        callBridge(webView, "AndroidSubscriptions", "showEmptyMessage", false)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, 0), state())
    }

    @Test
    fun anEmptyDiscoverAnswerShowsDiscoversEmptyScreenNotTheSubscriptionsOne() {
        val activity = launch()
        val discover = activity.findViewById<View>(ViewIds.genresMainView)
        val webView = discover.findViewById<WebView>(ViewIds.genresBrowserWebView)
        // The Subscriptions empty screen, to check that the Discover answer leaves it hidden.
        val subscriptionsEmpty = library(activity).getCurrentFragment()!!.requireView().findViewById<View>(ViewIds.emptyScreen)
        callBridge(webView, "AndroidGenres", "showEmptyMessage", true)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE),
            listOf(discover.findViewById<View>(ViewIds.emptyScreen).visibility, webView.visibility, subscriptionsEmpty.visibility))
        callBridge(webView, "AndroidGenres", "showEmptyMessage", false)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(discover.findViewById<View>(ViewIds.emptyScreen).visibility, webView.visibility))
    }
}
