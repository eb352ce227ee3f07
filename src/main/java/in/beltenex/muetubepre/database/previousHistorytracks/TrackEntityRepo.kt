package `in`.beltenex.muetubepre.database.previousHistorytracks

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import androidx.sqlite.db.SimpleSQLiteQuery

import h.b.q_2

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.net.WebScriptHelper
import `in`.beltenex.muetubepre.utils.formatDateKey
import `in`.beltenex.muetubepre.utils.isValidDate

import java.util.concurrent.Executors

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TrackEntityRepo {

        /**
         * Created once per repo instance from the activity reference held by App.
         */
        private var dao: TrackDao? =
                AppDatabase.getInstance(App.activityRef).historyDao()

        fun insert(
                track: TrackEntityModel? = null,
                tracks: List<TrackEntityModel>? = null
        ) {
                if (track != null)
                        // Each call starts a fresh single-thread executor so Room writes stay off
                        // the calling thread; separate calls are not ordered against each other.
                        Executors.newSingleThreadExecutor().execute {
                                dao?.insert(l.w.n_2.d(track))
                        }
                // An empty list is skipped so no executor is started for nothing.
                if (tracks != null && tracks.isNotEmpty())
                        Executors.newSingleThreadExecutor().execute { dao?.insert(tracks) }
        }

        fun delete(
                track: TrackEntityModel? = null,
                tracks: List<TrackEntityModel>? = null
        ) {
                if (track != null)
                        // Deletes match rows by the station_uuid and video_id key only.
                        Executors.newSingleThreadExecutor().execute { dao?.delete(l.w.n_2.d(track)) }
                if (tracks != null && tracks.isNotEmpty())
                        Executors.newSingleThreadExecutor().execute { dao?.delete(tracks) }
        }

        fun clearAll() {
                Executors.newSingleThreadExecutor().execute { dao?.deleteAll() }
        }

        /** Returns a paged search source of the tracks that match the [searchTerm]. */
        fun searchTracks(searchTerm: String) = dao!!.pagingSource(
                SimpleSQLiteQuery(
                        "SELECT * FROM track_entity_table WHERE (${
                                WebScriptHelper.buildSearchWhereClause(
                                        searchTerm,
                                        TrackEntityModel.searchColumns
                        )
                }) ORDER BY video_added_date DESC"
                                .replace(" WHERE ()", "")
                )
        )

        /** Returns paged stream of `TrackState`s. */
        fun getPreviousPagingNew(searchTerm: String): Flow<PagingData<TrackState>> {
                // Each refresh calls searchTracks again, so a new raw query is built from the same
                // search term.
                val newPager = Pager(
                        pagingSourceFactory = { searchTracks(searchTerm) },
                        config = PagingConfig(
                                pageSize = 200,
                                enablePlaceholders = false
                        )
                ).flow

                // Separators are inserted after mapping, since the check needs TrackItem values on
                // both sides.
                return newPager.map {
                        it.map { model ->
                                TrackState.TrackItem(model) as TrackState
                        }.insertSeparators { before: TrackState?, after: TrackState? ->
                                when {
                                        // A header goes before the first item and wherever two
                                        // neighbouring tracks fall on different day keys.
                                        isDifferentDate(before, after) ->
                                                TrackState.DateSeparator(
                                                        if (after is TrackState.TrackItem)
                                                                after.item.video_added_date
                                                        else
                                                                null
                                                )
                                        else -> null
                                }
                        }
                }
        }

        /**
         * Returns false at the end of the list, so no separator is ever appended after the last
         * track.
         */
        fun isDifferentDate(sBefore: TrackState?, sAfter: TrackState?): Boolean {
                val before = sBefore as? TrackState.TrackItem
                val after = sAfter as? TrackState.TrackItem

                return when {
                        // At the start of the list, the result depends on isValidDate for the
                        // first track's date.
                        sBefore == null && after != null -> {
                                !isValidDate(after.item.video_added_date)
                        }
                        // Two tracks on the same formatted day key share one separator.
                        before != null && after != null -> {
                                val differentDate =
                                        formatDateKey(before.item.video_added_date) != formatDateKey(
                                                after.item.video_added_date
                                        )
                                differentDate
                        }
                        else -> false
                }
        }

        fun observeAllTracks(): Flow<TrackEntityModel> {
                // Throws if the DAO was never set.
                return kotlinx.coroutines.h3.f_2.g(dao!!.observeAll())
        }

        /**
         * Returns null instead of throwing when no DAO is available.
         */
        fun observeTracks(): q_2<List<TrackEntityModel>>? {
                return dao?.observeTracks()
        }
}
