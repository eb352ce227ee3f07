/*
 * Maps rows of video_queue_entity_table to VideoQueueEntityModel objects and back through the Room
 * runtime: insert, delete, update and clear write rows, and several query methods read them. Every
 * binder and every row reader passes the added date through the shared converter, so the date is
 * stored as a Long timestamp and read back as a Date. Synchronous writes run inside a database
 * transaction after checking that they are not inside a suspending transaction. Reads return a
 * plain list, a PagingSource, a Flow or an RxJava Single, and most of them order rows by
 * video_position ascending.
 */
package in.beltenex.muetubepre.database.queue;

import android.database.Cursor;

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
import in.beltenex.muetubepre.database.m.VideoQueueDao;
import in.beltenex.muetubepre.database.m.VideoQueueEntityModel;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class VideoQueueDaoImpl implements VideoQueueDao {
  /**
   * Room database that every adapter, statement and query here runs against.
   */
  private final RoomDatabase database;

  /**
   * Writes whole entities with INSERT OR REPLACE, binding the four columns in the order the SQL
   * lists them.
   */
  private final EntityInsertionAdapter<VideoQueueEntityModel> insertAdapter;

  /**
   * Deletes the one row whose video_added_date matches the entity's converted added date; the
   * other fields of the entity are not bound.
   */
  private final EntityDeletionOrUpdateAdapter<VideoQueueEntityModel> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<VideoQueueEntityModel> updateAdapter;

  /**
   * Single reusable DELETE statement with no arguments, acquired and released around each clearAll
   * call.
   */
  private final SharedSQLiteStatement clearStatement;

  /**
   * Date-to-timestamp converter shared by every binder and row reader, so writes and reads use the
   * same mapping.
   */
  private final converter converter = new converter();

  /**
   * All adapters are built here with their SQL, so each of them must exist before any DAO method
   * is called.
   */
  public VideoQueueDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<VideoQueueEntityModel>(database) {
      @Override
      public String createQuery() {
        // If a new row collides with an existing one on a unique or primary-key constraint, the
        // old row is replaced rather than the insert failing.
        return "INSERT OR REPLACE INTO `video_queue_entity_table` (`video_added_date`,`video_id_to_queue`,`video_title_to_queue`,`video_position`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoQueueEntityModel entity) {
        final Long _tmp;
        // The Date is turned into a Long first; when the converter yields null, the column is
        // bound as SQL NULL instead of calling bindLong.
        _tmp = converter.toTimestamp(entity.getVideoAddedDate());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
        if (entity.getVideoIdToQueue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getVideoIdToQueue());
        }
        if (entity.getVideoTitleToQueue() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getVideoTitleToQueue());
        }
        // Position is a primitive int, so it is always bound as a number with no null check.
        statement.bindLong(4, entity.getPosition());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<VideoQueueEntityModel>(database) {
      @Override
      public String createQuery() {
        // Rows are matched on the stored timestamp alone, so deleting an entity removes the row
        // with that added date whatever its id, title or position.
        return "DELETE FROM `video_queue_entity_table` WHERE `video_added_date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoQueueEntityModel entity) {
        final Long _tmp;
        _tmp = converter.toTimestamp(entity.getVideoAddedDate());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoQueueEntityModel>(database) {
      @Override
      public String createQuery() {
        // Slot 5 gets the same timestamp as slot 1, so an update can change the id, title and
        // position of the row with that date but cannot move the row to a different date. If a
        // constraint fails, OR ABORT stops the statement rather than replacing another row.
        return "UPDATE OR ABORT `video_queue_entity_table` SET `video_added_date` = ?,`video_id_to_queue` = ?,`video_title_to_queue` = ?,`video_position` = ? WHERE `video_added_date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoQueueEntityModel entity) {
        final Long _tmp;
        _tmp = converter.toTimestamp(entity.getVideoAddedDate());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
        if (entity.getVideoIdToQueue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getVideoIdToQueue());
        }
        if (entity.getVideoTitleToQueue() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getVideoTitleToQueue());
        }
        statement.bindLong(4, entity.getPosition());
        // The added date is bound again as the key of the WHERE clause.
        final Long _tmp_1;
        _tmp_1 = converter.toTimestamp(entity.getVideoAddedDate());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
      }
    };
    // The whole table is emptied with one statement.
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM video_queue_entity_table";
        return query;
      }
    };
  }

  /**
   * Returns an empty list because the converter is created directly as a field rather than
   * supplied as a separate type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(VideoQueueEntityModel videoentity) {
    // Blocking writes may not run inside a suspending transaction; this assertion throws in that
    // case before any transaction begins.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(videoentity);
      // Marking success before endTransaction commits the insert; if insertAdapter throws, this
      // line is skipped and the finally block rolls back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Long> insertAndGetIds(List<VideoQueueEntityModel> videoentities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns one row ID for each entity, in the same order as the input list, all written
      // within one transaction.
      List<Long> _result = insertAdapter.insertAndReturnIdsList(videoentities);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(List<VideoQueueEntityModel> videoentities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure on any entity rolls back every
      // row in the list.
      insertAdapter.insert(videoentities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Void delete(VideoQueueEntityModel videoentity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deleteAdapter.handle(videoentity);
      database.setTransactionSuccessful();
      return null;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<VideoQueueEntityModel> videoentities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Each entity is deleted by its added date inside one transaction; entities whose date
      // matches no row delete nothing and do not throw.
      deleteAdapter.handleMultiple(videoentities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in the finally block
    // after the transaction ends, so it goes back to the shared statement even when the delete
    // throws.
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
  public List<VideoQueueEntityModel> getAll() {
    // Rows come back ordered by video_position ascending, so positions stored as 3, 1, 2 are
    // returned as 1, 2, 3.
    final String _sql = "SELECT * FROM video_queue_entity_table ORDER BY video_position ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // Runs the query at once on the calling thread and returns a cursor that the finally block
    // closes.
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop; a missing column throws before
      // any row is read.
      final int _cursorIndexOfVideoAddedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
      final int _cursorIndexOfVideoIdToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_id_to_queue");
      final int _cursorIndexOfVideoTitleToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_to_queue");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_position");
      // The list is sized from the cursor's row count, so an empty table gives an empty list,
      // never null.
      final List<VideoQueueEntityModel> _result = new ArrayList<VideoQueueEntityModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoQueueEntityModel _item;
        final Long _tmp;
        // A NULL date column becomes a null Long before conversion, so the converter decides what
        // a missing date becomes.
        if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
        }
        final Date _tmpVideoAddedDate;
        _tmpVideoAddedDate = converter.toDate(_tmp);
        final String _tmpVideoIdToQueue;
        if (_cursor.isNull(_cursorIndexOfVideoIdToQueue)) {
          _tmpVideoIdToQueue = null;
        } else {
          _tmpVideoIdToQueue = _cursor.getString(_cursorIndexOfVideoIdToQueue);
        }
        final String _tmpVideoTitleToQueue;
        if (_cursor.isNull(_cursorIndexOfVideoTitleToQueue)) {
          _tmpVideoTitleToQueue = null;
        } else {
          _tmpVideoTitleToQueue = _cursor.getString(_cursorIndexOfVideoTitleToQueue);
        }
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        // Fields are passed to the constructor in column order: date, id, title, position.
        _item = new VideoQueueEntityModel(_tmpVideoAddedDate,_tmpVideoIdToQueue,_tmpVideoTitleToQueue,_tmpPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in the finally block frees both even when
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PagingSource<Integer, VideoQueueEntityModel> getPagingSource() {
    final String _sql = "SELECT * FROM video_queue_entity_table ORDER BY video_position ASC";
    // The one acquired query is shared by every data source the factory creates, and none of the
    // code here releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Builds a data source factory and turns it into a paging source.
    return new DataSource.Factory<Integer, VideoQueueEntityModel>() {
      @Override
      public androidx.room.paging.LimitOffsetDataSource<VideoQueueEntityModel> create() {
        // The table name is passed so the data source is invalidated when this table changes,
        // which lets paging reload. Pages are read with LIMIT and OFFSET over the ordered query,
        // so a page of 20 at offset 40 holds the rows at positions 41 to 60 in order.
        return new androidx.room.paging.LimitOffsetDataSource<VideoQueueEntityModel>(database, _statement, false, false, new String[]{"video_queue_entity_table"}) {
          @Override
          protected List<VideoQueueEntityModel> convertRows(Cursor cursor) {
            final int _cursorIndexOfVideoAddedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "video_added_date");
            final int _cursorIndexOfVideoIdToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "video_id_to_queue");
            final int _cursorIndexOfVideoTitleToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "video_title_to_queue");
            final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "video_position");
            final List<VideoQueueEntityModel> _result = new ArrayList<VideoQueueEntityModel>(cursor.getCount());
            while(cursor.moveToNext()) {
              final VideoQueueEntityModel _item;
              final Long _tmp;
              if (cursor.isNull(_cursorIndexOfVideoAddedDate)) {
                _tmp = null;
              } else {
                _tmp = cursor.getLong(_cursorIndexOfVideoAddedDate);
              }
              final Date _tmpVideoAddedDate;
              _tmpVideoAddedDate = converter.toDate(_tmp);
              final String _tmpVideoIdToQueue;
              if (cursor.isNull(_cursorIndexOfVideoIdToQueue)) {
                _tmpVideoIdToQueue = null;
              } else {
                _tmpVideoIdToQueue = cursor.getString(_cursorIndexOfVideoIdToQueue);
              }
              final String _tmpVideoTitleToQueue;
              if (cursor.isNull(_cursorIndexOfVideoTitleToQueue)) {
                _tmpVideoTitleToQueue = null;
              } else {
                _tmpVideoTitleToQueue = cursor.getString(_cursorIndexOfVideoTitleToQueue);
              }
              final int _tmpPosition;
              _tmpPosition = cursor.getInt(_cursorIndexOfPosition);
              _item = new VideoQueueEntityModel(_tmpVideoAddedDate,_tmpVideoIdToQueue,_tmpVideoTitleToQueue,_tmpPosition);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  @Override
  public Flow<VideoQueueEntityModel> observeFirst() {
    // With no ORDER BY, which row LIMIT 1 returns is left to SQLite and is not chosen by
    // video_position.
    final String _sql = "SELECT * FROM video_queue_entity_table LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name makes the flow run the callable again after each change to this table, so
    // collectors receive a fresh first row each time.
    return CoroutinesRoom.createFlow(database, false, new String[]{"video_queue_entity_table"}, new Callable<VideoQueueEntityModel>() {
      @Override
      public VideoQueueEntityModel call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoAddedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
          final int _cursorIndexOfVideoIdToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_id_to_queue");
          final int _cursorIndexOfVideoTitleToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_to_queue");
          final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_position");
          final VideoQueueEntityModel _result;
          // An empty table makes moveToFirst fail, so the flow emits null rather than throwing.
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
            }
            final Date _tmpVideoAddedDate;
            _tmpVideoAddedDate = converter.toDate(_tmp);
            final String _tmpVideoIdToQueue;
            if (_cursor.isNull(_cursorIndexOfVideoIdToQueue)) {
              _tmpVideoIdToQueue = null;
            } else {
              _tmpVideoIdToQueue = _cursor.getString(_cursorIndexOfVideoIdToQueue);
            }
            final String _tmpVideoTitleToQueue;
            if (_cursor.isNull(_cursorIndexOfVideoTitleToQueue)) {
              _tmpVideoTitleToQueue = null;
            } else {
              _tmpVideoTitleToQueue = _cursor.getString(_cursorIndexOfVideoTitleToQueue);
            }
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _result = new VideoQueueEntityModel(_tmpVideoAddedDate,_tmpVideoIdToQueue,_tmpVideoTitleToQueue,_tmpPosition);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only when the callable is finalized by the garbage collector,
      // because every emission of the flow reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<VideoQueueEntityModel>> observeList() {
    // LIMIT 1 after the ordering means the list holds at most the single row with the lowest
    // position. For stored positions 3, 1, 2 it holds only position 1, and for an empty table it
    // is empty.
    final String _sql = "SELECT * FROM video_queue_entity_table ORDER BY video_position ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createSingle runs the callable for each subscription and emits one result, so later table
    // changes do not reach a subscriber.
    return RxRoom.createSingle(new Callable<List<VideoQueueEntityModel>>() {
      @Override
      public List<VideoQueueEntityModel> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoAddedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
          final int _cursorIndexOfVideoIdToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_id_to_queue");
          final int _cursorIndexOfVideoTitleToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_to_queue");
          final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_position");
          // The list is sized from the row count, which here is 0 or 1.
          final List<VideoQueueEntityModel> _result = new ArrayList<VideoQueueEntityModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoQueueEntityModel _item;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
            }
            final Date _tmpVideoAddedDate;
            _tmpVideoAddedDate = converter.toDate(_tmp);
            final String _tmpVideoIdToQueue;
            if (_cursor.isNull(_cursorIndexOfVideoIdToQueue)) {
              _tmpVideoIdToQueue = null;
            } else {
              _tmpVideoIdToQueue = _cursor.getString(_cursorIndexOfVideoIdToQueue);
            }
            final String _tmpVideoTitleToQueue;
            if (_cursor.isNull(_cursorIndexOfVideoTitleToQueue)) {
              _tmpVideoTitleToQueue = null;
            } else {
              _tmpVideoTitleToQueue = _cursor.getString(_cursorIndexOfVideoTitleToQueue);
            }
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _item = new VideoQueueEntityModel(_tmpVideoAddedDate,_tmpVideoIdToQueue,_tmpVideoTitleToQueue,_tmpPosition);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing the query is left to finalization because each subscription to the Single runs
      // this callable again with the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<VideoQueueEntityModel>> observeQueue() {
    // Same query as getAll, delivered through a Single so the read runs when a subscriber
    // subscribes rather than on the calling thread at once.
    final String _sql = "SELECT * FROM video_queue_entity_table ORDER BY video_position ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each subscription reads the full ordered queue once; an empty table gives an empty list.
    return RxRoom.createSingle(new Callable<List<VideoQueueEntityModel>>() {
      @Override
      public List<VideoQueueEntityModel> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoAddedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
          final int _cursorIndexOfVideoIdToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_id_to_queue");
          final int _cursorIndexOfVideoTitleToQueue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_to_queue");
          final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "video_position");
          final List<VideoQueueEntityModel> _result = new ArrayList<VideoQueueEntityModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoQueueEntityModel _item;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
            }
            final Date _tmpVideoAddedDate;
            _tmpVideoAddedDate = converter.toDate(_tmp);
            final String _tmpVideoIdToQueue;
            if (_cursor.isNull(_cursorIndexOfVideoIdToQueue)) {
              _tmpVideoIdToQueue = null;
            } else {
              _tmpVideoIdToQueue = _cursor.getString(_cursorIndexOfVideoIdToQueue);
            }
            final String _tmpVideoTitleToQueue;
            if (_cursor.isNull(_cursorIndexOfVideoTitleToQueue)) {
              _tmpVideoTitleToQueue = null;
            } else {
              _tmpVideoTitleToQueue = _cursor.getString(_cursorIndexOfVideoTitleToQueue);
            }
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _item = new VideoQueueEntityModel(_tmpVideoAddedDate,_tmpVideoIdToQueue,_tmpVideoTitleToQueue,_tmpPosition);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in the other Single methods, the shared query is kept until the callable is
      // garbage-collected, since resubscribing reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
