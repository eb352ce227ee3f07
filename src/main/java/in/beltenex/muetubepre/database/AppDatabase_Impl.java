/*
 * Implements the Room database over seventeen entity tables: it creates, drops, clears and
 * validates their schema, and hands out one lazily built DAO implementation per getter. Room calls
 * createOpenHelper when the database is first needed. The delegate inside it builds tables on a
 * fresh file, checks each table's live layout against the expected one when the library asks, and
 * on open wires up change tracking before any registered callback runs. The getters share this
 * object's monitor and their own volatile fields, so each DAO is built once and afterwards read
 * without locking. clearAllTables empties every table in one transaction, then checkpoints the log
 * and vacuums the file.
 */
package in.beltenex.muetubepre.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import in.beltenex.muetubepre.database.alarm.AlarmDao;
import in.beltenex.muetubepre.database.alarm.AlarmDaoImpl;
import in.beltenex.muetubepre.database.equalizer.EqualizerDao;
import in.beltenex.muetubepre.database.equalizer.EqualizerDaoImpl;
import in.beltenex.muetubepre.database.genres.GenreDao;
import in.beltenex.muetubepre.database.genres.GenreDaoImpl;
import in.beltenex.muetubepre.database.history.HistoryCountDaoImpl;
import in.beltenex.muetubepre.database.history.HistoryDao;
import in.beltenex.muetubepre.database.playlistVideos.PlaylistVideoDao;
import in.beltenex.muetubepre.database.playlistVideos.PlaylistVideoDaoImpl;
import in.beltenex.muetubepre.database.playlist.PlaylistDao;
import in.beltenex.muetubepre.database.f.PlaylistDaoImpl;
import in.beltenex.muetubepre.database.playlisthistory.PreviousHistoryPlaylistDaoImpl;
import in.beltenex.muetubepre.database.previousHistorytracks.TrackDao;
import in.beltenex.muetubepre.database.track.TrackDaoImpl;
import in.beltenex.muetubepre.database.radio.language.RadioLanguageDao;
import in.beltenex.muetubepre.database.radio.language.RadioLanguageDaoImpl;
import in.beltenex.muetubepre.database.radio.location.RadioLocationDao;
import in.beltenex.muetubepre.database.radio.location.RadioLocationDaoImpl;
import in.beltenex.muetubepre.database.radio.recording.RecordingDao;
import in.beltenex.muetubepre.database.radio.recording.RecordingDaoImpl;
import in.beltenex.muetubepre.database.i.d.RadioStationDaoImpl;
import in.beltenex.muetubepre.database.radio.station.StationDao;
import in.beltenex.muetubepre.database.radio.tags.RadioTagDao;
import in.beltenex.muetubepre.database.radio.tag.TagDaoImpl;
import in.beltenex.muetubepre.database.subscriptions.SubscriptionDao;
import in.beltenex.muetubepre.database.subscriptions.SubscriptionDaoImpl;
import in.beltenex.muetubepre.database.k.TuneOfTheDayDao;
import in.beltenex.muetubepre.database.k.TuneOfTheDayDaoImpl;
import in.beltenex.muetubepre.database.l.VideoDownloadDao;
import in.beltenex.muetubepre.database.download.VideoDownloadDaoImpl;
import in.beltenex.muetubepre.database.m.VideoQueueDao;
import in.beltenex.muetubepre.database.queue.VideoQueueDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies AppDatabase's abstract DAO getters and Room hooks; each instance owns its own open
 * helper, its own invalidation tracker and at most one DAO per getter, so two database objects
 * never share DAO instances.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Filled once by getAlarmDao; volatile so the unlocked null check there sees a fully built
   * AlarmDaoImpl once another thread has published it.
   */
  private volatile AlarmDao alarmDao;

  /**
   * Holds the EqualizerDaoImpl that getEqualizerGenreDao creates; it stays null until that getter
   * first runs.
   */
  private volatile EqualizerDao playlistDao;

  /**
   * Holds the HistoryCountDaoImpl that getHistoryDao returns as a HistoryDao.
   */
  private volatile HistoryDao equalizerDao;

  /**
   * Holds the PlaylistDaoImpl that getPlaylistDao creates for the imported PlaylistDao interface.
   */
  private volatile PlaylistDao videoDownloadDao;

  /**
   * Holds the PlaylistVideoDaoImpl created by getPlaylistVideoDao.
   */
  private volatile PlaylistVideoDao playlistVideoDao;

  /**
   * Holds the PreviousHistoryPlaylistDaoImpl from getPreviousPlaylistDao. The type is fully
   * qualified because the simple name PlaylistDao is already imported for the interface that field
   * videoDownloadDao uses.
   */
  private volatile in.beltenex.muetubepre.database.playlisthistory.PlaylistDao genreDao;

  /**
   * Holds the RadioStationDaoImpl that getRadioStationDao returns as a StationDao.
   */
  private volatile StationDao radioStationDao;

  /**
   * Holds the TagDaoImpl that getRadioTagDao returns as a RadioTagDao.
   */
  private volatile RadioTagDao radioRecordingDao;

  /**
   * Holds the RadioLocationDaoImpl created by getRadioLocationDao.
   */
  private volatile RadioLocationDao radioTagDao;

  /**
   * Holds the RadioLanguageDaoImpl created by getRadioLanguageDao.
   */
  private volatile RadioLanguageDao radioLanguageDao;

  /**
   * Holds the RecordingDaoImpl that getRadioRecordingDao returns.
   */
  private volatile RecordingDao radioLocationDao;

  /**
   * Holds the VideoDownloadDaoImpl created by getVideoDownloadDao.
   */
  private volatile VideoDownloadDao historyCountDao;

  /**
   * Holds the VideoQueueDaoImpl created by getVideoQueueDao.
   */
  private volatile VideoQueueDao tuneOfTheDayDao;

  /**
   * Holds the TrackDaoImpl created by getTrackDao.
   */
  private volatile TrackDao previousHistoryPlaylistsDao;

  /**
   * Holds the TuneOfTheDayDaoImpl created by getTuneOfTheDayDao.
   */
  private volatile TuneOfTheDayDao subscriptionDao;

  /**
   * Returns the single AlarmDaoImpl for this database, built on first use with double-checked
   * locking. The fast path reads the volatile field without a lock, and only a null result takes
   * the lock. Every getter in this class locks the same monitor, this database object, so building
   * one DAO briefly holds up first calls to the others.
   */
  @Override
  public AlarmDao getAlarmDao() {
    // Once the DAO exists, only this branch is taken, so each later call costs a single volatile
    // read.
    if (alarmDao != null) {
      return alarmDao;
    } else {
      synchronized(this) {
        // The field is checked again inside the lock because another thread may have built the DAO
        // between the unlocked read and getting the monitor. For example, if two threads both see
        // null, the first builds the impl, and the second then finds it set and returns that same
        // object instead of making a second one.
        if(alarmDao == null) {
          // The impl is given this database object, so it is bound to this instance's open helper
          // rather than to any other database object.
          alarmDao = new AlarmDaoImpl(this);
        }
        return alarmDao;
      }
    }
  }

  /**
   * Uses the same once-only pattern as getAlarmDao. The EqualizerDaoImpl is kept in the field
   * named playlistDao, so any edit here must keep reading and writing that field.
   */
  @Override
  public EqualizerDao getEqualizerGenreDao() {
    if (playlistDao != null) {
      return playlistDao;
    } else {
      synchronized(this) {
        if(playlistDao == null) {
          playlistDao = new EqualizerDaoImpl(this);
        }
        return playlistDao;
      }
    }
  }

  /**
   * Builds a HistoryCountDaoImpl for the HistoryDao interface on first call, keeps it in
   * equalizerDao, and returns that stored instance afterwards.
   */
  @Override
  public HistoryDao getHistoryDao() {
    if (equalizerDao != null) {
      return equalizerDao;
    } else {
      synchronized(this) {
        if(equalizerDao == null) {
          equalizerDao = new HistoryCountDaoImpl(this);
        }
        return equalizerDao;
      }
    }
  }

  /**
   * Builds the PlaylistDaoImpl imported from the f package, keeps it in videoDownloadDao, and
   * returns it on every later call.
   */
  @Override
  public PlaylistDao getPlaylistDao() {
    if (videoDownloadDao != null) {
      return videoDownloadDao;
    } else {
      synchronized(this) {
        if(videoDownloadDao == null) {
          videoDownloadDao = new PlaylistDaoImpl(this);
        }
        return videoDownloadDao;
      }
    }
  }

  /**
   * Lazily builds and caches the PlaylistVideoDaoImpl in playlistVideoDao under the shared
   * monitor.
   */
  @Override
  public PlaylistVideoDao getPlaylistVideoDao() {
    if (playlistVideoDao != null) {
      return playlistVideoDao;
    } else {
      synchronized(this) {
        if(playlistVideoDao == null) {
          playlistVideoDao = new PlaylistVideoDaoImpl(this);
        }
        return playlistVideoDao;
      }
    }
  }

  /**
   * Returns the playlisthistory package's PlaylistDao, which is a different interface from the one
   * getPlaylistDao returns even though both have the same simple name. A
   * PreviousHistoryPlaylistDaoImpl is built once and kept in genreDao.
   */
  @Override
  public in.beltenex.muetubepre.database.playlisthistory.PlaylistDao getPreviousPlaylistDao() {
    if (genreDao != null) {
      return genreDao;
    } else {
      synchronized(this) {
        if(genreDao == null) {
          genreDao = new PreviousHistoryPlaylistDaoImpl(this);
        }
        return genreDao;
      }
    }
  }

  /**
   * Builds the RadioLanguageDaoImpl once and returns the cached instance on every later call.
   */
  @Override
  public RadioLanguageDao getRadioLanguageDao() {
    if (radioLanguageDao != null) {
      return radioLanguageDao;
    } else {
      synchronized(this) {
        if(radioLanguageDao == null) {
          radioLanguageDao = new RadioLanguageDaoImpl(this);
        }
        return radioLanguageDao;
      }
    }
  }

  /**
   * Keeps the RadioLocationDaoImpl in radioTagDao. getRadioTagDao writes a different field, so the
   * two getters never hand out the same object.
   */
  @Override
  public RadioLocationDao getRadioLocationDao() {
    if (radioTagDao != null) {
      return radioTagDao;
    } else {
      synchronized(this) {
        if(radioTagDao == null) {
          radioTagDao = new RadioLocationDaoImpl(this);
        }
        return radioTagDao;
      }
    }
  }

  /**
   * Builds the RecordingDaoImpl on first use and keeps it in radioLocationDao.
   */
  @Override
  public RecordingDao getRadioRecordingDao() {
    if (radioLocationDao != null) {
      return radioLocationDao;
    } else {
      synchronized(this) {
        if(radioLocationDao == null) {
          radioLocationDao = new RecordingDaoImpl(this);
        }
        return radioLocationDao;
      }
    }
  }

  /**
   * Builds the RadioStationDaoImpl imported from the i.d package once and returns it typed as
   * StationDao.
   */
  @Override
  public StationDao getRadioStationDao() {
    if (radioStationDao != null) {
      return radioStationDao;
    } else {
      synchronized(this) {
        if(radioStationDao == null) {
          radioStationDao = new RadioStationDaoImpl(this);
        }
        return radioStationDao;
      }
    }
  }

  /**
   * Builds the TagDaoImpl once and keeps it in radioRecordingDao.
   */
  @Override
  public RadioTagDao getRadioTagDao() {
    if (radioRecordingDao != null) {
      return radioRecordingDao;
    } else {
      synchronized(this) {
        if(radioRecordingDao == null) {
          radioRecordingDao = new TagDaoImpl(this);
        }
        return radioRecordingDao;
      }
    }
  }

  /**
   * Builds the TrackDaoImpl on first use and keeps it in previousHistoryPlaylistsDao.
   */
  @Override
  public TrackDao getTrackDao() {
    if (previousHistoryPlaylistsDao != null) {
      return previousHistoryPlaylistsDao;
    } else {
      synchronized(this) {
        if(previousHistoryPlaylistsDao == null) {
          previousHistoryPlaylistsDao = new TrackDaoImpl(this);
        }
        return previousHistoryPlaylistsDao;
      }
    }
  }

  /**
   * Builds the TuneOfTheDayDaoImpl once and keeps it in subscriptionDao.
   */
  @Override
  public TuneOfTheDayDao getTuneOfTheDayDao() {
    if (subscriptionDao != null) {
      return subscriptionDao;
    } else {
      synchronized(this) {
        if(subscriptionDao == null) {
          subscriptionDao = new TuneOfTheDayDaoImpl(this);
        }
        return subscriptionDao;
      }
    }
  }

  /**
   * Builds the VideoDownloadDaoImpl on first use and keeps it in historyCountDao.
   */
  @Override
  public VideoDownloadDao getVideoDownloadDao() {
    if (historyCountDao != null) {
      return historyCountDao;
    } else {
      synchronized(this) {
        if(historyCountDao == null) {
          historyCountDao = new VideoDownloadDaoImpl(this);
        }
        return historyCountDao;
      }
    }
  }

  /**
   * Builds the VideoQueueDaoImpl on first use and keeps it in tuneOfTheDayDao.
   */
  @Override
  public VideoQueueDao getVideoQueueDao() {
    if (tuneOfTheDayDao != null) {
      return tuneOfTheDayDao;
    } else {
      synchronized(this) {
        if(tuneOfTheDayDao == null) {
          tuneOfTheDayDao = new VideoQueueDaoImpl(this);
        }
        return tuneOfTheDayDao;
      }
    }
  }

  /**
   * Deletes every row of all seventeen entity tables as one unit, then reclaims disk space. The
   * tables themselves and room_master_table are kept, so the schema and the stored identity hash
   * survive.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries; the
    // deletes and the VACUUM can take a long time on large tables.
    super.assertNotMainThread();
    // Asking for the writable database here creates or migrates the file first if this is its
    // first access.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The RoomDatabase transaction methods are used instead of the connection's own, so the
      // invalidation tracker stays in step and observers of these tables learn of the deletes once
      // the transaction ends.
      super.beginTransaction();
      // The order of the deletes does not matter. No table declares a foreign key, as the empty
      // foreign-key sets in onValidateSchema also expect, so no delete can be blocked or cascade
      // into another table.
      _db.execSQL("DELETE FROM `alarm_entity_table`");
      _db.execSQL("DELETE FROM `playlist_video_entity_table`");
      _db.execSQL("DELETE FROM `subscription_entity_table`");
      _db.execSQL("DELETE FROM `video_download_entity_table`");
      _db.execSQL("DELETE FROM `video_queue_entity_table`");
      _db.execSQL("DELETE FROM `track_entity_table`");
      _db.execSQL("DELETE FROM `previous_history_playlists_entity_table`");
      _db.execSQL("DELETE FROM `playlist_entity_table`");
      _db.execSQL("DELETE FROM `equalizer_entity_table`");
      _db.execSQL("DELETE FROM `genre_table`");
      _db.execSQL("DELETE FROM `history_count_entity_table`");
      _db.execSQL("DELETE FROM `radio_station_entity_table`");
      _db.execSQL("DELETE FROM `radio_tag_entity_table`");
      _db.execSQL("DELETE FROM `radio_location_entity_table`");
      _db.execSQL("DELETE FROM `radio_language_entity_table`");
      _db.execSQL("DELETE FROM `radio_recording_entity_table`");
      _db.execSQL("DELETE FROM `tune_of_the_day_entity_table`");
      // Marks the transaction for commit. If any DELETE throws first, this line is skipped and
      // endTransaction rolls all of them back, so the tables are never left half cleared.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike. It ends the transaction before the maintenance
      // steps, because SQLite refuses VACUUM inside a transaction.
      super.endTransaction();
      // A full WAL checkpoint copies the logged changes into the main file before VACUUM rebuilds
      // it. The cursor is closed at once because only the side effect is needed. This step also
      // runs after a failed delete, since it sits in the finally block.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // If the caller wrapped clearAllTables in an outer transaction, that transaction is still
      // open after the inner endTransaction, so VACUUM is skipped rather than allowed to fail.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lists the tables whose changes the tracker reports to observers. A table left out here never
   * notifies anyone, so a new entity table must be added to this list as well as to
   * createAllTables, dropAllTables and clearAllTables.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views that would need
    // mapping back to base tables.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "alarm_entity_table","playlist_video_entity_table","subscription_entity_table","video_download_entity_table","video_queue_entity_table","track_entity_table","previous_history_playlists_entity_table","playlist_entity_table","equalizer_entity_table","genre_table","history_count_entity_table","radio_station_entity_table","radio_tag_entity_table","radio_location_entity_table","radio_language_entity_table","radio_recording_entity_table","tune_of_the_day_entity_table");
  }

  /**
   * Builds the SQLite open helper behind every connection. The delegate holds the schema logic,
   * RoomOpenHelper wraps it with the version number and identity-hash checks, and the factory from
   * config supplies the concrete helper.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 7; the two hashes identify the current and the legacy schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      // Runs on a new file and after a destructive drop. Every table uses IF NOT EXISTS, so tables
      // that are already present are skipped instead of raising an error. The identity hash is
      // written last.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // day_of_week is the sole INTEGER PRIMARY KEY, so the table holds at most one alarm per
        // day value, and a second insert for the same day conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarm_entity_table` (`day_of_week` INTEGER NOT NULL, `hour_of_day` INTEGER NOT NULL, `minute_of_hour` INTEGER NOT NULL, `video_url` TEXT NOT NULL, `alarm_title` TEXT NOT NULL, `is_on` INTEGER NOT NULL, `is_playlist_shuffle` INTEGER NOT NULL, `playlist_video_count` INTEGER NOT NULL, PRIMARY KEY(`day_of_week`))");
        // Keyed by video_id alone, so a video can have only one row here whatever its playlist_id.
        // The NOCASE columns compare case-insensitively in equality and ORDER BY.
        // video_artist_normalised is the only column that may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_video_entity_table` (`video_id` TEXT NOT NULL, `playlist_id` TEXT NOT NULL, `playlist_title` TEXT NOT NULL COLLATE NOCASE, `playlist_title_normalised` TEXT NOT NULL COLLATE NOCASE, `playlist_author` TEXT NOT NULL COLLATE NOCASE, `playlist_author_normalised` TEXT NOT NULL COLLATE NOCASE, `video_added_date` INTEGER NOT NULL, `video_title` TEXT NOT NULL COLLATE NOCASE, `video_title_normalised` TEXT NOT NULL COLLATE NOCASE, `video_artist` TEXT NOT NULL COLLATE NOCASE, `video_artist_normalised` TEXT COLLATE NOCASE, `video_position` INTEGER NOT NULL, `video_currently_in_queue` INTEGER NOT NULL, `video_currently_shuffling` INTEGER NOT NULL, `video_currently_shuffling_position` INTEGER NOT NULL, `video_currently_playing` INTEGER NOT NULL, PRIMARY KEY(`video_id`))");
        // One row per subscription_id. The id compares case-sensitively, while both title columns
        // use NOCASE.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subscription_entity_table` (`subscription_id` TEXT NOT NULL, `subscription_title` TEXT NOT NULL COLLATE NOCASE, `subscription_title_normalised` TEXT NOT NULL COLLATE NOCASE, PRIMARY KEY(`subscription_id`))");
        // The composite key lets one video have several rows, one per distinct
        // video_request_mp4_to_download value; for example, ('abc', 0) and ('abc', 1) can coexist.
        // is_initial_or_backup_or_backup2 and download_added_date may be null, and every other
        // column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_download_entity_table` (`video_id_to_download` TEXT NOT NULL, `video_title_to_download` TEXT NOT NULL, `video_request_mp4_to_download` INTEGER NOT NULL, `is_initial_or_backup_or_backup2` INTEGER, `download_added_date` INTEGER, `download_percentage` INTEGER NOT NULL, `download_status` TEXT NOT NULL, `video_download_id` INTEGER NOT NULL, `download_url` TEXT NOT NULL, `download_full_path` TEXT NOT NULL, `download_media_store` TEXT NOT NULL, `download_fullname_with_extension` TEXT NOT NULL, `video_mp3_edited_download_name` TEXT NOT NULL, `download_failed_count` INTEGER NOT NULL, PRIMARY KEY(`video_id_to_download`, `video_request_mp4_to_download`))");
        // video_added_date is an INTEGER PRIMARY KEY without NOT NULL, which SQLite treats as the
        // rowid alias. Inserting null makes SQLite assign the next rowid, and the same
        // video_id_to_queue may appear in many rows because it is not part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_queue_entity_table` (`video_added_date` INTEGER, `video_id_to_queue` TEXT NOT NULL, `video_title_to_queue` TEXT NOT NULL, `video_position` INTEGER NOT NULL, PRIMARY KEY(`video_added_date`))");
        // The three-column key takes on the NOCASE collation of video_title and video_subtitle. So
        // ('v1', 'Song', 'Live') and ('v1', 'song', 'LIVE') count as the same key and conflict.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `track_entity_table` (`station_uuid` TEXT NOT NULL, `track_artist` TEXT NOT NULL COLLATE NOCASE, `track_artist_normalised` TEXT NOT NULL COLLATE NOCASE, `video_id` TEXT NOT NULL, `video_title` TEXT NOT NULL COLLATE NOCASE, `video_subtitle` TEXT NOT NULL COLLATE NOCASE, `video_added_date` INTEGER NOT NULL, `video_title_normalised` TEXT NOT NULL COLLATE NOCASE, `video_subtitle_normalised` TEXT NOT NULL COLLATE NOCASE, PRIMARY KEY(`video_id`, `video_title`, `video_subtitle`))");
        // One row per playlist_id. Title and author are stored both plain and normalised, with all
        // four text columns case-insensitive.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `previous_history_playlists_entity_table` (`playlist_id` TEXT NOT NULL, `playlist_thumbnail_url` TEXT NOT NULL, `playlist_title` TEXT NOT NULL COLLATE NOCASE, `playlist_author` TEXT NOT NULL COLLATE NOCASE, `playlist_added_date` INTEGER NOT NULL, `playlist_title_normalised` TEXT NOT NULL COLLATE NOCASE, `playlist_author_normalised` TEXT NOT NULL COLLATE NOCASE, PRIMARY KEY(`playlist_id`))");
        // Has the same playlist_id key as the previous-history table but is a separate table, so
        // one id can sit in both. It adds playlist_is_created and playlist_position, both NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_entity_table` (`playlist_id` TEXT NOT NULL, `playlist_thumbnail_url` TEXT NOT NULL, `playlist_title` TEXT NOT NULL COLLATE NOCASE, `playlist_author` TEXT NOT NULL COLLATE NOCASE, `playlist_is_created` INTEGER NOT NULL, `playlist_added_date` INTEGER NOT NULL, `playlist_position` INTEGER NOT NULL, `playlist_title_normalised` TEXT NOT NULL COLLATE NOCASE, `playlist_author_normalised` TEXT NOT NULL COLLATE NOCASE, PRIMARY KEY(`playlist_id`))");
        // Keyed by equalizer_preset_title with the default binary collation, so 'Rock' and 'rock'
        // are two different presets. All five band values are required integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `equalizer_entity_table` (`equalizer_preset_title` TEXT NOT NULL, `equalizer_preset_icon` TEXT NOT NULL, `equalizer_preset_band_1` INTEGER NOT NULL, `equalizer_preset_band_2` INTEGER NOT NULL, `equalizer_preset_band_3` INTEGER NOT NULL, `equalizer_preset_band_4` INTEGER NOT NULL, `equalizer_preset_band_5` INTEGER NOT NULL, PRIMARY KEY(`equalizer_preset_title`))");
        // One row per genre_channel_id. All four columns are NOT NULL, so a missing backup
        // thumbnail must still be stored as some non-null text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `genre_table` (`genre_channel_id` TEXT NOT NULL, `genre_name` TEXT NOT NULL, `genre_thumbnail_url` TEXT NOT NULL, `genre_backup_thumbnail_url` TEXT NOT NULL, PRIMARY KEY(`genre_channel_id`))");
        // date is the INTEGER PRIMARY KEY, so counts and total seconds are kept as one row per
        // distinct date value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history_count_entity_table` (`date` INTEGER NOT NULL, `track_count` INTEGER NOT NULL, `tracks_total_duration_seconds` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        // Keyed by stationuuid. last_played_date is the only nullable column, so a station that
        // has never been played can hold null there while every other field must be filled.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `radio_station_entity_table` (`stationuuid` TEXT NOT NULL, `name` TEXT NOT NULL COLLATE NOCASE, `serialized_name` TEXT NOT NULL COLLATE NOCASE, `url` TEXT NOT NULL, `url_resolved` TEXT NOT NULL, `playable_url` TEXT NOT NULL, `homepage` TEXT NOT NULL, `favicon` TEXT NOT NULL, `tags` TEXT NOT NULL COLLATE NOCASE, `serialized_tags` TEXT NOT NULL COLLATE NOCASE, `country` TEXT NOT NULL COLLATE NOCASE, `serialized_country` TEXT NOT NULL COLLATE NOCASE, `country_code` TEXT NOT NULL, `state` TEXT NOT NULL COLLATE NOCASE, `serialized_state` TEXT NOT NULL COLLATE NOCASE, `language` TEXT NOT NULL COLLATE NOCASE, `serialized_language` TEXT NOT NULL COLLATE NOCASE, `codec` TEXT NOT NULL, `bitrate` INTEGER NOT NULL, `hls` INTEGER NOT NULL, `orb_url` TEXT NOT NULL, `is_favourite` INTEGER NOT NULL, `last_played_date` INTEGER, PRIMARY KEY(`stationuuid`))");
        // name is a NOCASE primary key, so 'Jazz' and 'jazz' are the same tag. selected is stored
        // as an integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `radio_tag_entity_table` (`name` TEXT NOT NULL COLLATE NOCASE, `serialized_name` TEXT NOT NULL COLLATE NOCASE, `selected` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // Same shape as the tag table: a case-insensitive name key with its serialized form and a
        // selected integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `radio_location_entity_table` (`name` TEXT NOT NULL COLLATE NOCASE, `serialized_name` TEXT NOT NULL COLLATE NOCASE, `selected` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // Same shape again: one row per case-insensitive language name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `radio_language_entity_table` (`name` TEXT NOT NULL COLLATE NOCASE, `serialized_name` TEXT NOT NULL COLLATE NOCASE, `selected` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // recording_added_date is a NOT NULL INTEGER PRIMARY KEY, so two recordings with the same
        // date value conflict, while titles may repeat freely.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `radio_recording_entity_table` (`recording_title` TEXT NOT NULL COLLATE NOCASE, `recording_added_date` INTEGER NOT NULL, PRIMARY KEY(`recording_added_date`))");
        // Keyed by tune_id, so a tune has at most one row whatever its tune_added_date, which is a
        // plain required column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tune_of_the_day_entity_table` (`tune_added_date` INTEGER NOT NULL, `tune_id` TEXT NOT NULL, `tune_title` TEXT NOT NULL COLLATE NOCASE, `tune_title_normalised` TEXT NOT NULL COLLATE NOCASE, `tune_artist` TEXT NOT NULL COLLATE NOCASE, `tune_artist_normalised` TEXT NOT NULL COLLATE NOCASE, PRIMARY KEY(`tune_id`))");
        // room_master_table holds the identity hash that RoomOpenHelper reads back when the file
        // is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps exactly one row and overwrites any earlier hash.
        // The string written is the same one passed as the identity hash to RoomOpenHelper at the
        // end of this delegate, so a file built here passes the open check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1489049c70af78c60fb2f6352b76f725')");
      }

      // Used when Room falls back to destructive migration. It drops each entity table, with IF
      // EXISTS so that absent tables do not fail, then tells callbacks; createAllTables afterwards
      // rebuilds the tables and overwrites the master row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `alarm_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `playlist_video_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `subscription_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `video_download_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `video_queue_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `track_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `previous_history_playlists_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `playlist_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `equalizer_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `genre_table`");
        _db.execSQL("DROP TABLE IF EXISTS `history_count_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `radio_station_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `radio_tag_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `radio_location_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `radio_language_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `radio_recording_entity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `tune_of_the_day_entity_table`");
        // mCallbacks is null when no callback was registered on the builder, so each loop over it
        // is guarded. The size is read once before iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after a new file's tables exist and only forwards the event to registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open of the file, after any creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before anything else so that code run from the callbacks below
        // can already use this RoomDatabase.
        mDatabase = _db;
        // Initialises change tracking for the tables listed in createInvalidationTracker on this
        // connection. It runs before the callbacks so anything they do is already tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migrations run, FTS sync triggers are dropped so migrations can alter tables
      // freely. None of the tables created above is an FTS table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares each table's live layout, read with TableInfo.read, against the expected layout,
      // in the same order as createAllTables. The first mismatch returns an invalid result whose
      // message carries both layouts, and the library turns that into an error that stops the
      // open.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, type affinity, NOT NULL flag, 1-based position in the
        // primary key (0 when the column is not part of it) and no default value. For example,
        // day_of_week has position 1 because it alone forms PRIMARY KEY(day_of_week). Each map's
        // capacity equals its column count.
        final HashMap<String, TableInfo.Column> _columnsAlarmEntityTable = new HashMap<String, TableInfo.Column>(8);
        _columnsAlarmEntityTable.put("day_of_week", new TableInfo.Column("day_of_week", "INTEGER", true, 1, null, 1));
        _columnsAlarmEntityTable.put("hour_of_day", new TableInfo.Column("hour_of_day", "INTEGER", true, 0, null, 1));
        _columnsAlarmEntityTable.put("minute_of_hour", new TableInfo.Column("minute_of_hour", "INTEGER", true, 0, null, 1));
        _columnsAlarmEntityTable.put("video_url", new TableInfo.Column("video_url", "TEXT", true, 0, null, 1));
        _columnsAlarmEntityTable.put("alarm_title", new TableInfo.Column("alarm_title", "TEXT", true, 0, null, 1));
        _columnsAlarmEntityTable.put("is_on", new TableInfo.Column("is_on", "INTEGER", true, 0, null, 1));
        _columnsAlarmEntityTable.put("is_playlist_shuffle", new TableInfo.Column("is_playlist_shuffle", "INTEGER", true, 0, null, 1));
        _columnsAlarmEntityTable.put("playlist_video_count", new TableInfo.Column("playlist_video_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarmEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarmEntityTable = new TableInfo("alarm_entity_table", _columnsAlarmEntityTable, _foreignKeysAlarmEntityTable, _indicesAlarmEntityTable);
        final TableInfo _existingAlarmEntityTable = TableInfo.read(_db, "alarm_entity_table");
        // TableInfo equality covers columns, foreign keys and indices. An added index or a changed
        // nullability in the file therefore fails here even when the stored data would still fit.
        if (! _infoAlarmEntityTable.equals(_existingAlarmEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "alarm_entity_table(in.beltenex.muetubepre.database.alarmObject.AlarmEntityModel).\n"
                  + " Expected:\n" + _infoAlarmEntityTable + "\n"
                  + " Found:\n" + _existingAlarmEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylistVideoEntityTable = new HashMap<String, TableInfo.Column>(16);
        _columnsPlaylistVideoEntityTable.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 1, null, 1));
        _columnsPlaylistVideoEntityTable.put("playlist_id", new TableInfo.Column("playlist_id", "TEXT", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("playlist_title", new TableInfo.Column("playlist_title", "TEXT", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("playlist_title_normalised", new TableInfo.Column("playlist_title_normalised", "TEXT", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("playlist_author", new TableInfo.Column("playlist_author", "TEXT", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("playlist_author_normalised", new TableInfo.Column("playlist_author_normalised", "TEXT", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("video_added_date", new TableInfo.Column("video_added_date", "INTEGER", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("video_title", new TableInfo.Column("video_title", "TEXT", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("video_title_normalised", new TableInfo.Column("video_title_normalised", "TEXT", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("video_artist", new TableInfo.Column("video_artist", "TEXT", true, 0, null, 1));
        // Expected nullable to match the missing NOT NULL on video_artist_normalised in
        // createAllTables; the two places must change together.
        _columnsPlaylistVideoEntityTable.put("video_artist_normalised", new TableInfo.Column("video_artist_normalised", "TEXT", false, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("video_position", new TableInfo.Column("video_position", "INTEGER", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("video_currently_in_queue", new TableInfo.Column("video_currently_in_queue", "INTEGER", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("video_currently_shuffling", new TableInfo.Column("video_currently_shuffling", "INTEGER", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("video_currently_shuffling_position", new TableInfo.Column("video_currently_shuffling_position", "INTEGER", true, 0, null, 1));
        _columnsPlaylistVideoEntityTable.put("video_currently_playing", new TableInfo.Column("video_currently_playing", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistVideoEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylistVideoEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylistVideoEntityTable = new TableInfo("playlist_video_entity_table", _columnsPlaylistVideoEntityTable, _foreignKeysPlaylistVideoEntityTable, _indicesPlaylistVideoEntityTable);
        final TableInfo _existingPlaylistVideoEntityTable = TableInfo.read(_db, "playlist_video_entity_table");
        if (! _infoPlaylistVideoEntityTable.equals(_existingPlaylistVideoEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "playlist_video_entity_table(in.beltenex.muetubepre.database.playlistVideos.PlaylistVideoEntityModel).\n"
                  + " Expected:\n" + _infoPlaylistVideoEntityTable + "\n"
                  + " Found:\n" + _existingPlaylistVideoEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsSubscriptionEntityTable = new HashMap<String, TableInfo.Column>(3);
        _columnsSubscriptionEntityTable.put("subscription_id", new TableInfo.Column("subscription_id", "TEXT", true, 1, null, 1));
        _columnsSubscriptionEntityTable.put("subscription_title", new TableInfo.Column("subscription_title", "TEXT", true, 0, null, 1));
        _columnsSubscriptionEntityTable.put("subscription_title_normalised", new TableInfo.Column("subscription_title_normalised", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptionEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubscriptionEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubscriptionEntityTable = new TableInfo("subscription_entity_table", _columnsSubscriptionEntityTable, _foreignKeysSubscriptionEntityTable, _indicesSubscriptionEntityTable);
        final TableInfo _existingSubscriptionEntityTable = TableInfo.read(_db, "subscription_entity_table");
        if (! _infoSubscriptionEntityTable.equals(_existingSubscriptionEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "subscription_entity_table(in.beltenex.muetubepre.database.subscriptions.SubscriptionEntityModel).\n"
                  + " Expected:\n" + _infoSubscriptionEntityTable + "\n"
                  + " Found:\n" + _existingSubscriptionEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoDownloadEntityTable = new HashMap<String, TableInfo.Column>(14);
        _columnsVideoDownloadEntityTable.put("video_id_to_download", new TableInfo.Column("video_id_to_download", "TEXT", true, 1, null, 1));
        _columnsVideoDownloadEntityTable.put("video_title_to_download", new TableInfo.Column("video_title_to_download", "TEXT", true, 0, null, 1));
        // Position 2, with video_id_to_download at position 1, mirrors PRIMARY
        // KEY(video_id_to_download, video_request_mp4_to_download). Swapping the key order in only
        // one place would fail validation.
        _columnsVideoDownloadEntityTable.put("video_request_mp4_to_download", new TableInfo.Column("video_request_mp4_to_download", "INTEGER", true, 2, null, 1));
        // This column and download_added_date are the only nullable ones expected in the download
        // table.
        _columnsVideoDownloadEntityTable.put("is_initial_or_backup_or_backup2", new TableInfo.Column("is_initial_or_backup_or_backup2", "INTEGER", false, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("download_added_date", new TableInfo.Column("download_added_date", "INTEGER", false, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("download_percentage", new TableInfo.Column("download_percentage", "INTEGER", true, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("download_status", new TableInfo.Column("download_status", "TEXT", true, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("video_download_id", new TableInfo.Column("video_download_id", "INTEGER", true, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("download_url", new TableInfo.Column("download_url", "TEXT", true, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("download_full_path", new TableInfo.Column("download_full_path", "TEXT", true, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("download_media_store", new TableInfo.Column("download_media_store", "TEXT", true, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("download_fullname_with_extension", new TableInfo.Column("download_fullname_with_extension", "TEXT", true, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("video_mp3_edited_download_name", new TableInfo.Column("video_mp3_edited_download_name", "TEXT", true, 0, null, 1));
        _columnsVideoDownloadEntityTable.put("download_failed_count", new TableInfo.Column("download_failed_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoDownloadEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoDownloadEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoDownloadEntityTable = new TableInfo("video_download_entity_table", _columnsVideoDownloadEntityTable, _foreignKeysVideoDownloadEntityTable, _indicesVideoDownloadEntityTable);
        final TableInfo _existingVideoDownloadEntityTable = TableInfo.read(_db, "video_download_entity_table");
        if (! _infoVideoDownloadEntityTable.equals(_existingVideoDownloadEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "video_download_entity_table(in.beltenex.muetubepre.database.videoDownload.VideoDownloadEntityModel).\n"
                  + " Expected:\n" + _infoVideoDownloadEntityTable + "\n"
                  + " Found:\n" + _existingVideoDownloadEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoQueueEntityTable = new HashMap<String, TableInfo.Column>(4);
        // Expected nullable with key position 1, matching the INTEGER PRIMARY KEY declared without
        // NOT NULL in createAllTables.
        _columnsVideoQueueEntityTable.put("video_added_date", new TableInfo.Column("video_added_date", "INTEGER", false, 1, null, 1));
        _columnsVideoQueueEntityTable.put("video_id_to_queue", new TableInfo.Column("video_id_to_queue", "TEXT", true, 0, null, 1));
        _columnsVideoQueueEntityTable.put("video_title_to_queue", new TableInfo.Column("video_title_to_queue", "TEXT", true, 0, null, 1));
        _columnsVideoQueueEntityTable.put("video_position", new TableInfo.Column("video_position", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoQueueEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoQueueEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoQueueEntityTable = new TableInfo("video_queue_entity_table", _columnsVideoQueueEntityTable, _foreignKeysVideoQueueEntityTable, _indicesVideoQueueEntityTable);
        final TableInfo _existingVideoQueueEntityTable = TableInfo.read(_db, "video_queue_entity_table");
        if (! _infoVideoQueueEntityTable.equals(_existingVideoQueueEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "video_queue_entity_table(in.beltenex.muetubepre.database.videoQueue.VideoQueueEntityModel).\n"
                  + " Expected:\n" + _infoVideoQueueEntityTable + "\n"
                  + " Found:\n" + _existingVideoQueueEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackEntityTable = new HashMap<String, TableInfo.Column>(9);
        // station_uuid is required but has position 0, so it is not part of the track key.
        _columnsTrackEntityTable.put("station_uuid", new TableInfo.Column("station_uuid", "TEXT", true, 0, null, 1));
        _columnsTrackEntityTable.put("track_artist", new TableInfo.Column("track_artist", "TEXT", true, 0, null, 1));
        _columnsTrackEntityTable.put("track_artist_normalised", new TableInfo.Column("track_artist_normalised", "TEXT", true, 0, null, 1));
        // Positions 1, 2 and 3 on video_id, video_title and video_subtitle follow the column order
        // inside PRIMARY KEY(...) in createAllTables.
        _columnsTrackEntityTable.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 1, null, 1));
        _columnsTrackEntityTable.put("video_title", new TableInfo.Column("video_title", "TEXT", true, 2, null, 1));
        _columnsTrackEntityTable.put("video_subtitle", new TableInfo.Column("video_subtitle", "TEXT", true, 3, null, 1));
        _columnsTrackEntityTable.put("video_added_date", new TableInfo.Column("video_added_date", "INTEGER", true, 0, null, 1));
        _columnsTrackEntityTable.put("video_title_normalised", new TableInfo.Column("video_title_normalised", "TEXT", true, 0, null, 1));
        _columnsTrackEntityTable.put("video_subtitle_normalised", new TableInfo.Column("video_subtitle_normalised", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackEntityTable = new TableInfo("track_entity_table", _columnsTrackEntityTable, _foreignKeysTrackEntityTable, _indicesTrackEntityTable);
        final TableInfo _existingTrackEntityTable = TableInfo.read(_db, "track_entity_table");
        if (! _infoTrackEntityTable.equals(_existingTrackEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "track_entity_table(in.beltenex.muetubepre.database.previousHistorytracks.TrackEntityModel).\n"
                  + " Expected:\n" + _infoTrackEntityTable + "\n"
                  + " Found:\n" + _existingTrackEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsPreviousHistoryPlaylistsEntityTable = new HashMap<String, TableInfo.Column>(7);
        _columnsPreviousHistoryPlaylistsEntityTable.put("playlist_id", new TableInfo.Column("playlist_id", "TEXT", true, 1, null, 1));
        _columnsPreviousHistoryPlaylistsEntityTable.put("playlist_thumbnail_url", new TableInfo.Column("playlist_thumbnail_url", "TEXT", true, 0, null, 1));
        _columnsPreviousHistoryPlaylistsEntityTable.put("playlist_title", new TableInfo.Column("playlist_title", "TEXT", true, 0, null, 1));
        _columnsPreviousHistoryPlaylistsEntityTable.put("playlist_author", new TableInfo.Column("playlist_author", "TEXT", true, 0, null, 1));
        _columnsPreviousHistoryPlaylistsEntityTable.put("playlist_added_date", new TableInfo.Column("playlist_added_date", "INTEGER", true, 0, null, 1));
        _columnsPreviousHistoryPlaylistsEntityTable.put("playlist_title_normalised", new TableInfo.Column("playlist_title_normalised", "TEXT", true, 0, null, 1));
        _columnsPreviousHistoryPlaylistsEntityTable.put("playlist_author_normalised", new TableInfo.Column("playlist_author_normalised", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreviousHistoryPlaylistsEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPreviousHistoryPlaylistsEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPreviousHistoryPlaylistsEntityTable = new TableInfo("previous_history_playlists_entity_table", _columnsPreviousHistoryPlaylistsEntityTable, _foreignKeysPreviousHistoryPlaylistsEntityTable, _indicesPreviousHistoryPlaylistsEntityTable);
        final TableInfo _existingPreviousHistoryPlaylistsEntityTable = TableInfo.read(_db, "previous_history_playlists_entity_table");
        if (! _infoPreviousHistoryPlaylistsEntityTable.equals(_existingPreviousHistoryPlaylistsEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "previous_history_playlists_entity_table(in.beltenex.muetubepre.database.previousHistoryPlaylists.PreviousHistoryPlaylistsEntityModel).\n"
                  + " Expected:\n" + _infoPreviousHistoryPlaylistsEntityTable + "\n"
                  + " Found:\n" + _existingPreviousHistoryPlaylistsEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylistEntityTable = new HashMap<String, TableInfo.Column>(9);
        _columnsPlaylistEntityTable.put("playlist_id", new TableInfo.Column("playlist_id", "TEXT", true, 1, null, 1));
        _columnsPlaylistEntityTable.put("playlist_thumbnail_url", new TableInfo.Column("playlist_thumbnail_url", "TEXT", true, 0, null, 1));
        _columnsPlaylistEntityTable.put("playlist_title", new TableInfo.Column("playlist_title", "TEXT", true, 0, null, 1));
        _columnsPlaylistEntityTable.put("playlist_author", new TableInfo.Column("playlist_author", "TEXT", true, 0, null, 1));
        _columnsPlaylistEntityTable.put("playlist_is_created", new TableInfo.Column("playlist_is_created", "INTEGER", true, 0, null, 1));
        _columnsPlaylistEntityTable.put("playlist_added_date", new TableInfo.Column("playlist_added_date", "INTEGER", true, 0, null, 1));
        _columnsPlaylistEntityTable.put("playlist_position", new TableInfo.Column("playlist_position", "INTEGER", true, 0, null, 1));
        _columnsPlaylistEntityTable.put("playlist_title_normalised", new TableInfo.Column("playlist_title_normalised", "TEXT", true, 0, null, 1));
        _columnsPlaylistEntityTable.put("playlist_author_normalised", new TableInfo.Column("playlist_author_normalised", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylistEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylistEntityTable = new TableInfo("playlist_entity_table", _columnsPlaylistEntityTable, _foreignKeysPlaylistEntityTable, _indicesPlaylistEntityTable);
        final TableInfo _existingPlaylistEntityTable = TableInfo.read(_db, "playlist_entity_table");
        if (! _infoPlaylistEntityTable.equals(_existingPlaylistEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "playlist_entity_table(in.beltenex.muetubepre.database.playlists.PlaylistEntityModel).\n"
                  + " Expected:\n" + _infoPlaylistEntityTable + "\n"
                  + " Found:\n" + _existingPlaylistEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsEqualizerEntityTable = new HashMap<String, TableInfo.Column>(7);
        // The preset title is the whole key, while the icon and the five bands all sit at position
        // 0.
        _columnsEqualizerEntityTable.put("equalizer_preset_title", new TableInfo.Column("equalizer_preset_title", "TEXT", true, 1, null, 1));
        _columnsEqualizerEntityTable.put("equalizer_preset_icon", new TableInfo.Column("equalizer_preset_icon", "TEXT", true, 0, null, 1));
        _columnsEqualizerEntityTable.put("equalizer_preset_band_1", new TableInfo.Column("equalizer_preset_band_1", "INTEGER", true, 0, null, 1));
        _columnsEqualizerEntityTable.put("equalizer_preset_band_2", new TableInfo.Column("equalizer_preset_band_2", "INTEGER", true, 0, null, 1));
        _columnsEqualizerEntityTable.put("equalizer_preset_band_3", new TableInfo.Column("equalizer_preset_band_3", "INTEGER", true, 0, null, 1));
        _columnsEqualizerEntityTable.put("equalizer_preset_band_4", new TableInfo.Column("equalizer_preset_band_4", "INTEGER", true, 0, null, 1));
        _columnsEqualizerEntityTable.put("equalizer_preset_band_5", new TableInfo.Column("equalizer_preset_band_5", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEqualizerEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEqualizerEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEqualizerEntityTable = new TableInfo("equalizer_entity_table", _columnsEqualizerEntityTable, _foreignKeysEqualizerEntityTable, _indicesEqualizerEntityTable);
        final TableInfo _existingEqualizerEntityTable = TableInfo.read(_db, "equalizer_entity_table");
        if (! _infoEqualizerEntityTable.equals(_existingEqualizerEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "equalizer_entity_table(in.beltenex.muetubepre.database.equalizer.EqualizerEntityModel).\n"
                  + " Expected:\n" + _infoEqualizerEntityTable + "\n"
                  + " Found:\n" + _existingEqualizerEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsGenreTable = new HashMap<String, TableInfo.Column>(4);
        _columnsGenreTable.put("genre_channel_id", new TableInfo.Column("genre_channel_id", "TEXT", true, 1, null, 1));
        _columnsGenreTable.put("genre_name", new TableInfo.Column("genre_name", "TEXT", true, 0, null, 1));
        _columnsGenreTable.put("genre_thumbnail_url", new TableInfo.Column("genre_thumbnail_url", "TEXT", true, 0, null, 1));
        _columnsGenreTable.put("genre_backup_thumbnail_url", new TableInfo.Column("genre_backup_thumbnail_url", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGenreTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGenreTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGenreTable = new TableInfo("genre_table", _columnsGenreTable, _foreignKeysGenreTable, _indicesGenreTable);
        final TableInfo _existingGenreTable = TableInfo.read(_db, "genre_table");
        if (! _infoGenreTable.equals(_existingGenreTable)) {
          return new RoomOpenHelper.ValidationResult(false, "genre_table(in.beltenex.muetubepre.database.genres.GenreModel).\n"
                  + " Expected:\n" + _infoGenreTable + "\n"
                  + " Found:\n" + _existingGenreTable);
        }
        final HashMap<String, TableInfo.Column> _columnsHistoryCountEntityTable = new HashMap<String, TableInfo.Column>(3);
        // date alone forms the key, matching PRIMARY KEY(`date`) in createAllTables.
        _columnsHistoryCountEntityTable.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, 1));
        _columnsHistoryCountEntityTable.put("track_count", new TableInfo.Column("track_count", "INTEGER", true, 0, null, 1));
        _columnsHistoryCountEntityTable.put("tracks_total_duration_seconds", new TableInfo.Column("tracks_total_duration_seconds", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryCountEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryCountEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryCountEntityTable = new TableInfo("history_count_entity_table", _columnsHistoryCountEntityTable, _foreignKeysHistoryCountEntityTable, _indicesHistoryCountEntityTable);
        final TableInfo _existingHistoryCountEntityTable = TableInfo.read(_db, "history_count_entity_table");
        if (! _infoHistoryCountEntityTable.equals(_existingHistoryCountEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "history_count_entity_table(in.beltenex.muetubepre.database.historyCount.HistoryCountEntityModel).\n"
                  + " Expected:\n" + _infoHistoryCountEntityTable + "\n"
                  + " Found:\n" + _existingHistoryCountEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsRadioStationEntityTable = new HashMap<String, TableInfo.Column>(23);
        _columnsRadioStationEntityTable.put("stationuuid", new TableInfo.Column("stationuuid", "TEXT", true, 1, null, 1));
        _columnsRadioStationEntityTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("serialized_name", new TableInfo.Column("serialized_name", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("url_resolved", new TableInfo.Column("url_resolved", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("playable_url", new TableInfo.Column("playable_url", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("homepage", new TableInfo.Column("homepage", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("favicon", new TableInfo.Column("favicon", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("serialized_tags", new TableInfo.Column("serialized_tags", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("serialized_country", new TableInfo.Column("serialized_country", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("serialized_state", new TableInfo.Column("serialized_state", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("serialized_language", new TableInfo.Column("serialized_language", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("codec", new TableInfo.Column("codec", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("hls", new TableInfo.Column("hls", "INTEGER", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("orb_url", new TableInfo.Column("orb_url", "TEXT", true, 0, null, 1));
        _columnsRadioStationEntityTable.put("is_favourite", new TableInfo.Column("is_favourite", "INTEGER", true, 0, null, 1));
        // The only nullable column expected in the station table, matching last_played_date
        // declared without NOT NULL.
        _columnsRadioStationEntityTable.put("last_played_date", new TableInfo.Column("last_played_date", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRadioStationEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRadioStationEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRadioStationEntityTable = new TableInfo("radio_station_entity_table", _columnsRadioStationEntityTable, _foreignKeysRadioStationEntityTable, _indicesRadioStationEntityTable);
        final TableInfo _existingRadioStationEntityTable = TableInfo.read(_db, "radio_station_entity_table");
        if (! _infoRadioStationEntityTable.equals(_existingRadioStationEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "radio_station_entity_table(in.beltenex.muetubepre.database.radio.stations.RadioStationEntityModel).\n"
                  + " Expected:\n" + _infoRadioStationEntityTable + "\n"
                  + " Found:\n" + _existingRadioStationEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsRadioTagEntityTable = new HashMap<String, TableInfo.Column>(3);
        // The tag, location and language tables expect the same three columns, each keyed by name
        // at position 1.
        _columnsRadioTagEntityTable.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
        _columnsRadioTagEntityTable.put("serialized_name", new TableInfo.Column("serialized_name", "TEXT", true, 0, null, 1));
        _columnsRadioTagEntityTable.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRadioTagEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRadioTagEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRadioTagEntityTable = new TableInfo("radio_tag_entity_table", _columnsRadioTagEntityTable, _foreignKeysRadioTagEntityTable, _indicesRadioTagEntityTable);
        final TableInfo _existingRadioTagEntityTable = TableInfo.read(_db, "radio_tag_entity_table");
        if (! _infoRadioTagEntityTable.equals(_existingRadioTagEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "radio_tag_entity_table(in.beltenex.muetubepre.database.radio.tags.RadioTagEntityModel).\n"
                  + " Expected:\n" + _infoRadioTagEntityTable + "\n"
                  + " Found:\n" + _existingRadioTagEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsRadioLocationEntityTable = new HashMap<String, TableInfo.Column>(3);
        _columnsRadioLocationEntityTable.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
        _columnsRadioLocationEntityTable.put("serialized_name", new TableInfo.Column("serialized_name", "TEXT", true, 0, null, 1));
        _columnsRadioLocationEntityTable.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRadioLocationEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRadioLocationEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRadioLocationEntityTable = new TableInfo("radio_location_entity_table", _columnsRadioLocationEntityTable, _foreignKeysRadioLocationEntityTable, _indicesRadioLocationEntityTable);
        final TableInfo _existingRadioLocationEntityTable = TableInfo.read(_db, "radio_location_entity_table");
        if (! _infoRadioLocationEntityTable.equals(_existingRadioLocationEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "radio_location_entity_table(in.beltenex.muetubepre.database.radio.locations.RadioLocationEntityModel).\n"
                  + " Expected:\n" + _infoRadioLocationEntityTable + "\n"
                  + " Found:\n" + _existingRadioLocationEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsRadioLanguageEntityTable = new HashMap<String, TableInfo.Column>(3);
        _columnsRadioLanguageEntityTable.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
        _columnsRadioLanguageEntityTable.put("serialized_name", new TableInfo.Column("serialized_name", "TEXT", true, 0, null, 1));
        _columnsRadioLanguageEntityTable.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRadioLanguageEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRadioLanguageEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRadioLanguageEntityTable = new TableInfo("radio_language_entity_table", _columnsRadioLanguageEntityTable, _foreignKeysRadioLanguageEntityTable, _indicesRadioLanguageEntityTable);
        final TableInfo _existingRadioLanguageEntityTable = TableInfo.read(_db, "radio_language_entity_table");
        if (! _infoRadioLanguageEntityTable.equals(_existingRadioLanguageEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "radio_language_entity_table(in.beltenex.muetubepre.database.radio.languages.RadioLanguageEntityModel).\n"
                  + " Expected:\n" + _infoRadioLanguageEntityTable + "\n"
                  + " Found:\n" + _existingRadioLanguageEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsRadioRecordingEntityTable = new HashMap<String, TableInfo.Column>(2);
        // The key column is added second here, but the columns map is looked up by name, so
        // insertion order has no effect on the comparison.
        _columnsRadioRecordingEntityTable.put("recording_title", new TableInfo.Column("recording_title", "TEXT", true, 0, null, 1));
        _columnsRadioRecordingEntityTable.put("recording_added_date", new TableInfo.Column("recording_added_date", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRadioRecordingEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRadioRecordingEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRadioRecordingEntityTable = new TableInfo("radio_recording_entity_table", _columnsRadioRecordingEntityTable, _foreignKeysRadioRecordingEntityTable, _indicesRadioRecordingEntityTable);
        final TableInfo _existingRadioRecordingEntityTable = TableInfo.read(_db, "radio_recording_entity_table");
        if (! _infoRadioRecordingEntityTable.equals(_existingRadioRecordingEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "radio_recording_entity_table(in.beltenex.muetubepre.database.radio.recordings.RadioRecordingEntityModel).\n"
                  + " Expected:\n" + _infoRadioRecordingEntityTable + "\n"
                  + " Found:\n" + _existingRadioRecordingEntityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsTuneOfTheDayEntityTable = new HashMap<String, TableInfo.Column>(6);
        // tune_added_date sits at position 0 and tune_id at position 1, matching PRIMARY
        // KEY(`tune_id`).
        _columnsTuneOfTheDayEntityTable.put("tune_added_date", new TableInfo.Column("tune_added_date", "INTEGER", true, 0, null, 1));
        _columnsTuneOfTheDayEntityTable.put("tune_id", new TableInfo.Column("tune_id", "TEXT", true, 1, null, 1));
        _columnsTuneOfTheDayEntityTable.put("tune_title", new TableInfo.Column("tune_title", "TEXT", true, 0, null, 1));
        _columnsTuneOfTheDayEntityTable.put("tune_title_normalised", new TableInfo.Column("tune_title_normalised", "TEXT", true, 0, null, 1));
        _columnsTuneOfTheDayEntityTable.put("tune_artist", new TableInfo.Column("tune_artist", "TEXT", true, 0, null, 1));
        _columnsTuneOfTheDayEntityTable.put("tune_artist_normalised", new TableInfo.Column("tune_artist_normalised", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTuneOfTheDayEntityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTuneOfTheDayEntityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTuneOfTheDayEntityTable = new TableInfo("tune_of_the_day_entity_table", _columnsTuneOfTheDayEntityTable, _foreignKeysTuneOfTheDayEntityTable, _indicesTuneOfTheDayEntityTable);
        final TableInfo _existingTuneOfTheDayEntityTable = TableInfo.read(_db, "tune_of_the_day_entity_table");
        if (! _infoTuneOfTheDayEntityTable.equals(_existingTuneOfTheDayEntityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "tune_of_the_day_entity_table(in.beltenex.muetubepre.database.tunesOfTheDay.TuneOfTheDayEntityModel).\n"
                  + " Expected:\n" + _infoTuneOfTheDayEntityTable + "\n"
                  + " Found:\n" + _existingTuneOfTheDayEntityTable);
        }
        // Reached only when every table matched; a valid result with no message lets the open
        // continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing needs restoring after a migration, because onPreMigrate only dropped FTS triggers
      // and no table here uses them.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "1489049c70af78c60fb2f6352b76f725", "2c7a6f5f4fa852fecfc6c92ada325f07");
    // The configuration carries the context, the file name from config (a null name gives an
    // in-memory database in the SupportSQLite API) and the RoomOpenHelper callback built above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory in config decides which concrete helper is used; this method only supplies the
    // configuration for it.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation needs. Room reads
   * this map when the database is initialised and matches it against the converters supplied on
   * the builder.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _implementations = new HashMap<Class<?>, List<Class<?>>>();
    // Each list comes from the implementation's own static getRequiredConverters, not from this
    // class, so a converter change in an impl takes effect here without edits.
    _implementations.put(AlarmDao.class, AlarmDaoImpl.getRequiredConverters());
    _implementations.put(VideoDownloadDao.class, VideoDownloadDaoImpl.getRequiredConverters());
    _implementations.put(VideoQueueDao.class, VideoQueueDaoImpl.getRequiredConverters());
    _implementations.put(PlaylistVideoDao.class, PlaylistVideoDaoImpl.getRequiredConverters());
    _implementations.put(TrackDao.class, TrackDaoImpl.getRequiredConverters());
    // The fully qualified key keeps this interface separate from the imported PlaylistDao used
    // further down, so the two entries do not overwrite each other in the map.
    _implementations.put(in.beltenex.muetubepre.database.playlisthistory.PlaylistDao.class, PreviousHistoryPlaylistDaoImpl.getRequiredConverters());
    _implementations.put(TuneOfTheDayDao.class, TuneOfTheDayDaoImpl.getRequiredConverters());
    _implementations.put(PlaylistDao.class, PlaylistDaoImpl.getRequiredConverters());
    _implementations.put(SubscriptionDao.class, SubscriptionDaoImpl.getRequiredConverters());
    _implementations.put(EqualizerDao.class, EqualizerDaoImpl.getRequiredConverters());
    _implementations.put(GenreDao.class, GenreDaoImpl.getRequiredConverters());
    _implementations.put(HistoryDao.class, HistoryCountDaoImpl.getRequiredConverters());
    _implementations.put(StationDao.class, RadioStationDaoImpl.getRequiredConverters());
    _implementations.put(RadioTagDao.class, TagDaoImpl.getRequiredConverters());
    _implementations.put(RadioLocationDao.class, RadioLocationDaoImpl.getRequiredConverters());
    _implementations.put(RadioLanguageDao.class, RadioLanguageDaoImpl.getRequiredConverters());
    _implementations.put(RecordingDao.class, RecordingDaoImpl.getRequiredConverters());
    // The map is rebuilt and returned fresh on every call rather than cached in a field.
    return _implementations;
  }
}
