/*
 * Opens a fresh SettingsActivity for each check and verifies that rows, stored Prefs values and
 * labels stay in step. One test toggles a row by tapping it. One passes keys to onItemSelected, as
 * a dialog does, and reads the refreshed labels. One shows that the key "uhp232" decides whether
 * the download settings are shown and the ads checkbox is enabled. The screen is rebuilt after
 * that key changes, because the key is read while the screen is set up.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * Builds, starts and resumes a new screen on each call, so it reads the current prefs.
     */
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun rowTapTogglesCheckBoxAndStoresPref() {
        val activity = open()
        val box = activity.findViewById<CheckBox>(ViewIds.mixPlayersCheckBox)
        // With nothing stored, the box starts checked, which matches the default of true used when
        // "mp04fj4" is read below.
        assertTrue(box.isChecked)

        // Clicking the surrounding row, not the box itself, flips the box and stores the new
        // state.
        activity.findViewById<ViewGroup>(ViewIds.mixPlayersBox).performClick()

        assertFalse(box.isChecked)
        assertFalse(Prefs.getBoolean(App.AppContext, "mp04fj4", true))
    }

    @Test
    fun dialogResultRefreshesItsLabel() {
        val activity = open()
        // 90 × 60 × 1000 = 5,400,000 ms, which the label shows as hours and minutes, "1:30".
        Prefs.put(App.AppContext, "if25", 90 * 60 * 1000)
        Prefs.put(App.AppContext, "sdaxtrfm253", 7)

        // onItemSelected takes the key that changed and redraws that row's label from the stored
        // value.
        activity.onItemSelected("if25")
        activity.onItemSelected("sdaxtrfm253")

        assertEquals("1:30", activity.findViewById<TextView>(ViewIds.selfDismissSecondTimeTextView).text.toString())
        assertEquals("7", activity.findViewById<TextView>(ViewIds.selfDismissAfterXXTracksSecondTimeTextView).text.toString())
    }

    @Test
    fun downloadSettingsOnlyForPaidUsersAndAdsLockedUntilThen() {
        var activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.downloadsSettings).visibility)
        assertFalse(activity.findViewById<CheckBox>(ViewIds.adsCheckBox).isEnabled)

        // The screen already open keeps its old state, so a second screen is opened to see the
        // change.
        Prefs.put(App.AppContext, "uhp232", true)
        activity = open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.downloadsSettings).visibility)
        assertTrue(activity.findViewById<CheckBox>(ViewIds.adsCheckBox).isEnabled)
    }
}
