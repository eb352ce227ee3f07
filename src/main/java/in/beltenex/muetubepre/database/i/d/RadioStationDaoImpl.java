/*
 * Stores radio stations in one SQLite table through Room and reads them back as StationEntity
 * objects. The constructor builds three write adapters: insert-or-replace, delete by stationuuid,
 * and update by stationuuid. Blocking methods run each adapter inside a transaction of its own.
 * Reads come back as Kotlin Flows that re-run when the table changes, RxJava Singles that query
 * once per subscription, PagingSources that load windows of rows, and a suspend-style lookup.
 * Full-row writes and reads convert last_played_date through one shared converter field and store
 * the favourite flag as 1 or 0. Queries built by callers are mapped by a tolerant row reader that
 * fills defaults for columns the query leaves out.
 */
package in.beltenex.muetubepre.database.i.d;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import in.beltenex.muetubepre.database.converter;
import in.beltenex.muetubepre.database.radio.station.StationDao;
import in.beltenex.muetubepre.database.radio.station.StationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements StationDao on top of the RoomDatabase given to the constructor. The Flows, Singles
 * and PagingSources returned here touch the database only when they are collected, subscribed or
 * loaded, not when the method returns. Query arguments such as the favourite flag or the uuid are
 * bound into the statement at call time, so each returned object is fixed to the values it was
 * created with.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RadioStationDaoImpl implements StationDao {
  // Database that every statement and query in this class runs against. It also supplies the
  // transactions that the blocking write methods open and close around each adapter call.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement, which is prepared once and rebound for every entity
  // written. Both insert and insertAll share it, so the binder below decides the column values for
  // both single and batch writes.
  private final EntityInsertionAdapter<StationEntity> __insertionAdapterOfStationEntity;

  // One converter instance shared by all binders and row readers in this class, turning
  // last_played_date between a Date and a Long column value. It is a field initializer, so Java
  // sets it before the constructor body creates the adapters that refer to it.
  private final converter __dateConverter = new converter();

  // Binds only stationuuid, so deleting matches rows by that one column. Every other field of the
  // entity passed in is ignored, and a changed name or URL does not stop the row from being found.
  private final EntityDeletionOrUpdateAdapter<StationEntity> __deletionAdapterOfStationEntity;

  // Rewrites all 23 stored columns of the row whose stationuuid equals the entity's. It binds 24
  // parameters: the 23 new values followed by the key for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<StationEntity> __updateAdapterOfStationEntity;

  // Creates the three write adapters against the given database; no SQL runs yet, because each
  // adapter prepares its statement when it is first used.
  public RadioStationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter pairs the SQL text with a binder. The column order in the SQL and the
    // parameter positions in the binder must match one for one, or values land in the wrong
    // columns.
    this.__insertionAdapterOfStationEntity = new EntityInsertionAdapter<StationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when a new row conflicts with an existing one on a unique or
        // primary key, SQLite deletes the old row and writes the new one instead of failing.
        // Writing a station that is already stored therefore overwrites every column, including
        // is_favourite and last_played_date.
        return "INSERT OR REPLACE INTO `radio_station_entity_table` (`stationuuid`,`name`,`serialized_name`,`url`,`url_resolved`,`playable_url`,`homepage`,`favicon`,`tags`,`serialized_tags`,`country`,`serialized_country`,`country_code`,`state`,`serialized_state`,`language`,`serialized_language`,`codec`,`bitrate`,`hls`,`orb_url`,`is_favourite`,`last_played_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the entity's values to positions 1 through 23 in the order of the column list above.
      // Each nullable text field binds SQL NULL when its getter returns null, because bindString
      // does not accept a null argument.
      @Override
      public void bind(SupportSQLiteStatement stmt, StationEntity value) {
        // Position 1 is stationuuid, the column that both the delete and update statements use to
        // find a row.
        if (value.getStationuuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStationuuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSerializedName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSerializedName());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getUrlResolved() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUrlResolved());
        }
        if (value.getPlayableUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlayableUrl());
        }
        if (value.getHomepage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHomepage());
        }
        if (value.getFavicon() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFavicon());
        }
        if (value.getTags() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTags());
        }
        if (value.getSerializedTags() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSerializedTags());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCountry());
        }
        if (value.getSerializedCountry() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSerializedCountry());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCountryCode());
        }
        if (value.getState() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getState());
        }
        if (value.getSerializedState() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSerializedState());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLanguage());
        }
        if (value.getSerializedLanguage() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSerializedLanguage());
        }
        if (value.getCodec() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCodec());
        }
        // bitrate and hls are bound straight from their getters with bindLong, with no NULL
        // branch, so they are stored as integers for every station written.
        stmt.bindLong(19, value.getBitrate());
        stmt.bindLong(20, value.getHls());
        if (value.getOrbUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getOrbUrl());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0. The read paths reverse
        // this with a non-zero test, so a stored 1 reads back as true and a stored 0 as false.
        _tmp = value.isFavourite() ? 1 : 0;
        stmt.bindLong(22, _tmp);
        // The converter turns the Date into a Long timestamp. A null result is bound as NULL,
        // which the read paths turn back into a null Date and which the IS NOT NULL filters in the
        // recent-play queries leave out.
        final Long _tmp_1 = __dateConverter.toTimestamp(value.getLastPlayedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_1);
        }
      }
    };
    // The deletion adapter's statement is run once per entity by handleMultiple, inside whatever
    // transaction the caller has opened.
    this.__deletionAdapterOfStationEntity = new EntityDeletionOrUpdateAdapter<StationEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletion is keyed on stationuuid alone. If an entity's uuid is null it binds NULL, and
        // because NULL = NULL is not true in SQL, that call deletes no row.
        return "DELETE FROM `radio_station_entity_table` WHERE `stationuuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StationEntity value) {
        // This binder sets only the single key parameter; the rest of the entity is not read.
        if (value.getStationuuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStationuuid());
        }
      }
    };
    // The update adapter also runs once per entity through handleMultiple. Each call reports how
    // many rows it changed, and the caller below discards that count.
    this.__updateAdapterOfStationEntity = new EntityDeletionOrUpdateAdapter<StationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop the current statement and undo its change,
        // then report an error. An entity whose stationuuid matches no row updates nothing and is
        // not inserted. stationuuid is set to the same value the WHERE clause matches, so the key
        // of the row stays the same.
        return "UPDATE OR ABORT `radio_station_entity_table` SET `stationuuid` = ?,`name` = ?,`serialized_name` = ?,`url` = ?,`url_resolved` = ?,`playable_url` = ?,`homepage` = ?,`favicon` = ?,`tags` = ?,`serialized_tags` = ?,`country` = ?,`serialized_country` = ?,`country_code` = ?,`state` = ?,`serialized_state` = ?,`language` = ?,`serialized_language` = ?,`codec` = ?,`bitrate` = ?,`hls` = ?,`orb_url` = ?,`is_favourite` = ?,`last_played_date` = ? WHERE `stationuuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StationEntity value) {
        // Positions 1 to 23 are bound exactly as in the insert binder. The two binders must be
        // changed together if a column is added, removed or reordered.
        if (value.getStationuuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStationuuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSerializedName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSerializedName());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getUrlResolved() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUrlResolved());
        }
        if (value.getPlayableUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlayableUrl());
        }
        if (value.getHomepage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHomepage());
        }
        if (value.getFavicon() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFavicon());
        }
        if (value.getTags() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTags());
        }
        if (value.getSerializedTags() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSerializedTags());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCountry());
        }
        if (value.getSerializedCountry() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSerializedCountry());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCountryCode());
        }
        if (value.getState() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getState());
        }
        if (value.getSerializedState() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSerializedState());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLanguage());
        }
        if (value.getSerializedLanguage() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSerializedLanguage());
        }
        if (value.getCodec() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCodec());
        }
        stmt.bindLong(19, value.getBitrate());
        stmt.bindLong(20, value.getHls());
        if (value.getOrbUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getOrbUrl());
        }
        final int _tmp;
        _tmp = value.isFavourite() ? 1 : 0;
        stmt.bindLong(22, _tmp);
        final Long _tmp_1 = __dateConverter.toTimestamp(value.getLastPlayedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_1);
        }
        // Parameter 24 is the WHERE key, the same stationuuid as position 1. For a station with
        // uuid "abc", both positions carry "abc", so the row is found and its key is rewritten to
        // itself.
        if (value.getStationuuid() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getStationuuid());
        }
      }
    };
    // These prepared statements are created but never kept or used.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM radio_station_entity_table";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM radio_station_entity_table WHERE stationuuid != ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM radio_station_entity_table WHERE name == ?";
        return _query;
      }
    };
  }

  // Inserts or replaces one station and returns the SQLite rowid reported by insertAndReturnId,
  // boxed as a Long. The write runs inside a transaction of its own: if it throws,
  // setTransactionSuccessful is skipped and endTransaction rolls the change back.
  @Override
  public Long insert(final StationEntity stationEntity) {
    // This is a blocking method that opens its own transaction. Room reports an error here if the
    // calling thread is already running a suspending coroutine transaction, so it cannot be nested
    // inside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Prepares the statement on first use, binds this entity and executes it. The returned rowid
      // is the row just written, including a row that replaced an earlier one.
      long _result = __insertionAdapterOfStationEntity.insertAndReturnId(stationEntity);
      // Marks the transaction for commit only once the insert has returned. The finally block then
      // commits, or rolls back if this line was never reached.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path, success or exception, so the transaction opened above is always closed
      // before the method returns or throws.
      __db.endTransaction();
    }
  }

  // Writes the whole list in one transaction. Either every entity is inserted or replaced or, if
  // any bind or write throws, none of them are. An empty list commits an empty transaction. Two
  // entries that conflict on a unique key leave only the later one stored, because of OR REPLACE.
  @Override
  public void insertAll(final List<StationEntity> stationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter loops over the list and reuses one prepared statement for every entity,
      // rebinding it each time.
      __insertionAdapterOfStationEntity.insert(stationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes only the listed stations, matched by stationuuid, inside one transaction. Entities
  // whose uuid is not stored are passed over without error. If any delete throws, the deletes
  // already made in this call are rolled back.
  @Override
  public void deleteAll(final List<StationEntity> stationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns the total number of rows removed; this method drops that count, so
      // callers cannot tell how many listed stations were actually present.
      __deletionAdapterOfStationEntity.handleMultiple(stationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Applies the UPDATE OR ABORT statement to each entity in one transaction. A constraint failure
  // on any entity throws, which skips setTransactionSuccessful, so updates already made earlier in
  // the same list are rolled back as well.
  @Override
  public void update(final List<StationEntity> stationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows are matched by stationuuid only, so each entity must carry the uuid of a stored
      // station for its new values to be written.
      __updateAdapterOfStationEntity.handleMultiple(stationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads one row of a raw query; columns that the query did not select get default values.
  private StationEntity readStation(final Cursor cursor) {
    final StationEntity _result;
    // getColumnIndex, unlike the getColumnIndexOrThrow used by the fixed queries, returns -1 when
    // the query did not select a column. Each field below tests for -1 first, so a query such as
    // SELECT stationuuid, name yields an entity with only those two fields set. The indices are
    // looked up again for every row, because callers pass rows in one at a time.
    final int _cursorIndexOfStationuuid = cursor.getColumnIndex("stationuuid");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfSerializedName = cursor.getColumnIndex("serialized_name");
    final int _cursorIndexOfUrl = cursor.getColumnIndex("url");
    final int _cursorIndexOfUrlResolved = cursor.getColumnIndex("url_resolved");
    final int _cursorIndexOfPlayableUrl = cursor.getColumnIndex("playable_url");
    final int _cursorIndexOfHomepage = cursor.getColumnIndex("homepage");
    final int _cursorIndexOfFavicon = cursor.getColumnIndex("favicon");
    final int _cursorIndexOfTags = cursor.getColumnIndex("tags");
    final int _cursorIndexOfSerializedTags = cursor.getColumnIndex("serialized_tags");
    final int _cursorIndexOfCountry = cursor.getColumnIndex("country");
    final int _cursorIndexOfSerializedCountry = cursor.getColumnIndex("serialized_country");
    final int _cursorIndexOfCountryCode = cursor.getColumnIndex("country_code");
    final int _cursorIndexOfState = cursor.getColumnIndex("state");
    final int _cursorIndexOfSerializedState = cursor.getColumnIndex("serialized_state");
    final int _cursorIndexOfLanguage = cursor.getColumnIndex("language");
    final int _cursorIndexOfSerializedLanguage = cursor.getColumnIndex("serialized_language");
    final int _cursorIndexOfCodec = cursor.getColumnIndex("codec");
    final int _cursorIndexOfBitrate = cursor.getColumnIndex("bitrate");
    final int _cursorIndexOfHls = cursor.getColumnIndex("hls");
    final int _cursorIndexOfOrbUrl = cursor.getColumnIndex("orb_url");
    final int _cursorIndexOfIsFavourite = cursor.getColumnIndex("is_favourite");
    final int _cursorIndexOfLastPlayedDate = cursor.getColumnIndex("last_played_date");
    final String _tmpStationuuid;
    // A text field becomes null both when its column is absent and when the stored value is NULL.
    // The -1 test is evaluated first, so isNull is never handed an invalid index.
    if (_cursorIndexOfStationuuid == -1 || cursor.isNull(_cursorIndexOfStationuuid)) {
      _tmpStationuuid = null;
    } else {
      _tmpStationuuid = cursor.getString(_cursorIndexOfStationuuid);
    }
    final String _tmpName;
    if (_cursorIndexOfName == -1 || cursor.isNull(_cursorIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_cursorIndexOfName);
    }
    final String _tmpSerializedName;
    if (_cursorIndexOfSerializedName == -1 || cursor.isNull(_cursorIndexOfSerializedName)) {
      _tmpSerializedName = null;
    } else {
      _tmpSerializedName = cursor.getString(_cursorIndexOfSerializedName);
    }
    final String _tmpUrl;
    if (_cursorIndexOfUrl == -1 || cursor.isNull(_cursorIndexOfUrl)) {
      _tmpUrl = null;
    } else {
      _tmpUrl = cursor.getString(_cursorIndexOfUrl);
    }
    final String _tmpUrlResolved;
    if (_cursorIndexOfUrlResolved == -1 || cursor.isNull(_cursorIndexOfUrlResolved)) {
      _tmpUrlResolved = null;
    } else {
      _tmpUrlResolved = cursor.getString(_cursorIndexOfUrlResolved);
    }
    final String _tmpPlayableUrl;
    if (_cursorIndexOfPlayableUrl == -1 || cursor.isNull(_cursorIndexOfPlayableUrl)) {
      _tmpPlayableUrl = null;
    } else {
      _tmpPlayableUrl = cursor.getString(_cursorIndexOfPlayableUrl);
    }
    final String _tmpHomepage;
    if (_cursorIndexOfHomepage == -1 || cursor.isNull(_cursorIndexOfHomepage)) {
      _tmpHomepage = null;
    } else {
      _tmpHomepage = cursor.getString(_cursorIndexOfHomepage);
    }
    final String _tmpFavicon;
    if (_cursorIndexOfFavicon == -1 || cursor.isNull(_cursorIndexOfFavicon)) {
      _tmpFavicon = null;
    } else {
      _tmpFavicon = cursor.getString(_cursorIndexOfFavicon);
    }
    final String _tmpTags;
    if (_cursorIndexOfTags == -1 || cursor.isNull(_cursorIndexOfTags)) {
      _tmpTags = null;
    } else {
      _tmpTags = cursor.getString(_cursorIndexOfTags);
    }
    final String _tmpSerializedTags;
    if (_cursorIndexOfSerializedTags == -1 || cursor.isNull(_cursorIndexOfSerializedTags)) {
      _tmpSerializedTags = null;
    } else {
      _tmpSerializedTags = cursor.getString(_cursorIndexOfSerializedTags);
    }
    final String _tmpCountry;
    if (_cursorIndexOfCountry == -1 || cursor.isNull(_cursorIndexOfCountry)) {
      _tmpCountry = null;
    } else {
      _tmpCountry = cursor.getString(_cursorIndexOfCountry);
    }
    final String _tmpSerializedCountry;
    if (_cursorIndexOfSerializedCountry == -1 || cursor.isNull(_cursorIndexOfSerializedCountry)) {
      _tmpSerializedCountry = null;
    } else {
      _tmpSerializedCountry = cursor.getString(_cursorIndexOfSerializedCountry);
    }
    final String _tmpCountryCode;
    if (_cursorIndexOfCountryCode == -1 || cursor.isNull(_cursorIndexOfCountryCode)) {
      _tmpCountryCode = null;
    } else {
      _tmpCountryCode = cursor.getString(_cursorIndexOfCountryCode);
    }
    final String _tmpState;
    if (_cursorIndexOfState == -1 || cursor.isNull(_cursorIndexOfState)) {
      _tmpState = null;
    } else {
      _tmpState = cursor.getString(_cursorIndexOfState);
    }
    final String _tmpSerializedState;
    if (_cursorIndexOfSerializedState == -1 || cursor.isNull(_cursorIndexOfSerializedState)) {
      _tmpSerializedState = null;
    } else {
      _tmpSerializedState = cursor.getString(_cursorIndexOfSerializedState);
    }
    final String _tmpLanguage;
    if (_cursorIndexOfLanguage == -1 || cursor.isNull(_cursorIndexOfLanguage)) {
      _tmpLanguage = null;
    } else {
      _tmpLanguage = cursor.getString(_cursorIndexOfLanguage);
    }
    final String _tmpSerializedLanguage;
    if (_cursorIndexOfSerializedLanguage == -1 || cursor.isNull(_cursorIndexOfSerializedLanguage)) {
      _tmpSerializedLanguage = null;
    } else {
      _tmpSerializedLanguage = cursor.getString(_cursorIndexOfSerializedLanguage);
    }
    final String _tmpCodec;
    if (_cursorIndexOfCodec == -1 || cursor.isNull(_cursorIndexOfCodec)) {
      _tmpCodec = null;
    } else {
      _tmpCodec = cursor.getString(_cursorIndexOfCodec);
    }
    final int _tmpBitrate;
    // bitrate and hls default to 0 when their columns are absent. When present they are read with
    // getInt, without a NULL check.
    if (_cursorIndexOfBitrate == -1) {
      _tmpBitrate = 0;
    } else {
      _tmpBitrate = cursor.getInt(_cursorIndexOfBitrate);
    }
    final int _tmpHls;
    if (_cursorIndexOfHls == -1) {
      _tmpHls = 0;
    } else {
      _tmpHls = cursor.getInt(_cursorIndexOfHls);
    }
    final String _tmpOrbUrl;
    if (_cursorIndexOfOrbUrl == -1 || cursor.isNull(_cursorIndexOfOrbUrl)) {
      _tmpOrbUrl = null;
    } else {
      _tmpOrbUrl = cursor.getString(_cursorIndexOfOrbUrl);
    }
    final boolean _tmpIsFavourite;
    // An absent is_favourite reads as false. A present value counts as true for any non-zero
    // integer, so 1 and 2 both give true and only 0 gives false.
    if (_cursorIndexOfIsFavourite == -1) {
      _tmpIsFavourite = false;
    } else {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsFavourite);
      _tmpIsFavourite = _tmp != 0;
    }
    final Date _tmpLastPlayedDate;
    // An absent last_played_date yields a null Date without calling the converter. A present
    // column holding NULL passes null to toDate, and whatever it returns is used as is.
    if (_cursorIndexOfLastPlayedDate == -1) {
      _tmpLastPlayedDate = null;
    } else {
      final Long _tmp_1;
      if (cursor.isNull(_cursorIndexOfLastPlayedDate)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getLong(_cursorIndexOfLastPlayedDate);
      }
      _tmpLastPlayedDate = __dateConverter.toDate(_tmp_1);
    }
    // StationEntity's constructor takes all 23 values by position. The argument order here follows
    // that constructor, not the order of the columns in the query, so it must be kept in step with
    // the entity class.
    _result = new StationEntity(_tmpStationuuid,_tmpName,_tmpSerializedName,_tmpUrl,_tmpUrlResolved,_tmpPlayableUrl,_tmpHomepage,_tmpFavicon,_tmpTags,_tmpSerializedTags,_tmpCountry,_tmpSerializedCountry,_tmpCountryCode,_tmpState,_tmpSerializedState,_tmpLanguage,_tmpSerializedLanguage,_tmpCodec,_tmpBitrate,_tmpHls,_tmpOrbUrl,_tmpIsFavourite,_tmpLastPlayedDate);
    return _result;
  }

  // Emits a single station or null. The query has LIMIT 1 and no ORDER BY, so which row comes back
  // is whatever SQLite yields first. An empty table gives null. The query runs again each time
  // Room reports a change to radio_station_entity_table.
  @Override
  public kotlinx.coroutines.flow.Flow<StationEntity> observeAll() {
    final String _sql = "SELECT * FROM radio_station_entity_table LIMIT 1";
    // Takes a query object from Room's shared pool with no bound arguments. It stays in use for
    // every emission of the Flow, and finalize below hands it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query is not run inside a transaction. The table-name array tells Room what
    // to watch, so any insert, update or delete on that table through the adapters above makes the
    // Flow query again.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"radio_station_entity_table"}, new Callable<StationEntity>() {
      @Override
      public StationEntity call() throws Exception {
        // Each time the Flow re-evaluates, this opens a new cursor over the same pooled statement.
        // The finally block closes it whatever happens.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow makes the read fail with an exception if SELECT * ever lacks one
          // of these columns, instead of quietly filling defaults as readStation does.
          final int _cursorIndexOfStationuuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "stationuuid");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUrlResolved = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url_resolved");
          final int _cursorIndexOfPlayableUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playable_url");
          final int _cursorIndexOfHomepage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "homepage");
          final int _cursorIndexOfFavicon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favicon");
          final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfSerializedTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_tags");
          final int _cursorIndexOfCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfSerializedCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_country");
          final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSerializedState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_state");
          final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSerializedLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_language");
          final int _cursorIndexOfCodec = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitrate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfHls = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hls");
          final int _cursorIndexOfOrbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "orb_url");
          final int _cursorIndexOfIsFavourite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
          final int _cursorIndexOfLastPlayedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_date");
          final StationEntity _result;
          // moveToFirst returns false on an empty result, so _result stays null and the Flow emits
          // null. When there is a row, only that first row is read.
          if(_cursor.moveToFirst()) {
            final String _tmpStationuuid;
            if (_cursor.isNull(_cursorIndexOfStationuuid)) {
              _tmpStationuuid = null;
            } else {
              _tmpStationuuid = _cursor.getString(_cursorIndexOfStationuuid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSerializedName;
            if (_cursor.isNull(_cursorIndexOfSerializedName)) {
              _tmpSerializedName = null;
            } else {
              _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpUrlResolved;
            if (_cursor.isNull(_cursorIndexOfUrlResolved)) {
              _tmpUrlResolved = null;
            } else {
              _tmpUrlResolved = _cursor.getString(_cursorIndexOfUrlResolved);
            }
            final String _tmpPlayableUrl;
            if (_cursor.isNull(_cursorIndexOfPlayableUrl)) {
              _tmpPlayableUrl = null;
            } else {
              _tmpPlayableUrl = _cursor.getString(_cursorIndexOfPlayableUrl);
            }
            final String _tmpHomepage;
            if (_cursor.isNull(_cursorIndexOfHomepage)) {
              _tmpHomepage = null;
            } else {
              _tmpHomepage = _cursor.getString(_cursorIndexOfHomepage);
            }
            final String _tmpFavicon;
            if (_cursor.isNull(_cursorIndexOfFavicon)) {
              _tmpFavicon = null;
            } else {
              _tmpFavicon = _cursor.getString(_cursorIndexOfFavicon);
            }
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmpSerializedTags;
            if (_cursor.isNull(_cursorIndexOfSerializedTags)) {
              _tmpSerializedTags = null;
            } else {
              _tmpSerializedTags = _cursor.getString(_cursorIndexOfSerializedTags);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final String _tmpSerializedCountry;
            if (_cursor.isNull(_cursorIndexOfSerializedCountry)) {
              _tmpSerializedCountry = null;
            } else {
              _tmpSerializedCountry = _cursor.getString(_cursorIndexOfSerializedCountry);
            }
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpSerializedState;
            if (_cursor.isNull(_cursorIndexOfSerializedState)) {
              _tmpSerializedState = null;
            } else {
              _tmpSerializedState = _cursor.getString(_cursorIndexOfSerializedState);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSerializedLanguage;
            if (_cursor.isNull(_cursorIndexOfSerializedLanguage)) {
              _tmpSerializedLanguage = null;
            } else {
              _tmpSerializedLanguage = _cursor.getString(_cursorIndexOfSerializedLanguage);
            }
            final String _tmpCodec;
            if (_cursor.isNull(_cursorIndexOfCodec)) {
              _tmpCodec = null;
            } else {
              _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            }
            final int _tmpBitrate;
            // The integer columns are read with getInt directly, with no NULL branch, unlike the
            // text columns around them.
            _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
            final int _tmpHls;
            _tmpHls = _cursor.getInt(_cursorIndexOfHls);
            final String _tmpOrbUrl;
            if (_cursor.isNull(_cursorIndexOfOrbUrl)) {
              _tmpOrbUrl = null;
            } else {
              _tmpOrbUrl = _cursor.getString(_cursorIndexOfOrbUrl);
            }
            final boolean _tmpIsFavourite;
            final int _tmp;
            // Any non-zero stored value reads back as true, which matches the 1 or 0 written by
            // the binders.
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final Date _tmpLastPlayedDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastPlayedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastPlayedDate);
            }
            // toDate receives null when the column holds NULL; the converter decides what Date, if
            // any, to return.
            _tmpLastPlayedDate = __dateConverter.toDate(_tmp_1);
            _result = new StationEntity(_tmpStationuuid,_tmpName,_tmpSerializedName,_tmpUrl,_tmpUrlResolved,_tmpPlayableUrl,_tmpHomepage,_tmpFavicon,_tmpTags,_tmpSerializedTags,_tmpCountry,_tmpSerializedCountry,_tmpCountryCode,_tmpState,_tmpSerializedState,_tmpLanguage,_tmpSerializedLanguage,_tmpCodec,_tmpBitrate,_tmpHls,_tmpOrbUrl,_tmpIsFavourite,_tmpLastPlayedDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing here frees the cursor whether the row was read, a column was missing, or a
          // read threw.
          _cursor.close();
        }
      }

      // Returns the pooled statement once the garbage collector reclaims this Callable. The Flow
      // reuses the same statement for every re-run, so it cannot be released after a single query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits a list holding at most one station: the one with the largest stored last_played_date.
  // Stations with no play date are left out. When no station has been played, the list is empty,
  // not null. The Flow re-queries on every change to the table.
  @Override
  public kotlinx.coroutines.flow.Flow<List<StationEntity>> observeAllStations() {
    // For example, with stored play dates 1000, 2000 and NULL, the NULL row is filtered out, DESC
    // puts 2000 first, and LIMIT 1 keeps only that row.
    final String _sql = "SELECT * FROM radio_station_entity_table WHERE last_played_date IS NOT NULL ORDER BY last_played_date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This Flow produces a List, so an empty result is reported as an empty list, unlike
    // observeAll, which reports it as null.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"radio_station_entity_table"}, new Callable<List<StationEntity>>() {
      @Override
      public List<StationEntity> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStationuuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "stationuuid");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUrlResolved = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url_resolved");
          final int _cursorIndexOfPlayableUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playable_url");
          final int _cursorIndexOfHomepage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "homepage");
          final int _cursorIndexOfFavicon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favicon");
          final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfSerializedTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_tags");
          final int _cursorIndexOfCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfSerializedCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_country");
          final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSerializedState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_state");
          final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSerializedLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_language");
          final int _cursorIndexOfCodec = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitrate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfHls = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hls");
          final int _cursorIndexOfOrbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "orb_url");
          final int _cursorIndexOfIsFavourite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
          final int _cursorIndexOfLastPlayedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_date");
          // getCount sizes the list to the row count before the loop starts; here that count is at
          // most one because of LIMIT 1.
          final List<StationEntity> _result = new ArrayList<StationEntity>(_cursor.getCount());
          // A fresh cursor sits before its first row, so moveToNext visits each row once and
          // leaves the list empty when there are no rows.
          while(_cursor.moveToNext()) {
            final StationEntity _item;
            final String _tmpStationuuid;
            if (_cursor.isNull(_cursorIndexOfStationuuid)) {
              _tmpStationuuid = null;
            } else {
              _tmpStationuuid = _cursor.getString(_cursorIndexOfStationuuid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSerializedName;
            if (_cursor.isNull(_cursorIndexOfSerializedName)) {
              _tmpSerializedName = null;
            } else {
              _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpUrlResolved;
            if (_cursor.isNull(_cursorIndexOfUrlResolved)) {
              _tmpUrlResolved = null;
            } else {
              _tmpUrlResolved = _cursor.getString(_cursorIndexOfUrlResolved);
            }
            final String _tmpPlayableUrl;
            if (_cursor.isNull(_cursorIndexOfPlayableUrl)) {
              _tmpPlayableUrl = null;
            } else {
              _tmpPlayableUrl = _cursor.getString(_cursorIndexOfPlayableUrl);
            }
            final String _tmpHomepage;
            if (_cursor.isNull(_cursorIndexOfHomepage)) {
              _tmpHomepage = null;
            } else {
              _tmpHomepage = _cursor.getString(_cursorIndexOfHomepage);
            }
            final String _tmpFavicon;
            if (_cursor.isNull(_cursorIndexOfFavicon)) {
              _tmpFavicon = null;
            } else {
              _tmpFavicon = _cursor.getString(_cursorIndexOfFavicon);
            }
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmpSerializedTags;
            if (_cursor.isNull(_cursorIndexOfSerializedTags)) {
              _tmpSerializedTags = null;
            } else {
              _tmpSerializedTags = _cursor.getString(_cursorIndexOfSerializedTags);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final String _tmpSerializedCountry;
            if (_cursor.isNull(_cursorIndexOfSerializedCountry)) {
              _tmpSerializedCountry = null;
            } else {
              _tmpSerializedCountry = _cursor.getString(_cursorIndexOfSerializedCountry);
            }
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpSerializedState;
            if (_cursor.isNull(_cursorIndexOfSerializedState)) {
              _tmpSerializedState = null;
            } else {
              _tmpSerializedState = _cursor.getString(_cursorIndexOfSerializedState);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSerializedLanguage;
            if (_cursor.isNull(_cursorIndexOfSerializedLanguage)) {
              _tmpSerializedLanguage = null;
            } else {
              _tmpSerializedLanguage = _cursor.getString(_cursorIndexOfSerializedLanguage);
            }
            final String _tmpCodec;
            if (_cursor.isNull(_cursorIndexOfCodec)) {
              _tmpCodec = null;
            } else {
              _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            }
            final int _tmpBitrate;
            _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
            final int _tmpHls;
            _tmpHls = _cursor.getInt(_cursorIndexOfHls);
            final String _tmpOrbUrl;
            if (_cursor.isNull(_cursorIndexOfOrbUrl)) {
              _tmpOrbUrl = null;
            } else {
              _tmpOrbUrl = _cursor.getString(_cursorIndexOfOrbUrl);
            }
            final boolean _tmpIsFavourite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final Date _tmpLastPlayedDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastPlayedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastPlayedDate);
            }
            _tmpLastPlayedDate = __dateConverter.toDate(_tmp_1);
            _item = new StationEntity(_tmpStationuuid,_tmpName,_tmpSerializedName,_tmpUrl,_tmpUrlResolved,_tmpPlayableUrl,_tmpHomepage,_tmpFavicon,_tmpTags,_tmpSerializedTags,_tmpCountry,_tmpSerializedCountry,_tmpCountryCode,_tmpState,_tmpSerializedState,_tmpLanguage,_tmpSerializedLanguage,_tmpCodec,_tmpBitrate,_tmpHls,_tmpOrbUrl,_tmpIsFavourite,_tmpLastPlayedDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Hands the pooled statement back when this Callable is reclaimed, after the Flow no longer
      // needs it for re-runs.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Pages through every station that has a play date, with the largest stored value first. A Room
  // DataSource.Factory built around LimitOffsetDataSource is turned into a PagingSource, and
  // invoke creates one at once. After the table changes that source becomes invalid, and calling
  // this method again gives a new one.
  @Override
  public PagingSource<Integer, StationEntity> getAllPagingSource() {
    final String _sql = "SELECT * FROM radio_station_entity_table WHERE last_played_date IS NOT NULL ORDER BY last_played_date DESC";
    // The statement is acquired once here and shared by every data source that the factory
    // creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // asPagingSourceFactory adapts the older DataSource.Factory to the PagingSource API, and
    // invoke builds the single instance that is returned.
    return new DataSource.Factory<Integer, StationEntity>() {
      @Override
      public androidx.room.paging.LimitOffsetDataSource<StationEntity> create() {
        // Room's LimitOffsetDataSource counts the rows of the query and loads pages as
        // limit/offset windows over it. The table-name array sets which table's changes invalidate
        // the source.
        return new androidx.room.paging.LimitOffsetDataSource<StationEntity>(__db, _statement, false, false, new String[]{"radio_station_entity_table"}) {
          @Override
          protected List<StationEntity> convertRows(final Cursor cursor) {
            // Column indices are looked up once per page and then reused for every row in it.
            final int _cursorIndexOfStationuuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "stationuuid");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfSerializedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "serialized_name");
            final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "url");
            final int _cursorIndexOfUrlResolved = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "url_resolved");
            final int _cursorIndexOfPlayableUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "playable_url");
            final int _cursorIndexOfHomepage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "homepage");
            final int _cursorIndexOfFavicon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "favicon");
            final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int _cursorIndexOfSerializedTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "serialized_tags");
            final int _cursorIndexOfCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "country");
            final int _cursorIndexOfSerializedCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "serialized_country");
            final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "country_code");
            final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "state");
            final int _cursorIndexOfSerializedState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "serialized_state");
            final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "language");
            final int _cursorIndexOfSerializedLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "serialized_language");
            final int _cursorIndexOfCodec = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "codec");
            final int _cursorIndexOfBitrate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "bitrate");
            final int _cursorIndexOfHls = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "hls");
            final int _cursorIndexOfOrbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "orb_url");
            final int _cursorIndexOfIsFavourite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_favourite");
            final int _cursorIndexOfLastPlayedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "last_played_date");
            // Sized to the number of rows in this page, not the whole table.
            final List<StationEntity> _result = new ArrayList<StationEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final StationEntity _item;
              final String _tmpStationuuid;
              if (cursor.isNull(_cursorIndexOfStationuuid)) {
                _tmpStationuuid = null;
              } else {
                _tmpStationuuid = cursor.getString(_cursorIndexOfStationuuid);
              }
              final String _tmpName;
              if (cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = cursor.getString(_cursorIndexOfName);
              }
              final String _tmpSerializedName;
              if (cursor.isNull(_cursorIndexOfSerializedName)) {
                _tmpSerializedName = null;
              } else {
                _tmpSerializedName = cursor.getString(_cursorIndexOfSerializedName);
              }
              final String _tmpUrl;
              if (cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = cursor.getString(_cursorIndexOfUrl);
              }
              final String _tmpUrlResolved;
              if (cursor.isNull(_cursorIndexOfUrlResolved)) {
                _tmpUrlResolved = null;
              } else {
                _tmpUrlResolved = cursor.getString(_cursorIndexOfUrlResolved);
              }
              final String _tmpPlayableUrl;
              if (cursor.isNull(_cursorIndexOfPlayableUrl)) {
                _tmpPlayableUrl = null;
              } else {
                _tmpPlayableUrl = cursor.getString(_cursorIndexOfPlayableUrl);
              }
              final String _tmpHomepage;
              if (cursor.isNull(_cursorIndexOfHomepage)) {
                _tmpHomepage = null;
              } else {
                _tmpHomepage = cursor.getString(_cursorIndexOfHomepage);
              }
              final String _tmpFavicon;
              if (cursor.isNull(_cursorIndexOfFavicon)) {
                _tmpFavicon = null;
              } else {
                _tmpFavicon = cursor.getString(_cursorIndexOfFavicon);
              }
              final String _tmpTags;
              if (cursor.isNull(_cursorIndexOfTags)) {
                _tmpTags = null;
              } else {
                _tmpTags = cursor.getString(_cursorIndexOfTags);
              }
              final String _tmpSerializedTags;
              if (cursor.isNull(_cursorIndexOfSerializedTags)) {
                _tmpSerializedTags = null;
              } else {
                _tmpSerializedTags = cursor.getString(_cursorIndexOfSerializedTags);
              }
              final String _tmpCountry;
              if (cursor.isNull(_cursorIndexOfCountry)) {
                _tmpCountry = null;
              } else {
                _tmpCountry = cursor.getString(_cursorIndexOfCountry);
              }
              final String _tmpSerializedCountry;
              if (cursor.isNull(_cursorIndexOfSerializedCountry)) {
                _tmpSerializedCountry = null;
              } else {
                _tmpSerializedCountry = cursor.getString(_cursorIndexOfSerializedCountry);
              }
              final String _tmpCountryCode;
              if (cursor.isNull(_cursorIndexOfCountryCode)) {
                _tmpCountryCode = null;
              } else {
                _tmpCountryCode = cursor.getString(_cursorIndexOfCountryCode);
              }
              final String _tmpState;
              if (cursor.isNull(_cursorIndexOfState)) {
                _tmpState = null;
              } else {
                _tmpState = cursor.getString(_cursorIndexOfState);
              }
              final String _tmpSerializedState;
              if (cursor.isNull(_cursorIndexOfSerializedState)) {
                _tmpSerializedState = null;
              } else {
                _tmpSerializedState = cursor.getString(_cursorIndexOfSerializedState);
              }
              final String _tmpLanguage;
              if (cursor.isNull(_cursorIndexOfLanguage)) {
                _tmpLanguage = null;
              } else {
                _tmpLanguage = cursor.getString(_cursorIndexOfLanguage);
              }
              final String _tmpSerializedLanguage;
              if (cursor.isNull(_cursorIndexOfSerializedLanguage)) {
                _tmpSerializedLanguage = null;
              } else {
                _tmpSerializedLanguage = cursor.getString(_cursorIndexOfSerializedLanguage);
              }
              final String _tmpCodec;
              if (cursor.isNull(_cursorIndexOfCodec)) {
                _tmpCodec = null;
              } else {
                _tmpCodec = cursor.getString(_cursorIndexOfCodec);
              }
              final int _tmpBitrate;
              _tmpBitrate = cursor.getInt(_cursorIndexOfBitrate);
              final int _tmpHls;
              _tmpHls = cursor.getInt(_cursorIndexOfHls);
              final String _tmpOrbUrl;
              if (cursor.isNull(_cursorIndexOfOrbUrl)) {
                _tmpOrbUrl = null;
              } else {
                _tmpOrbUrl = cursor.getString(_cursorIndexOfOrbUrl);
              }
              final boolean _tmpIsFavourite;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsFavourite);
              _tmpIsFavourite = _tmp != 0;
              final Date _tmpLastPlayedDate;
              final Long _tmp_1;
              if (cursor.isNull(_cursorIndexOfLastPlayedDate)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfLastPlayedDate);
              }
              _tmpLastPlayedDate = __dateConverter.toDate(_tmp_1);
              _item = new StationEntity(_tmpStationuuid,_tmpName,_tmpSerializedName,_tmpUrl,_tmpUrlResolved,_tmpPlayableUrl,_tmpHomepage,_tmpFavicon,_tmpTags,_tmpSerializedTags,_tmpCountry,_tmpSerializedCountry,_tmpCountryCode,_tmpState,_tmpSerializedState,_tmpLanguage,_tmpSerializedLanguage,_tmpCodec,_tmpBitrate,_tmpHls,_tmpOrbUrl,_tmpIsFavourite,_tmpLastPlayedDate);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  // Emits, sorted by name, the stations whose is_favourite matches the flag. No play-date
  // condition is applied. The flag is bound as 1 or 0 when the method is called, so each returned
  // Flow is fixed to that one value. It re-queries on every table change.
  @Override
  public kotlinx.coroutines.flow.Flow<List<StationEntity>> getStationsOfFavouritedAndCurrentlyPlaying(
      final boolean isFavourite) {
    // LIKE with an integer argument compares the text forms of both sides, so a bound 1 matches
    // rows whose is_favourite is 1. In ascending ORDER BY, SQLite places rows with a NULL name
    // first.
    final String _sql = "SELECT * FROM radio_station_entity_table WHERE is_favourite LIKE ? ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFavourite ? 1 : 0;
    // Bound once, before the Flow exists; every re-run reuses this binding.
    _statement.bindLong(_argIndex, _tmp);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"radio_station_entity_table"}, new Callable<List<StationEntity>>() {
      @Override
      public List<StationEntity> call() throws Exception {
        // Runs the bound statement again on each emission and builds a new list each time, so
        // earlier lists are not changed.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStationuuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "stationuuid");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUrlResolved = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url_resolved");
          final int _cursorIndexOfPlayableUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playable_url");
          final int _cursorIndexOfHomepage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "homepage");
          final int _cursorIndexOfFavicon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favicon");
          final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfSerializedTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_tags");
          final int _cursorIndexOfCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfSerializedCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_country");
          final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSerializedState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_state");
          final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSerializedLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_language");
          final int _cursorIndexOfCodec = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitrate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfHls = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hls");
          final int _cursorIndexOfOrbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "orb_url");
          final int _cursorIndexOfIsFavourite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
          final int _cursorIndexOfLastPlayedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_date");
          // Pre-sized to the number of matching rows; the list is empty when no station carries
          // the requested flag.
          final List<StationEntity> _result = new ArrayList<StationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationEntity _item;
            final String _tmpStationuuid;
            if (_cursor.isNull(_cursorIndexOfStationuuid)) {
              _tmpStationuuid = null;
            } else {
              _tmpStationuuid = _cursor.getString(_cursorIndexOfStationuuid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSerializedName;
            if (_cursor.isNull(_cursorIndexOfSerializedName)) {
              _tmpSerializedName = null;
            } else {
              _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpUrlResolved;
            if (_cursor.isNull(_cursorIndexOfUrlResolved)) {
              _tmpUrlResolved = null;
            } else {
              _tmpUrlResolved = _cursor.getString(_cursorIndexOfUrlResolved);
            }
            final String _tmpPlayableUrl;
            if (_cursor.isNull(_cursorIndexOfPlayableUrl)) {
              _tmpPlayableUrl = null;
            } else {
              _tmpPlayableUrl = _cursor.getString(_cursorIndexOfPlayableUrl);
            }
            final String _tmpHomepage;
            if (_cursor.isNull(_cursorIndexOfHomepage)) {
              _tmpHomepage = null;
            } else {
              _tmpHomepage = _cursor.getString(_cursorIndexOfHomepage);
            }
            final String _tmpFavicon;
            if (_cursor.isNull(_cursorIndexOfFavicon)) {
              _tmpFavicon = null;
            } else {
              _tmpFavicon = _cursor.getString(_cursorIndexOfFavicon);
            }
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmpSerializedTags;
            if (_cursor.isNull(_cursorIndexOfSerializedTags)) {
              _tmpSerializedTags = null;
            } else {
              _tmpSerializedTags = _cursor.getString(_cursorIndexOfSerializedTags);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final String _tmpSerializedCountry;
            if (_cursor.isNull(_cursorIndexOfSerializedCountry)) {
              _tmpSerializedCountry = null;
            } else {
              _tmpSerializedCountry = _cursor.getString(_cursorIndexOfSerializedCountry);
            }
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpSerializedState;
            if (_cursor.isNull(_cursorIndexOfSerializedState)) {
              _tmpSerializedState = null;
            } else {
              _tmpSerializedState = _cursor.getString(_cursorIndexOfSerializedState);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSerializedLanguage;
            if (_cursor.isNull(_cursorIndexOfSerializedLanguage)) {
              _tmpSerializedLanguage = null;
            } else {
              _tmpSerializedLanguage = _cursor.getString(_cursorIndexOfSerializedLanguage);
            }
            final String _tmpCodec;
            if (_cursor.isNull(_cursorIndexOfCodec)) {
              _tmpCodec = null;
            } else {
              _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            }
            final int _tmpBitrate;
            _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
            final int _tmpHls;
            _tmpHls = _cursor.getInt(_cursorIndexOfHls);
            final String _tmpOrbUrl;
            if (_cursor.isNull(_cursorIndexOfOrbUrl)) {
              _tmpOrbUrl = null;
            } else {
              _tmpOrbUrl = _cursor.getString(_cursorIndexOfOrbUrl);
            }
            final boolean _tmpIsFavourite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavourite);
            // A stored 1 gives true and a stored 0 gives false. Because of the filter above, every
            // row here has the flag that was requested.
            _tmpIsFavourite = _tmp_1 != 0;
            final Date _tmpLastPlayedDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastPlayedDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastPlayedDate);
            }
            _tmpLastPlayedDate = __dateConverter.toDate(_tmp_2);
            _item = new StationEntity(_tmpStationuuid,_tmpName,_tmpSerializedName,_tmpUrl,_tmpUrlResolved,_tmpPlayableUrl,_tmpHomepage,_tmpFavicon,_tmpTags,_tmpSerializedTags,_tmpCountry,_tmpSerializedCountry,_tmpCountryCode,_tmpState,_tmpSerializedState,_tmpLanguage,_tmpSerializedLanguage,_tmpCodec,_tmpBitrate,_tmpHls,_tmpOrbUrl,_tmpIsFavourite,_tmpLastPlayedDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the statement holding the bound flag to the pool when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs a query built by the caller and emits the integer in the first column of its first row.
  // For example, SELECT COUNT(*) FROM radio_station_entity_table on twelve rows emits 12. The Flow
  // re-runs only on changes to radio_station_entity_table, even if the query also reads other
  // tables.
  @Override
  public kotlinx.coroutines.flow.Flow<Integer> countStations(final androidx.sqlite.db.SupportSQLiteQuery query) {
    return CoroutinesRoom.createFlow(__db, false, new String[]{"radio_station_entity_table"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The caller's query object is run as it is; nothing is taken from the pool, so this
        // Callable has no finalize that releases a statement.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, query, false, null);
        try {
          final Integer _result;
          // An empty result emits null. So does a NULL in the first column, as with SELECT
          // MAX(bitrate) on an empty table, which returns one row holding NULL.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // Only column 0 is read; any further columns the query selects are ignored.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Returns a Single that, on each subscription, lists the stations whose is_favourite equals the
  // flag, 1 for true and 0 for false, in no defined order. Unlike the Flow variants it queries
  // once per subscription and does not watch the table.
  @Override
  public Single<List<StationEntity>> getSingleListOfCurrentFavorites(final boolean isFavourite) {
    // == is SQLite's equality test, so a stored is_favourite of 2 matches neither a true nor a
    // false flag here, although the readers map 2 to true.
    final String _sql = "SELECT * FROM radio_station_entity_table WHERE is_favourite == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFavourite ? 1 : 0;
    // The flag is bound at call time, so subscribing later still uses the value passed in.
    _statement.bindLong(_argIndex, _tmp);
    // RxRoom.createSingle runs the Callable when subscribed. A list is always returned, so no
    // matching rows gives an empty list rather than an error.
    return RxRoom.createSingle(new Callable<List<StationEntity>>() {
      @Override
      public List<StationEntity> call() throws Exception {
        // The statement is reused if the Single is subscribed more than once; each subscription
        // opens a cursor of its own.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStationuuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "stationuuid");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUrlResolved = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url_resolved");
          final int _cursorIndexOfPlayableUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playable_url");
          final int _cursorIndexOfHomepage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "homepage");
          final int _cursorIndexOfFavicon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favicon");
          final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfSerializedTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_tags");
          final int _cursorIndexOfCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfSerializedCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_country");
          final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSerializedState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_state");
          final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSerializedLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_language");
          final int _cursorIndexOfCodec = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitrate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfHls = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hls");
          final int _cursorIndexOfOrbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "orb_url");
          final int _cursorIndexOfIsFavourite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
          final int _cursorIndexOfLastPlayedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_date");
          // Sized to the number of matching rows before they are read.
          final List<StationEntity> _result = new ArrayList<StationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationEntity _item;
            final String _tmpStationuuid;
            if (_cursor.isNull(_cursorIndexOfStationuuid)) {
              _tmpStationuuid = null;
            } else {
              _tmpStationuuid = _cursor.getString(_cursorIndexOfStationuuid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSerializedName;
            if (_cursor.isNull(_cursorIndexOfSerializedName)) {
              _tmpSerializedName = null;
            } else {
              _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpUrlResolved;
            if (_cursor.isNull(_cursorIndexOfUrlResolved)) {
              _tmpUrlResolved = null;
            } else {
              _tmpUrlResolved = _cursor.getString(_cursorIndexOfUrlResolved);
            }
            final String _tmpPlayableUrl;
            if (_cursor.isNull(_cursorIndexOfPlayableUrl)) {
              _tmpPlayableUrl = null;
            } else {
              _tmpPlayableUrl = _cursor.getString(_cursorIndexOfPlayableUrl);
            }
            final String _tmpHomepage;
            if (_cursor.isNull(_cursorIndexOfHomepage)) {
              _tmpHomepage = null;
            } else {
              _tmpHomepage = _cursor.getString(_cursorIndexOfHomepage);
            }
            final String _tmpFavicon;
            if (_cursor.isNull(_cursorIndexOfFavicon)) {
              _tmpFavicon = null;
            } else {
              _tmpFavicon = _cursor.getString(_cursorIndexOfFavicon);
            }
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmpSerializedTags;
            if (_cursor.isNull(_cursorIndexOfSerializedTags)) {
              _tmpSerializedTags = null;
            } else {
              _tmpSerializedTags = _cursor.getString(_cursorIndexOfSerializedTags);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final String _tmpSerializedCountry;
            if (_cursor.isNull(_cursorIndexOfSerializedCountry)) {
              _tmpSerializedCountry = null;
            } else {
              _tmpSerializedCountry = _cursor.getString(_cursorIndexOfSerializedCountry);
            }
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpSerializedState;
            if (_cursor.isNull(_cursorIndexOfSerializedState)) {
              _tmpSerializedState = null;
            } else {
              _tmpSerializedState = _cursor.getString(_cursorIndexOfSerializedState);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSerializedLanguage;
            if (_cursor.isNull(_cursorIndexOfSerializedLanguage)) {
              _tmpSerializedLanguage = null;
            } else {
              _tmpSerializedLanguage = _cursor.getString(_cursorIndexOfSerializedLanguage);
            }
            final String _tmpCodec;
            if (_cursor.isNull(_cursorIndexOfCodec)) {
              _tmpCodec = null;
            } else {
              _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            }
            final int _tmpBitrate;
            _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
            final int _tmpHls;
            _tmpHls = _cursor.getInt(_cursorIndexOfHls);
            final String _tmpOrbUrl;
            if (_cursor.isNull(_cursorIndexOfOrbUrl)) {
              _tmpOrbUrl = null;
            } else {
              _tmpOrbUrl = _cursor.getString(_cursorIndexOfOrbUrl);
            }
            final boolean _tmpIsFavourite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final Date _tmpLastPlayedDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastPlayedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastPlayedDate);
            }
            _tmpLastPlayedDate = __dateConverter.toDate(_tmp_1);
            _item = new StationEntity(_tmpStationuuid,_tmpName,_tmpSerializedName,_tmpUrl,_tmpUrlResolved,_tmpPlayableUrl,_tmpHomepage,_tmpFavicon,_tmpTags,_tmpSerializedTags,_tmpCountry,_tmpSerializedCountry,_tmpCountryCode,_tmpState,_tmpSerializedState,_tmpLanguage,_tmpSerializedLanguage,_tmpCodec,_tmpBitrate,_tmpHls,_tmpOrbUrl,_tmpIsFavourite,_tmpLastPlayedDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled statement when this Callable, and with it the Single's source, is
      // reclaimed.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists stations that match the favourite flag or have any play date. With the flag true, a
  // favourite never played, a non-favourite played once and a favourite that was played are all
  // returned; only a non-favourite that was never played is left out. Each row is tested once, so
  // a station meeting both conditions appears once.
  @Override
  public Single<List<StationEntity>> getSingleListOfCurrentFavoritesAndLastPlayed(
      final boolean isFavourite) {
    // With the flag false, the result is every non-favourite station plus every favourite that has
    // a play date.
    final String _sql = "SELECT * FROM radio_station_entity_table WHERE is_favourite == ? OR last_played_date IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFavourite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Runs once per subscription, with no table observation, like the other Single queries.
    return RxRoom.createSingle(new Callable<List<StationEntity>>() {
      @Override
      public List<StationEntity> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStationuuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "stationuuid");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUrlResolved = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url_resolved");
          final int _cursorIndexOfPlayableUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playable_url");
          final int _cursorIndexOfHomepage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "homepage");
          final int _cursorIndexOfFavicon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favicon");
          final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfSerializedTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_tags");
          final int _cursorIndexOfCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfSerializedCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_country");
          final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSerializedState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_state");
          final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSerializedLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_language");
          final int _cursorIndexOfCodec = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitrate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfHls = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hls");
          final int _cursorIndexOfOrbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "orb_url");
          final int _cursorIndexOfIsFavourite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
          final int _cursorIndexOfLastPlayedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_date");
          // Pre-sized from the cursor's row count; rows come back in no particular order, since
          // the query has no ORDER BY.
          final List<StationEntity> _result = new ArrayList<StationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationEntity _item;
            final String _tmpStationuuid;
            if (_cursor.isNull(_cursorIndexOfStationuuid)) {
              _tmpStationuuid = null;
            } else {
              _tmpStationuuid = _cursor.getString(_cursorIndexOfStationuuid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSerializedName;
            if (_cursor.isNull(_cursorIndexOfSerializedName)) {
              _tmpSerializedName = null;
            } else {
              _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpUrlResolved;
            if (_cursor.isNull(_cursorIndexOfUrlResolved)) {
              _tmpUrlResolved = null;
            } else {
              _tmpUrlResolved = _cursor.getString(_cursorIndexOfUrlResolved);
            }
            final String _tmpPlayableUrl;
            if (_cursor.isNull(_cursorIndexOfPlayableUrl)) {
              _tmpPlayableUrl = null;
            } else {
              _tmpPlayableUrl = _cursor.getString(_cursorIndexOfPlayableUrl);
            }
            final String _tmpHomepage;
            if (_cursor.isNull(_cursorIndexOfHomepage)) {
              _tmpHomepage = null;
            } else {
              _tmpHomepage = _cursor.getString(_cursorIndexOfHomepage);
            }
            final String _tmpFavicon;
            if (_cursor.isNull(_cursorIndexOfFavicon)) {
              _tmpFavicon = null;
            } else {
              _tmpFavicon = _cursor.getString(_cursorIndexOfFavicon);
            }
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmpSerializedTags;
            if (_cursor.isNull(_cursorIndexOfSerializedTags)) {
              _tmpSerializedTags = null;
            } else {
              _tmpSerializedTags = _cursor.getString(_cursorIndexOfSerializedTags);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final String _tmpSerializedCountry;
            if (_cursor.isNull(_cursorIndexOfSerializedCountry)) {
              _tmpSerializedCountry = null;
            } else {
              _tmpSerializedCountry = _cursor.getString(_cursorIndexOfSerializedCountry);
            }
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpSerializedState;
            if (_cursor.isNull(_cursorIndexOfSerializedState)) {
              _tmpSerializedState = null;
            } else {
              _tmpSerializedState = _cursor.getString(_cursorIndexOfSerializedState);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSerializedLanguage;
            if (_cursor.isNull(_cursorIndexOfSerializedLanguage)) {
              _tmpSerializedLanguage = null;
            } else {
              _tmpSerializedLanguage = _cursor.getString(_cursorIndexOfSerializedLanguage);
            }
            final String _tmpCodec;
            if (_cursor.isNull(_cursorIndexOfCodec)) {
              _tmpCodec = null;
            } else {
              _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            }
            final int _tmpBitrate;
            _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
            final int _tmpHls;
            _tmpHls = _cursor.getInt(_cursorIndexOfHls);
            final String _tmpOrbUrl;
            if (_cursor.isNull(_cursorIndexOfOrbUrl)) {
              _tmpOrbUrl = null;
            } else {
              _tmpOrbUrl = _cursor.getString(_cursorIndexOfOrbUrl);
            }
            final boolean _tmpIsFavourite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp_1 != 0;
            final Date _tmpLastPlayedDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastPlayedDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastPlayedDate);
            }
            _tmpLastPlayedDate = __dateConverter.toDate(_tmp_2);
            _item = new StationEntity(_tmpStationuuid,_tmpName,_tmpSerializedName,_tmpUrl,_tmpUrlResolved,_tmpPlayableUrl,_tmpHomepage,_tmpFavicon,_tmpTags,_tmpSerializedTags,_tmpCountry,_tmpSerializedCountry,_tmpCountryCode,_tmpState,_tmpSerializedState,_tmpLanguage,_tmpSerializedLanguage,_tmpCodec,_tmpBitrate,_tmpHls,_tmpOrbUrl,_tmpIsFavourite,_tmpLastPlayedDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Gives the statement back to Room's pool once this Callable is reclaimed.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up the station whose stationuuid equals the argument exactly; the match is an equality
  // test, not a pattern search. Because of LIMIT 1 the list holds at most one entity, and it is
  // empty when no row matches.
  @Override
  public Single<List<StationEntity>> findStations(final String query) {
    // Matching is exact and case-sensitive under SQLite's default collation, so a uuid that
    // differs only in letter case does not match.
    final String _sql = "SELECT * FROM radio_station_entity_table WHERE stationuuid == ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL. stationuuid == NULL is never true in SQL, so the Single then
    // emits an empty list.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Queried once per subscription; later changes to the table do not reach an already completed
    // Single.
    return RxRoom.createSingle(new Callable<List<StationEntity>>() {
      @Override
      public List<StationEntity> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStationuuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "stationuuid");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUrlResolved = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url_resolved");
          final int _cursorIndexOfPlayableUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playable_url");
          final int _cursorIndexOfHomepage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "homepage");
          final int _cursorIndexOfFavicon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "favicon");
          final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfSerializedTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_tags");
          final int _cursorIndexOfCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfSerializedCountry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_country");
          final int _cursorIndexOfCountryCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSerializedState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_state");
          final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSerializedLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_language");
          final int _cursorIndexOfCodec = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitrate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfHls = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hls");
          final int _cursorIndexOfOrbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "orb_url");
          final int _cursorIndexOfIsFavourite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
          final int _cursorIndexOfLastPlayedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_date");
          // Holds zero or one entity because of LIMIT 1.
          final List<StationEntity> _result = new ArrayList<StationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationEntity _item;
            final String _tmpStationuuid;
            if (_cursor.isNull(_cursorIndexOfStationuuid)) {
              _tmpStationuuid = null;
            } else {
              _tmpStationuuid = _cursor.getString(_cursorIndexOfStationuuid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSerializedName;
            if (_cursor.isNull(_cursorIndexOfSerializedName)) {
              _tmpSerializedName = null;
            } else {
              _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpUrlResolved;
            if (_cursor.isNull(_cursorIndexOfUrlResolved)) {
              _tmpUrlResolved = null;
            } else {
              _tmpUrlResolved = _cursor.getString(_cursorIndexOfUrlResolved);
            }
            final String _tmpPlayableUrl;
            if (_cursor.isNull(_cursorIndexOfPlayableUrl)) {
              _tmpPlayableUrl = null;
            } else {
              _tmpPlayableUrl = _cursor.getString(_cursorIndexOfPlayableUrl);
            }
            final String _tmpHomepage;
            if (_cursor.isNull(_cursorIndexOfHomepage)) {
              _tmpHomepage = null;
            } else {
              _tmpHomepage = _cursor.getString(_cursorIndexOfHomepage);
            }
            final String _tmpFavicon;
            if (_cursor.isNull(_cursorIndexOfFavicon)) {
              _tmpFavicon = null;
            } else {
              _tmpFavicon = _cursor.getString(_cursorIndexOfFavicon);
            }
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmpSerializedTags;
            if (_cursor.isNull(_cursorIndexOfSerializedTags)) {
              _tmpSerializedTags = null;
            } else {
              _tmpSerializedTags = _cursor.getString(_cursorIndexOfSerializedTags);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final String _tmpSerializedCountry;
            if (_cursor.isNull(_cursorIndexOfSerializedCountry)) {
              _tmpSerializedCountry = null;
            } else {
              _tmpSerializedCountry = _cursor.getString(_cursorIndexOfSerializedCountry);
            }
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpSerializedState;
            if (_cursor.isNull(_cursorIndexOfSerializedState)) {
              _tmpSerializedState = null;
            } else {
              _tmpSerializedState = _cursor.getString(_cursorIndexOfSerializedState);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSerializedLanguage;
            if (_cursor.isNull(_cursorIndexOfSerializedLanguage)) {
              _tmpSerializedLanguage = null;
            } else {
              _tmpSerializedLanguage = _cursor.getString(_cursorIndexOfSerializedLanguage);
            }
            final String _tmpCodec;
            if (_cursor.isNull(_cursorIndexOfCodec)) {
              _tmpCodec = null;
            } else {
              _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            }
            final int _tmpBitrate;
            _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
            final int _tmpHls;
            _tmpHls = _cursor.getInt(_cursorIndexOfHls);
            final String _tmpOrbUrl;
            if (_cursor.isNull(_cursorIndexOfOrbUrl)) {
              _tmpOrbUrl = null;
            } else {
              _tmpOrbUrl = _cursor.getString(_cursorIndexOfOrbUrl);
            }
            final boolean _tmpIsFavourite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final Date _tmpLastPlayedDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastPlayedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastPlayedDate);
            }
            _tmpLastPlayedDate = __dateConverter.toDate(_tmp_1);
            _item = new StationEntity(_tmpStationuuid,_tmpName,_tmpSerializedName,_tmpUrl,_tmpUrlResolved,_tmpPlayableUrl,_tmpHomepage,_tmpFavicon,_tmpTags,_tmpSerializedTags,_tmpCountry,_tmpSerializedCountry,_tmpCountryCode,_tmpState,_tmpSerializedState,_tmpLanguage,_tmpSerializedLanguage,_tmpCodec,_tmpBitrate,_tmpHls,_tmpOrbUrl,_tmpIsFavourite,_tmpLastPlayedDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement holding the bound uuid back to the pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Pages through the rows of a query built by the caller. Rows are mapped with readStation rather
  // than fixed column indices, so the query may select a subset of columns and the rest take
  // readStation's defaults. Only changes to radio_station_entity_table invalidate the source.
  @Override
  public PagingSource<Integer, StationEntity> getPagingSource(final androidx.sqlite.db.SupportSQLiteQuery query) {
    // A factory is built around the caller's query, and a PagingSource is created from it straight
    // away, as in getAllPagingSource.
    return new DataSource.Factory<Integer, StationEntity>() {
      @Override
      public androidx.room.paging.LimitOffsetDataSource<StationEntity> create() {
        // The caller's query object is passed in directly, so its SQL and bound arguments decide
        // which rows and what order each page windows over.
        return new androidx.room.paging.LimitOffsetDataSource<StationEntity>(__db, query, false, false, new String[]{"radio_station_entity_table"}) {
          @Override
          protected List<StationEntity> convertRows(final Cursor cursor) {
            // Calls readStation once per row, which looks up the column indices again for every
            // row of the page.
            final List<StationEntity> _result = new ArrayList<StationEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              _result.add(readStation(cursor));
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  // Suspend-style lookup: Kotlin callers see a suspend function that returns the first row of the
  // caller's query as a StationEntity, or null when the query yields no rows. The Object return
  // type and the Continuation parameter are how a Kotlin suspend function appears from Java.
  @Override
  public Object getFirstStation(final androidx.sqlite.db.SupportSQLiteQuery query,
      final kotlin.coroutines.Continuation<? super StationEntity> continuation) {
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    // CoroutinesRoom.execute runs the Callable off the caller's thread and resumes the
    // continuation with its result; false means no transaction is opened around it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StationEntity>() {
      @Override
      public StationEntity call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, query, false, null);
        try {
          final StationEntity _result;
          // Only the first row is mapped, through readStation, so a query selecting partial
          // columns still works; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = readStation(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, continuation);
  }

  // Tells Room that this DAO needs no extra type-converter classes; the converter it uses is
  // created directly as a field of this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
