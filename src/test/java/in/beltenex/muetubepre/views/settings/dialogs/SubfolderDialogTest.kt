/*
 * Drives settings dialogs inside a Robolectric activity and checks what they write to preferences
 * and report back. Every dialog gets the same QueueActions stub, whose onItemSelected appends the
 * key it receives to chosen, so a test can tell whether the dialog accepted its input. A test
 * shows a dialog, idles the main looper so the dialog's views exist, then edits fields and clicks
 * before reading Prefs.
 */
package `in`.beltenex.muetubepre.views.settings.dialogs

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.interfaces.QueueActions
import `in`.beltenex.muetubepre.models.MyID3V2Item
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.views.bottomSheets.SheetActionCallback
import `in`.beltenex.muetubepre.views.bottomSheets.gesture.ChooseGestureActionDialog
import `in`.beltenex.muetubepre.views.dialogs.SlideSwitchDialog
import `in`.beltenex.muetubepre.views.dialogs.SongTagDialogFragment
import `in`.beltenex.muetubepre.views.dialogs.equalizer.EqualizerNameDialog
import `in`.beltenex.muetubepre.views.popupDialogs.chooseNumberPopup.ChooseNumberDialog
import `in`.beltenex.muetubepre.views.popupDialogs.selectPlaylistsFromMixPopup.RemoveFromMixDialog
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
     * Built afresh for every test method, since JUnit creates a new test instance for each one.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Keys reported through onItemSelected, in call order; it stays empty while a dialog refuses
     * its input.
     */
    private val chosen = mutableListOf<String>()
    private val actions = object : QueueActions {
        override fun onItemSelected(id: String) { chosen += id }
        override fun onPlaybackChanged(id: String, currentPlayTime: Int, isPlaying: Boolean, isBuffering: Boolean, isEnded: Boolean) {}
    }

    @After
    fun closeDatabase() {
        // Closing and clearing the singleton keeps one test's database from carrying over into the
        // next.
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
    }

    @Test
    fun aFolderNameIsStoredTrimmedAndABlankOneRefused() {
        val dialog = SubfolderDialog(actions, "if28").also { it.show(activity.supportFragmentManager, "f") }
        // Runs the pending fragment transaction so the dialog's views are created before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Music/", dialog.subfolderTextView.text.toString())

        dialog.subfolderEditText.setText("   ")
        assertFalse(dialog.animationNext.isEnabled)
        // callOnClick invokes the listener even on a disabled view, so this checks that the
        // listener itself refuses blank input and not just the disabled button.
        dialog.animationNext.callOnClick()
        assertTrue(chosen.isEmpty())

        // "  Songs " trims to "Songs", which must reach Prefs under the dialog's key, and the key
        // must be reported exactly once.
        dialog.subfolderEditText.setText("  Songs ")
        dialog.animationNext.performClick()
        assertEquals("Songs", Prefs.getString(activity, "if28"))
        assertEquals(listOf("if28"), chosen)
    }

    @Test
    fun aPlaylistNameIsStoredAsTyped() {
        val dialog = PlaylistDialog(actions, "alarmPlaylist").also { it.show(activity.supportFragmentManager, "p") }
        shadowOf(Looper.getMainLooper()).idle()
        // Unlike the subfolder name, the leading space here must survive into Prefs unchanged.
        dialog.playlistEditText.setText(" Road trip")
        dialog.animationNext.performClick()
        assertEquals(" Road trip", Prefs.getString(activity, "alarmPlaylist"))
        assertEquals(listOf("alarmPlaylist"), chosen)
    }

    @Test
    fun aShownDialogClosesWhenItsActivityIsRecreated() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val sheet = object : SheetActionCallback { override fun onSheetAction() {} }
        // Nine dialogs, each built with constructor arguments, are shown on their own activity.
        val dialogs: List<DialogFragment> = listOf(PlaylistDialog(actions, "p"), SubfolderDialog(actions, "s"),
            TimeDialog(actions, "t"), ChooseNumberDialog(actions, "n"), ChooseGestureActionDialog(actions),
            SongTagDialogFragment(MyID3V2Item(), VideoDownloadEntity(), ""), EqualizerNameDialog(sheet),
            SlideSwitchDialog(true), RemoveFromMixDialog(ArrayList()))
        dialogs.forEachIndexed { index, dialog -> dialog.show(controller.get().supportFragmentManager, "d$index") }
        shadowOf(Looper.getMainLooper()).idle()

        // After recreation the fragment manager must hold none of the nine, so each dialog has to
        // dismiss itself rather than be restored.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), controller.get().supportFragmentManager.fragments)
    }
}
