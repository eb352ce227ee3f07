/*
 * Tests FunctionHelper's version comparison and update check, its free-space and network checks,
 * link opening, clipboard copy, and the intents it sends to MainService and to the main activity.
 * Robolectric shadows stand in for the package manager, StatFs, connectivity and the application.
 * isNewerVersionAvailable compares the installed versionName with the version stored in Prefs
 * under LATEST_VERSION_KEY.
 */
package `in`.beltenex.muetubepre.helpers

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class FunctionHelperTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun versionsCompareNumberByNumber() {
        // Parts compare as numbers: 10 > 9, so "1.10" counts as newer even though it sorts lower
        // as text.
        assertTrue(FunctionHelper.compareVersions("1.10", "1.9") > 0)
        // The missing third part counts below 1, so "2.0" is older than "2.0.1".
        assertTrue(FunctionHelper.compareVersions("2.0", "2.0.1") < 0)
        // Trailing zero parts do not change the result.
        assertEquals(0, FunctionHelper.compareVersions("3.1", "3.1.0"))
        // A leading "v" and a suffix after a dash are ignored, so "v4.2-beta" equals "4.2".
        assertEquals(0, FunctionHelper.compareVersions("v4.2-beta", "4.2"))

        // Sets the installed version to 5.3.
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply { packageName = app.packageName; versionName = "5.3" }
        )
        // With no stored latest version, no update is reported.
        assertFalse(FunctionHelper.isNewerVersionAvailable())
        Prefs.put(App.AppContext, FunctionHelper.LATEST_VERSION_KEY, "5.3")
        assertFalse(FunctionHelper.isNewerVersionAvailable())
        Prefs.put(App.AppContext, FunctionHelper.LATEST_VERSION_KEY, "5.10")
        // "5.10" beats "5.3" because 10 > 3.
        assertTrue(FunctionHelper.isNewerVersionAvailable())
    }

    @Test
    fun freeSpaceMustExceedTheMinimum() {
        // The number of 4096-byte blocks in MIN_FREE_BYTES; registerStats takes total, free and
        // available blocks.
        val blocks = (FunctionHelper.MIN_FREE_BYTES / 4096).toInt()
        // Twice the minimum is available, which is enough.
        ShadowStatFs.registerStats(app.filesDir, blocks * 4, blocks * 2, blocks * 2)
        assertTrue(FunctionHelper.hasEnoughSpace())
        // Exactly the minimum is not enough, so the check needs strictly more.
        ShadowStatFs.registerStats(app.filesDir, blocks * 4, blocks, blocks)
        assertFalse(FunctionHelper.hasEnoughSpace())
    }

    @Test
    fun networkCountsOnlyWithInternet() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Capabilities with nothing set; the network does not count until NET_CAPABILITY_INTERNET
        // is added.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        assertFalse(FunctionHelper.isNetworkAvailable())
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        assertTrue(FunctionHelper.isNetworkAvailable())
    }

    @Test
    fun linksOpenInTheirAppOrElseTheBrowser() {
        val shadowApp = shadowOf(app)
        // Blank input starts no activity.
        FunctionHelper.openUrlInBrowser(" ")
        assertNull(shadowApp.nextStartedActivity)

        // The trailing space is trimmed before parsing, as the URI compared below shows.
        FunctionHelper.openUrlInBrowser("https://localhost/page ")
        val browser = shadowApp.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://localhost/page"), browser.data)

        // With the package not installed, the intent names no package.
        FunctionHelper.openLinkInPackage("app://localhost/item", "com.example.viewer")
        assertNull(shadowApp.nextStartedActivity.`package`)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.viewer" })
        assertTrue(FunctionHelper.isPackageInstalled("com.example.viewer"))
        FunctionHelper.openLinkInPackage("app://localhost/item", "com.example.viewer")
        assertEquals("com.example.viewer", shadowApp.nextStartedActivity.`package`)

        FunctionHelper.copyToClipboard("https://localhost/shared")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text becomes the first item of the primary clip.
        assertEquals("https://localhost/shared", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun serviceMethodsReachTheMainServiceAndTheActivity() {
        FunctionHelper.startMainService("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING")
        val started = shadowOf(app).nextStartedService
        assertEquals("in.beltenex.muetubepre.services.MainService", started.component!!.className)
        // The method name travels in the extra "4il".
        assertEquals("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_PAUSE_VIDEO_IF_PLAYING", started.getStringExtra("4il"))

        FunctionHelper.sendServiceCallback("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO")
        // The callback goes out as a broadcast with a fixed action and the same "4il" extra.
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_ID", sent.action)
        assertEquals("SERVICE_TO_MAIN_ACTIVITY_CALLBACK_METHOD_NEXT_VIDEO", sent.getStringExtra("4il"))
    }
}
