/*
 * Gives UI code access to radio station storage by forwarding every call to one
 * RadioStationRepository created when the view model is built. Write methods accept a single
 * station, a list, or both, and pass them on unchanged. Read methods return the repository's
 * streams, and several of them are wrapped in distinctUntilChanged so collectors skip consecutive
 * equal emissions. The search methods share one filter set: a favourites flag, a search term,
 * tags, locations and languages. That set feeds the paged, count and random lookups.
 */
package `in`.beltenex.muetubepre.database.radio.stations

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageEntityModel
import `in`.beltenex.muetubepre.database.radio.location.RadioLocationEntityModel
import `in`.beltenex.muetubepre.database.radio.station.RadioStationRepository
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.database.radio.tags.RadioTagEntityModel
import kotlinx.coroutines.flow.distinctUntilChanged

class RadioStationEntityViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Assigned once in init and never reassigned in this class, so both the !! and the ?. calls
     * below reach the same repository.
     */
    private var repository: RadioStationRepository? = null

    init {
        repository = RadioStationRepository()
    }

    /**
     * This is a suspend call, so it must be made from a coroutine, and it returns whatever the
     * repository's insertStationForId produces.
     */
    suspend fun insertStationForId(station: StationEntity) = repository!!.insertStationForId(station)

    /**
     * Both arguments default to null and are forwarded together, so the repository decides what to
     * do when neither is given.
     */
    fun saveStation(station: StationEntity? = null, stations: List<StationEntity>? = null) {
        repository?.insert(station, stations)
    }

    fun updateStation(station: StationEntity? = null, stations: List<StationEntity>? = null) {
        repository?.update(station, stations)
    }

    fun deleteStation(station: StationEntity? = null, stations: List<StationEntity>? = null) {
        repository?.delete(station, stations)
    }

    /**
     * distinctUntilChanged keeps a collector from reacting again when the same current station is
     * emitted twice in a row.
     */
    fun getCurrentStation() = repository!!.observeStation().distinctUntilChanged()

    fun getSelectedStations() = repository?.liveStations()?.distinctUntilChanged()

    fun getAllStations() = repository?.observeStationList()?.distinctUntilChanged()

    /**
     * Paged emissions go through the same filter, so an identical consecutive emission is dropped.
     */
    fun getAllStationsPaged() = repository?.allStationsPaged()?.distinctUntilChanged()

    /**
     * Unlike the reads above, this stream and the next two are returned without duplicate
     * filtering.
     */
    fun getStationsObservable() = repository?.liveAllStations()

    fun getSelectedStationsObservable() = repository?.liveFavouriteStations()

    fun getStationByUuid(uuid : String) = repository?.observeStationByUuid(uuid)

    /**
     * Returns null either when the repository finds no match or when repository is null; sort is
     * passed through as a plain string.
     */
    suspend fun getSingleRandomFromSearch(searchTerm: String?, favouriteStationOnly: Boolean, sort: String,
                                          tags: List<RadioTagEntityModel>, locations: List<RadioLocationEntityModel>, languages : List<RadioLanguageEntityModel>
    ) : StationEntity? = repository?.getSingleRandomFromSearch(searchTerm, favouriteStationOnly, sort, tags, locations, languages)

    /**
     * Takes the same filter arguments as getSearchCount, so passing identical values to both keeps
     * a shown count in step with the paged list.
     */
    fun getSearchPagingData(
        favouriteStationOnly: Boolean,
        searchTerm: String,
        tags: List<RadioTagEntityModel>,
        locations: List<RadioLocationEntityModel>,
        languages: List<RadioLanguageEntityModel>,
    ) = repository!!.searchPaged(favouriteStationOnly,
        searchTerm,
        tags,
        locations,
        languages
    ).distinctUntilChanged()

    fun getSearchCount(
        favouriteStationOnly: Boolean,
        searchTerm: String,
        tags: List<RadioTagEntityModel>,
        locations: List<RadioLocationEntityModel>,
        languages: List<RadioLanguageEntityModel>,
    ) = repository?.countSearchResults(favouriteStationOnly,
        searchTerm,
        tags,
        locations,
        languages
    )
}
