/*
 * Robolectric tests for the pager inside BottomControlsView. Each test builds the view in a themed
 * AppCompatActivity, gives it the activity's fragment manager and drains the main looper, then
 * reads pages through bottomControlsPagerAdapter. The checks cover which fragment sits at each
 * index, that selectPage(false) moves the pager to the DJ page, how the page count drops when
 * mp04fj4 is stored false, and the irlo3 flag that toggleRepeat flips.
 */
package `in`.beltenex.muetubepre.views.bottomSheets.controls

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.bottomSheets.controls.dj.DjControlsSheet
import `in`.beltenex.muetubepre.views.bottomSheets.controls.player.MainPlayerFragment
import `in`.beltenex.muetubepre.views.bottomSheets.controls.radio.RadioPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bottom controls: player, DJ and radio pages in their pager; the DJ page only while mixing. */
@RunWith(RobolectricTestRunner::class)
class BottomControlsViewTest {

    /**
     * Builds a fresh view on every call. setupView needs the fragment manager, and the looper is
     * drained afterwards so the pager's fragment transactions have run before a test reads the
     * adapter.
     */
    private fun controls(): BottomControlsView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The theme is set before the view is made, because Material components inside it need a
        // Material theme to inflate.
        activity.setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar)
        val view = BottomControlsView(activity)
        activity.setContentView(view)
        view.setupView(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    @Test
    fun pagesAreThePlayerTheDjMixerAndTheRadioAndAskingForTheNonRadioPageShowsTheMixer() {
        val view = controls()
        val adapter = view.bottomControlsPagerAdapter!!
        assertEquals(3, adapter.count)
        assertTrue(adapter.getFragment(0) is MainPlayerFragment)
        assertTrue(adapter.getFragment(1) is DjControlsSheet)
        assertTrue(adapter.getFragment(2) is RadioPlayerFragment)
        assertTrue(adapter.isPlayerSelected)

        // With the DJ page present, the non-radio page is index 1, so the pager's currentItem is
        // expected there.
        view.selectPage(false)
        assertEquals(1, view.findViewById<BottomControlsViewPager>(ViewIds.bottomControlsViewPager).currentItem)
        assertTrue(adapter.isNonRadioSelected)
    }

    @Test
    fun withoutMixingThereIsNoDjPage() {
        // Stored before controls() builds the adapter, so the pages are counted with the flag
        // already false. Without the DJ page, the player at index 0 becomes the non-radio page.
        Prefs.put(App.AppContext, "mp04fj4", false)
        val adapter = controls().bottomControlsPagerAdapter!!
        assertEquals(2, adapter.count)
        assertEquals(0, adapter.getNonRadioPageIndex())
    }

    @Test
    fun repeatWithoutAVideoOnlyFlipsTheStoredFlag() {
        val player = controls().bottomControlsPagerAdapter!!.getFragment(0) as MainPlayerFragment
        player.toggleRepeat()
        // Each read passes the opposite of the expected value as its default, so a flag that was
        // never written fails the check.
        assertTrue(Prefs.getBoolean(App.AppContext, "irlo3", false))
        player.toggleRepeat()
        assertEquals(false, Prefs.getBoolean(App.AppContext, "irlo3", true))
    }
}
