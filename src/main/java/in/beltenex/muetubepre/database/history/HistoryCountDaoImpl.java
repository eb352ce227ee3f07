package in.beltenex.muetubepre.database.history;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.beltenex.muetubepre.database.converter;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for history_count_entity_table, one row per day keyed by the date.
 */
public final class HistoryCountDaoImpl implements HistoryDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<HistoryCountEntity> insertionAdapter;

  private final SharedSQLiteStatement clearStatement;

  private final converter dateConverter = new converter();

  public HistoryCountDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<HistoryCountEntity>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE: inserting a row for a date that already has one replaces that row, so a
        // day's counts are updated by inserting it again.
        return "INSERT OR REPLACE INTO `history_count_entity_table` (`date`,`track_count`,`tracks_total_duration_seconds`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryCountEntity value) {
        // The date is stored as the converter's timestamp; a null date is bound as NULL.
        final Long _tmp = dateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        stmt.bindLong(2, value.getTrackCount());
        stmt.bindLong(3, value.getTracksTotalDurationSeconds());
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM history_count_entity_table";
      }
    };
  }

  @Override
  public List<HistoryCountEntity> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM history_count_entity_table", 0);
    // Throws when called inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return readRows(_cursor);
    } finally {
      // The cursor and the statement are released even when reading the rows throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearAll() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public Single<HistoryCountEntity> getTodaysEntry(final Date date) {
    // Matches only a row whose stored timestamp equals this date's exactly, so the date must
    // convert to the same value it had when it was inserted.
    final String _sql = "SELECT * FROM history_count_entity_table WHERE date = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final Long _tmp = dateConverter.toTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    return RxRoom.createSingle(new Callable<HistoryCountEntity>() {
      @Override
      public HistoryCountEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<HistoryCountEntity> _rows = readRows(_cursor);
          if (_rows.isEmpty()) {
            // When no row exists, the Single fails with this exception rather than emitting null.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _rows.get(0);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<HistoryCountEntity>> observeAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM history_count_entity_table", 0);
    // The query runs again whenever history_count_entity_table changes.
    return RxRoom.createFlowable(database, false, new String[]{"history_count_entity_table"}, new Callable<List<HistoryCountEntity>>() {
      @Override
      public List<HistoryCountEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return readRows(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Void insert(final HistoryCountEntity model) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(model);
      database.setTransactionSuccessful();
      // Void result: always null.
      return null;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<HistoryCountEntity> models) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All rows are inserted in one transaction, so a failure stores none of them.
      insertionAdapter.insert(models);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  private List<HistoryCountEntity> readRows(final Cursor _cursor) {
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfTrackCount = CursorUtil.getColumnIndexOrThrow(_cursor, "track_count");
    final int _cursorIndexOfTracksTotalDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "tracks_total_duration_seconds");
    final List<HistoryCountEntity> _result = new ArrayList<HistoryCountEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // A NULL date column is handed to the converter as null.
      final Date _tmpDate = dateConverter.toDate(_cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getLong(_cursorIndexOfDate));
      _result.add(new HistoryCountEntity(_tmpDate, _cursor.getInt(_cursorIndexOfTrackCount), _cursor.getInt(_cursorIndexOfTracksTotalDurationSeconds)));
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
