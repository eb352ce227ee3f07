/*
 * Maps rows of alarm_entity_table to AlarmEntity objects and back for Room. Writes go through two
 * prepared-statement adapters built once in the constructor. insertAll upserts through the
 * insertion adapter, and replaceAll rewrites existing rows matched by day_of_week through the
 * update adapter; each runs in its own transaction on the shared RoomDatabase. Reads take a pooled
 * query and run it in a Callable that walks a cursor into new AlarmEntity objects, then wrap that
 * Callable in RxJava: a Flowable that re-queries whenever the table changes, or a one-shot Single.
 */
package in.beltenex.muetubepre.database.alarm;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class AlarmDaoImpl implements AlarmDao {
  /**
   * Shared Room database: every transaction and query below runs against it, and the Flowable
   * watches it for table invalidations.
   */
  private final RoomDatabase database;

  /**
   * Holds the upsert statement and reuses it, binding one AlarmEntity per execution.
   */
  private final EntityInsertionAdapter<AlarmEntity> insertionAdapter;

  /**
   * Rewrites an existing row matched by day_of_week; in this class only replaceAll uses it.
   */
  private final EntityDeletionOrUpdateAdapter<AlarmEntity> updateAdapter;

  public AlarmDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AlarmEntity>(database) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an insert that would violate a unique or primary-key constraint makes
        // SQLite delete the old row and insert this one instead of failing, so re-inserting an
        // alarm with the same key overwrites it.
        return "INSERT OR REPLACE INTO `alarm_entity_table` (`day_of_week`,`hour_of_day`,`minute_of_hour`,`video_url`,`alarm_title`,`is_on`,`is_playlist_shuffle`,`playlist_video_count`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmEntity value) {
        // Placeholders are 1-based and follow the column order in the INSERT text, so reordering
        // columns there means reordering these binds too.
        stmt.bindLong(1, value.getDayOfWeek());
        stmt.bindLong(2, value.getHourOfDay());
        stmt.bindLong(3, value.getMinuteOfHour());
        // Nullable strings go through bindNull, so a missing URL or title is stored as SQL NULL.
        if (value.getVideoUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVideoUrl());
        }
        if (value.getAlarmTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAlarmTitle());
        }
        final int _tmp;
        // SQLite has no boolean type: true is stored as 1 and false as 0, which matches the != 0
        // test used when reading rows back.
        _tmp = value.isOn() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPlaylistShuffle() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getPlaylistVideoCount());
      }
    };
    // Created but not kept; no method here uses it.
    new EntityDeletionOrUpdateAdapter<AlarmEntity>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `alarm_entity_table` WHERE `day_of_week` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmEntity value) {
        stmt.bindLong(1, value.getDayOfWeek());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AlarmEntity>(database) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation stops this statement and throws, and that rolls
        // back the whole replaceAll transaction.
        return "UPDATE OR ABORT `alarm_entity_table` SET `day_of_week` = ?,`hour_of_day` = ?,`minute_of_hour` = ?,`video_url` = ?,`alarm_title` = ?,`is_on` = ?,`is_playlist_shuffle` = ?,`playlist_video_count` = ? WHERE `day_of_week` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmEntity value) {
        stmt.bindLong(1, value.getDayOfWeek());
        stmt.bindLong(2, value.getHourOfDay());
        stmt.bindLong(3, value.getMinuteOfHour());
        if (value.getVideoUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVideoUrl());
        }
        if (value.getAlarmTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAlarmTitle());
        }
        final int _tmp;
        _tmp = value.isOn() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPlaylistShuffle() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getPlaylistVideoCount());
        // The ninth placeholder is the WHERE key, bound from the same day_of_week as the SET
        // value, so an update never moves a row to another day. An entity whose day has no stored
        // row changes nothing and raises no error.
        stmt.bindLong(9, value.getDayOfWeek());
      }
    };
    // Created but not kept; no method here uses it.
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM alarm_entity_table";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<AlarmEntity> entries) {
    // This is a Room check that the synchronous call is not made from inside a suspending
    // transaction.
    database.assertNotSuspendingTransaction();
    // The whole batch runs in one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls every row back.
    database.beginTransaction();
    try {
      // Returns one SQLite row id per entry, in list order; an empty list gives an empty result.
      final List<Long> _result = insertionAdapter.insertAndReturnIdsList(entries);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void replaceAll(final List<AlarmEntity> entry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per entity and returns the total number of rows
      // changed. This method discards that count, so callers cannot tell whether any alarm
      // matched.
      updateAdapter.handleMultiple(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<AlarmEntity>> getEntriesFlowable() {
    // Rows are sorted by day_of_week ascending; for example, stored days 5, 1 and 3 are emitted as
    // 1, 3, 5.
    final String _sql = "SELECT * FROM alarm_entity_table ORDER BY day_of_week ASC";
    // This pooled query takes no arguments. It is released only in finalize because the Flowable
    // reruns the same statement after every table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes alarm_entity_table: the Callable runs on subscription and again after each commit
    // that touches the table, emitting a fresh list each time. The false flag means the query is
    // not wrapped in a transaction.
    return RxRoom.createFlowable(database, false, new String[]{"alarm_entity_table"}, new Callable<List<AlarmEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<AlarmEntity> call() throws Exception {
        // false tells Room to use the cursor directly rather than copy it first; null means no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes are resolved by column name on every run, so the column order of SELECT * does
          // not matter. A missing column throws instead of reading the wrong field.
          final int _cursorIndexOfDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "day_of_week");
          final int _cursorIndexOfHourOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "hour_of_day");
          final int _cursorIndexOfMinuteOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "minute_of_hour");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfAlarmTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_title");
          final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on");
          final int _cursorIndexOfIsPlaylistShuffle = CursorUtil.getColumnIndexOrThrow(_cursor, "is_playlist_shuffle");
          final int _cursorIndexOfPlaylistVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_video_count");
          // The list is presized to the row count; an empty table gives an empty list, never null.
          final List<AlarmEntity> _result = new ArrayList<AlarmEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AlarmEntity _item;
            final int _tmpDayOfWeek;
            _tmpDayOfWeek = _cursor.getInt(_cursorIndexOfDayOfWeek);
            final int _tmpHourOfDay;
            _tmpHourOfDay = _cursor.getInt(_cursorIndexOfHourOfDay);
            final int _tmpMinuteOfHour;
            _tmpMinuteOfHour = _cursor.getInt(_cursorIndexOfMinuteOfHour);
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            final String _tmpAlarmTitle;
            if (_cursor.isNull(_cursorIndexOfAlarmTitle)) {
              _tmpAlarmTitle = null;
            } else {
              _tmpAlarmTitle = _cursor.getString(_cursorIndexOfAlarmTitle);
            }
            final boolean _tmpIsOn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOn);
            // Any nonzero stored value reads as true; for example, 1 and 2 both give isOn true.
            _tmpIsOn = _tmp != 0;
            final boolean _tmpIsPlaylistShuffle;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlaylistShuffle);
            _tmpIsPlaylistShuffle = _tmp_1 != 0;
            final int _tmpPlaylistVideoCount;
            _tmpPlaylistVideoCount = _cursor.getInt(_cursorIndexOfPlaylistVideoCount);
            _item = new AlarmEntity(_tmpDayOfWeek,_tmpHourOfDay,_tmpMinuteOfHour,_tmpVideoUrl,_tmpAlarmTitle,_tmpIsOn,_tmpIsPlaylistShuffle,_tmpPlaylistVideoCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or read throws.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<List<AlarmEntity>> getAllEntriesSingle() {
    // There is no ORDER BY here, unlike the Flowable query, so rows come back in whatever order
    // SQLite scans them.
    final String _sql = "SELECT * FROM alarm_entity_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the query once per subscription. Room's Single errors on a null result, but this
    // Callable always returns a list, so an empty table emits an empty list.
    return RxRoom.createSingle(new Callable<List<AlarmEntity>>() {
      @Override
      protected void finalize() {
        // Released on garbage collection rather than after call, so each new subscription to the
        // same Single can still reuse the statement.
        _statement.release();
      }

      @Override
      public List<AlarmEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "day_of_week");
          final int _cursorIndexOfHourOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "hour_of_day");
          final int _cursorIndexOfMinuteOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "minute_of_hour");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfAlarmTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_title");
          final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on");
          final int _cursorIndexOfIsPlaylistShuffle = CursorUtil.getColumnIndexOrThrow(_cursor, "is_playlist_shuffle");
          final int _cursorIndexOfPlaylistVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_video_count");
          final List<AlarmEntity> _result = new ArrayList<AlarmEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AlarmEntity _item;
            final int _tmpDayOfWeek;
            _tmpDayOfWeek = _cursor.getInt(_cursorIndexOfDayOfWeek);
            final int _tmpHourOfDay;
            _tmpHourOfDay = _cursor.getInt(_cursorIndexOfHourOfDay);
            final int _tmpMinuteOfHour;
            _tmpMinuteOfHour = _cursor.getInt(_cursorIndexOfMinuteOfHour);
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            final String _tmpAlarmTitle;
            if (_cursor.isNull(_cursorIndexOfAlarmTitle)) {
              _tmpAlarmTitle = null;
            } else {
              _tmpAlarmTitle = _cursor.getString(_cursorIndexOfAlarmTitle);
            }
            final boolean _tmpIsOn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOn);
            _tmpIsOn = _tmp != 0;
            final boolean _tmpIsPlaylistShuffle;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlaylistShuffle);
            _tmpIsPlaylistShuffle = _tmp_1 != 0;
            final int _tmpPlaylistVideoCount;
            _tmpPlaylistVideoCount = _cursor.getInt(_cursorIndexOfPlaylistVideoCount);
            _item = new AlarmEntity(_tmpDayOfWeek,_tmpHourOfDay,_tmpMinuteOfHour,_tmpVideoUrl,_tmpAlarmTitle,_tmpIsOn,_tmpIsPlaylistShuffle,_tmpPlaylistVideoCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Flowable<List<AlarmEntity>> getAllEntriesFlowable() {
    // Delegates to the default body declared on AlarmDao, passing this instance.
    return AlarmDao.DefaultImpls.getAllEntriesFlowable(this);
  }

  /**
   * Returns an empty list because no type converters are needed: every column maps inline to an
   * int, boolean or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
