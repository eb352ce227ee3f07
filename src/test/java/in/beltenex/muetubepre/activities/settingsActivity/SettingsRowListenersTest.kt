/*
 * Runs MainActivity and SettingsActivity side by side and checks what each settings row does to
 * the live main screen. The lite-mode and hardware-acceleration rows raise restart dialogs. The
 * secondary search tab row notifies the search pager's adapter, and psychedelic mode swaps the
 * main root background. The radio checkbox names the new state and restarts MainActivity, a
 * language change prompts only when the language differs, and turning video off shows a toast. The
 * helpers launch the screens, flush the main looper and read the latest AlertDialog. tearDown
 * clears the static activity reference and Robolectric's dialog record so one test's dialogs do
 * not leak into the next.
 */
package `in`.beltenex.muetubepre.activities.settingsActivity

import android.database.DataSetObserver
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds
import `in`.beltenex.muetubepre.activities.mainActivity.MainActivity
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The settings rows act through their listener objects on the running main screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsRowListenersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Launches with the package's launch intent, as the system would, then runs create, start and
     * resume.
     */
    private fun start(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Runs every task already queued on the main looper; dialogs and listener effects posted there
     * appear only after this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * as? yields null when there is no latest dialog or it is not an AppCompat AlertDialog, and
     * callers then fail at once on !!.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * Returns an empty string when the title view is missing, so a comparison fails instead of
     * throwing.
     */
    private fun titleOf(dialog: AlertDialog) =
        dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() ?: ""

    /**
     * The message sits in the platform's android.R.id.message view, not in the AppCompat title
     * view.
     */
    private fun messageOf(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @After
    fun tearDown() {
        App.mainActivityRef = null
        ShadowDialog.reset()
    }

    @Test
    fun rowsPromptTurnTheSearchPagesAndThePsychedelicLook() {
        val main = start()
        val searchPager = main.findViewById<ViewPager>(ViewIds.searchViewPager)
        var searchPagesChanged = false
        // The flag flips when the adapter calls notifyDataSetChanged, which is how the test sees
        // the search pages being rebuilt.
        searchPager.adapter!!.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() { searchPagesChanged = true }
        })
        val screen = settings()

        // "er04fjq" reads as true by default, so one click stores false; here the restart text
        // appears as the dialog's message, not its title.
        screen.findViewById<ViewGroup>(ViewIds.enableLiteModeBox).performClick()
        idle()
        assertFalse(Prefs.getBoolean(app, "er04fjq", true))
        val prompt = latestDialog()!!
        assertTrue(prompt.isShowing)
        assertEquals(app.getString(R.string.restart_app), messageOf(prompt))

        // Turning the secondary tab on must store true and reach the adapter of the running main
        // screen.
        screen.findViewById<ViewGroup>(ViewIds.showSecondarySearchTabBox).performClick()
        assertTrue(Prefs.getBoolean(app, "dwsst43", false))
        assertTrue(searchPagesChanged)

        screen.findViewById<ViewGroup>(ViewIds.psychedelicModeBox).performClick()
        // idleFor also advances the looper clock by 200 ms, so tasks delayed up to then run too,
        // which plain idle would not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(Prefs.getBoolean(app, "psy73n", false))
        // The root background becomes a ColorDrawable once psychedelic mode is on.
        assertTrue(main.findViewById<View>(ViewIds.mainRootViewOfMainActivity).background is ColorDrawable)
    }

    @Test
    fun radioPromptNamesTheNewStateAndItsButtonStartsTheAppAnew() {
        val main = start()
        val screen = settings()
        val radio = screen.findViewById<CheckBox>(ViewIds.enableLiteModeCheckBox)

        // Setting isChecked directly fires the checkbox listener without a row click; turning it
        // off gives a dialog titled radio_disabled.
        radio.isChecked = false
        idle()
        assertEquals(app.getString(R.string.radio_disabled), titleOf(latestDialog()!!))
        radio.isChecked = true
        idle()
        val prompt = latestDialog()!!
        assertEquals(app.getString(R.string.radio_enabled), titleOf(prompt))

        // The positive button starts MainActivity anew and finishes the old instance.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun languagePromptsOnlyWhenTheChosenLanguageDiffers() {
        start()
        // Selecting position 0 stores "en", so with "en" already stored the choice matches and no
        // prompt should appear.
        Prefs.put(app, "lc304", "en")
        var screen = settings()
        idle()
        // Clears any dialog raised while the screen was set up, so the null check sees only what
        // the selection caused.
        ShadowDialog.reset()
        var spinner = screen.findViewById<Spinner>(ViewIds.languageSpinner)
        // Calls the listener directly instead of changing the spinner, with a null view and id 0.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 0, 0)
        idle()
        assertNull(ShadowDialog.getLatestDialog())

        // With "de" stored, position 0 differs, so the selection writes "en" and shows a titled
        // prompt.
        Prefs.put(app, "lc304", "de")
        screen = settings()
        spinner = screen.findViewById(ViewIds.languageSpinner)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 0, 0)
        idle()
        assertEquals("en", Prefs.getString(app, "lc304"))
        assertTrue(titleOf(latestDialog()!!).isNotEmpty())
    }

    @Test
    fun hardwareAccelerationAlwaysPromptsAndVideoWarnsOnlyWhenTurnedOff() {
        start()
        // Stored before the screen opens, because the screen reads this key during setup.
        Prefs.put(app, "uhp232", true)
        val screen = settings()

        // "eha8y2" reads as true by default, and a click stores false; this prompt carries the
        // restart text in its title.
        screen.findViewById<ViewGroup>(ViewIds.enableHardwareAccelerationBox).performClick()
        idle()
        assertFalse(Prefs.getBoolean(app, "eha8y2", true))
        assertEquals(app.getString(R.string.restart_app), titleOf(latestDialog()!!))

        val video = screen.findViewById<CheckBox>(ViewIds.enableVideoCheckBox)
        // Unchecking video shows the experimental-feature toast.
        video.isChecked = false
        idle()
        assertEquals(app.getString(R.string.experiental_feature), ShadowToast.getTextOfLatestToast())
        // Clears the toast record so the null check below shows that checking the box raises no
        // toast.
        ShadowToast.reset()
        video.isChecked = true
        idle()
        assertNull(ShadowToast.getLatestToast())
        assertTrue(Prefs.getBoolean(app, "ev04fhq", false))
    }
}
