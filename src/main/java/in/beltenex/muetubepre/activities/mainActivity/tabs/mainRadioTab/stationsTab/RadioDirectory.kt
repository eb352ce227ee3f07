package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainRadioTab.stationsTab

import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.config.AppConfig
import `in`.beltenex.muetubepre.database.radio.station.RadioStationRepository
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.models.radio.StationModel
import `in`.beltenex.muetubepre.models.radio.TagModel
import java.net.URLEncoder

/**
 * The radio directory (address [App.radioServer]): its lists of tags, countries, states and
 * languages (name and station count) and the stations of one tag, country, state, language or uuid,
 * read by the fetchers of this package and turned into what the tables store.
 */
internal object RadioDirectory {
    /** Address of one list: "tags", "countries", "states" or "languages". */
    fun listAddress(list: String) = "${App.radioServer}/json/$list"

    /** Address of the stations whose [filter] ("tag", "country", "state", "language", "uuid") is [value]. */
    fun stationsAddress(filter: String, value: String) =
        "${App.radioServer}/json/stations?$filter=${URLEncoder.encode(value, "UTF-8")}"

    /** The stations of an answer; an empty or broken answer gives none, a station without uuid is left out. */
    fun stations(json: String, token: TypeToken<List<StationModel>>): List<StationEntity> =
        parse<StationModel>(json, token).filter { it.stationuuid.isNotEmpty() }.map { StationEntity(it) }

    /** The named values of a list answer (empty names left out). */
    fun names(json: String, token: TypeToken<List<TagModel>>): List<String> =
        parse<TagModel>(json, token).map { it.name.trim() }.filter { it.isNotEmpty() }

    /**
     * Gson returns null for an empty answer, which orEmpty turns into an empty list. Null elements
     * are dropped. Malformed JSON is caught and also gives an empty list.
     */
    private fun <T> parse(json: String, token: TypeToken<List<T>>): List<T> = try {
        AppConfig.gson.fromJson<List<T?>>(json, token.type).orEmpty().filterNotNull()
    } catch (e: JsonParseException) {
        emptyList()
    }

    /**
     * The fetched stations with what only this app knows of each kept from its stored row (favourite,
     * last played, station page), as storing replaces the whole row.
     */
    fun keepLocalState(stations: List<StationEntity>): List<StationEntity> {
        // blockingGet blocks once per station, so this must run off the main thread, as
        // fetchStations does on Dispatchers.IO.
        val repository = RadioStationRepository()
        stations.forEach { station ->
            repository.observeStationByUuid(station.stationuuid)?.blockingGet()?.firstOrNull()?.let {
                // The fetched entities are changed in place, and the same list is returned. A
                // station with no stored row keeps its fetched values.
                station.isFavourite = it.isFavourite
                station.lastPlayedDate = it.lastPlayedDate
                station.orbUrl = it.orbUrl
            }
        }
        return stations
    }
}
