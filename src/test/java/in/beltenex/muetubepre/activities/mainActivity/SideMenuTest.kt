/*
 * Robolectric tests for MainActivity's side menu and the lyrics picker. Each test puts addresses
 * into Prefs and then launches the activity from its launcher intent. It then clicks views or
 * calls the web page's "AndroidMain" bridge by reflection. Results are checked in four places: the
 * started intents the activity's shadow records, the fragment manager, the latest dialog or popup
 * window, and the lyrics web view's last loaded address. App.mainActivityRef is a static field
 * that outlives each activity, so it is cleared after every test.
 */
package `in`.beltenex.muetubepre.activities.mainActivity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.dialogs.ChooseEmailReasonDialog
import `in`.beltenex.muetubepre.views.dialogs.SelectSongLyricsDialog
import `in`.beltenex.muetubepre.views.webViews.LyricsWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The side menu: its button opens it, each entry shows its word and does its part. */
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test so no test sees an activity kept from an earlier one.
     */
    @After
    fun tearDown() {
        App.mainActivityRef = null
    }

    /**
     * Uses the package's launcher intent, so the activity starts as it would from the home screen;
     * setup() runs it through create, start, resume and becoming visible.
     */
    private fun start(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Runs only the main-looper tasks already due and does not move the clock, so work posted with
     * a delay stays queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search that returns the first ListView under the view, or null when there is
     * none.
     */
    private fun listIn(view: android.view.View): ListView? = when (view) {
        is ListView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { listIn(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun menuButtonOpensTheDrawerAndEveryEntryShowsItsWordAndActs() {
        Prefs.put(app, "homepageURL", "https://home.example/")
        Prefs.put(app, "rateURL", "https://rate.example/")
        Prefs.put(app, "tipsGuidesURL", "https://tips.example/")
        val main = start()
        // The shadow queues each started intent; nextStartedActivity removes the oldest, so the
        // assertions below must consume them in the order of the clicks.
        val started = shadowOf(main)
        val drawer = main.findViewById<DrawerLayout>(ViewIds.drawer_layout)

        main.findViewById<android.view.View>(ViewIds.openSideMenu).performClick()
        // The drawer slides in over the next frames.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Nothing draws during the test, so computeScroll is called by hand to step the
            // drawer's slide; 20 rounds of 50 ms advance the clock one second in all.
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // All nine menu texts are checked; a blank one fails.
        val words = listOf(ViewIds.sideFeedbackText, ViewIds.sideHelpText, ViewIds.sideHomepageMueTubeText,
            ViewIds.sideMueTubeSettingsText, ViewIds.sideRateMueTubeText, ViewIds.sideShareMueTubeText,
            ViewIds.sideSpecialThanksText, ViewIds.sideTipsGuidesText, ViewIds.sideUnlockBannerAdRemovalText)
        words.forEach { assertTrue(main.findViewById<TextView>(it).text.isNotBlank()) }

        main.findViewById<android.view.View>(ViewIds.sideHomepageMueTubeBox).performClick()
        assertEquals(Uri.parse("https://home.example/"), started.nextStartedActivity.data)
        main.findViewById<android.view.View>(ViewIds.sideRateMueTubeBox).performClick()
        assertEquals(Uri.parse("https://rate.example/"), started.nextStartedActivity.data)
        main.findViewById<android.view.View>(ViewIds.sideTipsGuidesBox).performClick()
        assertEquals(Uri.parse("https://tips.example/"), started.nextStartedActivity.data)
        main.findViewById<android.view.View>(ViewIds.sideShareMueTubeBox).performClick()
        // Share is expected wrapped in a chooser, so the intent carries the chooser action and not
        // the wrapped one.
        assertEquals(Intent.ACTION_CHOOSER, started.nextStartedActivity.action)

        main.findViewById<android.view.View>(ViewIds.sideFeedbackBox).performClick()
        // A dialog fragment is added through a queued transaction, so the looper must run before
        // the fragment manager lists it.
        idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is ChooseEmailReasonDialog })

        main.findViewById<android.view.View>(ViewIds.sideUnlockBannerAdRemovalBox).performClick()
        idle()
        // The cast fails the test if the newest dialog is not an AppCompat AlertDialog.
        val unlock = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.ads_title),
            unlock.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString())
    }

    @Test
    fun helpOpensTheSupportPageTheConfigurationNames() {
        Prefs.put(app, "supportURL", "https://support.example/")
        val main = start()

        main.findViewById<android.view.View>(ViewIds.sideHelpBox).performClick()
        idle()
        // Help opens a popup window, and its list is searched for inside the popup's content view.
        val popup = shadowOf(app).latestPopupWindow
        val list = listIn(popup.contentView)!!
        // The popup must offer exactly one entry, the support page.
        assertEquals(1, list.adapter.count)
        list.performItemClick(list.getChildAt(0), 0, list.adapter.getItemId(0))
        idle()
        assertEquals(Uri.parse("https://support.example/"), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun aSongPickedFromTheVideosTracksOpensItsLyricsAndThePickerClosesEvenOnceTheScreenHasStopped() {
        // The loaded address is later expected to contain the picked title with its space encoded,
        // for example "Second song" becomes "Second%20song".
        Prefs.put(app, "lyricsSearchURL", "https://lyrics.example.invalid/?q=>>MUETUBE_SEARCH_QUERY<<")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = controller.get()
        // The bridge is the object registered under "AndroidMain"; the method is made accessible
        // and invoked by reflection, as the page's script would call it.
        val bridge = shadowOf(main.mainWebView!!).getJavascriptInterface("AndroidMain")
        bridge.javaClass.getDeclaredMethod("tracksInVideo", String::class.java).apply { isAccessible = true }
            .invoke(bridge, "[\"First song\", \"Second song\"]")
        // Polls for up to five seconds of real time, sleeping so other threads can progress and
        // idling so their posted results run on the main looper.
        val end = System.currentTimeMillis() + 5000
        while (main.supportFragmentManager.findFragmentByTag("tracks") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        // The cast throws if the picker has still not appeared when the wait ends.
        val picker = main.supportFragmentManager.findFragmentByTag("tracks") as SelectSongLyricsDialog
        // The button is found by the numeric id 2, which the next assertion ties to the second
        // title.
        picker.requireView().findViewById<RadioButton>(2).performClick()
        assertTrue(shadowOf(main.findViewById<LyricsWebView>(R.id.lyricsWebView)).lastLoadedUrl.contains("Second%20song"))

        // the screen stops before the picker's closing delay is over
        controller.pause().stop()
        // Moves the clock 500 ms while the activity is stopped; the delayed close must still
        // remove the picker's fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("tracks"))
    }
}
