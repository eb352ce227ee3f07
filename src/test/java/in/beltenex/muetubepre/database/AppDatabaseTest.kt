/*
 * Exercises AppDatabase and its repositories and DAOs on a database file under Robolectric. setUp
 * stores an activity in App.activityRef and clears the cached instance, and tearDown closes and
 * clears it, so each test opens its own instance through getDatabase. Repository writes are read
 * back through waitFor, while direct DAO calls are checked at once. The tests cover the seeding
 * callback, alarm observation, queue ordering and paging, download statuses, stations, languages,
 * daily history rows, and migration of a version 6 file.
 */
package `in`.beltenex.muetubepre.database

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import androidx.paging.PagingSource
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity
import `in`.beltenex.muetubepre.database.alarm.AlarmRepository
import `in`.beltenex.muetubepre.database.equalizer.EqualizerRepository
import `in`.beltenex.muetubepre.database.history.HistoryCountEntity
import `in`.beltenex.muetubepre.database.history.HistoryRepository
import `in`.beltenex.muetubepre.database.l.VideoDownloadDao
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.database.l.VideoDownloadRepository
import `in`.beltenex.muetubepre.database.m.VideoQueueEntityModel
import `in`.beltenex.muetubepre.database.m.VideoQueueRepository
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageEntityModel
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * A getter, so each access returns Robolectric's current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        App.activityRef = Robolectric.buildActivity(Activity::class.java).create().get()
        // Clearing the cached instance makes getDatabase build a new one for this test.
        AppDatabase.setInstance(null)
    }

    @After
    fun tearDown() {
        // The instance is null if the test never opened one, and ?. then skips the close.
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
    }

    /** Polls until the background writes of the repositories have landed. */
    private fun <T> waitFor(read: () -> T, done: (T) -> Boolean): T {
        // Five-second limit; after it the last read is returned even though done is false, so the
        // caller's assertion reports the stale value.
        val end = System.currentTimeMillis() + 5000
        var value = read()
        while (!done(value) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            value = read()
        }
        return value
    }

    /**
     * blockingGet waits on the test thread for the Single's list.
     */
    private fun alarms() = AlarmRepository().getAllEntriesSingle()!!.blockingGet()

    @Test
    fun opensThroughTheGeneratedImplementationAndSeedsAlarmsAndPresets() {
        val db = AppDatabase.getDatabase(context)
        // getDatabase returns the Room-generated AppDatabase_Impl.
        assertTrue(db is AppDatabase_Impl)

        // The prepopulate callback seeds one alarm per weekday value 1..7 and the presets.
        val seeded = waitFor(::alarms) { it.size == 7 }
        assertEquals((1..7).toList(), seeded.map { it.dayOfWeek }.sorted())
        // Every seeded alarm is off and set to 16:20.
        assertTrue(seeded.all { !it.isOn && it.hourOfDay == 16 && it.minuteOfHour == 20 })
        // Looks the preset up by the localized bass title; single() then requires exactly one
        // match.
        val bass = waitFor({
            EqualizerRepository().getPresetsByTitle(context.getString(`in`.beltenex.muetubepre.R.string.genre_bass))!!.blockingGet()
        }) { it.isNotEmpty() }.single()
        // The seeded bass preset's five band values, in order.
        assertEquals(listOf(1000, 800, 200, 0, 0), listOf(bass.band1, bass.band2, bass.band3, bass.band4, bass.band5))
        assertEquals("ic_bass", bass.icon)
    }

    @Test
    fun alarmChangesReachObserversInWeekdayOrder() {
        AppDatabase.getDatabase(context)
        waitFor(::alarms) { it.size == 7 }
        val repository = AlarmRepository()
        // test() subscribes a TestSubscriber that records every list the flowable emits.
        val observer = repository.observeAllEntries()!!.test()
        // Blocks until the first list arrives.
        observer.awaitCount(1)
        // The rows arrive in weekday order 1 to 7 without the test sorting them.
        assertEquals((1..7).toList(), observer.values().last().map { it.dayOfWeek })

        // replaceAll updates the stored weekday rows; the flowable queries again after the write.
        repository.replaceAll(listOf(AlarmEntity(3, 7, 30, "url", "Wake up", true, false, 2)))
        // Waits for a list with any row switched on, which none of the seeded rows are.
        val emitted = waitFor({ observer.values().last() }) { list -> list.any { it.isOn } }
        // single() requires exactly one row for weekday 3, showing that replaceAll updated the row
        // rather than adding one.
        val wednesday = emitted.single { it.dayOfWeek == 3 }
        assertEquals(listOf(7, 30, 2), listOf(wednesday.hourOfDay, wednesday.minuteOfHour, wednesday.playlistVideoCount))
        assertEquals("Wake up", wednesday.alarmTitle)
        observer.dispose()
    }

    @Test
    fun queueKeepsPositionOrderAndRemovesVideos() {
        AppDatabase.getDatabase(context)
        val repository = VideoQueueRepository()
        // Third has position 2 but is passed before Second; the read order a, b, c shows the queue
        // comes back by position, not by insertion order.
        val third = VideoQueueEntityModel(Date(3000), "c", "Third", 2)
        repository.replaceQueue(VideoQueueEntityModel(Date(1000), "a", "First", 0),
            listOf(third, VideoQueueEntityModel(Date(2000), "b", "Second", 1)))
        assertEquals(listOf("a", "b", "c"), repository.getQueueOrNull()!!.blockingGet().map { it.videoIdToQueue })
        // The queue tab pages through the same order.
        val page = runBlocking {
            // A refresh with a null key and a load size of 2 asks for the first two rows; the cast
            // fails on an error or invalid result.
            repository.getPagingSource().load(PagingSource.LoadParams.Refresh(null, 2, false))
        } as PagingSource.LoadResult.Page
        assertEquals(listOf("a", "b"), page.data.map { it.videoIdToQueue })

        // The key is the added date: a video added under an existing date replaces that row.
        repository.addVideo(VideoQueueEntityModel(Date(2000), "d", "Replacement", 1))
        repository.removeVideo(third)
        // Waits until both writes are visible.
        val queue = waitFor({ repository.getQueueOrNull()!!.blockingGet() }) { list -> list.none { it.videoIdToQueue == "c" } && list.any { it.videoIdToQueue == "d" } }
        // a and d remain: b was replaced and c was removed.
        assertEquals(listOf("a", "d"), queue.map { it.videoIdToQueue })

        repository.clearQueue()
        // waitFor returns the list once it is empty; the outer isEmpty fails if the clear did not
        // land within five seconds.
        assertTrue(waitFor({ repository.getQueueOrNull()!!.blockingGet() }) { it.isEmpty() }.isEmpty())
    }

    @Test
    fun downloadsAreKeyedByVideoAndFormatAndCompletedOnesAreCleared() {
        AppDatabase.getDatabase(context)
        val repository = VideoDownloadRepository()
        // The same video id is inserted twice with different formats, and both rows stay.
        repository.insert(VideoDownloadEntity(videoIdToDownload = "v1", videoTitleToDownload = "Song", requestMp4ToDownload = false))
        repository.insert(VideoDownloadEntity(videoIdToDownload = "v1", videoTitleToDownload = "Song video", requestMp4ToDownload = true))
        // runCatching turns a failing read, such as one with no matching row, into null so waitFor
        // can keep polling.
        val mp3 = { runCatching { repository.observeDownloadByVideoId("v1", false)!!.blockingGet() }.getOrNull() }
        val mp4 = { runCatching { repository.observeDownloadByVideoId("v1", true)!!.blockingGet() }.getOrNull() }
        assertEquals("Song video", waitFor(mp4) { it != null }!!.videoTitleToDownload)
        // A newly inserted download has status "DS1".
        assertEquals("DS1", waitFor(mp3) { it != null }!!.downloadStatus)

        // Only the MP3 row is marked done, and clearing completed MP3 rows leaves the MP4 one.
        repository.markCompleted("v1", false)
        // markCompleted with false moves only the MP3 row to "DS4".
        assertEquals("DS4", waitFor(mp3) { it?.downloadStatus == "DS4" }!!.downloadStatus)
        // With false, only completed MP3 rows are removed, and the MP4 row keeps "DS1".
        repository.deleteCompletedEntries(false)
        // waitFor returns null once the MP3 row is gone.
        assertEquals(null, waitFor(mp3) { it == null })
        assertEquals("DS1", mp4()!!.downloadStatus)

        // On the next start the cleanup marks every unfinished download as failed.
        with(VideoDownloadDao) { AppDatabase.getDatabase(context).getVideoDownloadDao().cleanUp() }
        // The unfinished MP4 row moves from "DS1" to "DS3" and is read at once, without waitFor.
        assertEquals("DS3", mp4()!!.downloadStatus)
    }

    @Test
    fun stationsRoundTripAndFavouritesAreFiltered() {
        // RadioStationRepository waits on MainActivity.mainService; the stations go through its DAO.
        val dao = AppDatabase.getDatabase(context).getRadioStationDao()
        // These DAO calls run on the test thread, and the reads that follow do not wait.
        dao.insertAll(listOf(
            StationEntity(stationuuid = "u2", name = "Beta", isFavourite = true),
            StationEntity(stationuuid = "u1", name = "alpha", isFavourite = true),
            StationEntity(stationuuid = "u3", name = "Gamma")))
        val favourites = dao.getSingleListOfCurrentFavorites().blockingGet()
        // The test sorts the names case-insensitively, so the DAO's own order is not checked.
        assertEquals(listOf("alpha", "Beta"), favourites.map { it.name }.sortedBy { it.lowercase() })
        assertEquals("Gamma", dao.findStations("u3").blockingGet().single().name)

        // An entity holding only "u2" is enough to remove that station.
        dao.deleteAll(listOf(StationEntity(stationuuid = "u2")))
        assertEquals(listOf("u1"), dao.getSingleListOfCurrentFavorites().blockingGet().map { it.stationuuid })
    }

    @Test
    fun historyKeepsOneCountRowPerDay() {
        AppDatabase.getDatabase(context)
        val repository = HistoryRepository()
        // The asserts read the first argument as trackCount and the second as
        // tracksTotalDurationSeconds.
        repository.insertEntry(HistoryCountEntity(1, 60))
        val today = { runCatching { repository.getTodaysEntry()!!.blockingGet() }.getOrNull() }
        assertEquals(1, waitFor(today) { it != null }!!.trackCount)
        // A second row for the same day replaces the first.
        repository.insertEntry(HistoryCountEntity(2, 300))
        assertEquals(300, waitFor(today) { it?.trackCount == 2 }!!.tracksTotalDurationSeconds)
        // One row in history shows that the second insert replaced the first.
        assertEquals(1, repository.history!!.size)
    }

    @Test
    fun radioLanguagesKeepTheFirstRowOfAName() {
        val dao = AppDatabase.getDatabase(context).getRadioLanguageDao()
        dao.insert(listOf(RadioLanguageEntityModel("english", "english", true)))
        // The insert ignores a clashing name; only an update changes the stored row.
        dao.insert(listOf(RadioLanguageEntityModel("English", "changed", false)))
        // The flowable emits only selected rows; blockingFirst takes its first list. A row
        // replaced by the second insert would carry its false flag and drop out of this list.
        val stored = dao.getAllSelectedFlowable(true).blockingFirst()
        assertEquals(listOf("english"), stored.map { it.serializedName })
    }

    @Test
    fun aVersion6DatabaseIsMigratedInPlace() {
        AppDatabase.getDatabase(context)
        // Seeding has to finish before the file is closed and changed.
        waitFor(::alarms) { it.size == 7 }
        // The seeding inserts the presets after the alarms: its write ends before the file is changed.
        waitFor({ AppDatabase.getInstance()!!.getEqualizerGenreDao().getAllPresets().blockingFirst() }) { it.size == 23 }
        // Closing and clearing makes the next getDatabase reopen the file and run the migration.
        AppDatabase.getInstance()!!.close()
        AppDatabase.setInstance(null)
        // Turn the file back into version 6: playlist videos without the two author columns.
        SQLiteDatabase.openDatabase(context.getDatabasePath("app-db-225").path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            db.execSQL("DROP TABLE playlist_video_entity_table")
            // video_id is the primary key, and the author columns are absent from this version 6
            // table.
            db.execSQL("CREATE TABLE playlist_video_entity_table (playlist_id TEXT NOT NULL, playlist_title TEXT NOT NULL, " +
                "playlist_title_normalised TEXT NOT NULL, video_added_date INTEGER NOT NULL, video_title TEXT NOT NULL, " +
                "video_title_normalised TEXT NOT NULL, video_artist TEXT NOT NULL, video_artist_normalised TEXT, " +
                "video_position INTEGER NOT NULL, video_currently_in_queue INTEGER NOT NULL, video_currently_shuffling INTEGER NOT NULL, " +
                "video_currently_shuffling_position INTEGER NOT NULL, video_currently_playing INTEGER NOT NULL, " +
                "video_id TEXT NOT NULL, PRIMARY KEY(video_id))")
            // NULL goes into video_artist_normalised, the only nullable column.
            db.execSQL("INSERT INTO playlist_video_entity_table VALUES ('p1', 'Mix', 'mix', 5, 'Song', 'song', 'Artist', NULL, 0, 1, 0, 0, 0, 'v1')")
            // Setting the user version to 6 makes Room treat the file as older and migrate it on
            // open.
            db.version = 6
        }
        val videos = AppDatabase.getDatabase(context).getPlaylistVideoDao().getAllEntries()
        assertEquals(listOf("v1"), videos.map { it.videoId })
        // The migrated row gets an empty string for the new author column.
        assertEquals("", videos.single().playlistAuthor)
    }
}
