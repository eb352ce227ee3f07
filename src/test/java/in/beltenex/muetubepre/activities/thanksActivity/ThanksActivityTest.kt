/*
 * Stores a thanks JSON under "specialThanksJSON" and checks that ThanksActivity builds its word
 * items from it during setup. The JSON holds a string of row words and a second JSON array stored
 * as an escaped string. Each entry in that array has a name, a reason and grid positions.
 */
package `in`.beltenex.muetubepre.activities.thanksActivity

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThanksActivityTest {

    @Test
    fun wordSearchIsBuiltFromTheStoredThanks() {
        // The entry array is an escaped string inside the outer object, so it has to be parsed a
        // second time after the outer JSON.
        Prefs.put(
            App.AppContext, "specialThanksJSON",
            """{"specialThanksListOfRowsArray":"ANNA,XBOB","specialThanksJSONArray":"[{\"name\":\"ANNA\",\"reason\":\"first tester\",\"toColumn\":3},{\"name\":\"BOB\",\"reason\":\"translations\",\"fromRow\":1,\"fromColumn\":1,\"toRow\":1,\"toColumn\":3}]"}"""
        )

        val activity = Robolectric.buildActivity(ThanksActivity::class.java).setup().get()

        // Items keep the array's order, and the second entry's toColumn of 3 comes through.
        assertEquals(listOf("ANNA" to "first tester", "BOB" to "translations"), activity.wordItems.map { it.name to it.reason })
        assertEquals(3, activity.wordItems[1].toColumn)
    }
}
