/*
 * Tests TuneOfTheDayAdapter's pages by instantiating each one into a fresh FrameLayout: position 0
 * shows the tune's title and artist, and position 1 shows the bottom message. When the installed
 * version name is older than the one stored under LATEST_VERSION_KEY, the message becomes the
 * update text and gets a click listener.
 */
package `in`.beltenex.muetubepre.views.tuneOfTheDayView

import android.content.pm.PackageInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.k.TuneOfTheDayEntity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TuneOfTheDayAdapterTest {

    private val app = RuntimeEnvironment.getApplication()
    private val tune = TuneOfTheDayEntity(tuneId = "abc", tuneTitle = "Song", tuneArtist = "Band")

    /**
     * Builds a new adapter on every call, so no page view is reused between checks.
     */
    private fun page(position: Int) =
        TuneOfTheDayAdapter(app, arrayListOf(1, 0), false, tune, null).instantiateItem(FrameLayout(app), position) as View

    @Test
    fun theTunePageShowsTheTuneAndTheOtherTheMessage() {
        val tunePage = page(0)
        assertEquals("Song", tunePage.findViewById<TextView>(R.id.trackTitle).text)
        assertEquals("Band", tunePage.findViewById<TextView>(R.id.trackAuthor).text)

        assertEquals(app.getString(R.string.love_for_developer_bottom_message),
            page(1).findViewById<TextView>(R.id.loveForDeveloperBottomMessage).text)
    }

    @Test
    fun aNewerVersionTurnsTheMessageIntoAnUpdateLink() {
        // The package is installed with version name 1.0 so that the stored 2.0 counts as newer.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = app.packageName; versionName = "1.0" })
        Prefs.put(App.AppContext, FunctionHelper.LATEST_VERSION_KEY, "2.0")

        val message = page(1).findViewById<TextView>(R.id.loveForDeveloperBottomMessage)
        assertEquals(app.getString(R.string.update_this_app_message, "2.0"), message.text.toString())
        // The update text is clickable, unlike a plain message.
        assertEquals(true, message.hasOnClickListeners())
    }
}
