/*
 * Room access to the radio station table. Inserts replace on conflict, so inserting a station with
 * an existing uuid overwrites that row. Reads come in three forms: Flows that emit again when the
 * table changes, RxJava Singles that query once, and paging sources. The raw-query methods take a
 * SQL query built by the caller and list StationEntity as observed, so their Flow and paging
 * results refresh when the table changes.
 */
package `in`.beltenex.muetubepre.database.radio.station

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

@Dao
interface StationDao {
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insert(data: StationEntity): Long?
	
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertAll(data: List<StationEntity>)
	
	@Update
	fun update(data: List<StationEntity>)
	
	@Delete
	fun deleteAll(data: List<StationEntity>)
	
	@Query("SELECT * FROM radio_station_entity_table ORDER BY name COLLATE NOCASE ASC")
	fun observeAll(): Flow<StationEntity>
	
	@Query("SELECT * FROM radio_station_entity_table ORDER BY name COLLATE NOCASE ASC")
	fun observeAllStations(): Flow<List<StationEntity>>
	
	/**
	 * With the default true, returns favourites plus every station that has a last played date.
	 * Passing false returns non-favourites plus every played station.
	 */
	@Query("SELECT * FROM radio_station_entity_table " +
	       "WHERE is_favourite = :favourite " +
		     "OR last_played_date IS NOT NULL " +
		     "ORDER BY name COLLATE NOCASE ASC")
	fun getStationsOfFavouritedAndCurrentlyPlaying(
		favourite: Boolean = true
	): Flow<List<StationEntity>>
	
	@Query("SELECT * FROM radio_station_entity_table WHERE is_favourite = :favourite ORDER BY name COLLATE NOCASE ASC")
	fun getSingleListOfCurrentFavorites(
		favourite: Boolean = true
	):Single<List<StationEntity>>
	
	@Query("SELECT * FROM radio_station_entity_table WHERE is_favourite = :favourite OR last_played_date IS NOT NULL ORDER BY name COLLATE NOCASE ASC")
	fun getSingleListOfCurrentFavoritesAndLastPlayed(
		favourite: Boolean = true
	):Single<List<StationEntity>>
	
	@Query("SELECT * FROM radio_station_entity_table " +
	       "WHERE stationuuid IN (:stationuuids) " +
		     "ORDER BY name COLLATE NOCASE ASC")
	fun findStations(
		stationuuids: String
	):Single<List<StationEntity>>
	
	@RawQuery(
		observedEntities = [StationEntity::class],
	)
	fun countStations(query: SupportSQLiteQuery): Flow<Int>
	
	@RawQuery(
		observedEntities = [StationEntity::class],
	)
	/**
	 * Suspends until the query runs and returns null when it yields no row.
	 */
	suspend fun getFirstStation(query: SupportSQLiteQuery): StationEntity?
	
	@RawQuery(
		observedEntities = [StationEntity::class],
	)
	fun getPagingSource(query: SupportSQLiteQuery,): PagingSource<Int, StationEntity>
	
	@Query("SELECT * FROM radio_station_entity_table ORDER BY name COLLATE NOCASE ASC")
	fun getAllPagingSource(): PagingSource<Int, StationEntity>
}
