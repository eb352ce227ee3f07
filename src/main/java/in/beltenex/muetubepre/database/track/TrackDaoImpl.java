/*
 * Stores and reads TrackEntity rows in track_entity_table through one Room database. The
 * constructor builds the write statements once. insert, delete and deleteAll then run them inside
 * blocking transactions. observeAll, observeTracks and pagingSource return a coroutine Flow, an
 * RxJava Single and a paging source whose SELECTs run later, when they are collected, subscribed
 * or paged. Writes bind and reads rebuild the nine columns in one fixed order, and the added date
 * passes through the shared dateConverter as a nullable Long timestamp.
 */
package in.beltenex.muetubepre.database.track;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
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
import in.beltenex.muetubepre.database.previousHistorytracks.TrackDao;
import in.beltenex.muetubepre.database.previousHistorytracks.TrackEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements TrackDao on top of a single RoomDatabase. Every member shares that database and the
 * one converter, and the statement objects made in the constructor are reused on each call instead
 * of being rebuilt.
 */
@SuppressWarnings({"unchecked", "deprecation", "all"})
public final class TrackDaoImpl implements TrackDao {
  // Every statement, query and transaction in the class goes through this database, which is set
  // once by the constructor.
  private final RoomDatabase database;

  // Holds the INSERT OR REPLACE used by insert. A row that collides with an existing key or unique
  // constraint replaces the stored row instead of failing the batch.
  private final EntityInsertionAdapter<TrackEntity> insertAdapter;

  // Writes and reads share this one instance, so a date stored through toTimestamp is read back
  // through toDate on the same object.
  private final converter dateConverter = new converter();

  // Picks rows only by video_id, video_title and video_subtitle. The entity's other six fields
  // have no effect on which row is removed.
  private final EntityDeletionOrUpdateAdapter<TrackEntity> deleteAdapter;


  // Shared statement that empties the table. deleteAll acquires it and must release it after each
  // use so later calls can reuse it.
  private final SharedSQLiteStatement deleteAllStatement;

