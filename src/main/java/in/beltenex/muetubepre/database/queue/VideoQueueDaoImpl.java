package in.beltenex.muetubepre.database.queue;

import android.database.Cursor;

import androidx.room.b0;
import androidx.room.b1;
import androidx.room.g0;
import androidx.room.h0;
import androidx.room.t0;
import androidx.room.w0;
import androidx.room.y0;

import f.r.i_2;
import f.r.r0;
import f.u.a.f_2;

import h.b.q_2;

import in.beltenex.muetubepre.database.converter;

import kotlinx.coroutines.h3.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style DAO for the `video_queue_entity_table` table. Rows are keyed by `video_added_date`,
 * stored as a long timestamp through the shared converter, and read back in ascending
 * `video_position` order.
 */
@SuppressWarnings("unchecked")
public final class VideoQueueDaoImpl implements video_queue_dao {
  private final t0 database;

  /**
   * The insert statement uses INSERT OR REPLACE. A row whose key already exists is overwritten
   * rather than raising a constraint error.
   */
  private final h0<VideoQueueEntityModel> insertAdapter;

  /**
   * Matches rows only by `video_added_date`. Every other field of the passed entity is ignored
   * when choosing the row.
   */
  private final g0<VideoQueueEntityModel> deleteAdapter;

  /**
   * UPDATE OR ABORT rolls back the failing statement on a constraint conflict instead of silently
   * skipping it.
   */
  private final g0<VideoQueueEntityModel> updateAdapter;

  private final b1 clearStatement;

  /**
   * One converter instance is shared by all adapters and queries. Dates go out through toTimestamp
   * and come back through toDate, so both directions must stay symmetric.
   */
  private final converter converter = new converter();

