/*
 * Stores and reads playlist rows in playlist_entity_table through Room. The four write methods
 * (insert, update, updateThumbnail and deleteAll) each run synchronously inside their own
 * transaction, which commits only if setTransactionSuccessful is reached, so an exception partway
 * through a list rolls back the whole batch. Fixed read queries are exposed either as a Kotlin
 * Flow, which re-runs whenever the table is invalidated, or as an RxJava Single, which runs once
 * per subscription. fetchFirst and pagingSource instead run a query supplied by the caller and map
 * its rows with readEntity. Every mapping uses the same nine columns, with the shared
 * dateConverter turning the added date into a long timestamp and back, and the created flag stored
 * as 1 or 0.
 */
package in.beltenex.muetubepre.database.f;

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
import in.beltenex.muetubepre.database.playlist.PlaylistDao;
import in.beltenex.muetubepre.database.playlist.PlaylistEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data-access implementation for PlaylistEntity rows. The SQL text and bind orders in this
 * class must stay in step with the nine column names that the read methods look up.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaylistDaoImpl implements PlaylistDao {
    // The Room database that every statement, query and transaction in this class runs against.
    // The write methods call beginTransaction and endTransaction on it directly.
    private final RoomDatabase database;

    // Adapter holding the compiled INSERT OR REPLACE statement. insert passes the whole list to
    // it, and it binds and executes the statement once per entity.
    private final EntityInsertionAdapter<PlaylistEntity> insertionAdapter;

    // Adapter holding the UPDATE OR ABORT statement. Its bind method fills ten parameters: the
    // nine columns, then the id again for the WHERE clause.
    private final EntityDeletionOrUpdateAdapter<PlaylistEntity> updateAdapter;

    // Shared, reusable statement that changes only the thumbnail URL of one playlist. It must be
    // acquired before binding and released afterwards so later calls can reuse the compiled
    // statement.
    private final SharedSQLiteStatement updateThumbnailStatement;

    // Shared statement that removes every row of the table. It is acquired and released around
    // each call to deleteAll.
    private final SharedSQLiteStatement deleteAllStatement;

    // Converts between java.util.Date and the Long timestamp stored in playlist_added_date. It is
    // used both when binding writes and when reading rows, so the two directions must stay
    // inverse.
    private final converter dateConverter = new converter();

    // Builds every adapter and shared statement against the given database. None of them compiles
    // its SQL here; each compiles on first use.
    public PlaylistDaoImpl(final RoomDatabase _db) {
        this.database = _db;
        // Insert adapter. Under SQLite's OR REPLACE rule, a new row that conflicts on a unique key
        // deletes the existing row and takes its place, so inserting a playlist with an existing
        // id overwrites it instead of failing.
        this.insertionAdapter = new EntityInsertionAdapter<PlaylistEntity>(_db) {
            @Override
            public String createQuery() {
                // The order of the nine columns listed here fixes the parameter indexes 1 to 9
                // used in bind below.
                return "INSERT OR REPLACE INTO `playlist_entity_table` (`playlist_id`,`playlist_thumbnail_url`,`playlist_title`,`playlist_author`,`playlist_is_created`,`playlist_added_date`,`playlist_position`,`playlist_title_normalised`,`playlist_author_normalised`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Binds one entity into the nine placeholders. String fields that are null become SQL
            // NULL instead of being passed to bindString.
            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistEntity entity) {
                if (entity.getPlaylistId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getPlaylistId());
                }
                if (entity.getThumbnailUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getThumbnailUrl());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }
                if (entity.getAuthor() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getAuthor());
                }
                // Booleans are stored as integers. A created playlist is written as 1 and any
                // other as 0, which the read paths turn back with a non-zero test.
                final int _tmp;
                _tmp = entity.isCreated() ? 1 : 0;
                statement.bindLong(5, _tmp);
                final Long _tmp_1;
                // The converter's Long result decides the binding: a null timestamp is stored as
                // NULL, otherwise as its long value.
                _tmp_1 = dateConverter.toTimestamp(entity.getAddedDate());
                if (_tmp_1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp_1);
                }
                // The position is a primitive int, so it is always bound and can never be NULL.
                statement.bindLong(7, entity.getPosition());
                if (entity.getTitleNormalised() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getTitleNormalised());
                }
                if (entity.getAuthorNormalised() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getAuthorNormalised());
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<PlaylistEntity>(_db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `playlist_entity_table` WHERE `playlist_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistEntity entity) {
                if (entity.getPlaylistId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getPlaylistId());
                }
            }
        };
        // update() writes the playlists through this adapter.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PlaylistEntity>(_db) {
            // Under OR ABORT, a constraint violation aborts the current statement and throws, so
            // the surrounding transaction in update is never marked successful and is rolled back.
            @Override
            public String createQuery() {
                // The SET list assigns playlist_id to the same value used in WHERE, so the key of
                // a matched row stays unchanged. An entity whose id matches no row updates nothing
                // and raises no error.
                return "UPDATE OR ABORT `playlist_entity_table` SET `playlist_id` = ?,`playlist_thumbnail_url` = ?,`playlist_title` = ?,`playlist_author` = ?,`playlist_is_created` = ?,`playlist_added_date` = ?,`playlist_position` = ?,`playlist_title_normalised` = ?,`playlist_author_normalised` = ? WHERE `playlist_id` = ?";
            }

            // Parameters 1 to 9 follow the SET list in the same order as the insert adapter.
            // Parameter 10 is the WHERE key.
            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistEntity entity) {
                if (entity.getPlaylistId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getPlaylistId());
                }
                if (entity.getThumbnailUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getThumbnailUrl());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }
                if (entity.getAuthor() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getAuthor());
                }
                final int _tmp;
                _tmp = entity.isCreated() ? 1 : 0;
                statement.bindLong(5, _tmp);
                final Long _tmp_1;
                _tmp_1 = dateConverter.toTimestamp(entity.getAddedDate());
                if (_tmp_1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp_1);
                }
                statement.bindLong(7, entity.getPosition());
                if (entity.getTitleNormalised() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getTitleNormalised());
                }
                if (entity.getAuthorNormalised() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getAuthorNormalised());
                }
                // The id is bound a second time for WHERE. If it is null, the comparison with NULL
                // is never true in SQL, so no row is updated.
                if (entity.getPlaylistId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getPlaylistId());
                }
            }
        };
        // Parameter 1 is the new URL and parameter 2 is the playlist id. updateThumbnail binds
        // them in that order.
        this.updateThumbnailStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE playlist_entity_table SET playlist_thumbnail_url = ? WHERE playlist_id == ?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM playlist_entity_table";
                return _query;
            }
        };
        new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM playlist_entity_table WHERE playlist_id == ?";
                return _query;
            }
        };
    }

    // Writes every entity in one transaction. If any entity fails, endTransaction runs without
    // success having been set, and the rows already written in this call are rolled back. An empty
    // list commits an empty transaction.
    @Override
    public void insert(final List<PlaylistEntity> playlistEntity) {
        // Blocking write. Room's assertion rejects this call when a suspending transaction is in
        // progress.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(playlistEntity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Updates each entity by its id inside one transaction. The work passes through updateAdapter,
    // and an abort on any row undoes the rows updated earlier in the same call.
    @Override
    public void update(final List<PlaylistEntity> playlistEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handleMultiple(playlistEntity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public kotlinx.coroutines.flow.Flow<PlaylistEntity> observeFirst() {
        final String _sql = "SELECT * FROM playlist_entity_table LIMIT 1";
        // The pooled query object has no arguments. It is released in finalize below rather than
        // after each run, because the Flow may call the Callable many times.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[] {"playlist_entity_table"}, new Callable<PlaylistEntity>() {
            // Returns the pooled query to Room's pool only when this Callable is garbage
            // collected, after the Flow can no longer use it.
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public PlaylistEntity call() throws Exception {
                // Runs the fixed query with no cancellation signal. The cursor is closed in the
                // finally block even if reading a column throws.
                final Cursor _cursor = androidx.room.util.DBUtil.query(PlaylistDaoImpl.this.database, _statement, false, null);
                try {
                    // These lookups throw if a column is missing. That cannot happen with SELECT *
                    // on this table, but it does make a column rename fail loudly.
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfThumbnailUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_thumbnail_url");
                    final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
                    final int _cursorIndexOfAuthor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
                    final int _cursorIndexOfIsCreated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_is_created");
                    final int _cursorIndexOfAddedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_added_date");
                    final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_position");
                    final int _cursorIndexOfTitleNormalised = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title_normalised");
                    final int _cursorIndexOfAuthorNormalised = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author_normalised");
                    final PlaylistEntity _result;
                    // With LIMIT 1 the cursor holds zero rows or one. An empty table makes the
                    // Flow emit null.
                    if (_cursor.moveToFirst()) {
                        final String _tmpPlaylistId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpPlaylistId = null;
                        } else {
                            _tmpPlaylistId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpThumbnailUrl;
                        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
                            _tmpThumbnailUrl = null;
                        } else {
                            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpAuthor;
                        if (_cursor.isNull(_cursorIndexOfAuthor)) {
                            _tmpAuthor = null;
                        } else {
                            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                        }
                        final boolean _tmpIsCreated;
                        final int _tmp;
                        // Any non-zero integer counts as created. For example, a stored 2 reads as
                        // true and 0 reads as false.
                        _tmp = _cursor.getInt(_cursorIndexOfIsCreated);
                        _tmpIsCreated = _tmp != 0;
                        final Date _tmpAddedDate;
                        final Long _tmp_1;
                        // A NULL timestamp is handed to the converter as null instead of being
                        // read as 0 by getLong.
                        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfAddedDate);
                        }
                        _tmpAddedDate = dateConverter.toDate(_tmp_1);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        final String _tmpTitleNormalised;
                        if (_cursor.isNull(_cursorIndexOfTitleNormalised)) {
                            _tmpTitleNormalised = null;
                        } else {
                            _tmpTitleNormalised = _cursor.getString(_cursorIndexOfTitleNormalised);
                        }
                        final String _tmpAuthorNormalised;
                        if (_cursor.isNull(_cursorIndexOfAuthorNormalised)) {
                            _tmpAuthorNormalised = null;
                        } else {
                            _tmpAuthorNormalised = _cursor.getString(_cursorIndexOfAuthorNormalised);
                        }
                        _result = new PlaylistEntity(_tmpPlaylistId,_tmpThumbnailUrl,_tmpTitle,_tmpAuthor,_tmpIsCreated,_tmpAddedDate,_tmpPosition,_tmpTitleNormalised,_tmpAuthorNormalised);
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

    @Override
    public void updateThumbnail(final String playlistId, final String thumbnailUrl) {
        this.database.assertNotSuspendingTransaction();
        // acquire returns the shared compiled statement when it is free. The release in finally is
        // needed so that the next call can take it again.
        final SupportSQLiteStatement _stmt = this.updateThumbnailStatement.acquire();
        int _argIndex = 1;
        if (thumbnailUrl == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, thumbnailUrl);
        }
        _argIndex = 2;
        // A null id binds NULL, and `playlist_id == NULL` is never true in SQL, so such a call
        // changes no rows.
        if (playlistId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, playlistId);
        }
        this.database.beginTransaction();
        try {
            // The number of affected rows is ignored, so an unknown id completes silently.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateThumbnailStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public Object fetchFirst(final androidx.sqlite.db.SupportSQLiteQuery query, final kotlin.coroutines.Continuation<? super PlaylistEntity> continuation) {
        // The signal lets Room cancel the running SQLite query when the calling coroutine is
        // cancelled.
        final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
        // CoroutinesRoom.execute moves the Callable off the caller's thread. The false argument
        // means the query is not wrapped in a transaction.
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<PlaylistEntity>() {
            @Override
            public PlaylistEntity call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(PlaylistDaoImpl.this.database, query, false, null);
                try {
                    // Only the first row is mapped. Extra rows are ignored, and an empty result
                    // returns null.
                    if (_cursor.moveToFirst()) {
                        final PlaylistEntity _result;
                        // readEntity is used instead of strict column lookups because the caller's
                        // projection may omit columns. Those fields then take defaults rather than
                        // throwing.
                        _result = readEntity(_cursor);
                        return _result;
                    } else {
                        return null;
                    }
                } finally {
                    _cursor.close();
                }
            }
        }, continuation);
    }

    @Override
    public Single<List<PlaylistEntity>> observePlaylists(final boolean playlist_is_created) {
        final String _sql = "SELECT * FROM playlist_entity_table WHERE playlist_is_created == ? ORDER BY playlist_title ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final int _tmp;
        // The boolean argument is bound as 1 or 0 to match how insert and update store the flag.
        _tmp = playlist_is_created ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        return RxRoom.createSingle(new Callable<List<PlaylistEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<PlaylistEntity> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(PlaylistDaoImpl.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfThumbnailUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_thumbnail_url");
                    final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
                    final int _cursorIndexOfAuthor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
                    final int _cursorIndexOfIsCreated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_is_created");
                    final int _cursorIndexOfAddedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_added_date");
                    final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_position");
                    final int _cursorIndexOfTitleNormalised = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title_normalised");
                    final int _cursorIndexOfAuthorNormalised = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author_normalised");
                    // The list is pre-sized to the cursor's row count. No matching rows gives an
                    // empty list, not null.
                    final List<PlaylistEntity> _result = new ArrayList<PlaylistEntity>(_cursor.getCount());
                    // moveToNext starts before the first row, so this loop visits every row
                    // exactly once, in the query's title order.
                    while (_cursor.moveToNext()) {
                        final PlaylistEntity _item;
                        final String _tmpPlaylistId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpPlaylistId = null;
                        } else {
                            _tmpPlaylistId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpThumbnailUrl;
                        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
                            _tmpThumbnailUrl = null;
                        } else {
                            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpAuthor;
                        if (_cursor.isNull(_cursorIndexOfAuthor)) {
                            _tmpAuthor = null;
                        } else {
                            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                        }
                        final boolean _tmpIsCreated;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCreated);
                        _tmpIsCreated = _tmp_1 != 0;
                        final Date _tmpAddedDate;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfAddedDate);
                        }
                        _tmpAddedDate = dateConverter.toDate(_tmp_2);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        final String _tmpTitleNormalised;
                        if (_cursor.isNull(_cursorIndexOfTitleNormalised)) {
                            _tmpTitleNormalised = null;
                        } else {
                            _tmpTitleNormalised = _cursor.getString(_cursorIndexOfTitleNormalised);
                        }
                        final String _tmpAuthorNormalised;
                        if (_cursor.isNull(_cursorIndexOfAuthorNormalised)) {
                            _tmpAuthorNormalised = null;
                        } else {
                            _tmpAuthorNormalised = _cursor.getString(_cursorIndexOfAuthorNormalised);
                        }
                        _item = new PlaylistEntity(_tmpPlaylistId,_tmpThumbnailUrl,_tmpTitle,_tmpAuthor,_tmpIsCreated,_tmpAddedDate,_tmpPosition,_tmpTitleNormalised,_tmpAuthorNormalised);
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
    public PagingSource<Integer, PlaylistEntity> pagingSource(final androidx.sqlite.db.SupportSQLiteQuery query) {
        // Wraps a limit/offset data source factory as a paging source.
        return (new DataSource.Factory<Integer, PlaylistEntity>() {
            @Override
            public androidx.room.paging.LimitOffsetDataSource<PlaylistEntity> create() {
                // The first false means pages are not loaded inside a transaction. The second
                // false means the table observer is not registered at construction.
                return new androidx.room.paging.LimitOffsetDataSource<PlaylistEntity>(database, query, false, false, new String[] {"playlist_entity_table"}) {
                    @Override
                    protected List<PlaylistEntity> convertRows(final Cursor cursor) {
                        final List<PlaylistEntity> _rv = new ArrayList<PlaylistEntity>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final PlaylistEntity _item;
                            _item = readEntity(cursor);
                            _rv.add(_item);
                        }
                        return _rv;
                    }
                };
            }
        }).asPagingSourceFactory().invoke();
    }

    @Override
    public kotlinx.coroutines.flow.Flow<Integer> countPlaylistsFlow(final boolean playlist_is_created) {
        // COUNT counts only non-NULL playlist_id values. Without GROUP BY, the aggregate always
        // returns exactly one row, so no matching rows emit 0.
        final String _sql = "SELECT COUNT(playlist_id) FROM playlist_entity_table WHERE playlist_is_created == ? ORDER BY playlist_title ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final int _tmp;
        _tmp = playlist_is_created ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        return CoroutinesRoom.createFlow(this.database, false, new String[] {"playlist_entity_table"}, new Callable<Integer>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(PlaylistDaoImpl.this.database, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp_1;
                        // Column 0 is the only column of the count query, so it is read by
                        // position instead of by name.
                        if (_cursor.isNull(0)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(0);
                        }
                        _result = _tmp_1;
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

    @Override
    public kotlinx.coroutines.flow.Flow<Integer> countAll() {
        final String _sql = "SELECT COUNT(playlist_id) FROM playlist_entity_table ORDER BY playlist_title ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[] {"playlist_entity_table"}, new Callable<Integer>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(PlaylistDaoImpl.this.database, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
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

    @Override
    public Single<List<PlaylistEntity>> observeAll() {
        final String _sql = "SELECT * FROM playlist_entity_table ORDER BY playlist_position ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<PlaylistEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<PlaylistEntity> call() throws Exception {
                // The cursor is closed in finally, so an exception during mapping still frees it.
                final Cursor _cursor = androidx.room.util.DBUtil.query(PlaylistDaoImpl.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfThumbnailUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_thumbnail_url");
                    final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
                    final int _cursorIndexOfAuthor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
                    final int _cursorIndexOfIsCreated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_is_created");
                    final int _cursorIndexOfAddedDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_added_date");
                    final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_position");
                    final int _cursorIndexOfTitleNormalised = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title_normalised");
                    final int _cursorIndexOfAuthorNormalised = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author_normalised");
                    final List<PlaylistEntity> _result = new ArrayList<PlaylistEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PlaylistEntity _item;
                        final String _tmpPlaylistId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpPlaylistId = null;
                        } else {
                            _tmpPlaylistId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpThumbnailUrl;
                        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
                            _tmpThumbnailUrl = null;
                        } else {
                            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
                        }

                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }

                        final String _tmpAuthor;
                        if (_cursor.isNull(_cursorIndexOfAuthor)) {
                            _tmpAuthor = null;
                        } else {
                            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                        }

                        final boolean _tmpIsCreated;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsCreated);
                        _tmpIsCreated = _tmp != 0;
                        final Date _tmpAddedDate;
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfAddedDate);
                        }
                        // The converter receives null for a NULL column and the stored long
                        // otherwise. For example, 0 passes through as a real timestamp, not as
                        // missing.
                        _tmpAddedDate = dateConverter.toDate(_tmp_1);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        final String _tmpTitleNormalised;
                        if (_cursor.isNull(_cursorIndexOfTitleNormalised)) {
                            _tmpTitleNormalised = null;
                        } else {
                            _tmpTitleNormalised = _cursor.getString(_cursorIndexOfTitleNormalised);
                        }

                        final String _tmpAuthorNormalised;
                        if (_cursor.isNull(_cursorIndexOfAuthorNormalised)) {
                            _tmpAuthorNormalised = null;
                        } else {
                            _tmpAuthorNormalised = _cursor.getString(_cursorIndexOfAuthorNormalised);
                        }

                        _item = new PlaylistEntity(_tmpPlaylistId,_tmpThumbnailUrl,_tmpTitle,_tmpAuthor,_tmpIsCreated,_tmpAddedDate,_tmpPosition,_tmpTitleNormalised,_tmpAuthorNormalised);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    // Maps the cursor's current row into a PlaylistEntity. It uses getColumnIndex, which returns
    // -1 for a missing column instead of throwing, so it works for any projection. It does not
    // move the cursor; callers position it first.
    private PlaylistEntity readEntity( final Cursor cursor) {
        final int _cursorIndexOfId = cursor.getColumnIndex("playlist_id");
        final int _cursorIndexOfThumbnailUrl = cursor.getColumnIndex("playlist_thumbnail_url");
        final int _cursorIndexOfTitle = cursor.getColumnIndex("playlist_title");
        final int _cursorIndexOfAuthor = cursor.getColumnIndex("playlist_author");
        final int _cursorIndexOfIsCreated = cursor.getColumnIndex("playlist_is_created");
        final int _cursorIndexOfAddedDate = cursor.getColumnIndex("playlist_added_date");
        final int _cursorIndexOfPosition = cursor.getColumnIndex("playlist_position");
        final int _cursorIndexOfTitleNormalised = cursor.getColumnIndex("playlist_title_normalised");
        final int _cursorIndexOfAuthorNormalised = cursor.getColumnIndex("playlist_author_normalised");
        final String _tmpPlaylistId;
        // A missing column (index -1) and a NULL value both yield null for the string fields.
        if (_cursorIndexOfId == -1 || cursor.isNull(_cursorIndexOfId)) {
            _tmpPlaylistId = null;
        } else {
            _tmpPlaylistId = cursor.getString(_cursorIndexOfId);
        }
        final String _tmpThumbnailUrl;
        if (_cursorIndexOfThumbnailUrl == -1 || cursor.isNull(_cursorIndexOfThumbnailUrl)) {
            _tmpThumbnailUrl = null;
        } else {
            _tmpThumbnailUrl = cursor.getString(_cursorIndexOfThumbnailUrl);
        }
        final String _tmpTitle;
        if (_cursorIndexOfTitle == -1 || cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
        } else {
            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpAuthor;
        if (_cursorIndexOfAuthor == -1 || cursor.isNull(_cursorIndexOfAuthor)) {
            _tmpAuthor = null;
        } else {
            _tmpAuthor = cursor.getString(_cursorIndexOfAuthor);
        }
        final boolean _tmpIsCreated;
        // A missing flag column defaults to false, because a boolean has no null.
        if (_cursorIndexOfIsCreated == -1) {
            _tmpIsCreated = false;
        } else {
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfIsCreated);
            _tmpIsCreated = _tmp != 0;
        }
        final Date _tmpAddedDate;
        // A missing date column yields null without calling the converter. A present but NULL
        // column still goes through the converter.
        if (_cursorIndexOfAddedDate == -1) {
            _tmpAddedDate = null;
        } else {
            final Long _tmp_1;
            if (cursor.isNull(_cursorIndexOfAddedDate)) {
                _tmp_1 = null;
            } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfAddedDate);
            }
            _tmpAddedDate = dateConverter.toDate(_tmp_1);
        }
        final int _tmpPosition;
        // A missing position column defaults to 0. For example, a query selecting only playlist_id
        // and playlist_title produces entities with position 0, created false and a null date.
        if (_cursorIndexOfPosition == -1) {
            _tmpPosition = 0;
        } else {
            _tmpPosition = cursor.getInt(_cursorIndexOfPosition);
        }
        final String _tmpTitleNormalised;
        if (_cursorIndexOfTitleNormalised == -1 || cursor.isNull(_cursorIndexOfTitleNormalised)) {
            _tmpTitleNormalised = null;
        } else {
            _tmpTitleNormalised = cursor.getString(_cursorIndexOfTitleNormalised);
        }
        final String _tmpAuthorNormalised;
        if (_cursorIndexOfAuthorNormalised == -1 || cursor.isNull(_cursorIndexOfAuthorNormalised)) {
            _tmpAuthorNormalised = null;
        } else {
            _tmpAuthorNormalised = cursor.getString(_cursorIndexOfAuthorNormalised);
        }
        return new PlaylistEntity(_tmpPlaylistId,_tmpThumbnailUrl,_tmpTitle,_tmpAuthor,_tmpIsCreated,_tmpAddedDate,_tmpPosition,_tmpTitleNormalised,_tmpAuthorNormalised);
    }

    // Lists extra converter classes that the database must supply for this accessor. Here the list
    // is empty, since the date converter is created directly in the field above.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
