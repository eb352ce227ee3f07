/*
 * Checks the SQL that RadioStationRepository.buildSearchQuery builds for the Stations page by
 * running it on four stored stations and reading back their names. listed() turns plain filter
 * values into the tag, location and language models the page passes, each with its normalized form
 * and a true flag. The tests fix the rules: values of one filter are alternatives, different
 * filters and search words must all match, all = false keeps only favourites, and matching ignores
 * accents and case.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageEntityModel
import `in`.beltenex.muetubepre.database.radio.location.RadioLocationEntityModel
import `in`.beltenex.muetubepre.database.radio.station.RadioStationRepository
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.database.radio.tags.RadioTagEntityModel
import `in`.beltenex.muetubepre.models.radio.StationModel
import `in`.beltenex.muetubepre.utils.normalize
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the Stations page filters by: the stored stations its query returns. */
@RunWith(RobolectricTestRunner::class)
class StationFilterRulesTest {

    private fun station(name: String, tags: String, country: String, state: String, language: String, favourite: Boolean = false) =
        StationEntity(StationModel().also {
            // The name doubles as the uuid, so each station has a distinct key.
            it.stationuuid = name
            it.name = name
            it.tags = tags
            it.country = country
            it.state = state
            it.language = language
        }).also { it.isFavourite = favourite }

    @Before
    fun store() {
        AppDatabase.setInstance(null)
        // Alpine Jazz and Café Chanson are the favourites; Harbour Jazz Club is the only one with
        // two languages.
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getRadioStationDao()!!.insertAll(listOf(
            station("Alpine Jazz", "jazz,smooth jazz", "Austria", "Tyrol", "german", favourite = true),
            station("Bayern Klassik", "classical", "Germany", "Bavaria", "german"),
            station("Café Chanson", "chanson,pop", "France", "Île-de-France", "français", favourite = true),
            station("Harbour Jazz Club", "jazz,blues", "Germany", "Hamburg", "english,german"),
        ))
    }

    @After
    fun close() {
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
    }

    /** Names of what the page lists for these filters (chosen values as the page hands them on). */
    private fun listed(
        all: Boolean = true, search: String = "", tags: List<String> = emptyList(),
        locations: List<String> = emptyList(), languages: List<String> = emptyList(),
    ): List<String> {
        val query = RadioStationRepository().buildSearchQuery(all, search,
            tags.map { RadioTagEntityModel(it, normalize(it), true) },
            locations.map { RadioLocationEntityModel(it, normalize(it), true) },
            languages.map { RadioLanguageEntityModel(it, normalize(it), true) })
        // use closes the cursor even when return leaves the block early.
        AppDatabase.getInstance()!!.openHelper.readableDatabase.query(query).use { cursor ->
            return generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndexOrThrow("name")) else null }.toList()
        }
    }

    @Test
    fun aLanguageMatchesTheStationsLanguagesWhateverTheirAccentsOrCase() {
        assertEquals(listOf("Café Chanson"), listed(languages = listOf("Français")))
        // "german" also matches Harbour's "english,german", so one of a station's languages is
        // enough.
        assertEquals(listOf("Alpine Jazz", "Bayern Klassik", "Harbour Jazz Club"), listed(languages = listOf("german")))
        // Two languages are alternatives: Café matches français, Harbour matches english.
        assertEquals(listOf("Café Chanson", "Harbour Jazz Club"), listed(languages = listOf("english", "français")))
    }

    @Test
    fun aLocationIsACountryOrAStateAndValuesOfOneFilterAddUp() {
        // Germany matches the country column.
        assertEquals(listOf("Bayern Klassik", "Harbour Jazz Club"), listed(locations = listOf("Germany")))
        // Île-de-France is a state, not a country, and still matches.
        assertEquals(listOf("Café Chanson"), listed(locations = listOf("Île-de-France")))
        // A state from one station and a country from another add up to both stations.
        assertEquals(listOf("Alpine Jazz", "Café Chanson"), listed(locations = listOf("Tyrol", "France")))
        // jazz picks Alpine and Harbour, pop picks Café.
        assertEquals(listOf("Alpine Jazz", "Café Chanson", "Harbour Jazz Club"), listed(tags = listOf("jazz", "pop")))
    }

    @Test
    fun differentFiltersFavouritesAndSearchWordsMustAllHold() {
        // jazz alone gives Alpine and Harbour; adding Germany drops Alpine, which is in Austria.
        assertEquals(listOf("Harbour Jazz Club"), listed(tags = listOf("jazz"), locations = listOf("Germany")))
        assertEquals(listOf("Alpine Jazz", "Harbour Jazz Club"), listed(tags = listOf("jazz"), languages = listOf("german")))
        // all = false keeps only stations flagged favourite.
        assertEquals(listOf("Alpine Jazz", "Café Chanson"), listed(all = false))
        assertEquals(listOf("Alpine Jazz"), listed(all = false, tags = listOf("jazz")))
        // Both words must match: "jazz" alone would also give Alpine Jazz.
        assertEquals(listOf("Harbour Jazz Club"), listed(search = "jazz club"))
        // "cafe" without the accent finds "Café Chanson".
        assertEquals(listOf("Café Chanson"), listed(search = "cafe"))
        assertEquals(listOf("Alpine Jazz", "Harbour Jazz Club"), listed(search = "jazz", languages = listOf("german")))
    }
}
