/*
 * Drives the settings screen's dark-mode row while a MainActivity is running, and feeds progress
 * values into the JavaScript bridge of the DarkModeWebView that the main screen hosts. The
 * progress is read from the view's private "done" field by reflection. Each report calls the
 * bridge's private sendUpdateToAndroid method and then idles the main looper so posted updates
 * land. MainActivity is built before the click, and the page is looked up inside its frame layout
 * only after the click.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.circularProgress.DarkModeProgressView
import `in`.beltenex.muetubepre.views.webViews.DarkModeWebView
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
import androidx.appcompat.app.AlertDialog
import android.widget.TextView

/** The settings' dark-mode progress follows what the hidden dark-mode page reports. */
@RunWith(RobolectricTestRunner::class)
class DarkModeProgressTest {
    /**
     * A getter, so every access asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Clears the static main-activity reference so the next test does not see this test's
        // activity.
        App.mainActivityRef = null
    }

    /**
     * Reads the private float by reflection; the values 0.33 after the click and 1 at the end show
     * that it holds a fraction, not a percentage.
     */
    private fun progressOf(view: DarkModeProgressView): Float =
        DarkModeProgressView::class.java.getDeclaredField("done").apply { isAccessible = true }.getFloat(view)

    private fun report(webView: WebView, progress: Int) {
        // Fetches the object registered on the WebView under the name "AndroidDarkMode", which the
        // page's script calls.
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidDarkMode")
        bridge.javaClass.getDeclaredMethod("sendUpdateToAndroid", Int::class.java)
            .apply { isAccessible = true }.invoke(bridge, progress)
        // Runs whatever the bridge posted to the main thread, so the caller's assertion sees the
        // update.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun progressFollowsTheHiddenPageUntilItAsksForTheRestart() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val progress = screen.findViewById<DarkModeProgressView>(ViewIds.darkModeProgressView)

        // Tapping the row starts the process, and the progress is already 0.33 before any report
        // arrives.
        screen.findViewById<ViewGroup>(ViewIds.darkModeBox).performClick()
        assertEquals(0.33f, progressOf(progress), 0.001f)
        // single() requires exactly one DarkModeWebView in the frame once the row has been tapped.
        val page = main.findViewById<ViewGroup>(R.id.junkDarkModeViewFrameLayout).children
            .filterIsInstance<DarkModeWebView>().single()

        // A report of 66 out of 100 shows as 0.66 on the view.
        report(page, 66)
        assertEquals(0.66f, progressOf(progress), 0.001f)

        report(page, 100)
        assertEquals(1f, progressOf(progress), 0.001f)
        // At 100, the key "42fw" is stored as true and a dialog titled with the restart text
        // appears.
        assertTrue(Prefs.getBoolean(app, "42fw", false))
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.restart_app_to_enable_dark_mode),
            prompt.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString())
    }
}
