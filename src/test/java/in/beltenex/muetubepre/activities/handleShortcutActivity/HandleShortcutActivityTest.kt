/*
 * Launches HandleShortcutActivity with a given action and checks what it starts. The share action
 * opens a chooser, any other action starts nothing, and both finish the activity.
 */
package `in`.beltenex.muetubepre.activities.handleShortcutActivity

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HandleShortcutActivityTest {

    /**
     * Only create() runs, so the action must be handled in onCreate.
     */
    private fun launch(action: String) = Robolectric.buildActivity(
        HandleShortcutActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), HandleShortcutActivity::class.java).setAction(action)
    ).create().get()

    @Test
    fun shareShortcutOpensChooserWithTheAppLink() {
        val activity = launch("Share MueTube")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT; its text ends with the store id
        // of this package.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + activity.packageName))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownActionJustCloses() {
        val activity = launch("something else")
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}
