/*
 * Stores and reads radio recordings in the Room table radio_recording_entity_table, whose rows
 * hold a title and an added date. Writes (insert, delete, clearAll) run synchronously, each in its
 * own transaction, and throw if called inside a suspending transaction. Reads come back as a
 * coroutine Flow or a PagingSource, and both re-run their query when the table changes. Dates pass
 * through the shared converter in both directions: toTimestamp on write and toDate on read. A null
 * timestamp is stored as NULL and is passed to toDate as null when read.
 */
package in.beltenex.muetubepre.database.radio.recording;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.beltenex.muetubepre.database.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class RecordingDaoImpl implements RecordingDao {
  private final RoomDatabase __db;

  /**
   * Binds the title at position 1 and the converted date at 2. With INSERT OR REPLACE, a row that
   * clashes with an existing row on a unique key replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<RecordingEntity> __insertionAdapterOfRecordingEntity;

  /**
   * One converter instance serves both adapters and every read below.
   */
  private final converter __converter = new converter();

  /**
   * Matches rows by added date alone, so every row sharing the entity's timestamp is deleted,
   * whatever its title. If the date converts to null, the bound NULL makes the WHERE clause match
   * nothing.
   */
  private final EntityDeletionOrUpdateAdapter<RecordingEntity> __deletionAdapterOfRecordingEntity;

  /**
   * Reusable compiled statement for clearAll; it is acquired and released around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public RecordingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordingEntity = new EntityInsertionAdapter<RecordingEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `radio_recording_entity_table` (`recording_title`,`recording_added_date`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecordingEntity value) {
        // bindString does not take null, so a null title is bound as SQL NULL explicitly.
        if (value.getRecordingTitle() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getRecordingTitle());
        }
        final Long _tmp;
        _tmp = __converter.toTimestamp(value.getRecordingAddedDate());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfRecordingEntity = new EntityDeletionOrUpdateAdapter<RecordingEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `radio_recording_entity_table` WHERE `recording_added_date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecordingEntity value) {
        final Long _tmp;
        _tmp = __converter.toTimestamp(value.getRecordingAddedDate());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM radio_recording_entity_table";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(List<RecordingEntity> recordings) {
    // Throws if called while a suspending transaction is active on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in the same order as the input list.
      final List<Long> _result = __insertionAdapterOfRecordingEntity.insertAndReturnIdsList(recordings);
      // Marking success before endTransaction commits the batch. If insertion throws, this step is
      // skipped and endTransaction rolls back every row of the batch.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<RecordingEntity> recordings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once per entity, all within the one transaction.
      __deletionAdapterOfRecordingEntity.handleMultiple(recordings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<RecordingEntity> observeAll() {
    // Despite the name, this emits at most one row: the first recording by title.
    final String _sql = "SELECT * FROM radio_recording_entity_table ORDER BY recording_title COLLATE NOCASE ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // False means the query runs outside a transaction. The callable runs on first collection and
    // again after each change to the listed table.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"radio_recording_entity_table"}, new Callable<RecordingEntity>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public RecordingEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looking up indexes by name throws if the result lacks either column.
          final int _cursorIndexOfRecordingTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_title");
          final int _cursorIndexOfRecordingAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_added_date");
          final RecordingEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpRecordingTitle;
            if (_cursor.isNull(_cursorIndexOfRecordingTitle)) {
              _tmpRecordingTitle = null;
            } else {
              _tmpRecordingTitle = _cursor.getString(_cursorIndexOfRecordingTitle);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfRecordingAddedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfRecordingAddedDate);
            }
            final Date _tmpRecordingAddedDate;
            _tmpRecordingAddedDate = __converter.toDate(_tmp);
            _result = new RecordingEntity(_tmpRecordingTitle,_tmpRecordingAddedDate);
          } else {
            // An empty table emits null rather than an entity.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public PagingSource<Integer, RecordingEntity> getPagingSource() {
    // Ordered by title, ignoring case.
    final String _sql = "SELECT * FROM radio_recording_entity_table ORDER BY recording_title COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A DataSource.Factory is turned into a PagingSource through asPagingSourceFactory().invoke().
    return new DataSource.Factory<Integer, RecordingEntity>() {
      @Override
      public LimitOffsetDataSource<RecordingEntity> create() {
        // LimitOffsetDataSource loads each page by wrapping this query with LIMIT and OFFSET, and
        // invalidates itself when the listed table changes.
        return new LimitOffsetDataSource<RecordingEntity>(__db, _statement, false, false,new String[]{"radio_recording_entity_table"}) {
          @Override
          protected List<RecordingEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfRecordingTitle = CursorUtil.getColumnIndexOrThrow(cursor, "recording_title");
            final int _cursorIndexOfRecordingAddedDate = CursorUtil.getColumnIndexOrThrow(cursor, "recording_added_date");
            // Sizes the list to the page's row count; each row maps the same way as in observeAll.
            final List<RecordingEntity> _result = new ArrayList<RecordingEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final RecordingEntity _item;
              final String _tmpRecordingTitle;
              if (cursor.isNull(_cursorIndexOfRecordingTitle)) {
                _tmpRecordingTitle = null;
              } else {
                _tmpRecordingTitle = cursor.getString(_cursorIndexOfRecordingTitle);
              }
              final Long _tmp;
              if (cursor.isNull(_cursorIndexOfRecordingAddedDate)) {
                _tmp = null;
              } else {
                _tmp = cursor.getLong(_cursorIndexOfRecordingAddedDate);
              }
              final Date _tmpRecordingAddedDate;
              _tmpRecordingAddedDate = __converter.toDate(_tmp);
              _item = new RecordingEntity(_tmpRecordingTitle,_tmpRecordingAddedDate);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in finally after the
    // transaction ends, so it returns to Room even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
