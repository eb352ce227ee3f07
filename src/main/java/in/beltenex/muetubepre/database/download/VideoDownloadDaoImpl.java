/*
 * Maps rows of the `video_download_entity_table` SQLite table to and from `VideoDownloadEntity`
 * objects through Room, for a Room-backed download DAO. Writes use prebuilt adapters or shared
 * statements, and each write runs in its own transaction that commits only if the statement
 * finishes without throwing. Reads come in three forms: a coroutine Flow that re-queries whenever
 * the table changes, an RxJava Single that looks up one row, and a paging source over a query the
 * caller builds. Each path converts booleans to 1/0 integers and dates to long timestamps using
 * one shared `converter` instance.
 */
package in.beltenex.muetubepre.database.download;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.beltenex.muetubepre.database.converter;
import in.beltenex.muetubepre.database.l.VideoDownloadDao;
import in.beltenex.muetubepre.database.l.VideoDownloadEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Each method either acquires a pooled statement, binds arguments in placeholder order, runs it
 * and releases it, or hands a callable to Room so the query runs on whatever thread the Flow,
 * Single or paging source uses.
 */
@SuppressWarnings("unchecked")
public final class VideoDownloadDaoImpl implements VideoDownloadDao {
  /**
   * The database passed to the constructor; every adapter, statement, transaction and query in
   * this class runs against it.
   */
  private final RoomDatabase database;

  /**
   * Binds all fourteen columns of an entity for an INSERT OR REPLACE.
   */
  private final EntityInsertionAdapter<VideoDownloadEntity> insertionAdapter;

  /**
   * Deletes the row whose video id and mp4 flag match the given entity; no other column is read.
   */
  private final EntityDeletionOrUpdateAdapter<VideoDownloadEntity> deletionAdapter;

  /**
   * Shared by the insert and update bind paths (Date to Long) and by every read path (Long to
   * Date), so both directions stay in the same unit.
   */
  private final converter dateConverter = new converter();

  /**
   * Rewrites every column of the row found by the entity's video id and mp4 flag.
   */
  private final EntityDeletionOrUpdateAdapter<VideoDownloadEntity> updateAdapter;

  /**
   * Sets the status of one (video id, mp4 flag) row; used by `updateToComplete`.
   */
  private final SharedSQLiteStatement updateStatusQuery;

  /**
   * Deletes rows by video id and mp4 flag; used by `deleteDownload`.
   */
  private final SharedSQLiteStatement deleteByIdQuery;

  /**
   * Deletes every row with a given status, whatever its mp4 flag; used by
   * `deleteAllCompletedEntries`.
   */
  private final SharedSQLiteStatement deleteByStatusQuery;

  /**
   * Deletes rows with a given status and one value of the mp4 flag; used by
   * `deleteAllCompletedEntriesSpecific`.
   */
  private final SharedSQLiteStatement deleteByStatusAndRequestQuery;

  /**
   * Gives every row whose status differs from one value a new status; used by
   * `updateAllEntriesToErrorThatHaveNotSucceded`.
   */
  private final SharedSQLiteStatement updateStatusExceptQuery;