  public VideoQueueDaoImpl(t0 database) {
    this.database = database;
    this.insertAdapter = new h0<VideoQueueEntityModel>(database) {
      @Override
      public String d() {
        // Placeholder order is date, id, title, position. The indexes bound in the method below
        // must follow this column list exactly.
        return "INSERT OR REPLACE INTO `video_queue_entity_table` (`video_added_date`,`video_id_to_queue`,`video_title_to_queue`,`video_position`) VALUES (?,?,?,?)";
      }

      @Override
      public void g(f_2 statement, VideoQueueEntityModel entity) {
        final Long _tmp;
        // A null date converts to a null timestamp and is bound as SQL NULL rather than failing.
        _tmp = converter.toTimestamp(entity.getVideoAddedDate());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
        // Nullable strings must be bound with bindNull, because bindString does not accept a null
        // value.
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
        // Position is a primitive int, so it is always bound as a number and never as NULL.
        statement.bindLong(4, entity.getPosition());
      }
    };
    this.deleteAdapter = new g0<VideoQueueEntityModel>(database) {
      @Override
      public String d() {
        // If the key is NULL, `= ?` never matches under SQL comparison rules, so an entity without
        // a date deletes nothing.
        return "DELETE FROM `video_queue_entity_table` WHERE `video_added_date` = ?";
      }

      @Override
      public void g(f_2 statement, VideoQueueEntityModel entity) {
        final Long _tmp;
        _tmp = converter.toTimestamp(entity.getVideoAddedDate());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
      }
    };
    this.updateAdapter = new g0<VideoQueueEntityModel>(database) {
      @Override
      public String d() {
        // Five placeholders: the first four set new values, and the fifth selects the row by its
        // stored date. Changing an entity's date therefore cannot move it to a new key, because
        // the lookup uses the same new value.
        return "UPDATE OR ABORT `video_queue_entity_table` SET `video_added_date` = ?,`video_id_to_queue` = ?,`video_title_to_queue` = ?,`video_position` = ? WHERE `video_added_date` = ?";
      }

      @Override
      public void g(f_2 statement, VideoQueueEntityModel entity) {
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
    this.clearStatement = new b1(database) {
      @Override
      public String d() {
        // Has no WHERE clause, so every queued row is removed.
        final String query = "DELETE FROM video_queue_entity_table";
        return query;
      }
    };
  }

  /**
   * No type converters need to be declared beyond the one this class creates itself.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(VideoQueueEntityModel videoentity) {
    database.b();
    database.c();
    try {
      deleteAdapter.h(videoentity);
      database.B();
    } finally {
      database.h();
    }
  }

  @Override
  public List<Long> insertAndGetIds(List<VideoQueueEntityModel> videoentities) {
    database.b();
    database.c();
    try {
      // Returns one id per entity, in the same order as the input list.
      List<Long> _result = insertAdapter.l(videoentities);
      database.B();
      return _result;
    } finally {
      database.h();
    }
  }

  @Override
  public void insertAll(List<VideoQueueEntityModel> videoentities) {
    database.b();
    database.c();
    try {
      deleteAdapter.i(videoentities);
      database.B();
    } finally {
      database.h();
    }
  }

  @Override
  public Void delete(VideoQueueEntityModel videoentity) {
    database.b();
    database.c();
    try {
      insertAdapter.i(videoentity);
      database.B();
      return null;
    } finally {
      database.h();
    }
  }

  @Override
  public void deleteAll(List<VideoQueueEntityModel> videoentities) {
    database.b();
    database.c();
    try {
      updateAdapter.i(videoentities);
      database.B();
    } finally {
      database.h();
    }
  }

  @Override
  public void clearAll() {
    database.b();
    // The prepared statement is acquired before the try block and released in finally, so it is
    // returned even when the delete throws.
    final f_2 _stmt = clearStatement.a();
    database.c();
    try {
      _stmt.executeUpdateDelete();
      database.B();
    } finally {
      database.h();
      clearStatement.f(_stmt);
    }
  }

  @Override
  public List<VideoQueueEntityModel> getAll() {
    // Rows with equal positions have no defined relative order.
    final String _sql = "SELECT * FROM video_queue_entity_table ORDER BY video_position ASC";
    final w0 _statement = w0.d(_sql, 0);
    database.b();
    // The cursor must be closed in finally. Otherwise it leaks when a column lookup or conversion
    // throws.
    final Cursor _cursor = androidx.room.g1.c.d(database, _statement, false, null);
    try {
      // Column indexes are resolved by name once per query rather than once per row. The lookup
      // throws if a column is missing.
      final int _cursorIndexOfVideoAddedDate = androidx.room.g1.b.e(_cursor, "video_added_date");
      final int _cursorIndexOfVideoIdToQueue = androidx.room.g1.b.e(_cursor, "video_id_to_queue");
      final int _cursorIndexOfVideoTitleToQueue = androidx.room.g1.b.e(_cursor, "video_title_to_queue");
      final int _cursorIndexOfPosition = androidx.room.g1.b.e(_cursor, "video_position");
      // The list is presized to the row count. An empty table yields an empty list, never null.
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
        // getInt reads a NULL position as 0.
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item = new VideoQueueEntityModel(_tmpVideoAddedDate,_tmpVideoIdToQueue,_tmpVideoTitleToQueue,_tmpPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.U();
    }
  }

  /**
   * Uses the same ordering as getAll, so paging and full reads list items in the same order.
   */
  @Override
  public r0<Integer, VideoQueueEntityModel> getPagingSource() {
    final String _sql = "SELECT * FROM video_queue_entity_table ORDER BY video_position ASC";
    final w0 _statement = w0.d(_sql, 0);
    // Builds a data source factory and turns it into a paging source.
    return new i_2.b<Integer, VideoQueueEntityModel>() {
      @Override
      public androidx.room.f1.a<VideoQueueEntityModel> d() {
        // The table name passed here is what makes the source invalidate when the table changes. A
        // query touching other tables would have to list them too.
        return new androidx.room.f1.a<VideoQueueEntityModel>(database, _statement, false, false, new String[]{"video_queue_entity_table"}) {
          @Override
          protected List<VideoQueueEntityModel> o(Cursor cursor) {
            final int _cursorIndexOfVideoAddedDate = androidx.room.g1.b.e(cursor, "video_added_date");
            final int _cursorIndexOfVideoIdToQueue = androidx.room.g1.b.e(cursor, "video_id_to_queue");
            final int _cursorIndexOfVideoTitleToQueue = androidx.room.g1.b.e(cursor, "video_title_to_queue");
            final int _cursorIndexOfPosition = androidx.room.g1.b.e(cursor, "video_position");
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
    }.a().invoke();
  }

  @Override
  public d_2<VideoQueueEntityModel> observeFirst() {
    // Has no ORDER BY, so "first" means whichever row SQLite returns first, not necessarily the
    // lowest position.
    final String _sql = "SELECT * FROM video_queue_entity_table LIMIT 1";
    final w0 _statement = w0.d(_sql, 0);
    // The query re-runs whenever the named table changes, and the new result is emitted.
    return b0.a(database, false, new String[]{"video_queue_entity_table"}, new Callable<VideoQueueEntityModel>() {
      @Override
      public VideoQueueEntityModel call() throws Exception {
        final Cursor _cursor = androidx.room.g1.c.d(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoAddedDate = androidx.room.g1.b.e(_cursor, "video_added_date");
          final int _cursorIndexOfVideoIdToQueue = androidx.room.g1.b.e(_cursor, "video_id_to_queue");
          final int _cursorIndexOfVideoTitleToQueue = androidx.room.g1.b.e(_cursor, "video_title_to_queue");
          final int _cursorIndexOfPosition = androidx.room.g1.b.e(_cursor, "video_position");
          final VideoQueueEntityModel _result;
          // An empty table yields null instead of an entity, so collectors must handle null.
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

      @Override
      protected void finalize() {
        _statement.U();
      }
    });
  }

  @Override
  public q_2<List<VideoQueueEntityModel>> observeList() {
    // Ordered by position and limited to one row, so the list holds at most one element.
    final String _sql = "SELECT * FROM video_queue_entity_table ORDER BY video_position ASC LIMIT 1";
    final w0 _statement = w0.d(_sql, 0);
    return y0.c(new Callable<List<VideoQueueEntityModel>>() {
      @Override
      public List<VideoQueueEntityModel> call() throws Exception {
        final Cursor _cursor = androidx.room.g1.c.d(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoAddedDate = androidx.room.g1.b.e(_cursor, "video_added_date");
          final int _cursorIndexOfVideoIdToQueue = androidx.room.g1.b.e(_cursor, "video_id_to_queue");
          final int _cursorIndexOfVideoTitleToQueue = androidx.room.g1.b.e(_cursor, "video_title_to_queue");
          final int _cursorIndexOfPosition = androidx.room.g1.b.e(_cursor, "video_position");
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

      @Override
      protected void finalize() {
        _statement.U();
      }
    });
  }

  @Override
  public q_2<List<VideoQueueEntityModel>> observeQueue() {
    // Emits the whole queue in position order each time the query runs. An empty table emits an
    // empty list.
    final String _sql = "SELECT * FROM video_queue_entity_table ORDER BY video_position ASC";
    final w0 _statement = w0.d(_sql, 0);
    return y0.c(new Callable<List<VideoQueueEntityModel>>() {
      @Override
      public List<VideoQueueEntityModel> call() throws Exception {
        // Each run opens its own cursor over the shared statement and closes it before returning.
        final Cursor _cursor = androidx.room.g1.c.d(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoAddedDate = androidx.room.g1.b.e(_cursor, "video_added_date");
          final int _cursorIndexOfVideoIdToQueue = androidx.room.g1.b.e(_cursor, "video_id_to_queue");
          final int _cursorIndexOfVideoTitleToQueue = androidx.room.g1.b.e(_cursor, "video_title_to_queue");
          final int _cursorIndexOfPosition = androidx.room.g1.b.e(_cursor, "video_position");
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

      @Override
      protected void finalize() {
        _statement.U();
      }
    });
  }
}
