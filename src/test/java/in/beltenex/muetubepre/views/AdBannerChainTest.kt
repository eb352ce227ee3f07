/*
 * Starts MainActivity with an ad pref holding a JSON chain of networks, then advances the main
 * looper by set times to watch the banner move along that chain. Each test writes its prefs before
 * start, because the activity reads them during setup. tearDown clears App.mainActivityRef so the
 * next test starts fresh. After each step the tests read the count kept under notaf302 and the
 * banners placed in the ad box.
 */
package `in`.beltenex.muetubepre.views

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.utils.Prefs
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
import java.time.Duration

/** The banner asks the networks of its chain (pref `ad`) in turn; the stand-in SDKs answer "no fill". */
@RunWith(RobolectricTestRunner::class)
class AdBannerChainTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        App.mainActivityRef = null
    }

    private fun start(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * idleFor advances the main looper's clock by ms and runs everything due by then, so after(0)
     * runs only what is already queued.
     */
    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The loading text view is left out, so an empty list means no network has placed a banner.
     */
    private fun banners(main: MainActivity) =
        main.findViewById<ViewGroup>(ViewIds.adsViewBox).children.filter { it.id != R.id.adLoadingTextView }.toList()

    @Test
    fun unfilledNetworkFallsThroughToTheNextOfTheChain() {
        Prefs.put(app, "ad", """{"chain":"adMob,custom","customUrl":"about:blank"}""")
        val main = start()
        // myAdView is already visible when setup ends, before any network answers.
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.myAdView).visibility)

        after(0)
        assertEquals(1, Prefs.getInt(app, "notaf302", 0))
        assertTrue(banners(main).isEmpty())

        // Five seconds later the custom banner is the only child, so the unfilled adMob left none
        // behind.
        after(5000)
        val shown = banners(main).single()
        assertEquals(R.id.customBannerAd, shown.id)
        assertEquals(View.VISIBLE, shown.visibility)
    }

    @Test
    fun aFailureAtTheEndOfTheChainRetriesTheLastNetworkNotTheFirst() {
        // Custom is first here and iso3C is set; the count rises from 1 to 2 over a further 5 s
        // and no custom banner ever appears.
        Prefs.put(app, "ad", """{"chain":"custom,adMob","customUrl":"about:blank","iso3C":"ZZZ"}""")
        val main = start()

        after(0)
        after(5000)
        assertEquals(1, Prefs.getInt(app, "notaf302", 0))
        after(5000)
        assertEquals(2, Prefs.getInt(app, "notaf302", 0))
        assertFalse(banners(main).any { it.id == R.id.customBannerAd })
    }

    @Test
    fun withBannerAdsOffNothingLoadsUntilTheSettingTurnsThemOn() {
        Prefs.put(app, "ad", """{"chain":"adMob"}""")
        // wa232 false turns banner ads off before the activity starts.
        Prefs.put(app, "wa232", false)
        val main = start()
        after(0)
        assertEquals(View.GONE, main.findViewById<View>(ViewIds.myAdView).visibility)
        assertEquals(0, Prefs.getInt(app, "notaf302", 0))

        Prefs.put(app, "wa232", true)
        // After wa232 is turned back on, releaseAds is what makes the banner load, as the asserts
        // below show.
        main.releaseAds()
        after(0)
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.myAdView).visibility)
        assertEquals(1, Prefs.getInt(app, "notaf302", 0))
    }
}
