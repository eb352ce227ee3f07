/*
 * Checks RadioDirectory's functions against fixed JSON: how list and station addresses are built,
 * how station answers become StationEntity rows with lower-cased, accent-free search columns, how
 * name lists are read, and how keepLocalState merges fetched stations with stored ones. Malformed
 * or unexpected answers must give empty lists rather than throw.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** How the directory is addressed and what its answers become. */
@RunWith(RobolectricTestRunner::class)
class RadioDirectoryAnswersTest {

    @After
    fun close() {
        // Only the last test opens a database; closing and clearing it here keeps it out of the
        // next test.
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
    }

    @Test
    fun theAddressIsTheSettingUnlessTheConfigurationGivesOneAndValuesAreEncoded() {
        assertEquals("http://127.0.0.1:8090/json/tags", RadioDirectory.listAddress("tags"))
        Prefs.put(RuntimeEnvironment.getApplication(), "radioServer", "http://127.0.0.1:1234")
        // Values are form-encoded as UTF-8: Î becomes %C3%8E, each space +, and & %26.
        assertEquals("http://127.0.0.1:1234/json/stations?state=%C3%8Ele-de-France+%26+co", RadioDirectory.stationsAddress("state", "Île-de-France & co"))
    }

    @Test
    fun stationsBecomeRowsWithTheirSerializedColumnsAndBrokenAnswersGiveNone() {
        val json = """[{"stationuuid":"u1","name":"Café Chanson","url":"http://h/s","url_resolved":"http://h/s.mp3",
            "favicon":"http://h/i.png","tags":"Chanson,Pop","country":"France","countrycode":"FR","state":"Île-de-France",
            "language":"Français","codec":"MP3","bitrate":192,"hls":1,"votes":3},{"name":"no uuid"}]"""
        // The second entry has no stationuuid and is dropped, so single() holds only if just the
        // first survives.
        val station = RadioDirectory.stations(json, RadioStationListTokenA()).single()
        assertEquals("u1", station.stationuuid)
        assertEquals("http://h/s.mp3", station.urlResolved)
        assertEquals("FR", station.countryCode)
        assertEquals(192, station.bitrate)
        assertEquals(1, station.hls)
        // "Café Chanson" becomes "cafe chanson": lower case with accents removed; tags, state and
        // language follow the same rule.
        assertEquals("cafe chanson", station.serializedName)
        assertEquals("chanson,pop", station.serializedTags)
        assertEquals("ile-de-france", station.serializedState)
        assertEquals("francais", station.serializedLanguage)

        assertEquals(emptyList<StationEntity>(), RadioDirectory.stations("", RadioStationListTokenB()))
        assertEquals(emptyList<StationEntity>(), RadioDirectory.stations("<html>busy</html>", RadioStationListTokenC()))
        // An empty body, HTML and a JSON object instead of an array each give an empty list.
        assertEquals(emptyList<StationEntity>(), RadioDirectory.stations("""{"error":"rate limit"}""", RadioStationListTokenD()))
    }

    @Test
    fun listsGiveTheirNamedValues() {
        assertEquals(listOf("jazz", "Île-de-France"),
            RadioDirectory.names("""[{"name":"jazz","stationcount":2},{"name":" ","stationcount":1},{"name":"Île-de-France ","stationcount":4}]""", TagListTypeToken1()))
        // Truncated JSON gives an empty list.
        assertEquals(emptyList<String>(), RadioDirectory.names("[{", TagListTypeToken2()))
    }

    @Test
    fun aFetchedStationKeepsWhatOnlyThisAppKnowsOfIt() {
        AppDatabase.setInstance(null)
        val played = Date(1_700_000_000_000)
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getRadioStationDao()!!
            .insert(StationEntity(stationuuid = "u1", name = "Old", orbUrl = "https://orb/u1", isFavourite = true, lastPlayedDate = played))

        // Results keep the fetched order: u1 matches the stored row, u2 is not stored.
        val (known, new) = RadioDirectory.keepLocalState(
            RadioDirectory.stations("""[{"stationuuid":"u1","name":"New"},{"stationuuid":"u2","name":"Other"}]""", RadioStationListTokenE()))
        // The name follows the fetched answer, while the favourite flag, last played date and
        // orbUrl come from the stored row.
        assertEquals("New", known.name)
        assertTrue(known.isFavourite)
        assertEquals(played, known.lastPlayedDate)
        assertEquals("https://orb/u1", known.orbUrl)
        // A station not stored gets false, null and an empty orbUrl.
        assertEquals(listOf(false, null, ""), listOf(new.isFavourite, new.lastPlayedDate, new.orbUrl))
    }
}
