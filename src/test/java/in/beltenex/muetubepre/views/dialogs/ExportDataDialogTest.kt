/*
 * Checks that ExportDataDialog.exportData returns a zip holding the database file and the default
 * shared-preferences XML, and that a key written through Prefs appears in that XML. After each
 * test the database singleton is closed and cleared.
 */
package `in`.beltenex.muetubepre.views.dialogs

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class ExportDataDialogTest {

    @After
    fun closeDatabase() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
    }

    @Test
    fun exportPacksDatabaseAndPreferences() {
        val app = RuntimeEnvironment.getApplication()
        Prefs.put(App.AppContext, "lc304", "en")
        // Opening a writable database makes Room create the file on disk before the export runs.
        AppDatabase.getDatabase(app).openHelper.writableDatabase

        val zip = ExportDataDialog.exportData(app)

        val text = ZipFile(zip).use { file ->
            val names = file.entries().toList().map { it.name }
            // The message lists every entry name when the database file is absent.
            assertTrue(names.toString(), "databases/app-db-225" in names)
            // single() fails unless exactly one shared-prefs entry ends with _preferences.xml.
            val prefs = names.single { it.startsWith("shared_prefs/") && it.endsWith("_preferences.xml") }
            file.getInputStream(file.getEntry(prefs)).reader().readText()
        }
        assertTrue(text.contains("name=\"lc304\""))
    }
}
