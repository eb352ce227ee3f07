/*
 * Declares the Room database of fifteen entity tables at schema version 7 and hands out one shared
 * instance of it. Callers go through getDatabase, which builds the database once and stores it in
 * a volatile field; the DAO getters then give access to the tables. When the database file is
 * first created, PrepopulateCallback queues background tasks that insert fixed alarm rows and
 * equalizer presets, plus random history rows in debug mode. Those tasks read the stored shared
 * instance rather than the handle passed to the callback. Existing files at versions 1 to 6 are
 * brought forward one step at a time by the migration objects, with destructive recreation as the
 * last resort.
 */
package `in`.beltenex.muetubepre.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.database.alarm.AlarmDao
import `in`.beltenex.muetubepre.database.alarm.AlarmEntity
import `in`.beltenex.muetubepre.database.equalizer.EqualizerDao
import `in`.beltenex.muetubepre.database.equalizer.EqualizerPreset
import `in`.beltenex.muetubepre.database.history.HistoryDao
import `in`.beltenex.muetubepre.database.history.HistoryCountEntity
import `in`.beltenex.muetubepre.database.playlist.PlaylistDao
import `in`.beltenex.muetubepre.database.playlist.PlaylistEntity
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoDao
import `in`.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntity
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistDao as PreviousPlaylistDao
import `in`.beltenex.muetubepre.database.playlisthistory.PlaylistHistoryEntity
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageDao
import `in`.beltenex.muetubepre.database.radio.language.RadioLanguageEntityModel
import `in`.beltenex.muetubepre.database.radio.location.RadioLocationDao
import `in`.beltenex.muetubepre.database.radio.location.RadioLocationEntityModel
import `in`.beltenex.muetubepre.database.radio.recording.RecordingDao
import `in`.beltenex.muetubepre.database.radio.recording.RecordingEntity
import `in`.beltenex.muetubepre.database.radio.station.StationDao
import `in`.beltenex.muetubepre.database.radio.station.StationEntity
import `in`.beltenex.muetubepre.database.radio.tags.RadioTagDao
import `in`.beltenex.muetubepre.database.radio.tags.RadioTagEntityModel
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackDao
import `in`.beltenex.muetubepre.database.previousHistorytracks.TrackEntity
import `in`.beltenex.muetubepre.database.k.TuneOfTheDayDao
import `in`.beltenex.muetubepre.database.k.TuneOfTheDayEntity
import `in`.beltenex.muetubepre.database.l.VideoDownloadDao
import `in`.beltenex.muetubepre.database.l.VideoDownloadEntity
import `in`.beltenex.muetubepre.database.m.VideoQueueDao
import `in`.beltenex.muetubepre.database.m.VideoQueueEntityModel
import `in`.beltenex.muetubepre.utils.add
import `in`.beltenex.muetubepre.utils.random
import `in`.beltenex.muetubepre.utils.toCalendar
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Each class listed here becomes a table. Raising version needs a Migration that reaches the new
 * number registered in buildDatabase, or the destructive fallback wipes the data. exportSchema
 * asks Room to write out the schema of each version at build time.
 */
@Database(entities =
[
    AlarmEntity::class,
    EqualizerPreset::class,
    HistoryCountEntity::class,
    PlaylistEntity::class,
    PlaylistVideoEntity::class,
    PlaylistHistoryEntity::class,
    TrackEntity::class,
    TuneOfTheDayEntity::class,
    VideoDownloadEntity::class,
    VideoQueueEntityModel::class,
    RadioLanguageEntityModel::class,
    RadioLocationEntityModel::class,
    RecordingEntity::class,
    StationEntity::class,
    RadioTagEntityModel::class],
    version = 7,
    exportSchema = true)
/**
 * Lets Room store the Date fields of these entities, such as the added dates on TrackEntity, as
 * Long columns through converter.
 */
