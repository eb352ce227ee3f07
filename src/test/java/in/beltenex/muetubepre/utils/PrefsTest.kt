/*
 * Checks that the Prefs object and the Context getPref/putPref extensions share one store. Missing
 * keys give the caller's default. A value written through one form is read back with its type
 * through the other.
 */
package `in`.beltenex.muetubepre.utils

import `in`.beltenex.muetubepre.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {

    @Test
    fun missingKeysGiveTheCallersDefaults() {
        // With no default given, getBoolean returns false and getString returns an empty string,
        // as the last line checks.
        assertFalse(Prefs.getBoolean(App.AppContext, "lipb1"))
        assertTrue(App.AppContext.getPrefBoolean("dismissPopover", true))
        assertEquals(100, App.AppContext.getPrefInt("pipa3", 100))
        assertEquals(1800000, Prefs.getInt(App.AppContext, "if2u", 1800000))
        assertEquals("en", Prefs.getString(App.AppContext, "lc304", "en"))
        assertEquals("", Prefs.getString(App.AppContext, "languagePackJS"))
    }

    @Test
    fun storedValuesKeepTheirTypeWhicheverFormReadsThem() {
        Prefs.put(App.AppContext, "lipb1", true)
        Prefs.put(App.AppContext, "pipa3", 105)
        // The L suffix makes this a Long; the value is beyond Int range and is read back with
        // getPrefLong.
        Prefs.put(App.AppContext, "wslonm33", 1_700_000_000_000L)
        App.AppContext.putPref("uv0", "channel")

        assertTrue(App.AppContext.getPrefBoolean("lipb1"))
        assertEquals(105, Prefs.getInt(App.AppContext, "pipa3", 100))
        assertEquals(1_700_000_000_000L, App.AppContext.getPrefLong("wslonm33"))
        assertEquals("channel", Prefs.getString(App.AppContext, "uv0"))

        // Putting null clears the value, so the following reads fall back to the empty string or
        // to the given default.
        Prefs.put(App.AppContext, "uv0", null)
        assertEquals("", App.AppContext.getPrefString("uv0"))
        assertEquals("none", App.AppContext.getPrefString("uv0", "none"))
    }
}