  /**
   * Only builds the adapter and statement objects here; each supplies its SQL through
   * `createQuery`, and Room compiles that text when the statement is first acquired and reuses it
   * after each release.
   */
  public VideoDownloadDaoImpl(RoomDatabase __db) {
    this.database = __db;
    // Placeholder positions 1 to 14 in `bind` must follow the column order in the INSERT text;
    // adding a column means changing both, plus the read paths and the update adapter.
    this.insertionAdapter = new EntityInsertionAdapter<VideoDownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an insert that hits a uniqueness conflict removes the existing row and
        // writes this one, so inserting the same download twice overwrites it and never throws.
        return "INSERT OR REPLACE INTO `video_download_entity_table` (`video_id_to_download`,`video_title_to_download`,`video_request_mp4_to_download`,`is_initial_or_backup_or_backup2`,`download_added_date`,`download_percentage`,`download_status`,`video_download_id`,`download_url`,`download_full_path`,`download_media_store`,`download_fullname_with_extension`,`video_mp3_edited_download_name`,`download_failed_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoDownloadEntity value) {
        // Nullable strings are bound as SQL NULL, because a null string cannot be passed to
        // `bindString`.
        if (value.getVideoIdToDownload() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoIdToDownload());
        }
        if (value.getVideoTitleToDownload() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVideoTitleToDownload());
        }
        final int _tmp;
        // The primitive mp4 flag is stored as an integer: true becomes 1 and false becomes 0.
        _tmp = value.getRequestMp4ToDownload() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final Integer _tmp_1;
        // This flag is nullable, so it has three stored states: null becomes NULL, true becomes 1
        // and false becomes 0. The read paths turn NULL back into null, not false.
        if (value.getInitialOrBackupFlag() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getInitialOrBackupFlag() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        // The date is stored as whatever Long the converter returns, and NULL when that is null.
        final Long _tmp_2 = dateConverter.toTimestamp(value.getDownloadAddedDate());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        // Percentage, download id and failed count are primitives, so they are always bound as
        // numbers and never as NULL.
        stmt.bindLong(6, value.getDownloadPercentage());
        if (value.getDownloadStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDownloadStatus());
        }
        stmt.bindLong(8, value.getVideoDownloadId());
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDownloadUrl());
        }
        if (value.getDownloadFullPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDownloadFullPath());
        }
        if (value.getDownloadMediaStore() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDownloadMediaStore());
        }
        if (value.getDownloadFullnameWithExtension() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDownloadFullnameWithExtension());
        }
        if (value.getVideoMp3EditedDownloadName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVideoMp3EditedDownloadName());
        }
        stmt.bindLong(14, value.getDownloadFailedCount());
      }
    };
    // Binds only the two WHERE values, so an entity carrying stale data in other fields still
    // deletes the matching row.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<VideoDownloadEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `video_download_entity_table` WHERE `video_id_to_download` = ? AND `video_request_mp4_to_download` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoDownloadEntity value) {
        // The video id is bound first and the mp4 flag (1 or 0) second, to match the two
        // placeholders in the DELETE text.
        if (value.getVideoIdToDownload() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoIdToDownload());
        }
        final int _tmp;
        _tmp = value.getRequestMp4ToDownload() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    // Positions 1 to 14 set the new column values and positions 15 and 16 locate the row. Both use
    // the entity's current id and flag, so the update cannot move a row to a different key.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoDownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row whose update would break a constraint, without raising an error;
        // if no row matches, nothing changes and no exception is thrown.
        return "UPDATE OR IGNORE `video_download_entity_table` SET `video_id_to_download` = ?,`video_title_to_download` = ?,`video_request_mp4_to_download` = ?,`is_initial_or_backup_or_backup2` = ?,`download_added_date` = ?,`download_percentage` = ?,`download_status` = ?,`video_download_id` = ?,`download_url` = ?,`download_full_path` = ?,`download_media_store` = ?,`download_fullname_with_extension` = ?,`video_mp3_edited_download_name` = ?,`download_failed_count` = ? WHERE `video_id_to_download` = ? AND `video_request_mp4_to_download` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoDownloadEntity value) {
        if (value.getVideoIdToDownload() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoIdToDownload());
        }
        if (value.getVideoTitleToDownload() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVideoTitleToDownload());
        }
        final int _tmp;
        _tmp = value.getRequestMp4ToDownload() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final Integer _tmp_1;
        if (value.getInitialOrBackupFlag() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getInitialOrBackupFlag() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final Long _tmp_2 = dateConverter.toTimestamp(value.getDownloadAddedDate());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        stmt.bindLong(6, value.getDownloadPercentage());
        if (value.getDownloadStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDownloadStatus());
        }
        stmt.bindLong(8, value.getVideoDownloadId());
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDownloadUrl());
        }
        if (value.getDownloadFullPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDownloadFullPath());
        }
        if (value.getDownloadMediaStore() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDownloadMediaStore());
        }
        if (value.getDownloadFullnameWithExtension() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDownloadFullnameWithExtension());
        }
        if (value.getVideoMp3EditedDownloadName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVideoMp3EditedDownloadName());
        }
        stmt.bindLong(14, value.getDownloadFailedCount());
        // The key values are bound a second time for the WHERE clause; position 16 uses the same
        // 1/0 mapping as position 3.
        if (value.getVideoIdToDownload() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getVideoIdToDownload());
        }
        final int _tmp_3;
        _tmp_3 = value.getRequestMp4ToDownload() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
      }
    };
    // The parameters are, in order, the new status, the video id and the mp4 flag.
    this.updateStatusQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE video_download_entity_table SET download_status=? WHERE video_id_to_download = ? AND video_request_mp4_to_download LIKE ?";
        return _query;
      }
    };
    // The parameters are, in order, the video id and the mp4 flag.
    this.deleteByIdQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_download_entity_table WHERE video_id_to_download LIKE ? AND video_request_mp4_to_download LIKE ?";
        return _query;
      }
    };
    // Constructed but not kept; no method here uses this statement.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE video_download_entity_table SET download_status=? AND download_percentage = ? WHERE video_id_to_download = ? AND video_request_mp4_to_download LIKE ?";
        return _query;
      }
    };
    // Constructed but not kept; no method here uses this statement.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_download_entity_table";
        return _query;
      }
    };
    // A single parameter, the status; rows for both values of the mp4 flag are removed.
    this.deleteByStatusQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_download_entity_table WHERE download_status = ?";
        return _query;
      }
    };
    // The parameters are, in order, the status and the mp4 flag as 1 or 0.
    this.deleteByStatusAndRequestQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_download_entity_table WHERE download_status = ? AND video_request_mp4_to_download == ?";
        return _query;
      }
    };
    // The first parameter is the new status and the second is the status to leave alone.
    this.updateStatusExceptQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE video_download_entity_table SET download_status=? WHERE download_status != ?";
        return _query;
      }
    };
  }

  // Reads the current row; columns the cursor lacks fall back to null, false or 0.
  private VideoDownloadEntity entityFromCursor(Cursor cursor) {
    // `getColumnIndex` returns -1 for a column absent from the result, which lets the paging path
    // accept caller queries that select only some columns.
    final int _cursorIndexOfVideoIdToDownload = cursor.getColumnIndex("video_id_to_download");
    final int _cursorIndexOfVideoTitleToDownload = cursor.getColumnIndex("video_title_to_download");
    final int _cursorIndexOfRequestMp4ToDownload = cursor.getColumnIndex("video_request_mp4_to_download");
    final int _cursorIndexOfInitialOrBackupFlag = cursor.getColumnIndex("is_initial_or_backup_or_backup2");
    final int _cursorIndexOfDownloadAddedDate = cursor.getColumnIndex("download_added_date");
    final int _cursorIndexOfDownloadPercentage = cursor.getColumnIndex("download_percentage");
    final int _cursorIndexOfDownloadStatus = cursor.getColumnIndex("download_status");
    final int _cursorIndexOfVideoDownloadId = cursor.getColumnIndex("video_download_id");
    final int _cursorIndexOfDownloadUrl = cursor.getColumnIndex("download_url");
    final int _cursorIndexOfDownloadFullPath = cursor.getColumnIndex("download_full_path");
    final int _cursorIndexOfDownloadMediaStore = cursor.getColumnIndex("download_media_store");
    final int _cursorIndexOfDownloadFullnameWithExtension = cursor.getColumnIndex("download_fullname_with_extension");
    final int _cursorIndexOfVideoMp3EditedDownloadName = cursor.getColumnIndex("video_mp3_edited_download_name");
    final int _cursorIndexOfDownloadFailedCount = cursor.getColumnIndex("download_failed_count");
    final String _tmpVideoIdToDownload;
    // For string columns, an absent column and a NULL value both yield null.
    if (_cursorIndexOfVideoIdToDownload == -1 || cursor.isNull(_cursorIndexOfVideoIdToDownload)) {
      _tmpVideoIdToDownload = null;
    } else {
      _tmpVideoIdToDownload = cursor.getString(_cursorIndexOfVideoIdToDownload);
    }
    final String _tmpVideoTitleToDownload;
    if (_cursorIndexOfVideoTitleToDownload == -1 || cursor.isNull(_cursorIndexOfVideoTitleToDownload)) {
      _tmpVideoTitleToDownload = null;
    } else {
      _tmpVideoTitleToDownload = cursor.getString(_cursorIndexOfVideoTitleToDownload);
    }
    final boolean _tmpRequestMp4ToDownload;
    // An absent flag column reads as false. Otherwise any non-zero integer counts as true, so a
    // stored 2 also reads as true.
    if (_cursorIndexOfRequestMp4ToDownload == -1) {
      _tmpRequestMp4ToDownload = false;
    } else {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfRequestMp4ToDownload);
      _tmpRequestMp4ToDownload = _tmp != 0;
    }
    final Boolean _tmpInitialOrBackupFlag;
    // An absent column gives null here, like a stored NULL, so the three-state meaning survives
    // the round trip.
    if (_cursorIndexOfInitialOrBackupFlag == -1) {
      _tmpInitialOrBackupFlag = null;
    } else {
      final Integer _tmp_1;
      if (cursor.isNull(_cursorIndexOfInitialOrBackupFlag)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getInt(_cursorIndexOfInitialOrBackupFlag);
      }
      if (_tmp_1 == null) {
        _tmpInitialOrBackupFlag = null;
      } else {
        _tmpInitialOrBackupFlag = _tmp_1 != 0;
      }
    }
    final Date _tmpDownloadAddedDate;
    if (_cursorIndexOfDownloadAddedDate == -1) {
      _tmpDownloadAddedDate = null;
    } else {
      final Long _tmp_2;
      if (cursor.isNull(_cursorIndexOfDownloadAddedDate)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getLong(_cursorIndexOfDownloadAddedDate);
      }
      // The converter gets null when the column is NULL, and its result is used as the entity's
      // date as it stands.
      _tmpDownloadAddedDate = dateConverter.toDate(_tmp_2);
    }
    final int _tmpDownloadPercentage;
    // Absent numeric columns default to 0, so an entity built from a partial projection reports 0
    // percent, id 0 and 0 failures.
    if (_cursorIndexOfDownloadPercentage == -1) {
      _tmpDownloadPercentage = 0;
    } else {
      _tmpDownloadPercentage = cursor.getInt(_cursorIndexOfDownloadPercentage);
    }
    final String _tmpDownloadStatus;
    if (_cursorIndexOfDownloadStatus == -1 || cursor.isNull(_cursorIndexOfDownloadStatus)) {
      _tmpDownloadStatus = null;
    } else {
      _tmpDownloadStatus = cursor.getString(_cursorIndexOfDownloadStatus);
    }
    final int _tmpVideoDownloadId;
    if (_cursorIndexOfVideoDownloadId == -1) {
      _tmpVideoDownloadId = 0;
    } else {
      _tmpVideoDownloadId = cursor.getInt(_cursorIndexOfVideoDownloadId);
    }
    final String _tmpDownloadUrl;
    if (_cursorIndexOfDownloadUrl == -1 || cursor.isNull(_cursorIndexOfDownloadUrl)) {
      _tmpDownloadUrl = null;
    } else {
      _tmpDownloadUrl = cursor.getString(_cursorIndexOfDownloadUrl);
    }
    final String _tmpDownloadFullPath;
    if (_cursorIndexOfDownloadFullPath == -1 || cursor.isNull(_cursorIndexOfDownloadFullPath)) {
      _tmpDownloadFullPath = null;
    } else {
      _tmpDownloadFullPath = cursor.getString(_cursorIndexOfDownloadFullPath);
    }
    final String _tmpDownloadMediaStore;
    if (_cursorIndexOfDownloadMediaStore == -1 || cursor.isNull(_cursorIndexOfDownloadMediaStore)) {
      _tmpDownloadMediaStore = null;
    } else {
      _tmpDownloadMediaStore = cursor.getString(_cursorIndexOfDownloadMediaStore);
    }
    final String _tmpDownloadFullnameWithExtension;
    if (_cursorIndexOfDownloadFullnameWithExtension == -1 || cursor.isNull(_cursorIndexOfDownloadFullnameWithExtension)) {
      _tmpDownloadFullnameWithExtension = null;
    } else {
      _tmpDownloadFullnameWithExtension = cursor.getString(_cursorIndexOfDownloadFullnameWithExtension);
    }
    final String _tmpVideoMp3EditedDownloadName;
    if (_cursorIndexOfVideoMp3EditedDownloadName == -1 || cursor.isNull(_cursorIndexOfVideoMp3EditedDownloadName)) {
      _tmpVideoMp3EditedDownloadName = null;
    } else {
      _tmpVideoMp3EditedDownloadName = cursor.getString(_cursorIndexOfVideoMp3EditedDownloadName);
    }
    final int _tmpDownloadFailedCount;
    if (_cursorIndexOfDownloadFailedCount == -1) {
      _tmpDownloadFailedCount = 0;
    } else {
      _tmpDownloadFailedCount = cursor.getInt(_cursorIndexOfDownloadFailedCount);
    }
    // Constructor arguments follow the table's column order; changing the entity's constructor
    // means changing this call and the two matching calls in the Flow and Single readers.
    return new VideoDownloadEntity(_tmpVideoIdToDownload,_tmpVideoTitleToDownload,_tmpRequestMp4ToDownload,_tmpInitialOrBackupFlag,_tmpDownloadAddedDate,_tmpDownloadPercentage,_tmpDownloadStatus,_tmpVideoDownloadId,_tmpDownloadUrl,_tmpDownloadFullPath,_tmpDownloadMediaStore,_tmpDownloadFullnameWithExtension,_tmpVideoMp3EditedDownloadName,_tmpDownloadFailedCount);
  }

  /**
   * The argument order is reversed in the SQL: `errorStatus` fills the SET value and `doneStatus`
   * the comparison. For example, with "done" and "error", a row with status "done" keeps it and a
   * row with status "running" becomes "error".
   */
  @Override
  public void updateAllEntriesToErrorThatHaveNotSucceded(String doneStatus,
      String errorStatus) {
    // Throws if called from inside a suspending Room transaction, where this blocking call is not
    // allowed.
    database.assertNotSuspendingTransaction();
    // Every `acquire` must be paired with the `release` in the finally block; without it, the
    // shared compiled statement cannot be handed out again.
    final SupportSQLiteStatement _stmt = updateStatusExceptQuery.acquire();
    int _argIndex = 1;
    if (errorStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorStatus);
    }
    _argIndex = 2;
    // In SQL, `!=` against NULL is never true, so a null `doneStatus` updates no row, and rows
    // whose status is NULL are never changed.
    if (doneStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, doneStatus);
    }
    // `setTransactionSuccessful` runs only if the update did not throw; `endTransaction` then
    // commits, and otherwise rolls back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement is released only after the transaction ends, so it is not reused while still
      // in use.
      updateStatusExceptQuery.release(_stmt);
    }
  }

  /**
   * Sets the status of the row(s) for one video id and mp4 flag. The new status goes in the first
   * placeholder, before the WHERE values, even though it is the last argument.
   */
  @Override
  public void updateToComplete(String videoIdToDownload, boolean requestMp4ToDownload,
      String doneStatus) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateStatusQuery.acquire();
    int _argIndex = 1;
    if (doneStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, doneStatus);
    }
    _argIndex = 2;
    if (videoIdToDownload == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, videoIdToDownload);
    }
    _argIndex = 3;
    final int _tmp;
    // The flag is bound as 1 or 0 to match how the insert adapter stores it.
    _tmp = requestMp4ToDownload ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    // The single UPDATE runs in its own transaction, so the change is committed before the method
    // returns.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateStatusQuery.release(_stmt);
    }
  }

  /**
   * Emits the first row of the table, or null when the table is empty, and emits again whenever
   * Room reports a change to the table.
   */
  @Override
  public Flow<VideoDownloadEntity> observeAllEntries() {
    // LIMIT 1 with no ORDER BY means that when the table holds several rows, SQLite picks which
    // one is emitted.
    final String _sql = "SELECT * FROM video_download_entity_table LIMIT 1";
    // Zero bind arguments; the pooled query object is kept for the Flow's whole life and given
    // back in `finalize`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // `false` means the callable does not run inside a transaction. The array lists the tables
    // whose changes make the Flow run the callable again.
    return CoroutinesRoom.createFlow(database, false, new String[] {"video_download_entity_table"},
        new Callable<VideoDownloadEntity>() {
          @Override
          public VideoDownloadEntity call() throws Exception {
            // Each run opens a new cursor on the same statement, and the finally block closes it
            // even if the mapping throws.
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
              // Unlike `entityFromCursor`, these lookups throw if a column is missing, since
              // `SELECT *` is expected to return every column.
              final int _cursorIndexOfVideoIdToDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id_to_download");
              final int _cursorIndexOfVideoTitleToDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_to_download");
              final int _cursorIndexOfRequestMp4ToDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "video_request_mp4_to_download");
              final int _cursorIndexOfInitialOrBackupFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "is_initial_or_backup_or_backup2");
              final int _cursorIndexOfDownloadAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "download_added_date");
              final int _cursorIndexOfDownloadPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "download_percentage");
              final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
              final int _cursorIndexOfVideoDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_download_id");
              final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
              final int _cursorIndexOfDownloadFullPath = CursorUtil.getColumnIndexOrThrow(_cursor, "download_full_path");
              final int _cursorIndexOfDownloadMediaStore = CursorUtil.getColumnIndexOrThrow(_cursor, "download_media_store");
              final int _cursorIndexOfDownloadFullnameWithExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "download_fullname_with_extension");
              final int _cursorIndexOfVideoMp3EditedDownloadName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mp3_edited_download_name");
              final int _cursorIndexOfDownloadFailedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "download_failed_count");
              final VideoDownloadEntity _result;
              // `moveToFirst` returns false on an empty result, which sends the code to the null
              // branch below.
              if(_cursor.moveToFirst()) {
                final String _tmpVideoIdToDownload;
                if (_cursor.isNull(_cursorIndexOfVideoIdToDownload)) {
                  _tmpVideoIdToDownload = null;
                } else {
                  _tmpVideoIdToDownload = _cursor.getString(_cursorIndexOfVideoIdToDownload);
                }
                final String _tmpVideoTitleToDownload;
                if (_cursor.isNull(_cursorIndexOfVideoTitleToDownload)) {
                  _tmpVideoTitleToDownload = null;
                } else {
                  _tmpVideoTitleToDownload = _cursor.getString(_cursorIndexOfVideoTitleToDownload);
                }
                final boolean _tmpRequestMp4ToDownload;
                final int _tmp;
                // No NULL check here: the primitive flag is read directly, and any non-zero value
                // means true.
                _tmp = _cursor.getInt(_cursorIndexOfRequestMp4ToDownload);
                _tmpRequestMp4ToDownload = _tmp != 0;
                final Boolean _tmpInitialOrBackupFlag;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfInitialOrBackupFlag)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getInt(_cursorIndexOfInitialOrBackupFlag);
                }
                if (_tmp_1 == null) {
                  _tmpInitialOrBackupFlag = null;
                } else {
                  _tmpInitialOrBackupFlag = _tmp_1 != 0;
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDownloadAddedDate)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfDownloadAddedDate);
                }
                // As in `entityFromCursor`, the Long or null is handed to the shared converter to
                // get the Date.
                final Date _tmpDownloadAddedDate = dateConverter.toDate(_tmp_2);
                final int _tmpDownloadPercentage;
                _tmpDownloadPercentage = _cursor.getInt(_cursorIndexOfDownloadPercentage);
                final String _tmpDownloadStatus;
                if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
                  _tmpDownloadStatus = null;
                } else {
                  _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
                }
                final int _tmpVideoDownloadId;
                _tmpVideoDownloadId = _cursor.getInt(_cursorIndexOfVideoDownloadId);
                final String _tmpDownloadUrl;
                if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
                  _tmpDownloadUrl = null;
                } else {
                  _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
                }
                final String _tmpDownloadFullPath;
                if (_cursor.isNull(_cursorIndexOfDownloadFullPath)) {
                  _tmpDownloadFullPath = null;
                } else {
                  _tmpDownloadFullPath = _cursor.getString(_cursorIndexOfDownloadFullPath);
                }
                final String _tmpDownloadMediaStore;
                if (_cursor.isNull(_cursorIndexOfDownloadMediaStore)) {
                  _tmpDownloadMediaStore = null;
                } else {
                  _tmpDownloadMediaStore = _cursor.getString(_cursorIndexOfDownloadMediaStore);
                }
                final String _tmpDownloadFullnameWithExtension;
                if (_cursor.isNull(_cursorIndexOfDownloadFullnameWithExtension)) {
                  _tmpDownloadFullnameWithExtension = null;
                } else {
                  _tmpDownloadFullnameWithExtension = _cursor.getString(_cursorIndexOfDownloadFullnameWithExtension);
                }
                final String _tmpVideoMp3EditedDownloadName;
                if (_cursor.isNull(_cursorIndexOfVideoMp3EditedDownloadName)) {
                  _tmpVideoMp3EditedDownloadName = null;
                } else {
                  _tmpVideoMp3EditedDownloadName = _cursor.getString(_cursorIndexOfVideoMp3EditedDownloadName);
                }
                final int _tmpDownloadFailedCount;
                _tmpDownloadFailedCount = _cursor.getInt(_cursorIndexOfDownloadFailedCount);
                _result = new VideoDownloadEntity(_tmpVideoIdToDownload,_tmpVideoTitleToDownload,_tmpRequestMp4ToDownload,_tmpInitialOrBackupFlag,_tmpDownloadAddedDate,_tmpDownloadPercentage,_tmpDownloadStatus,_tmpVideoDownloadId,_tmpDownloadUrl,_tmpDownloadFullPath,_tmpDownloadMediaStore,_tmpDownloadFullnameWithExtension,_tmpVideoMp3EditedDownloadName,_tmpDownloadFailedCount);
              } else {
                // An empty table produces a null emission, not an error.
                _result = null;
              }
              return _result;
            } finally {
              _cursor.close();
            }
          }

          // The pooled query object is returned to Room's pool only when this callable is
          // garbage-collected, because the Flow may re-run the query at any time until then.
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }

  /**
   * Deletes the row whose key matches the entity, in a transaction of its own.
   */
  @Override
  public void delete(VideoDownloadEntity videoDownloadEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // `handle` binds the entity's id and flag and runs the DELETE; if no row matches, nothing
      // happens.
      deletionAdapter.handle(videoDownloadEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Overwrites the stored row that has this entity's id and flag with all of the entity's fields,
   * in a transaction of its own.
   */
  @Override
  public void update(VideoDownloadEntity videoDownloadEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Under OR IGNORE, a missing row or a constraint conflict leaves the table as it was and
      // does not throw.
      updateAdapter.handle(videoDownloadEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes every row that has the given status and the given mp4 flag, leaving rows with the
   * other flag value.
   */
  @Override
  public void deleteAllCompletedEntriesSpecific(boolean requestMp4ToDownload, String doneStatus) {
    database.assertNotSuspendingTransaction();
    // The status goes in the first placeholder and the flag in the second, even though the method
    // takes them in the opposite order.
    final SupportSQLiteStatement _stmt = deleteByStatusAndRequestQuery.acquire();
    int _argIndex = 1;
    if (doneStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, doneStatus);
    }
    _argIndex = 2;
    final int _tmp;
    // `true` deletes only the rows stored with flag 1, and `false` only those stored with flag 0.
    _tmp = requestMp4ToDownload ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByStatusAndRequestQuery.release(_stmt);
    }
  }

  /**
   * The return type is `Void`, so the method can only return null; callers get no row id.
   */
  @Override
  public Void insert(VideoDownloadEntity videoDownloadEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Binds and runs the INSERT OR REPLACE inside this transaction, so a replaced row and its
      // new version change together.
      insertionAdapter.insert(videoDownloadEntity);
      database.setTransactionSuccessful();
      // The return happens after the transaction is marked successful, and the finally block still
      // runs `endTransaction`, which commits before control reaches the caller.
      return null;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes the row(s) matching a video id and an mp4 flag, using the shared delete statement.
   */
  @Override
  public void deleteDownload(String videoIdToDownload, boolean requestMp4ToDownload) {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released only after it ends.
    final SupportSQLiteStatement _stmt = deleteByIdQuery.acquire();
    int _argIndex = 1;
    if (videoIdToDownload == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, videoIdToDownload);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = requestMp4ToDownload ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdQuery.release(_stmt);
    }
  }

  /**
   * Returns a Single that looks up one row by exact video id and mp4 flag when it is subscribed
   * to, and fails instead of emitting null when no row matches.
   */
  @Override
  public Single<VideoDownloadEntity> observeDownloadByVideoId(String videoId,
      boolean requestMp4ToDownload) {
    // Unlike `deleteDownload`, this lookup compares the id with `=`.
    final String _sql = "SELECT * FROM video_download_entity_table WHERE video_id_to_download = ? AND video_request_mp4_to_download = ?";
    // The arguments are bound once, here, so every subscription to the returned Single queries the
    // same id and flag.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (videoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoId);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = requestMp4ToDownload ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // `createSingle` runs the callable once per subscription. An exception thrown inside it
    // becomes the Single's error signal, not a crash.
    return RxRoom.createSingle(new Callable<VideoDownloadEntity>() {
      @Override
      public VideoDownloadEntity call() throws Exception {
        // The cursor is closed in the finally block whether or not a row was found.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoIdToDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id_to_download");
          final int _cursorIndexOfVideoTitleToDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_to_download");
          final int _cursorIndexOfRequestMp4ToDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "video_request_mp4_to_download");
          final int _cursorIndexOfInitialOrBackupFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "is_initial_or_backup_or_backup2");
          final int _cursorIndexOfDownloadAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "download_added_date");
          final int _cursorIndexOfDownloadPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "download_percentage");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "download_status");
          final int _cursorIndexOfVideoDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_download_id");
          final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
          final int _cursorIndexOfDownloadFullPath = CursorUtil.getColumnIndexOrThrow(_cursor, "download_full_path");
          final int _cursorIndexOfDownloadMediaStore = CursorUtil.getColumnIndexOrThrow(_cursor, "download_media_store");
          final int _cursorIndexOfDownloadFullnameWithExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "download_fullname_with_extension");
          final int _cursorIndexOfVideoMp3EditedDownloadName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mp3_edited_download_name");
          final int _cursorIndexOfDownloadFailedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "download_failed_count");
          final VideoDownloadEntity _result;
          // Only the first row is read; if several rows matched, the rest are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpVideoIdToDownload;
            if (_cursor.isNull(_cursorIndexOfVideoIdToDownload)) {
              _tmpVideoIdToDownload = null;
            } else {
              _tmpVideoIdToDownload = _cursor.getString(_cursorIndexOfVideoIdToDownload);
            }
            final String _tmpVideoTitleToDownload;
            if (_cursor.isNull(_cursorIndexOfVideoTitleToDownload)) {
              _tmpVideoTitleToDownload = null;
            } else {
              _tmpVideoTitleToDownload = _cursor.getString(_cursorIndexOfVideoTitleToDownload);
            }
            final boolean _tmpRequestMp4ToDownload;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRequestMp4ToDownload);
            _tmpRequestMp4ToDownload = _tmp_1 != 0;
            final Boolean _tmpInitialOrBackupFlag;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfInitialOrBackupFlag)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfInitialOrBackupFlag);
            }
            if (_tmp_2 == null) {
              _tmpInitialOrBackupFlag = null;
            } else {
              _tmpInitialOrBackupFlag = _tmp_2 != 0;
            }
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDownloadAddedDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDownloadAddedDate);
            }
            final Date _tmpDownloadAddedDate = dateConverter.toDate(_tmp_3);
            final int _tmpDownloadPercentage;
            _tmpDownloadPercentage = _cursor.getInt(_cursorIndexOfDownloadPercentage);
            final String _tmpDownloadStatus;
            if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
              _tmpDownloadStatus = null;
            } else {
              _tmpDownloadStatus = _cursor.getString(_cursorIndexOfDownloadStatus);
            }
            final int _tmpVideoDownloadId;
            _tmpVideoDownloadId = _cursor.getInt(_cursorIndexOfVideoDownloadId);
            final String _tmpDownloadUrl;
            if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
              _tmpDownloadUrl = null;
            } else {
              _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
            }
            final String _tmpDownloadFullPath;
            if (_cursor.isNull(_cursorIndexOfDownloadFullPath)) {
              _tmpDownloadFullPath = null;
            } else {
              _tmpDownloadFullPath = _cursor.getString(_cursorIndexOfDownloadFullPath);
            }
            final String _tmpDownloadMediaStore;
            if (_cursor.isNull(_cursorIndexOfDownloadMediaStore)) {
              _tmpDownloadMediaStore = null;
            } else {
              _tmpDownloadMediaStore = _cursor.getString(_cursorIndexOfDownloadMediaStore);
            }
            final String _tmpDownloadFullnameWithExtension;
            if (_cursor.isNull(_cursorIndexOfDownloadFullnameWithExtension)) {
              _tmpDownloadFullnameWithExtension = null;
            } else {
              _tmpDownloadFullnameWithExtension = _cursor.getString(_cursorIndexOfDownloadFullnameWithExtension);
            }
            final String _tmpVideoMp3EditedDownloadName;
            if (_cursor.isNull(_cursorIndexOfVideoMp3EditedDownloadName)) {
              _tmpVideoMp3EditedDownloadName = null;
            } else {
              _tmpVideoMp3EditedDownloadName = _cursor.getString(_cursorIndexOfVideoMp3EditedDownloadName);
            }
            final int _tmpDownloadFailedCount;
            _tmpDownloadFailedCount = _cursor.getInt(_cursorIndexOfDownloadFailedCount);
            _result = new VideoDownloadEntity(_tmpVideoIdToDownload,_tmpVideoTitleToDownload,_tmpRequestMp4ToDownload,_tmpInitialOrBackupFlag,_tmpDownloadAddedDate,_tmpDownloadPercentage,_tmpDownloadStatus,_tmpVideoDownloadId,_tmpDownloadUrl,_tmpDownloadFullPath,_tmpDownloadMediaStore,_tmpDownloadFullnameWithExtension,_tmpVideoMp3EditedDownloadName,_tmpDownloadFailedCount);
          } else {
            _result = null;
          }
          // The empty case is turned into an `EmptyResultSetException` that includes the SQL text,
          // so subscribers must handle an error signal for a missing download.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Gives the pooled query object back when this callable is garbage-collected, since every
        // later subscription reuses the bound statement.
        _statement.release();
      }
    });
  }

  /**
   * Deletes every row whose status equals the given value. A null status binds NULL, and `= NULL`
   * matches no row, so nothing is deleted.
   */
  @Override
  public void deleteAllCompletedEntries(String doneStatus) {
    database.assertNotSuspendingTransaction();
    // The acquire, bind, transaction and release steps follow the same order as the other
    // single-statement writes in this class.
    final SupportSQLiteStatement _stmt = deleteByStatusQuery.acquire();
    int _argIndex = 1;
    if (doneStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, doneStatus);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByStatusQuery.release(_stmt);
    }
  }

  /**
   * Pages over a query the caller builds, so the WHERE, ORDER BY and selected columns are set
   * outside this class.
   */
  @Override
  public PagingSource<Integer, VideoDownloadEntity> getPagedDownloads(SupportSQLiteQuery databaseQuery) {
    // The old `DataSource.Factory` is adapted to the Paging 3 API: `asPagingSourceFactory` returns
    // a function, and `invoke` calls it once to get a single PagingSource.
    return new DataSource.Factory<Integer, VideoDownloadEntity>() {
      @Override
      public LimitOffsetDataSource<VideoDownloadEntity> create() {
        // The two `false` flags mean no transaction and no immediate item count. The table name
        // tells Room which changes should invalidate the source so that it reloads.
        return new LimitOffsetDataSource<VideoDownloadEntity>(database, databaseQuery, false, false, "video_download_entity_table") {
          @Override
          protected List<VideoDownloadEntity> convertRows(Cursor cursor) {
            // `getCount` covers only the page the data source fetched, so the list is sized to
            // that page.
            final List<VideoDownloadEntity> _result = new ArrayList<VideoDownloadEntity>(cursor.getCount());
            // The cursor starts before its first row, so the first `moveToNext` moves onto it;
            // each row is mapped with the column-tolerant reader.
            while(cursor.moveToNext()) {
              final VideoDownloadEntity _item;
              _item = entityFromCursor(cursor);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  /**
   * Reports no converters that must be supplied to the database builder; the date converter used
   * here is created by this class itself.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
