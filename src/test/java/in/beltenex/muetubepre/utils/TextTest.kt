/*
 * Checks text cleaning. normalize lowercases, drops accents and punctuation, and collapses spaces.
 * The StringUtils helpers give file names and titles without the characters that
 * containsInvalidFolderCharacters flags.
 */
package `in`.beltenex.muetubepre.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextTest {

    @Test
    fun searchTextAndFileNamesAreCleaned() {
        assertEquals("cafe del mar", normalize("  Café Del  Mar!"))
        assertEquals("", normalize(null))
        assertEquals("AC DC Live", StringUtils.sanitizeFileName("AC/DC: Live?"))
        assertTrue("AC/DC: Live?".containsInvalidFolderCharacters())
        assertFalse(StringUtils.sanitizeFileName("AC/DC: Live?").containsInvalidFolderCharacters())
        // A blank string also counts as invalid, so a name made only of spaces is refused.
        assertTrue("   ".containsInvalidFolderCharacters())
        // The newline and tab each become one space and the trailing space is trimmed.
        assertEquals("Title with tabs", StringUtils.sanitize("Title\nwith\ttabs "))
        assertEquals("", StringUtils.nullToEmpty(null))
    }
}