  public TrackDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<TrackEntity>(database) {
      @Override
      public String createQuery() {
        // The placeholder order fixes the bind indices below, from 1 for station_uuid to 9 for
        // video_subtitle_normalised. Adding a column means changing this list and every index
        // after it.
        return "INSERT OR REPLACE INTO `track_entity_table` (`station_uuid`,`track_artist`,`track_artist_normalised`,`video_id`,`video_title`,`video_subtitle`,`video_added_date`,`video_title_normalised`,`video_subtitle_normalised`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final TrackEntity entity) {
        // A null string binds SQL NULL instead of being passed to bindString. The same pattern
        // repeats for indices 2 to 9.
        if (entity.getStationUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getStationUuid());
        }
        if (entity.getTrackArtist() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTrackArtist());
        }
        if (entity.getTrackArtistNormalised() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTrackArtistNormalised());
        }
        if (entity.getVideoId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getVideoId());
        }
        if (entity.getVideoTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVideoTitle());
        }
        if (entity.getVideoSubtitle() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getVideoSubtitle());
        }
        final Long _tmp;
        // The date becomes a nullable Long before binding. A null date, or a null from the
        // converter, stores NULL in video_added_date; otherwise the number is bound as an integer
        // at index 7.
        _tmp = dateConverter.toTimestamp(entity.getVideoAddedDate());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        if (entity.getVideoTitleNormalised() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getVideoTitleNormalised());
        }
        if (entity.getVideoSubtitleNormalised() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getVideoSubtitleNormalised());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<TrackEntity>(database) {
      @Override
      public String createQuery() {
        // SQL equality never matches a bound NULL. An entity whose video id, title or subtitle is
        // null therefore deletes nothing, even when a stored row has NULL in those columns.
        return "DELETE FROM `track_entity_table` WHERE `video_id` = ? AND `video_title` = ? AND `video_subtitle` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final TrackEntity entity) {
        if (entity.getVideoId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getVideoId());
        }
        if (entity.getVideoTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getVideoTitle());
        }
        if (entity.getVideoSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getVideoSubtitle());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<TrackEntity>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `track_entity_table` SET `station_uuid` = ?,`track_artist` = ?,`track_artist_normalised` = ?,`video_id` = ?,`video_title` = ?,`video_subtitle` = ?,`video_added_date` = ?,`video_title_normalised` = ?,`video_subtitle_normalised` = ? WHERE `video_id` = ? AND `video_title` = ? AND `video_subtitle` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final TrackEntity entity) {
        if (entity.getStationUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getStationUuid());
        }
        if (entity.getTrackArtist() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTrackArtist());
        }
        if (entity.getTrackArtistNormalised() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTrackArtistNormalised());
        }
        if (entity.getVideoId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getVideoId());
        }
        if (entity.getVideoTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVideoTitle());
        }
        if (entity.getVideoSubtitle() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getVideoSubtitle());
        }
        final Long _tmp;
        _tmp = dateConverter.toTimestamp(entity.getVideoAddedDate());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        if (entity.getVideoTitleNormalised() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getVideoTitleNormalised());
        }
        if (entity.getVideoSubtitleNormalised() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getVideoSubtitleNormalised());
        }
        if (entity.getVideoId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getVideoId());
        }
        if (entity.getVideoTitle() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getVideoTitle());
        }
        if (entity.getVideoSubtitle() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getVideoSubtitle());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // With no WHERE clause, one execution removes every row in the table.
        final String _query = "DELETE FROM track_entity_table";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM track_entity_table WHERE video_id == ?";
        return _query;
      }
    };
  }

  // Columns missing from the cursor are read as null.
  private TrackEntity trackEntityFromCursor(final Cursor cursor) {
    // getColumnIndex returns -1 for an absent column instead of throwing. Each read below checks
    // for -1 first, which lets a caller's query that selects only some columns still produce an
    // entity.
    final int _cursorIndexOfStationUuid = cursor.getColumnIndex("station_uuid");
    final int _cursorIndexOfTrackArtist = cursor.getColumnIndex("track_artist");
    final int _cursorIndexOfTrackArtistNormalised = cursor.getColumnIndex("track_artist_normalised");
    final int _cursorIndexOfVideoId = cursor.getColumnIndex("video_id");
    final int _cursorIndexOfVideoTitle = cursor.getColumnIndex("video_title");
    final int _cursorIndexOfVideoSubtitle = cursor.getColumnIndex("video_subtitle");
    final int _cursorIndexOfVideoAddedDate = cursor.getColumnIndex("video_added_date");
    final int _cursorIndexOfVideoTitleNormalised = cursor.getColumnIndex("video_title_normalised");
    final int _cursorIndexOfVideoSubtitleNormalised = cursor.getColumnIndex("video_subtitle_normalised");
    final String _tmpStationUuid;
    if (_cursorIndexOfStationUuid == -1 || cursor.isNull(_cursorIndexOfStationUuid)) {
      _tmpStationUuid = null;
    } else {
      _tmpStationUuid = cursor.getString(_cursorIndexOfStationUuid);
    }
    final String _tmpTrackArtist;
    if (_cursorIndexOfTrackArtist == -1 || cursor.isNull(_cursorIndexOfTrackArtist)) {
      _tmpTrackArtist = null;
    } else {
      _tmpTrackArtist = cursor.getString(_cursorIndexOfTrackArtist);
    }
    final String _tmpTrackArtistNormalised;
    if (_cursorIndexOfTrackArtistNormalised == -1 || cursor.isNull(_cursorIndexOfTrackArtistNormalised)) {
      _tmpTrackArtistNormalised = null;
    } else {
      _tmpTrackArtistNormalised = cursor.getString(_cursorIndexOfTrackArtistNormalised);
    }
    final String _tmpVideoId;
    if (_cursorIndexOfVideoId == -1 || cursor.isNull(_cursorIndexOfVideoId)) {
      _tmpVideoId = null;
    } else {
      _tmpVideoId = cursor.getString(_cursorIndexOfVideoId);
    }
    final String _tmpVideoTitle;
    if (_cursorIndexOfVideoTitle == -1 || cursor.isNull(_cursorIndexOfVideoTitle)) {
      _tmpVideoTitle = null;
    } else {
      _tmpVideoTitle = cursor.getString(_cursorIndexOfVideoTitle);
    }
    final String _tmpVideoSubtitle;
    if (_cursorIndexOfVideoSubtitle == -1 || cursor.isNull(_cursorIndexOfVideoSubtitle)) {
      _tmpVideoSubtitle = null;
    } else {
      _tmpVideoSubtitle = cursor.getString(_cursorIndexOfVideoSubtitle);
    }
    final Date _tmpVideoAddedDate_1;
    // The date is checked in two steps. An absent column yields null without calling the
    // converter, while a present SQL NULL still goes through toDate with a null Long.
    if (_cursorIndexOfVideoAddedDate == -1) {
      _tmpVideoAddedDate_1 = null;
    } else {
      final Long _tmpVideoAddedDate;
      if (cursor.isNull(_cursorIndexOfVideoAddedDate)) {
        _tmpVideoAddedDate = null;
      } else {
        _tmpVideoAddedDate = cursor.getLong(_cursorIndexOfVideoAddedDate);
      }
      _tmpVideoAddedDate_1 = dateConverter.toDate(_tmpVideoAddedDate);
    }
    final String _tmpVideoTitleNormalised;
    if (_cursorIndexOfVideoTitleNormalised == -1 || cursor.isNull(_cursorIndexOfVideoTitleNormalised)) {
      _tmpVideoTitleNormalised = null;
    } else {
      _tmpVideoTitleNormalised = cursor.getString(_cursorIndexOfVideoTitleNormalised);
    }
    final String _tmpVideoSubtitleNormalised;
    if (_cursorIndexOfVideoSubtitleNormalised == -1 || cursor.isNull(_cursorIndexOfVideoSubtitleNormalised)) {
      _tmpVideoSubtitleNormalised = null;
    } else {
      _tmpVideoSubtitleNormalised = cursor.getString(_cursorIndexOfVideoSubtitleNormalised);
    }
    // All nine values are passed by position, so their order must match TrackEntity's constructor
    // parameters. Two swapped string arguments would still compile and fill the wrong fields.
    return new TrackEntity(_tmpStationUuid,_tmpTrackArtist,_tmpTrackArtistNormalised,_tmpVideoId,_tmpVideoTitle,_tmpVideoSubtitle,_tmpVideoAddedDate_1,_tmpVideoTitleNormalised,_tmpVideoSubtitleNormalised);
  }

  // Reports no converters to be supplied from outside, since the date converter is created
  // directly in this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insert(final List<TrackEntity> entities) {
    // Room checks that this blocking call is not running inside a suspending transaction before
    // opening its own.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns one row id per entity, in list order. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch. For
      // example, if the third of five entities fails, the first two are undone as well.
      List<Long> _result = this.insertAdapter.insertAndReturnIdsList(entities);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final List<TrackEntity> entities) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Runs the delete once per entity inside this one transaction, so a failure part way through
      // leaves the table unchanged. An empty list commits without touching any row.
      this.deleteAdapter.handleMultiple(entities);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Flow<TrackEntity> observeAll() {
    // There is no ORDER BY, so SQLite decides which row LIMIT 1 returns; it is not chosen by date.
    final String _sql = "SELECT * FROM track_entity_table LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow reruns the callable each time Room reports a change to track_entity_table and emits
    // the current first row. The false argument means the query does not run inside a transaction.
    return CoroutinesRoom.createFlow(database, false, new String[]{"track_entity_table"},
        new Callable<TrackEntity>() {
          @Override
          public TrackEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
              try {
                // getColumnIndexOrThrow fails the query with an exception when a column is
                // missing, unlike trackEntityFromCursor, which reads missing columns as null.
                final int _cursorIndexOfStationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "station_uuid");
                final int _cursorIndexOfTrackArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "track_artist");
                final int _cursorIndexOfTrackArtistNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "track_artist_normalised");
                final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
                final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
                final int _cursorIndexOfVideoSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_subtitle");
                final int _cursorIndexOfVideoAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
                final int _cursorIndexOfVideoTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_normalised");
                final int _cursorIndexOfVideoSubtitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_subtitle_normalised");
                final TrackEntity _result;
                // moveToFirst returns false on an empty table, and the flow then emits null, so
                // collectors must handle a null entity.
                if(_cursor.moveToFirst()) {
                  final String _tmpStationUuid;
                  if (_cursor.isNull(_cursorIndexOfStationUuid)) {
                    _tmpStationUuid = null;
                  } else {
                    _tmpStationUuid = _cursor.getString(_cursorIndexOfStationUuid);
                  }
                  final String _tmpTrackArtist;
                  if (_cursor.isNull(_cursorIndexOfTrackArtist)) {
                    _tmpTrackArtist = null;
                  } else {
                    _tmpTrackArtist = _cursor.getString(_cursorIndexOfTrackArtist);
                  }
                  final String _tmpTrackArtistNormalised;
                  if (_cursor.isNull(_cursorIndexOfTrackArtistNormalised)) {
                    _tmpTrackArtistNormalised = null;
                  } else {
                    _tmpTrackArtistNormalised = _cursor.getString(_cursorIndexOfTrackArtistNormalised);
                  }
                  final String _tmpVideoId;
                  if (_cursor.isNull(_cursorIndexOfVideoId)) {
                    _tmpVideoId = null;
                  } else {
                    _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                  }
                  final String _tmpVideoTitle;
                  if (_cursor.isNull(_cursorIndexOfVideoTitle)) {
                    _tmpVideoTitle = null;
                  } else {
                    _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
                  }
                  final String _tmpVideoSubtitle;
                  if (_cursor.isNull(_cursorIndexOfVideoSubtitle)) {
                    _tmpVideoSubtitle = null;
                  } else {
                    _tmpVideoSubtitle = _cursor.getString(_cursorIndexOfVideoSubtitle);
                  }
                  final Long _tmpVideoAddedDate;
                  if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
                    _tmpVideoAddedDate = null;
                  } else {
                    _tmpVideoAddedDate = _cursor.getLong(_cursorIndexOfVideoAddedDate);
                  }
                  final Date _tmpVideoAddedDate_1;
                  _tmpVideoAddedDate_1 = dateConverter.toDate(_tmpVideoAddedDate);
                  final String _tmpVideoTitleNormalised;
                  if (_cursor.isNull(_cursorIndexOfVideoTitleNormalised)) {
                    _tmpVideoTitleNormalised = null;
                  } else {
                    _tmpVideoTitleNormalised = _cursor.getString(_cursorIndexOfVideoTitleNormalised);
                  }
                  final String _tmpVideoSubtitleNormalised;
                  if (_cursor.isNull(_cursorIndexOfVideoSubtitleNormalised)) {
                    _tmpVideoSubtitleNormalised = null;
                  } else {
                    _tmpVideoSubtitleNormalised = _cursor.getString(_cursorIndexOfVideoSubtitleNormalised);
                  }
                  _result = new TrackEntity(_tmpStationUuid,_tmpTrackArtist,_tmpTrackArtistNormalised,_tmpVideoId,_tmpVideoTitle,_tmpVideoSubtitle,_tmpVideoAddedDate_1,_tmpVideoTitleNormalised,_tmpVideoSubtitleNormalised);
                } else {
                  _result = null;
                }
                return _result;
              } finally {
                // Closing in finally frees the cursor even when a read throws, which matters
                // because the callable runs again for every emission.
                _cursor.close();
              }
          }

          // The acquired query is reused on every rerun. It goes back to Room's pool only when
          // this callable is garbage-collected, not after a single run.
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }

  @Override
  public Single<List<TrackEntity>> observeTracks() {
    // Sorting video_added_date in descending order with LIMIT 1 picks the largest stored
    // timestamp. SQLite sorts NULL below any number, so with stored values 100, NULL and 250 the
    // row with 250 is returned. A row with no date comes back only if no row has a date.
    final String _sql = "SELECT * FROM track_entity_table ORDER BY video_added_date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Single runs the query once per subscription and always delivers a list. The list is
    // empty when the table has no rows and otherwise holds one entity because of the LIMIT.
    return RxRoom.createSingle(new Callable<List<TrackEntity>>() {
      @Override
      public List<TrackEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfStationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "station_uuid");
          final int _cursorIndexOfTrackArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "track_artist");
          final int _cursorIndexOfTrackArtistNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "track_artist_normalised");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
          final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
          final int _cursorIndexOfVideoSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_subtitle");
          final int _cursorIndexOfVideoAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
          final int _cursorIndexOfVideoTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_normalised");
          final int _cursorIndexOfVideoSubtitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_subtitle_normalised");
          // Sized from the cursor's row count, which LIMIT 1 keeps at zero or one.
          final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrackEntity _item;
            final String _tmpStationUuid;
            if (_cursor.isNull(_cursorIndexOfStationUuid)) {
              _tmpStationUuid = null;
            } else {
              _tmpStationUuid = _cursor.getString(_cursorIndexOfStationUuid);
            }
            final String _tmpTrackArtist;
            if (_cursor.isNull(_cursorIndexOfTrackArtist)) {
              _tmpTrackArtist = null;
            } else {
              _tmpTrackArtist = _cursor.getString(_cursorIndexOfTrackArtist);
            }
            final String _tmpTrackArtistNormalised;
            if (_cursor.isNull(_cursorIndexOfTrackArtistNormalised)) {
              _tmpTrackArtistNormalised = null;
            } else {
              _tmpTrackArtistNormalised = _cursor.getString(_cursorIndexOfTrackArtistNormalised);
            }
            final String _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            }
            final String _tmpVideoTitle;
            if (_cursor.isNull(_cursorIndexOfVideoTitle)) {
              _tmpVideoTitle = null;
            } else {
              _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
            }
            final String _tmpVideoSubtitle;
            if (_cursor.isNull(_cursorIndexOfVideoSubtitle)) {
              _tmpVideoSubtitle = null;
            } else {
              _tmpVideoSubtitle = _cursor.getString(_cursorIndexOfVideoSubtitle);
            }
            final Long _tmpVideoAddedDate;
            if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
              _tmpVideoAddedDate = null;
            } else {
              _tmpVideoAddedDate = _cursor.getLong(_cursorIndexOfVideoAddedDate);
            }
            final Date _tmpVideoAddedDate_1;
            _tmpVideoAddedDate_1 = dateConverter.toDate(_tmpVideoAddedDate);
            final String _tmpVideoTitleNormalised;
            if (_cursor.isNull(_cursorIndexOfVideoTitleNormalised)) {
              _tmpVideoTitleNormalised = null;
            } else {
              _tmpVideoTitleNormalised = _cursor.getString(_cursorIndexOfVideoTitleNormalised);
            }
            final String _tmpVideoSubtitleNormalised;
            if (_cursor.isNull(_cursorIndexOfVideoSubtitleNormalised)) {
              _tmpVideoSubtitleNormalised = null;
            } else {
              _tmpVideoSubtitleNormalised = _cursor.getString(_cursorIndexOfVideoSubtitleNormalised);
            }
            _item = new TrackEntity(_tmpStationUuid,_tmpTrackArtist,_tmpTrackArtistNormalised,_tmpVideoId,_tmpVideoTitle,_tmpVideoSubtitle,_tmpVideoAddedDate_1,_tmpVideoTitleNormalised,_tmpVideoSubtitleNormalised);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Works the same way as in observeAll: the statement stays held until this callable is
      // collected, so repeated subscriptions reuse it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released after endTransaction
    // inside finally, so it goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of removed rows, and this method discards that
      // count.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public PagingSource<Integer, TrackEntity> pagingSource(final SupportSQLiteQuery query) {
    // Builds a DataSource.Factory and converts it with asPagingSourceFactory().invoke(), which
    // gives a fresh PagingSource on each call to this method.
    return new DataSource.Factory<Integer, TrackEntity>() {
      @Override
      public LimitOffsetDataSource<TrackEntity> create() {
        // LimitOffsetDataSource pages the caller's query with LIMIT and OFFSET and invalidates
        // when Room reports a change to track_entity_table. The query's own WHERE and ORDER BY
        // decide what each page holds.
        return new LimitOffsetDataSource<TrackEntity>(database, query, false, false, "track_entity_table") {
          @Override
          protected List<TrackEntity> convertRows(final Cursor _cursor) {
            final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              // Uses the reader that tolerates missing columns because the caller's query may
              // select any subset of them. Absent columns become null fields instead of an
              // exception.
              _result.add(trackEntityFromCursor(_cursor));
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }
}
