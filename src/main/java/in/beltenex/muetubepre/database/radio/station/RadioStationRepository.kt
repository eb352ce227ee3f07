/*
 * Stores and queries radio stations through the DAO of the app database, and turns the user's
 * filter choices into raw SQL strings. Three methods repeat the same filter logic: an optional
 * favourites-only test, a free-text search clause, and OR-groups for tags, locations and
 * languages, all joined with AND. buildSearchQuery feeds the paging source behind searchPaged,
 * buildRandomQuery feeds getSingleRandomFromSearch, and countSearchResults builds its own copy as
 * a COUNT query. insert, update and delete post their writes to new single-thread executors and
 * return at once; update and delete first hand a matching entity to the playing service's
 * applyStation.
 */
package `in`.beltenex.muetubepre.database.radio.station

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.sqlite.db.SimpleSQLiteQuery
import io.reactivex.Single
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageEntityModel
import `in`.beltenex.muetubepre.database.radio.location.RadioLocationEntityModel
import `in`.beltenex.muetubepre.database.radio.tags.RadioTagEntityModel
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import kotlinx.coroutines.flow.Flow
import org.apache.commons.lang3.StringUtils
import java.util.concurrent.Executors

class RadioStationRepository {

    /**
     * Fetched once when the repository is built and shared by every method; methods that call it
     * with ?. skip their work when it is null, while those using !! throw instead.
     */
    private var dao = AppDatabase.getDatabase(App.instance).getRadioStationDao()

    /**
     * Either argument may be null or empty, and then only the other one is written; passing both
     * runs two independent writes.
     */
    fun insert(InsertThis: StationEntity?, stations: List<StationEntity>?) {
        if (null != InsertThis) {
            // Each write gets its own new executor, so the call returns before the row is stored,
            // and when both arguments are given the two inserts run on separate threads with no
            // order between them.
            Executors.newSingleThreadExecutor().execute {
                dao?.insertAll(listOf(InsertThis))
            }
        }
        if (!stations.isNullOrEmpty()) {
            Executors.newSingleThreadExecutor().execute {
                dao?.insertAll(stations)
            }
        }
    }

    /**
     * Paging calls pagingSourceFactory again whenever a source is invalidated, so each new source
     * rebuilds the query from the same captured filter arguments; pages hold 200 rows and
     * placeholders are off.
     */
    fun searchPaged(
        allStations: Boolean,
        searchTerm: String,
        radioTagEntityModels: List<RadioTagEntityModel>,
        radioLocationEntityModel: List<RadioLocationEntityModel>,
        radioLanguageEntityModel: List<RadioLanguageEntityModel>
    ): Flow<PagingData<StationEntity>> = Pager(
        // Configure how data is loaded by passing additional properties to
        // PagingConfig, such as prefetchDistance.
        config = PagingConfig(pageSize = 200, enablePlaceholders = false),
        pagingSourceFactory = { searchPagingSource(allStations, searchTerm, radioTagEntityModels, radioLocationEntityModel, radioLanguageEntityModel) }
    ).flow

