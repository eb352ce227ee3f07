/*
 * Checks the date extensions: formatDate and formatTimestamp, startOfDay, formatDateKey, the
 * calendar add helpers, isValidDate and toMinutes2. englishAnd24Hours runs before each test and
 * sets the lc304 pref and the system TIME_12_24 setting. Both the labels and the clock format
 * depend on these two settings.
 */
package `in`.beltenex.muetubepre.utils

import android.provider.Settings
import `in`.beltenex.muetubepre.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DateExtTest {

    /**
     * Calendar months are zero-based, hence Calendar.DECEMBER; set leaves the milliseconds at
     * their current value.
     */
    private val evening: Date = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 13, 20, 5, 30) }.time

    @Before
    fun englishAnd24Hours() {
        Prefs.put(App.AppContext, "lc304", "en")
        Settings.System.putString(App.AppContext.contentResolver, Settings.System.TIME_12_24, "24")
    }

    @Test
    fun datesAreLabelledInTheAppLanguage() {
        assertEquals("13 Dec 2026", evening.formatDate(null, true, null, true, false))
        assertEquals("December 2026", evening.formatDate(null, false, false, true, false))
        assertEquals("13 December 20:05", evening.formatDate(true, null, null, null, null))
        assertEquals("20:05", evening.formatTimestamp())

        // Changing TIME_12_24 between calls changes the next formatTimestamp result, so the
        // setting is read on each call.
        Settings.System.putString(App.AppContext.contentResolver, Settings.System.TIME_12_24, "12")
        assertEquals("8:05 PM", evening.formatTimestamp())
    }

    @Test
    fun daysAndDurationsAreCountedFromMidnightAndRoundedAsAsked() {
        val midnight = evening.startOfDay()
        assertEquals("20261213", formatDateKey(midnight))
        assertEquals(0, midnight.toCalendar().get(Calendar.HOUR_OF_DAY))
        // add(days = -6) is chained for its returned calendar, while add(months = -1) is used
        // inside apply; 13 December gives 7 December and 13 November.
        assertEquals("20261207", formatDateKey(evening.toCalendar().add(days = -6).time))
        assertEquals("20261113", formatDateKey(evening.toCalendar().apply { add(months = -1) }.time))
        assertFalse(isValidDate(null))
        // Date(0), the epoch, counts as invalid just as null does.
        assertFalse(isValidDate(Date(0)))
        assertTrue(isValidDate(evening))

        // 61 rounds up to 2 and down to 1, and 0 stays 0 even when rounding up.
        assertEquals(2, 61.toMinutes2(roundUp = true))
        assertEquals(1, 61.toMinutes2(roundUp = false))
        assertEquals(0, 0.toMinutes2(roundUp = true))
    }
}
