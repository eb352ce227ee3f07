package `in`.beltenex.muetubepre.views.settings.dialogs

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubfolderDialogTest {

    /**
     * A plain activity supplies a fragment manager for the dialogs without the main screen.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val chosen = mutableListOf<String>()
    /**
     * Records the preference key each dialog reports once a value is chosen.
     */
    private val actions = object : QueueActions {
        override fun onItemSelected(id: String) { chosen += id }
        override fun onPlaybackChanged(id: String, currentPlayTime: Int, isPlaying: Boolean, isBuffering: Boolean, isEnded: Boolean) {}
    }

    @After
    fun closeDatabase() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
    }

    @Test
    fun aFolderNameIsStoredTrimmedAndABlankOneRefused() {
        val dialog = SubfolderDialog(actions, "if28").also { it.show(activity.supportFragmentManager, "f") }
        shadowOf(Looper.getMainLooper()).idle()
        // With nothing stored under the key, the shown folder is "Music/".
        assertEquals("Music/", dialog.subfolderTextView.text.toString())

        // Whitespace alone counts as blank, so the next button is disabled.
        dialog.subfolderEditText.setText("   ")
        assertFalse(dialog.animationNext.isEnabled)
        // The listener is called even on a disabled view. It must still store nothing and report
        // nothing.
        dialog.animationNext.callOnClick()
        assertTrue(chosen.isEmpty())

        // Surrounding spaces are trimmed before storing: "  Songs " becomes "Songs".
        dialog.subfolderEditText.setText("  Songs ")
        dialog.animationNext.performClick()
        assertEquals("Songs", Prefs.getString(activity, "if28"))
        assertEquals(listOf("if28"), chosen)
    }

    @Test
    fun aPlaylistNameIsStoredAsTyped() {
        val dialog = PlaylistDialog(actions, "alarmPlaylist").also { it.show(activity.supportFragmentManager, "p") }
        shadowOf(Looper.getMainLooper()).idle()
        // Unlike folder names, a playlist name keeps its leading space.
        dialog.playlistEditText.setText(" Road trip")
        dialog.animationNext.performClick()
        assertEquals(" Road trip", Prefs.getString(activity, "alarmPlaylist"))
        assertEquals(listOf("alarmPlaylist"), chosen)
    }
}
