/*
 * Wraps the track DAO so callers never touch Room directly. Writes and deletes are sent to
 * background executors and return at once, while reads hand back Room's Flow, Single or paging
 * source. A search term becomes a raw SQL query. That query is paged 200 rows at a time. Each row
 * is wrapped as a TrackItem, and a DateSeparator goes in wherever the date key changes between
 * neighbours, and before the first row when its date is valid.
 */
package `in`.beltenex.muetubepre.database.previousHistorytracks

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import androidx.sqlite.db.SimpleSQLiteQuery

import io.reactivex.Single

import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.AppDatabase
import `in`.beltenex.muetubepre.helpers.WebScriptHelper
import `in`.beltenex.muetubepre.utils.formatDateKey
import `in`.beltenex.muetubepre.utils.isValidDate

import java.util.concurrent.Executors

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.distinctUntilChanged

class TrackEntityRepo {

        /**
         * The DAO is fetched once, when the repo is built. The write methods use safe calls and do
         * nothing while it is null, but searchTracks and observeAllTracks use !! and would throw.
         */
        private var dao: TrackDao? =
                AppDatabase.getDatabase(App.activityRef).getTrackDao()

        fun insert(
                track: TrackEntity? = null,
                tracks: List<TrackEntity>? = null
        ) {
                // Both arguments may be given. Each is written by its own new single-thread
                // executor, so the two inserts have no set order relative to each other.
                if (track != null)
                        Executors.newSingleThreadExecutor().execute {
                                dao?.insert(listOf(track))
                        }
                // An empty list is skipped, so no empty insert reaches Room.
                if (tracks != null && tracks.isNotEmpty())
                        Executors.newSingleThreadExecutor().execute { dao?.insert(tracks) }
        }

        fun delete(
                track: TrackEntity? = null,
                tracks: List<TrackEntity>? = null
        ) {
                // As in insert, the single track and the list are deleted on separate executors.
                // An empty list is skipped.
                if (track != null)
                        Executors.newSingleThreadExecutor().execute { dao?.delete(listOf(track)) }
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
                                        TrackEntity.searchColumns.toMutableList()
                        )
                }) ORDER BY video_added_date DESC"
                                .replace(" WHERE ()", "")
                )
        )

        /** Returns paged stream of `TrackState`s. */
        fun getPreviousPagingNew(searchTerm: String): Flow<PagingData<TrackState>> {
                // The factory is called again whenever a paging source is invalidated, which
                // happens on every track table change. Placeholders are off, so only loaded rows
                // are shown.
                val newPager = Pager(
                        pagingSourceFactory = { searchTracks(searchTerm) },
                        config = PagingConfig(
                                pageSize = 200,
                                enablePlaceholders = false
                        )
                ).flow

                // The outer map runs over each PagingData emission, and the inner map wraps each
                // entity as a TrackItem.
                return newPager.map {
                        it.map { model ->
                                TrackState.TrackItem(model) as TrackState
                        }.insertSeparators { before: TrackState?, after: TrackState? ->
                                when {
                                        // The separator carries the date of the item below it.
                                        // Rows at 9:00 and 18:00 on the same day share one key and
                                        // get no separator, while a row from the day before gets a
                                        // separator with its own date.
                                        isDifferentDate(before, after) ->
                                                TrackState.DateSeparator(
                                                        if (after is TrackState.TrackItem)
                                                                after.item.videoAddedDate
                                                        else
                                                                null
                                                )
                                        else -> null
                                }
                        }
                }
        }

        /**
         * At the top of the list (before is null), a header is added only if the first item's date
         * passes isValidDate. At the end (after is null), no separator is added.
         */
        fun isDifferentDate(sBefore: TrackState?, sAfter: TrackState?): Boolean {
                val before = sBefore as? TrackState.TrackItem
                val after = sAfter as? TrackState.TrackItem

                return when {
                        sBefore == null && after != null -> {
                                isValidDate(after.item.videoAddedDate)
                        }
                        before != null && after != null -> {
                                // Dates are compared by formatDateKey rather than as Date values,
                                // so two times that give the same key count as the same date.
                                val differentDate =
                                        formatDateKey(before.item.videoAddedDate) != formatDateKey(
                                                after.item.videoAddedDate
                                        )
                                differentDate
                        }
                        else -> false
                }
        }

        fun observeAllTracks(): Flow<TrackEntity?> {
                // Equal TrackEntity emissions in a row are dropped, and data class equality
                // compares every constructor field.
                return dao!!.observeAll().distinctUntilChanged()
        }

        fun observeTracks(): Single<List<TrackEntity>>? {
                // Returns null when the DAO is null.
                return dao?.observeTracks()
        }
}