@TypeConverters(converter::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates the implementation of every abstract DAO getter in this class, so none of
     * them has a body here.
     */
    abstract fun getAlarmDao(): AlarmDao
    abstract fun getEqualizerGenreDao(): EqualizerDao
    abstract fun getHistoryDao(): HistoryDao
    abstract fun getPlaylistDao(): PlaylistDao
    abstract fun getPlaylistVideoDao(): PlaylistVideoDao
    /**
     * Returns the DAO from the playlisthistory package, imported under an alias because its class
     * name clashes with the PlaylistDao returned by getPlaylistDao.
     */
    abstract fun getPreviousPlaylistDao(): PreviousPlaylistDao

    abstract fun getTrackDao(): TrackDao
    abstract fun getTuneOfTheDayDao(): TuneOfTheDayDao
    abstract fun getVideoDownloadDao(): VideoDownloadDao
    abstract fun getVideoQueueDao(): VideoQueueDao
    abstract fun getRadioLanguageDao(): RadioLanguageDao
    abstract fun getRadioLocationDao(): RadioLocationDao
    abstract fun getRadioStationDao(): StationDao
    abstract fun getRadioRecordingDao(): RecordingDao
    abstract fun getRadioTagDao(): RadioTagDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Returns the handle without building anything, so it yields null before the first
         * getDatabase call or after setInstance(null); both seed tasks depend on this lookup.
         */
        fun getInstance(): AppDatabase? = INSTANCE

        /**
         * Double-checked locking: the outer getInstance check skips the lock once the handle
         * exists, and the second check inside synchronized stops two threads that both saw null
         * from building two databases. The new instance is stored through setInstance before the
         * lock is released, so every later caller receives that same object.
         */
        fun getDatabase(context: Context): AppDatabase {
            return getInstance() ?: synchronized(this) {
                getInstance()
                    ?: buildDatabase(context)
                        .also { setInstance(it) }
            }
        }

        /**
         * Room matches migrations by their start and end versions and chains them, so a version 4
         * file runs 4 to 5, then 5 to 6, then 6 to 7. fallbackToDestructiveMigration makes Room
         * drop and recreate all tables when no chain reaches version 7 instead of throwing.
         * allowMainThreadQueries turns off Room's check that rejects queries made on the main
         * thread.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return Room
                .databaseBuilder(
                    context,
                    AppDatabase::class.java,
                    "app-db-225"
                )
                .allowMainThreadQueries()
                .addCallback(PrepopulateCallback())
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * Replaces the shared handle without locking and without closing the previous one; passing
         * null makes the next getDatabase call build a fresh instance.
         */
        fun setInstance(database: AppDatabase?) {
            AppDatabase.INSTANCE = database
        }

        /**
         * Fills the database with the default alarms and equalizer presets
         * and, in debug mode, with sample history tracks.
         */
        class PrepopulateCallback : RoomDatabase.Callback() {
            /**
             * Room calls this when the database file is created with no prior version, not for
             * files upgraded through the migrations, so upgraded installs get no seed rows. The
             * rows are only built here; the inserts run later on other threads.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)

                // Each AlarmEntity is built from a single distinct integer from 1 to 7; the seven
                // objects are inserted together by SeedGenresTask.
                val alarmOn = AlarmEntity(2)
                val alarmOff = AlarmEntity(3)
                val alarmTimerOn = AlarmEntity(4)
                val alarmTimerOff = AlarmEntity(5)
                val alarmSleepOn = AlarmEntity(6)
                val alarmSleepOff = AlarmEntity(7)
                val alarmDownload = AlarmEntity(1)

                // Twenty-three presets, each made of a localized name from string resources, an
                // icon name and five integers given in the same order for every entry; Custom and
                // Flat both carry all zeros. Names are resolved through App.AppContext at creation
                // time, so the stored text is in the locale in effect at that moment.
                val presets = arrayListOf(
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_acoustic),
                        "ic_acoustic",
                        700, 300, 0, 400, 400
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_bass),
                        "ic_bass",
                        1000, 800, 200, 0, 0
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_classical),
                        "ic_classical",
                        500, 300, -200, 400, 400
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_custom),
                        "ic_custom_8",
                        0, 0, 0, 0, 0
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_dance),
                        "ic_dance",
                        600, 0, 200, -200, 100
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_deep),
                        "ic_deep",
                        700, 600, -200, 400, -200
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_electronic),
                        "ic_electronic",
                        600, 0, 300, 0, -800
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_flat),
                        "ic_flat",
                        0, 0, 0, 0, 0
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_folk),
                        "ic_folk",
                        200, 0, 0, 200, -100
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_headphones),
                        "ic_headphones",
                        -500, -400, 400, 300, -300
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_heavy_metal),
                        "ic_heavy_metal",
                        400, 100, 900, 300, 0
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_hip_hop),
                        "ic_hiphop",
                        500, 300, 0, 100, 300
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_jazz),
                        "ic_jazz",
                        400, 200, -100, 200, 500
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_latin),
                        "ic_latin",
                        700, 0, 0, 0, 700
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_loud),
                        "ic_loud",
                        200, 0, -100, 0, 200
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_lounge),
                        "ic_lounge",
                        600, 0, -100, -500, 500
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_normal),
                        "ic_normal",
                        300, 0, 0, 0, 300
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_piano),
                        "ic_piano",
                        -300, 0, 400, -200, 300
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_pop),
                        "ic_pop",
                        -100, 200, 500, 100, -200
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_rock),
                        "ic_rock",
                        500, 300, -100, 300, 500
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_rnb),
                        "ic_rnb",
                        400, 100, 100, 600, 600
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_treble_boost),
                        "ic_treble",
                        0, 0, 200, 600, 800
                    ),
                    EqualizerPreset(
                        App.AppContext.getString(R.string.genre_vocal_boost),
                        "ic_vocal",
                        800, 300, -100, 300, 800
                    )
                )

                // Hands the inserts to a new single-thread executor, so onCreate returns before
                // any row is written. The task fetches the shared instance when it runs and
                // inserts nothing if that lookup returns null.
                Executors.newSingleThreadExecutor().execute(
                    SeedGenresTask(
                        alarmOn,
                        alarmOff,
                        alarmTimerOn,
                        alarmTimerOff,
                        alarmSleepOn,
                        alarmSleepOff,
                        alarmDownload,
                        presets
                    )
                )

                // Sample history entries with random ids and dates up to 100 hours back
                if (App.isDebugMode()) {
                    // Builds ten entries, for i from 0 to 9, whose id, title and subtitle are
                    // separate random UUID strings, so every run produces distinct video ids.
                    val trackEntities = ArrayList<TrackEntity>()
                    // Read once, so all ten dates are offsets from the same instant.
                    val currentTime =
                        Calendar.getInstance().time
                    for (i in 0..9) {
                        val trackEntity =
                            TrackEntity()
                        trackEntity.videoId = UUID.randomUUID().toString()
                        trackEntity.videoTitle = UUID.randomUUID().toString()
                        trackEntity.videoSubtitle = UUID.randomUUID().toString()
                        // Each entry gets its own offset from currentTime. The minus negates the
                        // result of 100.random(), because a member call binds tighter than unary
                        // minus, so -100.random() reads as -(100.random()); .time turns the
                        // shifted Calendar back into a Date.
                        trackEntity.videoAddedDate = currentTime.toCalendar().also {
                            it.add(hours = -100.random())
                        }.time
                        trackEntities.add(trackEntity)
                    }
                    // Runs on its own executor, separate from SeedGenresTask, so the two seed jobs
                    // may finish in either order.
                    Executors.newSingleThreadExecutor()
                        .execute(SeedHistoryTask(trackEntities))
                }
            }

            /**
             * Carries the prebuilt rows to a background thread. run looks up the shared instance
             * instead of using the SupportSQLiteDatabase from onCreate, and when that lookup
             * yields null the block is skipped and no rows are written.
             */
            private class SeedGenresTask constructor(
                private val alarmOn: AlarmEntity,
                private val alarmOff: AlarmEntity,
                private val alarmTimerOn: AlarmEntity,
                private val alarmTimerOff: AlarmEntity,
                private val alarmSleepOn: AlarmEntity,
                private val alarmSleepOff: AlarmEntity,
                private val alarmDownload: AlarmEntity,
                private val presets: ArrayList<EqualizerPreset>
            ) : Runnable {
                override fun run() {
                    val instance = getInstance()
                    instance?.also {
                        // Alarms are inserted first, then presets, each through one insertAll call
                        // that carries all of its rows.
                        instance.getAlarmDao()
                            .insertAll(
                                arrayListOf(
                                    alarmOn,
                                    alarmOff,
                                    alarmTimerOn,
                                    alarmTimerOff,
                                    alarmSleepOn,
                                    alarmSleepOff,
                                    alarmDownload
                                )
                            )
                        instance.getEqualizerGenreDao()
                            .insertAll(presets)
                    }
                }
            }

            /**
             * Uses the same lookup as SeedGenresTask: the debug tracks go in through a single
             * insert call, and nothing happens when the instance is null.
             */
            private class SeedHistoryTask(private val list: ArrayList<TrackEntity>) : Runnable {
                override fun run() {
                    getInstance()?.apply {
                        getTrackDao().insert(list)
                    }
                }
            }
        }

        /**
         * Adds the history count table keyed by date, so one row can exist per distinct date
         * value. Both count columns are NOT NULL with no default, so every insert must supply
         * them.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE " +
                            "`history_count_entity_table` " +
                            "(`track_count` INTEGER NOT NULL, " +
                            "`tracks_total_duration_seconds` INTEGER NOT NULL, " +
                            "`date` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`date`))"
                )
            }
        }

        /**
         * Rebuilds playlist_video_entity_table through a backup table so that its definition
         * matches the columns and primary key Room expects. Room checks the resulting schema after
         * migrating and throws on a mismatch. Rows are carried over, with video_id as the primary
         * key.
         */
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE " +
                            "`playlist_video_entity_table_backup` " +
                            "(`playlist_id` TEXT NOT NULL, " +
                            "`playlist_title` TEXT NOT NULL, " +
                            "`playlist_title_normalised` TEXT NOT NULL, " +
                            "`video_added_date` INTEGER NOT NULL, " +
                            "`video_title` TEXT NOT NULL, " +
                            "`video_title_normalised` TEXT NOT NULL, " +
                            "`video_artist` TEXT NOT NULL, " +
                            "`video_artist_normalised` TEXT, " +
                            "`video_position` INTEGER NOT NULL, " +
                            "`video_currently_in_queue` INTEGER NOT NULL, " +
                            "`video_currently_shuffling` INTEGER NOT NULL, " +
                            "`video_currently_shuffling_position` INTEGER NOT NULL, " +
                            "`video_currently_playing` INTEGER NOT NULL, " +
                            "`video_id` TEXT NOT NULL, " +
                            "PRIMARY KEY(`video_id`))"
                )
                // INSERT with SELECT and no column list copies by position, so the SELECT order
                // must match the CREATE order above. A duplicate video_id in the old table would
                // abort this statement on the primary key.
                database.execSQL(
                    "INSERT INTO `playlist_video_entity_table_backup` " +
                            "SELECT `playlist_id`, " +
                            "`playlist_title`, " +
                            "`playlist_title_normalised`, " +
                            "`video_added_date`, " +
                            "`video_title`, " +
                            "`video_title_normalised`, " +
                            "`video_artist`, " +
                            "`video_artist_normalised`, " +
                            "`video_position`, " +
                            "`video_currently_in_queue`, " +
                            "`video_currently_shuffling`, " +
                            "`video_currently_shuffling_position`, " +
                            "`video_currently_playing`, " +
                            "`video_id` FROM `playlist_video_entity_table`"
                )
                // Dropped only after the backup holds every row, which frees the name for the
                // recreated table.
                database.execSQL("DROP TABLE `playlist_video_entity_table`")
                // Recreated with the same columns, types and key as the backup, so the copy back
                // is one to one.
                database.execSQL(
                    "CREATE TABLE `playlist_video_entity_table` " +
                            "(`playlist_id` TEXT NOT NULL, " +
                            "`playlist_title` TEXT NOT NULL, " +
                            "`playlist_title_normalised` TEXT NOT NULL, " +
                            "`video_added_date` INTEGER NOT NULL, " +
                            "`video_title` TEXT NOT NULL, " +
                            "`video_title_normalised` TEXT NOT NULL, " +
                            "`video_artist` TEXT NOT NULL, " +
                            "`video_artist_normalised` TEXT, " +
                            "`video_position` INTEGER NOT NULL, " +
                            "`video_currently_in_queue` INTEGER NOT NULL, " +
                            "`video_currently_shuffling` INTEGER NOT NULL, " +
                            "`video_currently_shuffling_position` INTEGER NOT NULL, " +
                            "`video_currently_playing` INTEGER NOT NULL, " +
                            "`video_id` TEXT NOT NULL, " +
                            "PRIMARY KEY(`video_id`))"
                )
                // Copies the rows back by position from the backup, in the same column order used
                // to fill it.
                database.execSQL(
                    "INSERT INTO `playlist_video_entity_table` " +
                            "SELECT `playlist_id`, " +
                            "`playlist_title`, " +
                            "`playlist_title_normalised`, " +
                            "`video_added_date`, " +
                            "`video_title`, " +
                            "`video_title_normalised`, " +
                            "`video_artist`, " +
                            "`video_artist_normalised`, " +
                            "`video_position`, " +
                            "`video_currently_in_queue`, " +
                            "`video_currently_shuffling`, " +
                            "`video_currently_shuffling_position`, " +
                            "`video_currently_playing`, " +
                            "`video_id` FROM `playlist_video_entity_table_backup`"
                )
                // Removes the temporary table once its rows are back in the real table.
                database.execSQL("DROP TABLE `playlist_video_entity_table_backup`")
            }
        }

        /**
         * Extends three existing tables with new columns and creates the five radio tables.
         */
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null DEFAULT is given;
                // every existing track row gets an empty string here.
                database.execSQL(
                    "ALTER TABLE `track_entity_table` " +
                            "ADD COLUMN `station_uuid` TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL(
                    "ALTER TABLE `track_entity_table` " +
                            "ADD COLUMN `track_artist` TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL(
                    "ALTER TABLE `track_entity_table` " +
                            "ADD COLUMN `track_artist_normalised` TEXT NOT NULL DEFAULT ''"
                )

                // Existing download rows get -1 in download_failed_count, while the other columns
                // added in this step default to empty text.
                database.execSQL(
                    "ALTER TABLE `video_download_entity_table` " +
                            "ADD COLUMN `download_failed_count` INTEGER NOT NULL DEFAULT -1"
                )

                database.execSQL(
                    "ALTER TABLE `alarm_entity_table` " +
                            "ADD COLUMN `alarm_title` TEXT NOT NULL DEFAULT ''"
                )

                // Keyed by stationuuid. last_played_date is the only nullable column; all the
                // others are NOT NULL.
                database.execSQL(
                    "CREATE TABLE `radio_station_entity_table` " +
                            "(`name` TEXT NOT NULL, " +
                            "`serialized_name` TEXT NOT NULL, " +
                            "`url` TEXT NOT NULL, " +
                            "`url_resolved` TEXT NOT NULL, " +
                            "`playable_url` TEXT NOT NULL, " +
                            "`homepage` TEXT NOT NULL, " +
                            "`favicon` TEXT NOT NULL, " +
                            "`tags` TEXT NOT NULL, " +
                            "`serialized_tags` TEXT NOT NULL, " +
                            "`country` TEXT NOT NULL, " +
                            "`serialized_country` TEXT NOT NULL, " +
                            "`country_code` TEXT NOT NULL, " +
                            "`state` TEXT NOT NULL, " +
                            "`serialized_state` TEXT NOT NULL, " +
                            "`language` TEXT NOT NULL, " +
                            "`serialized_language` TEXT NOT NULL, " +
                            "`codec` TEXT NOT NULL, " +
                            "`bitrate` INTEGER NOT NULL, " +
                            "`hls` INTEGER NOT NULL, " +
                            "`orb_url` TEXT NOT NULL, " +
                            "`is_favourite` INTEGER NOT NULL, " +
                            "`last_played_date` INTEGER, " +
                            "`stationuuid` TEXT NOT NULL, " +
                            "PRIMARY KEY(`stationuuid`))"
                )

                // The tag, location and language tables share one shape: name as key,
                // serialized_name, and a selected INTEGER column.
                database.execSQL(
                    "CREATE TABLE `radio_tag_entity_table` " +
                            "(`name` TEXT NOT NULL, " +
                            "`serialized_name` TEXT NOT NULL, " +
                            "`selected` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`name`))"
                )

                database.execSQL(
                    "CREATE TABLE `radio_location_entity_table` " +
                            "(`name` TEXT NOT NULL, " +
                            "`serialized_name` TEXT NOT NULL, " +
                            "`selected` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`name`))"
                )

                database.execSQL(
                    "CREATE TABLE `radio_language_entity_table` " +
                            "(`name` TEXT NOT NULL, " +
                            "`serialized_name` TEXT NOT NULL, " +
                            "`selected` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`name`))"
                )

                // Recordings are keyed by recording_added_date, so two recordings with the same
                // stored date value conflict on insert.
                database.execSQL(
                    "CREATE TABLE `radio_recording_entity_table` " +
                            "(`recording_title` TEXT NOT NULL, " +
                            "`recording_added_date` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`recording_added_date`))"
                )
            }
        }

        /**
         * Creates the tune-of-the-day table keyed by tune_id and leaves existing data untouched.
         */
        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE `tune_of_the_day_entity_table` " +
                            "(`tune_title` TEXT NOT NULL, " +
                            "`tune_title_normalised` TEXT NOT NULL, " +
                            "`tune_artist` TEXT NOT NULL, " +
                            "`tune_artist_normalised` TEXT NOT NULL, " +
                            "`tune_added_date` INTEGER NOT NULL, " +
                            "`tune_id` TEXT NOT NULL, " +
                            "PRIMARY KEY(`tune_id`))"
                )
            }
        }

        /**
         * Creates previous_history_playlists_entity_table keyed by playlist_id; every column is
         * NOT NULL with no default.
         */
        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE `previous_history_playlists_entity_table` " +
                            "(`playlist_id` TEXT NOT NULL, " +
                            "`playlist_thumbnail_url` TEXT NOT NULL, " +
                            "`playlist_title` TEXT NOT NULL, " +
                            "`playlist_author` TEXT NOT NULL, " +
                            "`playlist_added_date` INTEGER NOT NULL, " +
                            "`playlist_title_normalised` TEXT NOT NULL, " +
                            "`playlist_author_normalised` TEXT NOT NULL, " +
                            "PRIMARY KEY(`playlist_id`))"
                )
            }
        }

        /**
         * Adds two author columns to the playlist video table; rows that existed before this step
         * get empty strings in both.
         */
        private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE `playlist_video_entity_table` " +
                            "ADD COLUMN `playlist_author` TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL(
                    "ALTER TABLE `playlist_video_entity_table` " +
                            "ADD COLUMN `playlist_author_normalised` TEXT NOT NULL DEFAULT ''"
                )
            }
        }
    }
}
