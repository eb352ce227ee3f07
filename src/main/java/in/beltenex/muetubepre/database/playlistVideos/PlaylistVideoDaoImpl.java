/*
 * Reads and writes rows of playlist_video_entity_table through Room. Each row holds a video_id and
 * playlist_id, titles and authors with normalised copies, an added date, a position, and flags for
 * queue, shuffle and playing. The constructor builds the adapters and shared statements once. Each
 * write method then runs one of them inside a database transaction, and that transaction rolls
 * back unless the method marks it successful. Reads turn cursor rows into PlaylistVideoEntity,
 * PlaylistVideoEntityMinimal or PlaylistSelectableObject objects, in one of four ways:
 * synchronously on the calling thread, as RxJava Singles that query on subscription, as coroutine
 * Flows that re-query when the table changes, or as a paging source over a query the caller
 * supplies. Every date passes through one converter instance in both directions, and every boolean
 * is stored as 0 or 1.
 */
package in.beltenex.muetubepre.database.playlistVideos;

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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.beltenex.muetubepre.database.converter;

import io.reactivex.Single;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The unchecked suppression covers the raw (PagingSource) cast in getPagedEntries, because the
 * generic type of that cast cannot be checked at run time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaylistVideoDaoImpl implements PlaylistVideoDao {

    // Every adapter, shared statement and query in this class is bound to this database, and it
    // also opens the transactions that the write methods run in.
    private final RoomDatabase database;

    // Writes whole entities with INSERT OR REPLACE. When an entity clashes with an existing row on
    // a unique or primary key, that row is replaced instead of the insert failing. Both
    // insertEntries and insertEntriesWithIds use it.
    private final EntityInsertionAdapter<PlaylistVideoEntity> insertionAdapter;

    // Deletes one row set per entity, matched only on video_id. The entity's other fields play no
    // part in which rows go.
    private final EntityDeletionOrUpdateAdapter<PlaylistVideoEntity> deletionAdapter;

    // Rewrites all sixteen columns of the rows whose video_id equals the entity's video_id.
    // Because of UPDATE OR ABORT, a constraint violation fails the statement instead of being
    // skipped.
    private final EntityDeletionOrUpdateAdapter<PlaylistVideoEntity> updateAdapter;

    // Shared compiled statement that empties the table. Only clearAll uses it.
    private final SharedSQLiteStatement deleteAllStatement;

    // Shared statement that deletes all rows carrying a given playlist_id. Only
    // deleteEntriesOfPlaylist uses it.
    private final SharedSQLiteStatement deletePlaylistStatement;

    // Shared statement with three placeholders: the new playing flag, the queue flag rows must
    // have, and the playing flag rows must currently have. Only
    // updateAllEntriesOfAPlaylistWhichIsNotLastPlaying uses it.
    private final SharedSQLiteStatement updatePlayingInQueueStatement;

    // Shared statement that sets the playing flag on rows matching both a queue flag and a
    // video_id. Only updateEntrtyOfAPlaylistVideoWhichIsLastPlaying uses it.
    private final SharedSQLiteStatement updatePlayingByIdStatement;

    // This one converter instance binds video_added_date on insert and update and also rebuilds
    // the Date in every read. Writes and reads therefore go through the same pair of toTimestamp
    // and toDate calls.
    private final converter dateConverter = new converter();

  // Creating an adapter or SharedSQLiteStatement compiles nothing. The SQL returned by createQuery
  // is compiled only on first acquire or use, so this constructor does no database work.
  public PlaylistVideoDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PlaylistVideoEntity>(database) {
      @Override
      public String createQuery() {
        // This fixes the order of the sixteen columns. Placeholders 1 to 16 in bind below must
        // follow exactly this order, so a column that is added or moved must be changed here and
        // in bind together.
        return "INSERT OR REPLACE INTO `playlist_video_entity_table` (`video_id`,`playlist_id`,`playlist_title`,`playlist_title_normalised`,`playlist_author`,`playlist_author_normalised`,`video_added_date`,`video_title`,`video_title_normalised`,`video_artist`,`video_artist_normalised`,`video_position`,`video_currently_in_queue`,`video_currently_shuffling`,`video_currently_shuffling_position`,`video_currently_playing`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the sixteen placeholders from one entity. Each nullable string is bound as SQL NULL
      // when absent. The int and boolean fields are primitives, so they are always bound as
      // numbers.
      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistVideoEntity value) {
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }

        if (value.getPlaylistId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlaylistId());
        }

        if (value.getPlaylistTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlaylistTitle());
        }

        if (value.getPlaylistTitleNormalised() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlaylistTitleNormalised());
        }

        if (value.getPlaylistAuthor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPlaylistAuthor());
        }

        if (value.getPlaylistAuthorNormalised() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlaylistAuthorNormalised());
        }

        // The Date goes through the converter first. If the converter returns null, the column is
        // stored as NULL rather than as a number.
        final Long _tmp = dateConverter.toTimestamp(value.getVideoAddedDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }

        if (value.getVideoTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVideoTitle());
        }

        if (value.getVideoTitleNormalised() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVideoTitleNormalised());
        }

        if (value.getVideoArtist() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoArtist());
        }

        if (value.getVideoArtistNormalised() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVideoArtistNormalised());
        }

        // The position is bound as a plain integer with no range check, so negative or repeated
        // positions are stored as given.
        stmt.bindLong(12, value.getVideoPosition());

        // Booleans are written as exactly 1 or 0. The readers below accept any non-zero value as
        // true, but the queries that filter on a flag compare with == 1 or == 0.
        final int _tmp_1 = value.getVideoCurrentlyInQueue() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);

        final int _tmp_2 = value.getVideoCurrentlyShuffling() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);

        // The shuffle position is stored independently of video_position. getAllEntries and
        // getEntriesInMixSingleMinimal sort on this column, while the other list queries sort on
        // video_position.
        stmt.bindLong(15, value.getVideoCurrentlyShufflingPosition());

        final int _tmp_3 = value.getVideoCurrentlyPlaying() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PlaylistVideoEntity>(database) {
      @Override
      public String createQuery() {
        // The row is found by video_id alone, so every row whose video_id equals the entity's is
        // removed.
        return "DELETE FROM `playlist_video_entity_table` WHERE `video_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistVideoEntity value) {
        // A null video_id binds NULL. In SQL, = NULL is never true, so such an entity deletes
        // nothing and raises no error.
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }
      }
    };
    // The adapters and statements that are not assigned below are constructed but never kept.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<PlaylistVideoEntity>(database) {
      @Override
      public String createQuery() {
        // Placeholder 17 is the WHERE key. The SET list also writes video_id, but it receives the
        // same value as the key, so this adapter never changes a row's video_id.
        return "UPDATE OR ABORT `playlist_video_entity_table` SET `video_id` = ?,`playlist_id` = ?,`playlist_title` = ?,`playlist_title_normalised` = ?,`playlist_author` = ?,`playlist_author_normalised` = ?,`video_added_date` = ?,`video_title` = ?,`video_title_normalised` = ?,`video_artist` = ?,`video_artist_normalised` = ?,`video_position` = ?,`video_currently_in_queue` = ?,`video_currently_shuffling` = ?,`video_currently_shuffling_position` = ?,`video_currently_playing` = ? WHERE `video_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistVideoEntity value) {
        // Placeholders 1 to 16 repeat the insertion binding exactly, so the two bind methods must
        // be kept in step with each other and with the column list.
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }

        if (value.getPlaylistId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlaylistId());
        }

        if (value.getPlaylistTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlaylistTitle());
        }

        if (value.getPlaylistTitleNormalised() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlaylistTitleNormalised());
        }

        if (value.getPlaylistAuthor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPlaylistAuthor());
        }

        if (value.getPlaylistAuthorNormalised() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlaylistAuthorNormalised());
        }

        final Long _tmp = dateConverter.toTimestamp(value.getVideoAddedDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }

        if (value.getVideoTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVideoTitle());
        }

        if (value.getVideoTitleNormalised() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVideoTitleNormalised());
        }

        if (value.getVideoArtist() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoArtist());
        }

        if (value.getVideoArtistNormalised() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVideoArtistNormalised());
        }

        stmt.bindLong(12, value.getVideoPosition());

        final int _tmp_1 = value.getVideoCurrentlyInQueue() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);

        final int _tmp_2 = value.getVideoCurrentlyShuffling() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);

        stmt.bindLong(15, value.getVideoCurrentlyShufflingPosition());

        final int _tmp_3 = value.getVideoCurrentlyPlaying() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);

        // Placeholder 17 repeats the entity's video_id for the WHERE clause. A null id binds NULL,
        // which matches no row, so the update then changes nothing.
        if (value.getVideoId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getVideoId());
        }
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE playlist_video_entity_table SET video_currently_playing = ?, video_currently_in_queue = ? WHERE video_currently_in_queue == ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE playlist_video_entity_table SET video_currently_playing = ? WHERE video_id == ? AND playlist_id == ? AND video_currently_in_queue == ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE playlist_video_entity_table SET video_currently_shuffling = ? WHERE video_currently_in_queue == ?";
        return _query;
      }
    };
    // This statement has no WHERE clause, so every row goes, whatever its queue, shuffle or
    // playing flags.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM playlist_video_entity_table";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM playlist_video_entity_table WHERE video_added_date < ? AND video_currently_in_queue NOT LIKE ?";
        return _query;
      }
    };
    this.deletePlaylistStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Here, == is SQLite's equality operator. A NULL bound to this placeholder matches no row.
        final String _query = "DELETE FROM playlist_video_entity_table WHERE playlist_id == ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE playlist_video_entity_table SET video_currently_in_queue = ? WHERE video_currently_in_queue == ?";
        return _query;
      }
    };
    this.updatePlayingInQueueStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The placeholders come in this order: the new playing value, the queue flag to match,
        // then the current playing value to match.
        final String _query = "UPDATE playlist_video_entity_table SET video_currently_playing = ? WHERE video_currently_in_queue == ? AND video_currently_playing == ?";
        return _query;
      }
    };
    this.updatePlayingByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The placeholders come in this order: the new playing value, the queue flag to match,
        // then the video_id.
        final String _query = "UPDATE playlist_video_entity_table SET video_currently_playing = ? WHERE video_currently_in_queue == ? AND video_id == ?";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction. If any insert throws, none of the list is kept.
  // Conflicting rows are replaced rather than rejected.
  @Override
  public void insertEntries(final List<PlaylistVideoEntity> videos) {
    // Room throws here if this blocking method is called from inside a suspending Room
    // transaction. That keeps the blocking call from starting its own transaction on another
    // connection.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(videos);
      // This call is what makes endTransaction commit. If insert throws, the call is skipped and
      // endTransaction rolls the whole batch back.
      this.database.setTransactionSuccessful();
    } finally {
      // The finally block runs on success and failure alike, so the transaction is always ended
      // and the connection is not left inside it.
      this.database.endTransaction();
    }
  }

  // Applies each entity's UPDATE inside one transaction. An entity whose video_id matches no row
  // changes nothing and raises no error, and an empty list commits an empty transaction.
  @Override
  public void updateEntries(final List<PlaylistVideoEntity> videos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // This runs the adapter's UPDATE by video_id for each entity, so the matching rows are
      // rewritten in place.
      updateAdapter.handleMultiple(videos);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Runs the delete-by-video_id statement once per entity inside one transaction. A failure
  // part-way through rolls back the rows already deleted in this call.
  @Override
  public void deleteEntries(final List<PlaylistVideoEntity> videos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      deletionAdapter.handleMultiple(videos);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Empties the table inside a transaction, using the shared statement built in the constructor.
  @Override
  public void clearAll() {
    this.database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction starts and released in finally after
    // endTransaction, so it is handed back even when the delete throws. If it were never released,
    // every later acquire would have to compile a fresh statement.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  // Reads every row synchronously on the calling thread, sorted by
  // video_currently_shuffling_position ascending. Rows with equal shuffle positions come back in
  // no guaranteed order.
  @Override
  public List<PlaylistVideoEntity> getAllEntries() {
    final String _sql = "SELECT * FROM playlist_video_entity_table ORDER BY video_currently_shuffling_position ASC";
    // The 0 says the SQL has no placeholders. The pooled query object taken here must be released
    // in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // The false stops the cursor from being copied into memory first, and the null means the query
    // has no cancellation signal.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop. getColumnIndexOrThrow fails at once
      // if the result lacks a column that the entity needs.
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfPlaylistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
      final int _cursorIndexOfPlaylistTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title_normalised");
      final int _cursorIndexOfPlaylistAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
      final int _cursorIndexOfPlaylistAuthorNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author_normalised");
      final int _cursorIndexOfVideoAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
      final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
      final int _cursorIndexOfVideoTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_normalised");
      final int _cursorIndexOfVideoArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "video_artist");
      final int _cursorIndexOfVideoArtistNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_artist_normalised");
      final int _cursorIndexOfVideoPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "video_position");
      final int _cursorIndexOfVideoCurrentlyInQueue = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_in_queue");
      final int _cursorIndexOfVideoCurrentlyShuffling = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_shuffling");
      final int _cursorIndexOfVideoCurrentlyShufflingPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_shuffling_position");
      final int _cursorIndexOfVideoCurrentlyPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_playing");
      // The list is sized from getCount. An empty table gives an empty list, never null.
      final List<PlaylistVideoEntity> _result = new ArrayList<PlaylistVideoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlaylistVideoEntity _item;
        final String _tmpVideoId;
        // Each text column is checked with isNull first, so an SQL NULL becomes a Java null
        // without calling getString on it.
        if (_cursor.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        }
        final String _tmpPlaylistId;
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _tmpPlaylistId = null;
        } else {
          _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        }
        final String _tmpPlaylistTitle;
        if (_cursor.isNull(_cursorIndexOfPlaylistTitle)) {
          _tmpPlaylistTitle = null;
        } else {
          _tmpPlaylistTitle = _cursor.getString(_cursorIndexOfPlaylistTitle);
        }
        final String _tmpPlaylistTitleNormalised;
        if (_cursor.isNull(_cursorIndexOfPlaylistTitleNormalised)) {
          _tmpPlaylistTitleNormalised = null;
        } else {
          _tmpPlaylistTitleNormalised = _cursor.getString(_cursorIndexOfPlaylistTitleNormalised);
        }
        final String _tmpPlaylistAuthor;
        if (_cursor.isNull(_cursorIndexOfPlaylistAuthor)) {
          _tmpPlaylistAuthor = null;
        } else {
          _tmpPlaylistAuthor = _cursor.getString(_cursorIndexOfPlaylistAuthor);
        }
        final String _tmpPlaylistAuthorNormalised;
        if (_cursor.isNull(_cursorIndexOfPlaylistAuthorNormalised)) {
          _tmpPlaylistAuthorNormalised = null;
        } else {
          _tmpPlaylistAuthorNormalised = _cursor.getString(_cursorIndexOfPlaylistAuthorNormalised);
        }
        final Date _tmpVideoAddedDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
        }
        // The stored Long, or null when the column is NULL, is turned back into a Date by the same
        // converter that produced it on write.
        _tmpVideoAddedDate = dateConverter.toDate(_tmp);
        final String _tmpVideoTitle;
        if (_cursor.isNull(_cursorIndexOfVideoTitle)) {
          _tmpVideoTitle = null;
        } else {
          _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
        }
        final String _tmpVideoTitleNormalised;
        if (_cursor.isNull(_cursorIndexOfVideoTitleNormalised)) {
          _tmpVideoTitleNormalised = null;
        } else {
          _tmpVideoTitleNormalised = _cursor.getString(_cursorIndexOfVideoTitleNormalised);
        }
        final String _tmpVideoArtist;
        if (_cursor.isNull(_cursorIndexOfVideoArtist)) {
          _tmpVideoArtist = null;
        } else {
          _tmpVideoArtist = _cursor.getString(_cursorIndexOfVideoArtist);
        }
        final String _tmpVideoArtistNormalised;
        if (_cursor.isNull(_cursorIndexOfVideoArtistNormalised)) {
          _tmpVideoArtistNormalised = null;
        } else {
          _tmpVideoArtistNormalised = _cursor.getString(_cursorIndexOfVideoArtistNormalised);
        }
        final int _tmpVideoPosition;
        // The integer columns are read with getInt and no null check, unlike the text and date
        // columns.
        _tmpVideoPosition = _cursor.getInt(_cursorIndexOfVideoPosition);
        final boolean _tmpVideoCurrentlyInQueue;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVideoCurrentlyInQueue);
        // Any non-zero stored value reads as true: 1 gives true and 0 gives false.
        _tmpVideoCurrentlyInQueue = _tmp_1 != 0;
        final boolean _tmpVideoCurrentlyShuffling;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfVideoCurrentlyShuffling);
        _tmpVideoCurrentlyShuffling = _tmp_2 != 0;
        final int _tmpVideoCurrentlyShufflingPosition;
        _tmpVideoCurrentlyShufflingPosition = _cursor.getInt(_cursorIndexOfVideoCurrentlyShufflingPosition);
        final boolean _tmpVideoCurrentlyPlaying;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfVideoCurrentlyPlaying);
        _tmpVideoCurrentlyPlaying = _tmp_3 != 0;
        // The constructor arguments follow the same sixteen-field order as the column list, so
        // that order must stay in step with the entity's constructor.
        _item = new PlaylistVideoEntity(_tmpVideoId,_tmpPlaylistId,_tmpPlaylistTitle,_tmpPlaylistTitleNormalised,_tmpPlaylistAuthor,_tmpPlaylistAuthorNormalised,_tmpVideoAddedDate,_tmpVideoTitle,_tmpVideoTitleNormalised,_tmpVideoArtist,_tmpVideoArtistNormalised,_tmpVideoPosition,_tmpVideoCurrentlyInQueue,_tmpVideoCurrentlyShuffling,_tmpVideoCurrentlyShufflingPosition,_tmpVideoCurrentlyPlaying);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query returned even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Sets video_currently_playing on the rows of one video_id in one transaction. It does not
  // report how many rows changed.
  @Override
  public void updateEntrtyOfAPlaylistVideoWhichIsLastPlaying(final String videoId,
      final boolean isPlaying) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updatePlayingByIdStatement.acquire();
    int _argIndex = 1;
    final int _tmp = isPlaying ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    // isPlaying is bound twice: first as the new video_currently_playing value, then as the
    // video_currently_in_queue value the row must have. So true updates only that video's rows
    // that are in the queue, and false updates only its rows that are out of it.
    _argIndex = 2;
    final int _tmp_1 = isPlaying ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    // A null videoId binds NULL, which equals no video_id, so nothing is updated.
    if (videoId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, videoId);
    }
    // Only the execution runs inside the transaction. The binding above happens before it starts.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      updatePlayingByIdStatement.release(_stmt);
    }
  }

  // Returns a Single that loads one playlist's rows, sorted by video_position ascending. Nothing
  // touches the database until someone subscribes, and each subscription runs the query again.
  @Override
  public Single<List<PlaylistVideoEntity>> getEntriesByPlaylistId(final String playlistId) {
    final String _sql = "SELECT * FROM playlist_video_entity_table WHERE playlist_id == ? ORDER BY video_position ASC";
    // The argument is bound now, when the method is called, so every subscription queries the
    // playlistId passed here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null playlistId binds NULL, which matches no row, so the Single emits an empty list.
    if (playlistId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistId);
    }
    // The callable always returns a list, so when no row matches the Single emits an empty list
    // rather than an error.
    return RxRoom.createSingle(new Callable<List<PlaylistVideoEntity>>() {
      @Override
      public List<PlaylistVideoEntity> call() throws Exception {
        // The query runs on whatever thread the subscriber's scheduler provides. This code chooses
        // no scheduler.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
          final int _cursorIndexOfPlaylistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
          final int _cursorIndexOfPlaylistTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title_normalised");
          final int _cursorIndexOfPlaylistAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
          final int _cursorIndexOfPlaylistAuthorNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author_normalised");
          final int _cursorIndexOfVideoAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
          final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
          final int _cursorIndexOfVideoTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_normalised");
          final int _cursorIndexOfVideoArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "video_artist");
          final int _cursorIndexOfVideoArtistNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_artist_normalised");
          final int _cursorIndexOfVideoPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "video_position");
          final int _cursorIndexOfVideoCurrentlyInQueue = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_in_queue");
          final int _cursorIndexOfVideoCurrentlyShuffling = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_shuffling");
          final int _cursorIndexOfVideoCurrentlyShufflingPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_shuffling_position");
          final int _cursorIndexOfVideoCurrentlyPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_playing");
          // Rows are mapped column by column exactly as in getAllEntries, so a change to the
          // entity's fields has to be repeated in each of these mapping loops.
          final List<PlaylistVideoEntity> _result = new ArrayList<PlaylistVideoEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlaylistVideoEntity _item;
            final String _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            }
            final String _tmpPlaylistId;
            if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
              _tmpPlaylistId = null;
            } else {
              _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
            }
            final String _tmpPlaylistTitle;
            if (_cursor.isNull(_cursorIndexOfPlaylistTitle)) {
              _tmpPlaylistTitle = null;
            } else {
              _tmpPlaylistTitle = _cursor.getString(_cursorIndexOfPlaylistTitle);
            }
            final String _tmpPlaylistTitleNormalised;
            if (_cursor.isNull(_cursorIndexOfPlaylistTitleNormalised)) {
              _tmpPlaylistTitleNormalised = null;
            } else {
              _tmpPlaylistTitleNormalised = _cursor.getString(_cursorIndexOfPlaylistTitleNormalised);
            }
            final String _tmpPlaylistAuthor;
            if (_cursor.isNull(_cursorIndexOfPlaylistAuthor)) {
              _tmpPlaylistAuthor = null;
            } else {
              _tmpPlaylistAuthor = _cursor.getString(_cursorIndexOfPlaylistAuthor);
            }
            final String _tmpPlaylistAuthorNormalised;
            if (_cursor.isNull(_cursorIndexOfPlaylistAuthorNormalised)) {
              _tmpPlaylistAuthorNormalised = null;
            } else {
              _tmpPlaylistAuthorNormalised = _cursor.getString(_cursorIndexOfPlaylistAuthorNormalised);
            }
            final Date _tmpVideoAddedDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
            }
            _tmpVideoAddedDate = dateConverter.toDate(_tmp);
            final String _tmpVideoTitle;
            if (_cursor.isNull(_cursorIndexOfVideoTitle)) {
              _tmpVideoTitle = null;
            } else {
              _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
            }
            final String _tmpVideoTitleNormalised;
            if (_cursor.isNull(_cursorIndexOfVideoTitleNormalised)) {
              _tmpVideoTitleNormalised = null;
            } else {
              _tmpVideoTitleNormalised = _cursor.getString(_cursorIndexOfVideoTitleNormalised);
            }
            final String _tmpVideoArtist;
            if (_cursor.isNull(_cursorIndexOfVideoArtist)) {
              _tmpVideoArtist = null;
            } else {
              _tmpVideoArtist = _cursor.getString(_cursorIndexOfVideoArtist);
            }
            final String _tmpVideoArtistNormalised;
            if (_cursor.isNull(_cursorIndexOfVideoArtistNormalised)) {
              _tmpVideoArtistNormalised = null;
            } else {
              _tmpVideoArtistNormalised = _cursor.getString(_cursorIndexOfVideoArtistNormalised);
            }
            final int _tmpVideoPosition;
            _tmpVideoPosition = _cursor.getInt(_cursorIndexOfVideoPosition);
            final boolean _tmpVideoCurrentlyInQueue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVideoCurrentlyInQueue);
            _tmpVideoCurrentlyInQueue = _tmp_1 != 0;
            final boolean _tmpVideoCurrentlyShuffling;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfVideoCurrentlyShuffling);
            _tmpVideoCurrentlyShuffling = _tmp_2 != 0;
            final int _tmpVideoCurrentlyShufflingPosition;
            _tmpVideoCurrentlyShufflingPosition = _cursor.getInt(_cursorIndexOfVideoCurrentlyShufflingPosition);
            final boolean _tmpVideoCurrentlyPlaying;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfVideoCurrentlyPlaying);
            _tmpVideoCurrentlyPlaying = _tmp_3 != 0;
            _item = new PlaylistVideoEntity(_tmpVideoId,_tmpPlaylistId,_tmpPlaylistTitle,_tmpPlaylistTitleNormalised,_tmpPlaylistAuthor,_tmpPlaylistAuthorNormalised,_tmpVideoAddedDate,_tmpVideoTitle,_tmpVideoTitleNormalised,_tmpVideoArtist,_tmpVideoArtistNormalised,_tmpVideoPosition,_tmpVideoCurrentlyInQueue,_tmpVideoCurrentlyShuffling,_tmpVideoCurrentlyShufflingPosition,_tmpVideoCurrentlyPlaying);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The bound query is kept because the Single may be
          // subscribed to again.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is finalized. That keeps it bound for
      // every subscription until the Single is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Maps the same columns as getEntriesByPlaylistId, but filters on the queue flag instead of the
  // playlist and sorts by video_position.
  @Override
  public Single<List<PlaylistVideoEntity>> getEntriesInMixSingleByNormalPosition(
      final boolean inQueue) {
    final String _sql = "SELECT * FROM playlist_video_entity_table WHERE video_currently_in_queue == ? ORDER BY video_position ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Because the flag is compared with ==, inQueue=true matches only rows that hold exactly 1,
    // and false matches only rows that hold exactly 0.
    final int _tmp = inQueue ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return RxRoom.createSingle(new Callable<List<PlaylistVideoEntity>>() {
      @Override
      public List<PlaylistVideoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
          final int _cursorIndexOfPlaylistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
          final int _cursorIndexOfPlaylistTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title_normalised");
          final int _cursorIndexOfPlaylistAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
          final int _cursorIndexOfPlaylistAuthorNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author_normalised");
          final int _cursorIndexOfVideoAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
          final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
          final int _cursorIndexOfVideoTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_normalised");
          final int _cursorIndexOfVideoArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "video_artist");
          final int _cursorIndexOfVideoArtistNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_artist_normalised");
          final int _cursorIndexOfVideoPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "video_position");
          final int _cursorIndexOfVideoCurrentlyInQueue = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_in_queue");
          final int _cursorIndexOfVideoCurrentlyShuffling = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_shuffling");
          final int _cursorIndexOfVideoCurrentlyShufflingPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_shuffling_position");
          final int _cursorIndexOfVideoCurrentlyPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_playing");
          final List<PlaylistVideoEntity> _result = new ArrayList<PlaylistVideoEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlaylistVideoEntity _item;
            final String _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            }
            final String _tmpPlaylistId;
            if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
              _tmpPlaylistId = null;
            } else {
              _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
            }
            final String _tmpPlaylistTitle;
            if (_cursor.isNull(_cursorIndexOfPlaylistTitle)) {
              _tmpPlaylistTitle = null;
            } else {
              _tmpPlaylistTitle = _cursor.getString(_cursorIndexOfPlaylistTitle);
            }
            final String _tmpPlaylistTitleNormalised;
            if (_cursor.isNull(_cursorIndexOfPlaylistTitleNormalised)) {
              _tmpPlaylistTitleNormalised = null;
            } else {
              _tmpPlaylistTitleNormalised = _cursor.getString(_cursorIndexOfPlaylistTitleNormalised);
            }
            final String _tmpPlaylistAuthor;
            if (_cursor.isNull(_cursorIndexOfPlaylistAuthor)) {
              _tmpPlaylistAuthor = null;
            } else {
              _tmpPlaylistAuthor = _cursor.getString(_cursorIndexOfPlaylistAuthor);
            }
            final String _tmpPlaylistAuthorNormalised;
            if (_cursor.isNull(_cursorIndexOfPlaylistAuthorNormalised)) {
              _tmpPlaylistAuthorNormalised = null;
            } else {
              _tmpPlaylistAuthorNormalised = _cursor.getString(_cursorIndexOfPlaylistAuthorNormalised);
            }
            final Date _tmpVideoAddedDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
            }
            _tmpVideoAddedDate = dateConverter.toDate(_tmp);
            final String _tmpVideoTitle;
            if (_cursor.isNull(_cursorIndexOfVideoTitle)) {
              _tmpVideoTitle = null;
            } else {
              _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
            }
            final String _tmpVideoTitleNormalised;
            if (_cursor.isNull(_cursorIndexOfVideoTitleNormalised)) {
              _tmpVideoTitleNormalised = null;
            } else {
              _tmpVideoTitleNormalised = _cursor.getString(_cursorIndexOfVideoTitleNormalised);
            }
            final String _tmpVideoArtist;
            if (_cursor.isNull(_cursorIndexOfVideoArtist)) {
              _tmpVideoArtist = null;
            } else {
              _tmpVideoArtist = _cursor.getString(_cursorIndexOfVideoArtist);
            }
            final String _tmpVideoArtistNormalised;
            if (_cursor.isNull(_cursorIndexOfVideoArtistNormalised)) {
              _tmpVideoArtistNormalised = null;
            } else {
              _tmpVideoArtistNormalised = _cursor.getString(_cursorIndexOfVideoArtistNormalised);
            }
            final int _tmpVideoPosition;
            _tmpVideoPosition = _cursor.getInt(_cursorIndexOfVideoPosition);
            final boolean _tmpVideoCurrentlyInQueue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVideoCurrentlyInQueue);
            _tmpVideoCurrentlyInQueue = _tmp_1 != 0;
            final boolean _tmpVideoCurrentlyShuffling;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfVideoCurrentlyShuffling);
            _tmpVideoCurrentlyShuffling = _tmp_2 != 0;
            final int _tmpVideoCurrentlyShufflingPosition;
            _tmpVideoCurrentlyShufflingPosition = _cursor.getInt(_cursorIndexOfVideoCurrentlyShufflingPosition);
            final boolean _tmpVideoCurrentlyPlaying;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfVideoCurrentlyPlaying);
            _tmpVideoCurrentlyPlaying = _tmp_3 != 0;
            _item = new PlaylistVideoEntity(_tmpVideoId,_tmpPlaylistId,_tmpPlaylistTitle,_tmpPlaylistTitleNormalised,_tmpPlaylistAuthor,_tmpPlaylistAuthorNormalised,_tmpVideoAddedDate,_tmpVideoTitle,_tmpVideoTitleNormalised,_tmpVideoArtist,_tmpVideoArtistNormalised,_tmpVideoPosition,_tmpVideoCurrentlyInQueue,_tmpVideoCurrentlyShuffling,_tmpVideoCurrentlyShufflingPosition,_tmpVideoCurrentlyPlaying);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released on finalization for the same reason as in getEntriesByPlaylistId: it
      // has to stay bound across repeated subscriptions.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Changes the playing flag of many rows with one statement in one transaction.
  @Override
  public void updateAllEntriesOfAPlaylistWhichIsNotLastPlaying(final boolean isCurrentlyInQueue,
      final boolean isCurrentlyPlaying) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updatePlayingInQueueStatement.acquire();
    int _argIndex = 1;
    final int _tmp = isCurrentlyPlaying ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = isCurrentlyInQueue ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    // Placeholder 1 gets isCurrentlyPlaying as the new value. Placeholders 2 and 3 both get
    // isCurrentlyInQueue: once as the queue flag to match, once as the current playing value to
    // match. For example, (true, false) sets playing to 0 on rows that are in the queue and
    // currently playing.
    _argIndex = 3;
    final int _tmp_2 = isCurrentlyInQueue ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_2);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      updatePlayingInQueueStatement.release(_stmt);
    }
  }

  // Emits one PlaylistSelectableObject per playlist_id among rows with the given queue flag. It
  // emits again each time a write through Room invalidates playlist_video_entity_table.
  @Override
  public Flow<List<PlaylistSelectableObject>> getUniquePlaylistsInMixFlowable2MinimalDistinct(
      final boolean inQueue) {
    // GROUP BY collapses each playlist's rows into one. playlist_title and video_added_date are
    // not aggregated, so SQLite takes them from one of the group's rows, and the groups are then
    // ordered by that taken date ascending.
    final String _sql = "SELECT playlist_id, playlist_title, video_added_date FROM playlist_video_entity_table WHERE video_currently_in_queue == ? GROUP BY playlist_id ORDER BY video_added_date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = inQueue ? 1 : 0;
    // The flag is bound once, here, so every re-run of the Flow filters on the same queue value.
    _statement.bindLong(_argIndex, _tmp);
    // The false keeps each query run outside a transaction. The table-name array is what Room
    // watches to decide when to run the callable again.
    return CoroutinesRoom.createFlow(this.database, false, new String[]{"playlist_video_entity_table"}, new Callable<List<PlaylistSelectableObject>>() {
      @Override
      public List<PlaylistSelectableObject> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
          final int _cursorIndexOfPlaylistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
          final int _cursorIndexOfVideoAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
          final List<PlaylistSelectableObject> _result = new ArrayList<PlaylistSelectableObject>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlaylistSelectableObject _item;
            final String _tmpPlaylistId;
            if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
              _tmpPlaylistId = null;
            } else {
              _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
            }
            final String _tmpPlaylistTitle;
            if (_cursor.isNull(_cursorIndexOfPlaylistTitle)) {
              _tmpPlaylistTitle = null;
            } else {
              _tmpPlaylistTitle = _cursor.getString(_cursorIndexOfPlaylistTitle);
            }
            final Date _tmpDateAdded;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
            }
            _tmpDateAdded = dateConverter.toDate(_tmp);
            // Only the id, title and date come from the row. The last two constructor arguments
            // are always null from this query.
            _item = new PlaylistSelectableObject(_tmpPlaylistId,_tmpPlaylistTitle,_tmpDateAdded,null,null);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query stays bound until this callable is finalized, because the Flow runs call()
        // again after every invalidation.
        _statement.release();
      }
    });
  }

  // Works like insertEntries but returns the SQLite row id of each inserted row, one per entity,
  // in list order.
  @Override
  public long[] insertEntriesWithIds(final List<PlaylistVideoEntity> playlistVideos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The ids are returned after setTransactionSuccessful, and the finally block still ends the
      // transaction before the caller receives the array.
      long[] _result = insertionAdapter.insertAndReturnIdsArray(playlistVideos);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  // Loads a seven-column projection of the rows with the given queue flag and maps it to
  // PlaylistVideoEntityMinimal. The normalised text, position and flag columns are not read.
  @Override
  public Single<List<PlaylistVideoEntityMinimal>> getEntriesInMixSingleMinimal(
      final boolean inQueue) {
    // The rows are sorted by video_currently_shuffling_position even though that column is not
    // selected. So the emitted order follows the shuffle, not video_position.
    final String _sql = "SELECT video_id, playlist_id, playlist_title, playlist_author, video_added_date, video_title, video_artist FROM playlist_video_entity_table WHERE video_currently_in_queue == ? ORDER BY video_currently_shuffling_position ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = inQueue ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return RxRoom.createSingle(new Callable<List<PlaylistVideoEntityMinimal>>() {
      @Override
      public List<PlaylistVideoEntityMinimal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
          final int _cursorIndexOfPlaylistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
          final int _cursorIndexOfPlaylistAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
          final int _cursorIndexOfVideoAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
          final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
          final int _cursorIndexOfVideoArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "video_artist");
          // getColumnIndexOrThrow is safe against this projection because every name looked up
          // below is listed in the SELECT.
          final List<PlaylistVideoEntityMinimal> _result = new ArrayList<PlaylistVideoEntityMinimal>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlaylistVideoEntityMinimal _item;
            final String _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            }
            final String _tmpPlaylistId;
            if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
              _tmpPlaylistId = null;
            } else {
              _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
            }
            final String _tmpPlaylistTitle;
            if (_cursor.isNull(_cursorIndexOfPlaylistTitle)) {
              _tmpPlaylistTitle = null;
            } else {
              _tmpPlaylistTitle = _cursor.getString(_cursorIndexOfPlaylistTitle);
            }
            final String _tmpPlaylistAuthor;
            if (_cursor.isNull(_cursorIndexOfPlaylistAuthor)) {
              _tmpPlaylistAuthor = null;
            } else {
              _tmpPlaylistAuthor = _cursor.getString(_cursorIndexOfPlaylistAuthor);
            }
            final Date _tmpVideoAddedDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
            }
            _tmpVideoAddedDate = dateConverter.toDate(_tmp);
            final String _tmpVideoTitle;
            if (_cursor.isNull(_cursorIndexOfVideoTitle)) {
              _tmpVideoTitle = null;
            } else {
              _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
            }
            final String _tmpVideoArtist;
            if (_cursor.isNull(_cursorIndexOfVideoArtist)) {
              _tmpVideoArtist = null;
            } else {
              _tmpVideoArtist = _cursor.getString(_cursorIndexOfVideoArtist);
            }
            // The seven constructor arguments follow the SELECT order, except that the date is
            // placed between the author and the video title, exactly as selected.
            _item = new PlaylistVideoEntityMinimal(_tmpVideoId,_tmpPlaylistId,_tmpPlaylistTitle,_tmpPlaylistAuthor,_tmpVideoAddedDate,_tmpVideoTitle,_tmpVideoArtist);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released on finalization, as in the other Singles, so it stays bound for
        // repeated subscriptions.
        _statement.release();
      }
    });
  }

  // Deletes every row of one playlist in a transaction. A null playlistID binds NULL and so
  // deletes nothing.
  @Override
  public void deleteEntriesOfPlaylist(final String playlistID) {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and released in finally after the
    // transaction ends, so it is handed back even if the delete throws.
    final SupportSQLiteStatement _stmt = deletePlaylistStatement.acquire();
    if (playlistID == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, playlistID);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deletePlaylistStatement.release(_stmt);
    }
  }

  // Runs the interface's default resetPlayingEntries body inside one transaction, so all of the
  // DAO calls it makes commit or roll back together.
  @Override
  public void resetPlayingEntries(final String playlistID) {
    this.database.beginTransaction();
    try {
      // DefaultImpls is where Kotlin places the body of a default interface method. This instance
      // is passed in so that body calls back into this class's other methods, which join the open
      // transaction.
      PlaylistVideoDao.DefaultImpls.resetPlayingEntries(PlaylistVideoDaoImpl.this, playlistID);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Emits the first row with the given queue flag, or null when no row matches, and emits again
  // after every change to the table.
  @Override
  public Flow<PlaylistVideoEntity> getItemForEmpty(final boolean isCurrentlyInQueue) {
    // LIMIT 1 without ORDER BY leaves SQLite to choose which matching row comes back.
    final String _sql = "SELECT * FROM playlist_video_entity_table WHERE video_currently_in_queue == ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isCurrentlyInQueue ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return CoroutinesRoom.createFlow(this.database, false, new String[]{"playlist_video_entity_table"}, new Callable<PlaylistVideoEntity>() {
      @Override
      public PlaylistVideoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
          final int _cursorIndexOfPlaylistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
          final int _cursorIndexOfPlaylistTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title_normalised");
          final int _cursorIndexOfPlaylistAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
          final int _cursorIndexOfPlaylistAuthorNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author_normalised");
          final int _cursorIndexOfVideoAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "video_added_date");
          final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
          final int _cursorIndexOfVideoTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title_normalised");
          final int _cursorIndexOfVideoArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "video_artist");
          final int _cursorIndexOfVideoArtistNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "video_artist_normalised");
          final int _cursorIndexOfVideoPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "video_position");
          final int _cursorIndexOfVideoCurrentlyInQueue = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_in_queue");
          final int _cursorIndexOfVideoCurrentlyShuffling = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_shuffling");
          final int _cursorIndexOfVideoCurrentlyShufflingPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_shuffling_position");
          final int _cursorIndexOfVideoCurrentlyPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "video_currently_playing");
          // The result starts unassigned and gets exactly one value on each branch below: the
          // mapped entity or null.
          final PlaylistVideoEntity _result;
          // moveToFirst returns false on an empty result, which leads to the null value emitted
          // below.
          if(_cursor.moveToFirst()) {
            final String _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            }
            final String _tmpPlaylistId;
            if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
              _tmpPlaylistId = null;
            } else {
              _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
            }
            final String _tmpPlaylistTitle;
            if (_cursor.isNull(_cursorIndexOfPlaylistTitle)) {
              _tmpPlaylistTitle = null;
            } else {
              _tmpPlaylistTitle = _cursor.getString(_cursorIndexOfPlaylistTitle);
            }
            final String _tmpPlaylistTitleNormalised;
            if (_cursor.isNull(_cursorIndexOfPlaylistTitleNormalised)) {
              _tmpPlaylistTitleNormalised = null;
            } else {
              _tmpPlaylistTitleNormalised = _cursor.getString(_cursorIndexOfPlaylistTitleNormalised);
            }
            final String _tmpPlaylistAuthor;
            if (_cursor.isNull(_cursorIndexOfPlaylistAuthor)) {
              _tmpPlaylistAuthor = null;
            } else {
              _tmpPlaylistAuthor = _cursor.getString(_cursorIndexOfPlaylistAuthor);
            }
            final String _tmpPlaylistAuthorNormalised;
            if (_cursor.isNull(_cursorIndexOfPlaylistAuthorNormalised)) {
              _tmpPlaylistAuthorNormalised = null;
            } else {
              _tmpPlaylistAuthorNormalised = _cursor.getString(_cursorIndexOfPlaylistAuthorNormalised);
            }
            final Date _tmpVideoAddedDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfVideoAddedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfVideoAddedDate);
            }
            _tmpVideoAddedDate = dateConverter.toDate(_tmp);
            final String _tmpVideoTitle;
            if (_cursor.isNull(_cursorIndexOfVideoTitle)) {
              _tmpVideoTitle = null;
            } else {
              _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
            }
            final String _tmpVideoTitleNormalised;
            if (_cursor.isNull(_cursorIndexOfVideoTitleNormalised)) {
              _tmpVideoTitleNormalised = null;
            } else {
              _tmpVideoTitleNormalised = _cursor.getString(_cursorIndexOfVideoTitleNormalised);
            }
            final String _tmpVideoArtist;
            if (_cursor.isNull(_cursorIndexOfVideoArtist)) {
              _tmpVideoArtist = null;
            } else {
              _tmpVideoArtist = _cursor.getString(_cursorIndexOfVideoArtist);
            }
            final String _tmpVideoArtistNormalised;
            if (_cursor.isNull(_cursorIndexOfVideoArtistNormalised)) {
              _tmpVideoArtistNormalised = null;
            } else {
              _tmpVideoArtistNormalised = _cursor.getString(_cursorIndexOfVideoArtistNormalised);
            }
            final int _tmpVideoPosition;
            _tmpVideoPosition = _cursor.getInt(_cursorIndexOfVideoPosition);
            final boolean _tmpVideoCurrentlyInQueue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVideoCurrentlyInQueue);
            _tmpVideoCurrentlyInQueue = _tmp_1 != 0;
            final boolean _tmpVideoCurrentlyShuffling;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfVideoCurrentlyShuffling);
            _tmpVideoCurrentlyShuffling = _tmp_2 != 0;
            final int _tmpVideoCurrentlyShufflingPosition;
            _tmpVideoCurrentlyShufflingPosition = _cursor.getInt(_cursorIndexOfVideoCurrentlyShufflingPosition);
            final boolean _tmpVideoCurrentlyPlaying;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfVideoCurrentlyPlaying);
            _tmpVideoCurrentlyPlaying = _tmp_3 != 0;
            _result = new PlaylistVideoEntity(_tmpVideoId,_tmpPlaylistId,_tmpPlaylistTitle,_tmpPlaylistTitleNormalised,_tmpPlaylistAuthor,_tmpPlaylistAuthorNormalised,_tmpVideoAddedDate,_tmpVideoTitle,_tmpVideoTitleNormalised,_tmpVideoArtist,_tmpVideoArtistNormalised,_tmpVideoPosition,_tmpVideoCurrentlyInQueue,_tmpVideoCurrentlyShuffling,_tmpVideoCurrentlyShufflingPosition,_tmpVideoCurrentlyPlaying);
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
        // The query stays bound until finalization, because the Flow runs call() again after every
        // invalidation of the table.
        _statement.release();
      }
    });
  }

  // Wraps a query supplied by the caller in a paging source. That query may select any subset of
  // this table's columns, so rows are mapped with readVideoFromCursor, which allows for missing
  // ones.
  @Override
  public PagingSource<Integer, PlaylistVideoEntity> getPagedEntries(final SupportSQLiteQuery query) {
    // A DataSource.Factory is built and converted with asPagingSourceFactory, and invoke() calls
    // the resulting factory once. Each call of this method therefore yields a new PagingSource.
    return (PagingSource)new DataSource.Factory<Integer, PlaylistVideoEntity>() {
      @Override
      public LimitOffsetDataSource<PlaylistVideoEntity> create() {
        // LimitOffsetDataSource pages the caller's query with LIMIT and OFFSET, and invalidates
        // itself when the listed table changes so that paging starts again.
        return new LimitOffsetDataSource<PlaylistVideoEntity>(database, query, false,false, new String[]{"playlist_video_entity_table"}){

          // Called with the cursor for each loaded page. An empty cursor gives an empty page.
          @Override
          protected List<PlaylistVideoEntity> convertRows(Cursor cursor) {
            final List<PlaylistVideoEntity> _result = new ArrayList<PlaylistVideoEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final PlaylistVideoEntity _item = readVideoFromCursor(cursor);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  // Runs the caller-supplied query once per subscription and emits the mapped list once. It does
  // not watch the table for changes.
  @Override
  public Single<List<PlaylistVideoEntity>> getEntriesFlowable(final SupportSQLiteQuery query) {
    return RxRoom.createSingle(new Callable<List<PlaylistVideoEntity>>() {
      @Override
      public List<PlaylistVideoEntity> call() throws Exception {
        // The caller's query object is used directly, so there is no pooled statement to release.
        // Only the cursor is closed.
        final Cursor _cursor = DBUtil.query(database, query, false, null);
        try {
          final List<PlaylistVideoEntity> _result = new ArrayList<PlaylistVideoEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // readVideoFromCursor tolerates a projection that omits columns, so a query selecting
            // only some fields still maps without throwing.
            final PlaylistVideoEntity _item= readVideoFromCursor(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Moves whole playlists between queue states. Every row with the given playlist ids and the
  // current queue flag gets the new flag, in one statement.
  @Override
  public void removePlaylistsFromMix(final String[] playlistIds,
      final boolean isCurrentlyInQueue, final boolean newIsCurrentlyInQueue) {
    this.database.assertNotSuspendingTransaction();
    // The SQL is assembled on each call because the IN list needs one placeholder per id. With
    // three ids it ends in IN (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE playlist_video_entity_table SET video_currently_in_queue = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE video_currently_in_queue == ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND playlist_id IN (");
    // playlistIds must not be null, because its length is read here. An empty array yields IN (),
    // which SQLite accepts and which matches no row.
    final int _inputSize = playlistIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // compileStatement creates a fresh statement on each call, not a shared one, because the
    // number of placeholders changes with the array length.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholder 1 is the new queue flag and placeholder 2 is the current flag to match, so the
    // ids start at 3. With ids {"a","b"} the bindings are 1 = new flag, 2 = old flag, 3 = "a", 4 =
    // "b".
    final int _tmp = newIsCurrentlyInQueue ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = isCurrentlyInQueue ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    for (String _item : playlistIds) {
      // A null id binds NULL, which never equals a playlist_id, so that entry matches nothing
      // while the other ids still apply.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      // The index advances once per id, so the last id lands at placeholder 2 +
      // playlistIds.length, matching the count appended above.
      _argIndex ++;
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Columns missing from the cursor fall back to null, 0 or false.
  private PlaylistVideoEntity readVideoFromCursor(Cursor cursor){

    // getColumnIndex returns -1 for a column the cursor lacks instead of throwing. That is what
    // lets the partial projections from getPagedEntries and getEntriesFlowable be mapped.
    final int _cursorIndexOfVideoId = cursor.getColumnIndex("video_id");
    final int _cursorIndexOfPlaylistId = cursor.getColumnIndex("playlist_id");
    final int _cursorIndexOfPlaylistTitle = cursor.getColumnIndex("playlist_title");
    final int _cursorIndexOfPlaylistTitleNormalised = cursor.getColumnIndex("playlist_title_normalised");
    final int _cursorIndexOfPlaylistAuthor = cursor.getColumnIndex("playlist_author");
    final int _cursorIndexOfPlaylistAuthorNormalised= cursor.getColumnIndex("playlist_author_normalised");
    final int _cursorIndexOfVideoAddedDate = cursor.getColumnIndex("video_added_date");
    final int _cursorIndexOfVideoTitle = cursor.getColumnIndex("video_title");
    final int _cursorIndexOfVideoTitleNormalised = cursor.getColumnIndex("video_title_normalised");
    final int _cursorIndexOfVideoArtist = cursor.getColumnIndex("video_artist");
    final int _cursorIndexOfVideoArtistNormalised = cursor.getColumnIndex("video_artist_normalised");
    final int _cursorIndexOfVideoPosition = cursor.getColumnIndex("video_position");
    final int _cursorIndexOfVideoCurrentlyInQueue = cursor.getColumnIndex("video_currently_in_queue");
    final int _cursorIndexOfVideoCurrentlyShuffling = cursor.getColumnIndex("video_currently_shuffling");
    final int _cursorIndexOfVideoCurrentlyShufflingPosition = cursor.getColumnIndex("video_currently_shuffling_position");
    final int _cursorIndexOfVideoCurrentlyPlaying = cursor.getColumnIndex("video_currently_playing");
    final PlaylistVideoEntity _item;
    final String _tmpVideoId;
    // The -1 test comes first, so the cursor is never asked about a column it does not have.
    if (_cursorIndexOfVideoId ==-1 || cursor.isNull(_cursorIndexOfVideoId)) {
      _tmpVideoId = null;
    } else {
      _tmpVideoId = cursor.getString(_cursorIndexOfVideoId);
    }
    final String _tmpPlaylistId;
    if (_cursorIndexOfPlaylistId ==-1 || cursor.isNull(_cursorIndexOfPlaylistId)) {
      _tmpPlaylistId = null;
    } else {
      _tmpPlaylistId = cursor.getString(_cursorIndexOfPlaylistId);
    }
    final String _tmpPlaylistTitle;
    if (_cursorIndexOfPlaylistTitle ==-1 || cursor.isNull(_cursorIndexOfPlaylistTitle)) {
      _tmpPlaylistTitle = null;
    } else {
      _tmpPlaylistTitle = cursor.getString(_cursorIndexOfPlaylistTitle);
    }
    final String _tmpPlaylistTitleNormalised;
    if (_cursorIndexOfPlaylistTitleNormalised ==-1 || cursor.isNull(_cursorIndexOfPlaylistTitleNormalised)) {
      _tmpPlaylistTitleNormalised = null;
    } else {
      _tmpPlaylistTitleNormalised = cursor.getString(_cursorIndexOfPlaylistTitleNormalised);
    }
    final String _tmpPlaylistAuthor;
    if (_cursorIndexOfPlaylistAuthor ==-1 || cursor.isNull(_cursorIndexOfPlaylistAuthor)) {
      _tmpPlaylistAuthor = null;
    } else {
      _tmpPlaylistAuthor = cursor.getString(_cursorIndexOfPlaylistAuthor);
    }
    final String _tmpPlaylistAuthorNormalised;
    if (_cursorIndexOfPlaylistAuthorNormalised ==-1 || cursor.isNull(_cursorIndexOfPlaylistAuthorNormalised)) {
      _tmpPlaylistAuthorNormalised = null;
    } else {
      _tmpPlaylistAuthorNormalised = cursor.getString(_cursorIndexOfPlaylistAuthorNormalised);
    }
    final Date _tmpVideoAddedDate;
    // A missing date column skips the converter and gives null. A date column that is present but
    // NULL passes a null Long through toDate.
    if(_cursorIndexOfVideoAddedDate==-1){
      _tmpVideoAddedDate=null;
    }
    else {
      final Long _tmp;
    if (cursor.isNull(_cursorIndexOfVideoAddedDate)) {
      _tmp = null;
    } else {
      _tmp = cursor.getLong(_cursorIndexOfVideoAddedDate);
    }
    _tmpVideoAddedDate = dateConverter.toDate(_tmp);
    }
    final String _tmpVideoTitle;
    if (_cursorIndexOfVideoTitle ==-1 || cursor.isNull(_cursorIndexOfVideoTitle)) {
      _tmpVideoTitle = null;
    } else {
      _tmpVideoTitle = cursor.getString(_cursorIndexOfVideoTitle);
    }
    final String _tmpVideoTitleNormalised;
    if (_cursorIndexOfVideoTitleNormalised ==-1 || cursor.isNull(_cursorIndexOfVideoTitleNormalised)) {
      _tmpVideoTitleNormalised = null;
    } else {
      _tmpVideoTitleNormalised = cursor.getString(_cursorIndexOfVideoTitleNormalised);
    }
    final String _tmpVideoArtist;
    if (_cursorIndexOfVideoArtist ==-1 || cursor.isNull(_cursorIndexOfVideoArtist)) {
      _tmpVideoArtist = null;
    } else {
      _tmpVideoArtist = cursor.getString(_cursorIndexOfVideoArtist);
    }
    final String _tmpVideoArtistNormalised;
    if (_cursorIndexOfVideoArtistNormalised ==-1 || cursor.isNull(_cursorIndexOfVideoArtistNormalised)) {
      _tmpVideoArtistNormalised = null;
    } else {
      _tmpVideoArtistNormalised = cursor.getString(_cursorIndexOfVideoArtistNormalised);
    }
    final int _tmpVideoPosition;
    // Missing numeric columns default to 0 and missing flags to false. For example, a query
    // selecting only video_id and video_title yields position 0, shuffle position 0 and all three
    // flags false.
    if(_cursorIndexOfVideoPosition==-1){
      _tmpVideoPosition=0;
    }
    else {
      _tmpVideoPosition = cursor.getInt(_cursorIndexOfVideoPosition);
    }
    final boolean _tmpVideoCurrentlyInQueue;
    if(_cursorIndexOfVideoCurrentlyInQueue==-1){
      _tmpVideoCurrentlyInQueue=false;
    }
    else {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfVideoCurrentlyInQueue);
      _tmpVideoCurrentlyInQueue = _tmp_1 != 0;
    }
    final boolean _tmpVideoCurrentlyShuffling;
    if(_cursorIndexOfVideoCurrentlyShuffling==-1){
      _tmpVideoCurrentlyShuffling=false;
    }
    else {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfVideoCurrentlyShuffling);
      _tmpVideoCurrentlyShuffling = _tmp_2 != 0;
    }
    final int _tmpVideoCurrentlyShufflingPosition;
    if(_cursorIndexOfVideoCurrentlyShufflingPosition ==-1){
      _tmpVideoCurrentlyShufflingPosition=0;
    }
    else {
      _tmpVideoCurrentlyShufflingPosition = cursor.getInt(_cursorIndexOfVideoCurrentlyShufflingPosition);
    }
    final boolean _tmpVideoCurrentlyPlaying;
    if (_cursorIndexOfVideoCurrentlyPlaying==-1){
      _tmpVideoCurrentlyPlaying=false;
    }
    else {
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfVideoCurrentlyPlaying);
      _tmpVideoCurrentlyPlaying = _tmp_3 != 0;
    }
    // This method never moves the cursor. Callers advance it and call this once per row.
    _item = new PlaylistVideoEntity(_tmpVideoId,_tmpPlaylistId,_tmpPlaylistTitle,_tmpPlaylistTitleNormalised,_tmpPlaylistAuthor,_tmpPlaylistAuthorNormalised,_tmpVideoAddedDate,_tmpVideoTitle,_tmpVideoTitleNormalised,_tmpVideoArtist,_tmpVideoArtistNormalised,_tmpVideoPosition,_tmpVideoCurrentlyInQueue,_tmpVideoCurrentlyShuffling,_tmpVideoCurrentlyShufflingPosition,_tmpVideoCurrentlyPlaying);

    return _item;
  }

  // The empty list tells Room that no provided type converters must be registered for this DAO.
  // The date converter is created directly in the dateConverter field instead.
  public static List<Class<?>> getRequiredConverters(){
    return Collections.emptyList();
  }
}