    /**
     * Builds the WHERE clause from up to five parts joined by AND, each OR-group in parentheses.
     * Example: allStations=false, empty searchTerm, one tag "rock" gives SELECT * FROM
     * radio_station_entity_table WHERE (is_favourite == 1 AND (serialized_tags LIKE '%rock%'))
     * ORDER BY name ASC.
     */
    fun buildSearchQuery(
        allStations: Boolean,
        searchTerm: String,
        radioTagEntityModels: List<RadioTagEntityModel>,
        radioLocationEntityModel: List<RadioLocationEntityModel>,
        radioLanguageEntityModel: List<RadioLanguageEntityModel>
    ): String {

        // The search clause is built even for an empty term, but it is discarded below when
        // searchTerm is empty.
        val searchString = WebScriptHelper.buildSearchWhereClause(searchTerm, StationEntity.searchableFields.toMutableList())
        val safeSearch = when (searchTerm.isEmpty()) {
            true -> {
                null
            }
            false -> {
                "(${searchString})"
            }
        }

        // Single quotes are doubled so a name like O'Neil becomes the SQL literal 'O''Neil' inside
        // the LIKE pattern; the % wildcards on both sides make it a substring match on the
        // serialized column.
        val safeTags = radioTagEntityModels
            .map { "serialized_tags LIKE '%${it.serializedName?.replace("'", "''")}%'" }
            .let { StringUtils.join(it, " OR ") }

        // An empty join is left unwrapped so it never becomes "()"; the takeIf in safeList drops
        // it anyway when the tag list is empty.
        val orTags = when (safeTags.isNullOrEmpty()) {
            true -> {
                safeTags
            }
            false -> {
                "(${safeTags})"
            }
        }

        // Each location adds two tests, country and state, so two locations give
        // (serialized_country LIKE '%A%' OR serialized_state LIKE '%A%' OR serialized_country LIKE
        // '%B%' OR serialized_state LIKE '%B%').
        val safeLocations = radioLocationEntityModel
            .map {
                "serialized_country LIKE '%${it.serializedName?.replace("'", "''")}%' OR serialized_state LIKE '%${it.serializedName?.replace("'", "''")}%'"
            }
            .let { StringUtils.join(it, " OR ") }

        val orLocations = when (safeLocations.isNullOrEmpty()) {
            true -> {
                safeLocations
            }
            false -> {
                "(${safeLocations})"
            }
        }

        val safeLanguages =
            radioLanguageEntityModel.map { "serialized_language LIKE '%${it.serializedName?.replace("'", "''")}%'" }
                .let { StringUtils.join(it, " OR ") }

        val orLanguages = when (safeLanguages.isNullOrEmpty()) {
            true -> {
                safeLanguages
            }
            false -> {
                "(${safeLanguages})"
            }
        }

        // listOfNotNull drops the null parts (no favourites test when allStations is true, no
        // search when the term is empty, and any group whose input list is empty), so only present
        // conditions are joined with AND.
        val safeList = listOfNotNull(
            when (allStations) {
                true -> {
                    null
                }
                false -> {
                    "is_favourite == 1"
                }
            },
            safeSearch,
            orTags.takeIf { radioTagEntityModels.isNotEmpty() },
            orLocations.takeIf { radioLocationEntityModel.isNotEmpty() },
            orLanguages.takeIf { radioLanguageEntityModel.isNotEmpty() }
        )
            .let { StringUtils.join(it, " AND ") }

        // With no filters safeList is empty, the text contains " WHERE ()", and removing it leaves
        // SELECT * FROM radio_station_entity_table ORDER BY name ASC.
        val fullString =
            "SELECT * FROM radio_station_entity_table WHERE (${safeList}) ORDER BY name ASC"
                .replace(" WHERE ()", "")
        return fullString
    }

    /**
     * Same filters as buildSearchQuery, plus an optional UUID exclusion, and it selects one random
     * row.
     */
    fun buildRandomQuery(
        excludeUuid: String?,
        allStations: Boolean,
        searchTerm: String,
        radioTagEntityModels: List<RadioTagEntityModel>,
        radioLocationEntityModel: List<RadioLocationEntityModel>,
        radioLanguageEntityModel: List<RadioLanguageEntityModel>
    ): String {
        val searchString = WebScriptHelper.buildSearchWhereClause(searchTerm, StationEntity.searchableFields.toMutableList())
        val safeSearch = when (searchTerm.isEmpty()) {
            true -> {
                null
            }
            false -> {
                "(${searchString})"
            }
        }

        val safeTags = radioTagEntityModels
            .map { "serialized_tags LIKE '%${it.serializedName?.replace("'", "''")}%'" }
            .let { StringUtils.join(it, " OR ") }

        val orTags = when (safeTags.isNullOrEmpty()) {
            true -> {
                safeTags
            }
            false -> {
                "(${safeTags})"
            }
        }

        val safeLocations = radioLocationEntityModel
            .map {
                "serialized_country LIKE '%${it.serializedName?.replace("'", "''")}%' OR serialized_state LIKE '%${it.serializedName?.replace("'", "''")}%'"
            }
            .let { StringUtils.join(it, " OR ") }

        val orLocations = when (safeLocations.isNullOrEmpty()) {
            true -> {
                safeLocations
            }
            false -> {
                "(${safeLocations})"
            }
        }

        val safeLanguages =
            radioLanguageEntityModel.map { "serialized_language LIKE '%${it.serializedName?.replace("'", "''")}%'" }
                .let { StringUtils.join(it, " OR ") }

        val orLanguages = when (safeLanguages.isNullOrEmpty()) {
            true -> {
                safeLanguages
            }
            false -> {
                "(${safeLanguages})"
            }
        }

        val safeList = listOfNotNull(
            when (allStations) {
                true -> {
                    null
                }
                false -> {
                    "is_favourite == 1"
                }
            },
            safeSearch,
            orTags.takeIf { radioTagEntityModels.isNotEmpty() },
            orLocations.takeIf { radioLocationEntityModel.isNotEmpty() },
            orLanguages.takeIf { radioLanguageEntityModel.isNotEmpty() }
        ).let { StringUtils.join(it, " AND ") }

        // A null or empty excludeUuid adds nothing; otherwise the exclusion stands alone when no
        // other filter exists, or is appended with AND, for example is_favourite == 1 AND
        // stationuuid NOT LIKE 'abc'.
        val finalList = when (excludeUuid.isNullOrEmpty()) {
            true -> safeList
            false -> when (safeList.isEmpty()) {
                true -> {
                    "stationuuid NOT LIKE '${excludeUuid?.replace("'", "''")}'"
                }
                false -> {
                    "${safeList} AND stationuuid NOT LIKE '${excludeUuid?.replace("'", "''")}'"
                }
            }
        }

        // ORDER BY RANDOM() LIMIT 1 returns at most one row, and the " WHERE ()" removal again
        // covers the case with no conditions at all.
        val fullString =
            "SELECT * FROM radio_station_entity_table WHERE (${finalList}) ORDER BY RANDOM() LIMIT 1"
                .replace(" WHERE ()", "")
        return fullString
    }

    /**
     * Repeats the filter assembly inline rather than calling buildSearchQuery, so a change to the
     * filters must be made in all three builders to keep the count matching the paged list.
     */
    fun countSearchResults(
        allStations: Boolean,
        searchTerm: String,
        radioTagEntityModels: List<RadioTagEntityModel>,
        radioLocationEntityModel: List<RadioLocationEntityModel>,
        radioLanguageEntityModel: List<RadioLanguageEntityModel>
    ): Flow<Int>? {
        val searchString = WebScriptHelper.buildSearchWhereClause(searchTerm, StationEntity.searchableFields.toMutableList())
        val safeSearch = when (searchTerm.isEmpty()) {
            true -> {
                null
            }
            false -> {
                "(${searchString})"
            }
        }

        val safeTags = radioTagEntityModels
            .map { "serialized_tags LIKE '%${it.serializedName?.replace("'", "''")}%'" }
            .let { StringUtils.join(it, " OR ") }

        val orTags = when (safeTags.isNullOrEmpty()) {
            true -> {
                safeTags
            }
            false -> {
                "(${safeTags})"
            }
        }

        val safeLocations = radioLocationEntityModel
            .map {
                "serialized_country LIKE '%${it.serializedName?.replace("'", "''")}%' OR serialized_state LIKE '%${it.serializedName?.replace("'", "''")}%'"
            }
            .let { StringUtils.join(it, " OR ") }

        val orLocations = when (safeLocations.isNullOrEmpty()) {
            true -> {
                safeLocations
            }
            false -> {
                "(${safeLocations})"
            }
        }

        val safeLanguages =
            radioLanguageEntityModel.map { "serialized_language LIKE '%${it.serializedName?.replace("'", "''")}%'" }
                .let { StringUtils.join(it, " OR ") }

        val orLanguages = when (safeLanguages.isNullOrEmpty()) {
            true -> {
                safeLanguages
            }
            false -> {
                "(${safeLanguages})"
            }
        }

        val safeList = listOfNotNull(
            when (allStations) {
                true -> {
                    null
                }
                false -> {
                    "is_favourite == 1"
                }
            },
            safeSearch,
            orTags.takeIf { radioTagEntityModels.isNotEmpty() },
            orLocations.takeIf { radioLocationEntityModel.isNotEmpty() },
            orLanguages.takeIf { radioLanguageEntityModel.isNotEmpty() }
        )
            .let { StringUtils.join(it, " AND ") }

        // The SELECT list is COUNT(stationuuid) instead of *, so the query yields a single number
        // for the same filters.
        val fullString =
            "SELECT COUNT(stationuuid) FROM radio_station_entity_table WHERE (${safeList}) ORDER BY name ASC"
                .replace(" WHERE ()", "")

        // Throws if dao is null; otherwise returns the DAO's Flow of counts for this query.
        return dao!!.countStations(SimpleSQLiteQuery(fullString))
    }

    /**
     * Wraps the text from buildSearchQuery in a SimpleSQLiteQuery and asks the DAO for a
     * PagingSource over it; searchPaged uses it as its factory.
     */
    fun searchPagingSource(
        allStations: Boolean,
        searchTerm: String,
        radioTagEntityModels: List<RadioTagEntityModel>,
        radioLocationEntityModel: List<RadioLocationEntityModel>,
        radioLanguageEntityModel: List<RadioLanguageEntityModel>
    ): PagingSource<Int, StationEntity> {

        return dao!!.getPagingSource(
            SimpleSQLiteQuery(
                buildSearchQuery(
                    allStations,
                    searchTerm,
                    radioTagEntityModels,
                    radioLocationEntityModel,
                    radioLanguageEntityModel
                )
            )
        )
    }

    /**
     * Unfiltered counterpart of searchPaged, with the same page size and placeholder settings.
     */
    fun allStationsPaged(): Flow<PagingData<StationEntity>> = Pager(
        // Configure how data is loaded by passing additional properties to
        // PagingConfig, such as prefetchDistance.
        config = PagingConfig(pageSize = 200, enablePlaceholders = false),
        pagingSourceFactory = { allStationsPagingSource() }
    ).flow

    fun allStationsPagingSource(): PagingSource<Int, StationEntity> = dao!!.getAllPagingSource()

    /**
     * Unlike the wrappers below it, this one uses !!, so a null dao throws here instead of
     * returning null.
     */
    fun observeStation(): Flow<StationEntity?> = dao!!.observeAll()

    fun observeStationList(): Flow<List<StationEntity>?>? = dao?.observeAllStations()

    fun liveAllStations(): Single<List<StationEntity>>? =
        dao?.getSingleListOfCurrentFavoritesAndLastPlayed()

    fun liveFavouriteStations(): Single<List<StationEntity>>? =
        dao?.getSingleListOfCurrentFavorites()

    fun liveStations(): Flow<List<StationEntity>>? =
        dao?.getStationsOfFavouritedAndCurrentlyPlaying()

    fun observeStationByUuid(uuid: String): Single<List<StationEntity>>? =
        dao?.findStations(uuid)

    /**
     * Both arguments default to null, so callers can pass one entity, a list, or both.
     */
    fun update(InsertThis: StationEntity? = null, stations: List<StationEntity>? = null) {
        when (InsertThis) {
            null -> Unit
            else -> {
                // Compares the entity with the station the main service reports as current; on a
                // UUID match the updated entity is handed to applyStation before the database
                // write is posted.
                when (App.mainActivity?.mainService?.getCurrentStation()?.stationuuid) {
                    InsertThis.stationuuid -> {
                        App.mainActivity?.mainService?.applyStation(InsertThis)
                    }
                }
                // The write runs later on its own thread, so the service may already hold the new
                // values before the row changes.
                Executors.newSingleThreadExecutor().execute {
                    dao?.insertAll(listOf(InsertThis))
                }
            }
        }
        stations?.takeIf { it.isNotEmpty() }?.let {
            when {
                // any() first checks that the list holds the current station at all, since
                // single() below throws when nothing matches.
                it.any() {
                    it.stationuuid == App.mainActivity?.mainService?.getCurrentStation()?.stationuuid
                } -> {
                    App.mainActivity?.mainService?.applyStation(
                        it.single {
                            it.stationuuid == App.mainActivity?.mainService?.getCurrentStation()?.stationuuid
                        }
                    )
                }
            }
            Executors.newSingleThreadExecutor().execute {
                dao?.insertAll(it)
            }
        }
    }

    /**
     * Suspends until the DAO insert finishes and returns its Long result; !! throws
     * NullPointerException if dao or that result is null.
     */
    suspend fun insertStationForId(InsertThis: StationEntity): Long {
        return dao!!.insert(InsertThis)!!
    }

    /**
     * Suspending form of a random pick: the text from buildRandomQuery goes to getFirstStation,
     * and the return type allows null.
     */
    suspend fun getSingleRandomFromSearch(
        excludeUuid: String?,
        allStations: Boolean,
        searchTerm: String,
        radioTagEntityModels: List<RadioTagEntityModel>,
        radioLocationEntityModel: List<RadioLocationEntityModel>,
        radioLanguageEntityModel: List<RadioLanguageEntityModel>
    ): StationEntity? {
        return dao!!.getFirstStation(
            SimpleSQLiteQuery(
                buildRandomQuery(
                    excludeUuid,
                    allStations,
                    searchTerm,
                    radioTagEntityModels,
                    radioLocationEntityModel,
                    radioLanguageEntityModel
                )
            )
        )
    }

    /**
     * Mirrors update, but the posted executor jobs call deleteAll instead of insertAll.
     */
    fun delete(InsertThis: StationEntity? = null, stations: List<StationEntity>? = null) {
        when (InsertThis) {
            null -> Unit
            else -> {
                // As in update, a match with the current station's UUID passes this entity to
                // applyStation before the delete is posted.
                when (App.mainActivity?.mainService?.getCurrentStation()?.stationuuid) {
                    InsertThis.stationuuid -> {
                        App.mainActivity?.mainService?.applyStation(InsertThis)
                    }
                }
                Executors.newSingleThreadExecutor().execute {
                    dao?.deleteAll(listOf(InsertThis))
                }
            }
        }
        // The same any-then-single rule as update applies: the list must hold the current
        // station's UUID at most once, or single() throws.
        stations?.takeIf { it.isNotEmpty() }?.let {
            when {
                it.any() {
                    it.stationuuid == App.mainActivity?.mainService?.getCurrentStation()?.stationuuid
                } -> {
                    App.mainActivity?.mainService?.applyStation(
                        it.single {
                            it.stationuuid == App.mainActivity?.mainService?.getCurrentStation()?.stationuuid
                        }
                    )
                }
            }
            Executors.newSingleThreadExecutor().execute {
                dao?.deleteAll(it)
            }
        }
    }
}
