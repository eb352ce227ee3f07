/*
 * Stores and reads playlist history rows in the table previous_history_playlists_entity_table,
 * with every operation going through one shared RoomDatabase. Writes use statement adapters and
 * shared statements built once in the constructor. Each write first checks that it is not inside a
 * suspending transaction, then runs in its own transaction that is ended in a finally block. Reads
 * bind a pooled RoomSQLiteQuery and turn cursor rows into PlaylistHistoryEntity objects, using one
 * date converter to map the stored long timestamp to a Date and back. Results come back directly,
 * as a coroutine Flow, as an Rx Single, or as a PagingSource over a query the caller supplies.
 */
package in.beltenex.muetubepre.database.playlisthistory;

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

import io.reactivex.Single;

import in.beltenex.muetubepre.database.converter;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class PreviousHistoryPlaylistDaoImpl implements PlaylistDao {
    /**
     * The database that owns every transaction, statement and query in this class; all adapters
     * below are bound to it.
     */
    private final RoomDatabase __db;

    /**
     * Used only by insertPlaylists; its SQL and binding order are fixed in the constructor.
     */
    private final EntityInsertionAdapter<PlaylistHistoryEntity> __insertionAdapterOfPlaylistHistoryEntity;

    /**
     * One converter instance is shared by the bind methods and all cursor readers, so the added
     * date is written and read back with the same mapping.
     */
    private final converter __dateConverter = new converter();

    /**
     * Binds only the playlist id, so a delete through this adapter matches rows by id alone,
     * whatever the entity's other fields hold.
     */
    private final EntityDeletionOrUpdateAdapter<PlaylistHistoryEntity> __deletionAdapterOfPlaylistHistoryEntity;

    /**
     * Used by replacePlaylists; every column is rewritten from the entity, and the row is chosen
     * by playlist_id.
     */
    private final EntityDeletionOrUpdateAdapter<PlaylistHistoryEntity> __updateAdapterOfPlaylistHistoryEntity;

    /**
     * Acquired and released around each updateThumbnailUrl call, so the compiled statement is
     * reused between calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateThumbnailUrl;

    /**
     * Same acquire and release pattern as the thumbnail statement, used by deleteAllPlaylists.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllPlaylists;

    /**
     * Builds every adapter and shared statement up front; each one supplies its SQL through
     * createQuery rather than compiling it here.
     */
    public PreviousHistoryPlaylistDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlaylistHistoryEntity = new EntityInsertionAdapter<PlaylistHistoryEntity>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means that when a new row would break a uniqueness constraint,
                // SQLite deletes the clashing row and inserts the new one, so re-adding a playlist
                // overwrites all its stored fields instead of failing.
                return "INSERT OR REPLACE INTO `previous_history_playlists_entity_table` (`playlist_id`,`playlist_thumbnail_url`,`playlist_title`,`playlist_author`,`playlist_added_date`,`playlist_title_normalised`,`playlist_author_normalised`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistHistoryEntity entity) {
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
                // The Date is turned into a Long through the shared converter; when the converter
                // returns null, the column stores SQL NULL.
                final Long _tmp = __dateConverter.toTimestamp(entity.getAddedDate());
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp);
                }
                if (entity.getTitleNormalised() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTitleNormalised());
                }
                if (entity.getAuthorNormalised() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getAuthorNormalised());
                }
            }
        };
        this.__deletionAdapterOfPlaylistHistoryEntity = new EntityDeletionOrUpdateAdapter<PlaylistHistoryEntity>(__db) {
            @Override
            public String createQuery() {
                // Only playlist_id is compared, so two entities with the same id delete the same
                // row.
                return "DELETE FROM `previous_history_playlists_entity_table` WHERE `playlist_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistHistoryEntity entity) {
                if (entity.getPlaylistId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getPlaylistId());
                }
            }
        };
        // The two unnamed delete statements further below are created but never kept.
        this.__updateAdapterOfPlaylistHistoryEntity = new EntityDeletionOrUpdateAdapter<PlaylistHistoryEntity>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT makes a constraint violation throw and undo this statement's
                // changes. Placeholder 8 is the WHERE key, separate from placeholder 1, which sets
                // the id column.
                return "UPDATE OR ABORT `previous_history_playlists_entity_table` SET `playlist_id` = ?,`playlist_thumbnail_url` = ?,`playlist_title` = ?,`playlist_author` = ?,`playlist_added_date` = ?,`playlist_title_normalised` = ?,`playlist_author_normalised` = ? WHERE `playlist_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistHistoryEntity entity) {
                // Placeholders 1 and 8 both take the entity's own id, so the id column is
                // rewritten with the value it already has, and the update cannot move a row to a
                // new id.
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
                final Long _tmp = __dateConverter.toTimestamp(entity.getAddedDate());
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp);
                }
                if (entity.getTitleNormalised() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTitleNormalised());
                }
                if (entity.getAuthorNormalised() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getAuthorNormalised());
                }
                // The eighth placeholder selects the row; if it is null, the WHERE comparison with
                // NULL is never true, so nothing is updated.
                if (entity.getPlaylistId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getPlaylistId());
                }
            }
        };
        this.__preparedStmtOfUpdateThumbnailUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The thumbnail goes to placeholder 1 and the id to placeholder 2;
                // updateThumbnailUrl binds them in that order. In SQLite, == means the same as =.
                final String _query = "UPDATE previous_history_playlists_entity_table SET playlist_thumbnail_url = ? WHERE playlist_id == ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllPlaylists = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, this removes every row in the table.
                final String _query = "DELETE FROM previous_history_playlists_entity_table";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM previous_history_playlists_entity_table WHERE playlist_id == ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM previous_history_playlists_entity_table WHERE playlist_added_date < ?";
                return _query;
            }
        };
    }

    // Reads one row; columns missing from the cursor are read as null.
    private PlaylistHistoryEntity __entityCursorConverter_PlaylistHistoryEntity(Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor lacks, unlike getColumnIndexOrThrow in
        // the other readers. That lets the paged read accept a caller query that selects only some
        // columns.
        final int _cursorIndexOfPlaylistId = cursor.getColumnIndex("playlist_id");
        final int _cursorIndexOfPlaylistThumbnailUrl = cursor.getColumnIndex("playlist_thumbnail_url");
        final int _cursorIndexOfPlaylistTitle = cursor.getColumnIndex("playlist_title");
        final int _cursorIndexOfPlaylistAuthor = cursor.getColumnIndex("playlist_author");
        final int _cursorIndexOfPlaylistAddedDate = cursor.getColumnIndex("playlist_added_date");
        final int _cursorIndexOfPlaylistTitleNormalised = cursor.getColumnIndex("playlist_title_normalised");
        final int _cursorIndexOfPlaylistAuthorNormalised = cursor.getColumnIndex("playlist_author_normalised");
        final String _tmpPlaylistId;
        if (_cursorIndexOfPlaylistId == -1) {
            _tmpPlaylistId = null;
        } else {
            if (cursor.isNull(_cursorIndexOfPlaylistId)) {
                _tmpPlaylistId = null;
            } else {
                _tmpPlaylistId = cursor.getString(_cursorIndexOfPlaylistId);
            }
        }
        final String _tmpThumbnailUrl;
        if (_cursorIndexOfPlaylistThumbnailUrl == -1) {
            _tmpThumbnailUrl = null;
        } else {
            if (cursor.isNull(_cursorIndexOfPlaylistThumbnailUrl)) {
                _tmpThumbnailUrl = null;
            } else {
                _tmpThumbnailUrl = cursor.getString(_cursorIndexOfPlaylistThumbnailUrl);
            }
        }
        final String _tmpTitle;
        if (_cursorIndexOfPlaylistTitle == -1) {
            _tmpTitle = null;
        } else {
            if (cursor.isNull(_cursorIndexOfPlaylistTitle)) {
                _tmpTitle = null;
            } else {
                _tmpTitle = cursor.getString(_cursorIndexOfPlaylistTitle);
            }
        }
        final String _tmpAuthor;
        if (_cursorIndexOfPlaylistAuthor == -1) {
            _tmpAuthor = null;
        } else {
            if (cursor.isNull(_cursorIndexOfPlaylistAuthor)) {
                _tmpAuthor = null;
            } else {
                _tmpAuthor = cursor.getString(_cursorIndexOfPlaylistAuthor);
            }
        }
        final Date _tmpAddedDate_1;
        // An absent column skips the converter entirely, while a present NULL column passes null
        // to toDate.
        if (_cursorIndexOfPlaylistAddedDate == -1) {
            _tmpAddedDate_1 = null;
        } else {
            final Long _tmpAddedDate;
            if (cursor.isNull(_cursorIndexOfPlaylistAddedDate)) {
                _tmpAddedDate = null;
            } else {
                _tmpAddedDate = cursor.getLong(_cursorIndexOfPlaylistAddedDate);
            }
            // The converter receives the raw Long, which is null for a NULL column, and decides
            // the resulting Date.
            _tmpAddedDate_1 = __dateConverter.toDate(_tmpAddedDate);
        }
        final String _tmpTitleNormalised;
        if (_cursorIndexOfPlaylistTitleNormalised == -1) {
            _tmpTitleNormalised = null;
        } else {
            if (cursor.isNull(_cursorIndexOfPlaylistTitleNormalised)) {
                _tmpTitleNormalised = null;
            } else {
                _tmpTitleNormalised = cursor.getString(_cursorIndexOfPlaylistTitleNormalised);
            }
        }
        final String _tmpAuthorNormalised;
        if (_cursorIndexOfPlaylistAuthorNormalised == -1) {
            _tmpAuthorNormalised = null;
        } else {
            if (cursor.isNull(_cursorIndexOfPlaylistAuthorNormalised)) {
                _tmpAuthorNormalised = null;
            } else {
                _tmpAuthorNormalised = cursor.getString(_cursorIndexOfPlaylistAuthorNormalised);
            }
        }
        return new PlaylistHistoryEntity(_tmpPlaylistId,_tmpThumbnailUrl,_tmpTitle,_tmpAuthor,_tmpAddedDate_1,_tmpTitleNormalised,_tmpAuthorNormalised);
    }

    @Override
    public List<Long> insertPlaylists(final List<PlaylistHistoryEntity> playlists) {
        // Throws if called from inside a suspending (coroutine) transaction, where a blocking
        // transaction must not be nested.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one row id per entity, in list order, so three entities yield three ids and
            // an empty list yields an empty list. A row replaced by INSERT OR REPLACE gets a fresh
            // row id.
            final List<Long> _result = this.__insertionAdapterOfPlaylistHistoryEntity.insertAndReturnIdsList(playlists);
            // If any insert throws, this line is skipped and endTransaction rolls back every
            // insert in the batch, so the list is stored all or nothing.
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void replacePlaylists(final List<PlaylistHistoryEntity> playlists) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Each entity in the list is updated by its playlist_id and nothing is inserted.
            // Entities whose id is not in the table change nothing, and an empty list leaves the
            // table as it is.
            this.__updateAdapterOfPlaylistHistoryEntity.handleMultiple(playlists);
            // The updates commit together; an exception from one entity rolls back the updates
            // already applied to the others.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Flow<PlaylistHistoryEntity> observeAllPlaylists() {
        // LIMIT 1 with no ORDER BY means SQLite alone decides which row comes first, so callers
        // get at most one arbitrary row.
        final String _sql = "SELECT * FROM previous_history_playlists_entity_table LIMIT 1";
        // Takes a statement from Room's pool with zero arguments; it is kept for the life of the
        // flow because the callable runs again on each change.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // inTransaction is false, and the table name is watched, so the callable reruns and the
        // flow emits a fresh value after every committed change to that table, including inserts,
        // updates and deletes from this class.
        return CoroutinesRoom.createFlow(this.__db, false, new String[] {"previous_history_playlists_entity_table"}, new Callable<PlaylistHistoryEntity>() {
            @Override
            public PlaylistHistoryEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Looking up each column once before reading makes a missing column fail right
                    // away with an exception instead of reading a wrong index.
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfPlaylistThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_thumbnail_url");
                    final int _cursorIndexOfPlaylistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
                    final int _cursorIndexOfPlaylistAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
                    final int _cursorIndexOfPlaylistAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_added_date");
                    final int _cursorIndexOfPlaylistTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title_normalised");
                    final int _cursorIndexOfPlaylistAuthorNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author_normalised");
                    final PlaylistHistoryEntity _result;
                    // On an empty table moveToFirst is false and the flow emits null, for example
                    // right after deleteAllPlaylists.
                    if (_cursor.moveToFirst()) {
                        final String _tmpPlaylistId;
                        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                            _tmpPlaylistId = null;
                        } else {
                            _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
                        }
                        final String _tmpThumbnailUrl;
                        if (_cursor.isNull(_cursorIndexOfPlaylistThumbnailUrl)) {
                            _tmpThumbnailUrl = null;
                        } else {
                            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfPlaylistThumbnailUrl);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfPlaylistTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfPlaylistTitle);
                        }
                        final String _tmpAuthor;
                        if (_cursor.isNull(_cursorIndexOfPlaylistAuthor)) {
                            _tmpAuthor = null;
                        } else {
                            _tmpAuthor = _cursor.getString(_cursorIndexOfPlaylistAuthor);
                        }
                        final Long _tmpAddedDate;
                        if (_cursor.isNull(_cursorIndexOfPlaylistAddedDate)) {
                            _tmpAddedDate = null;
                        } else {
                            _tmpAddedDate = _cursor.getLong(_cursorIndexOfPlaylistAddedDate);
                        }
                        final Date _tmpAddedDate_1 = __dateConverter.toDate(_tmpAddedDate);
                        final String _tmpTitleNormalised;
                        if (_cursor.isNull(_cursorIndexOfPlaylistTitleNormalised)) {
                            _tmpTitleNormalised = null;
                        } else {
                            _tmpTitleNormalised = _cursor.getString(_cursorIndexOfPlaylistTitleNormalised);
                        }
                        final String _tmpAuthorNormalised;
                        if (_cursor.isNull(_cursorIndexOfPlaylistAuthorNormalised)) {
                            _tmpAuthorNormalised = null;
                        } else {
                            _tmpAuthorNormalised = _cursor.getString(_cursorIndexOfPlaylistAuthorNormalised);
                        }
                        _result = new PlaylistHistoryEntity(_tmpPlaylistId,_tmpThumbnailUrl,_tmpTitle,_tmpAuthor,_tmpAddedDate_1,_tmpTitleNormalised,_tmpAuthorNormalised);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every run, even one that throws, while the pooled
                    // statement stays open for later reruns.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement goes back to the pool only when the callable object is finalized,
                // since every emission reuses it.
                _statement.release();
            }
        });
    }

    @Override
    public void updateThumbnailUrl(final String playlistId, final String thumbnailUrl) {
        // Arguments are bound before the transaction starts; only the execution happens inside it.
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateThumbnailUrl.acquire();
        int _argIndex = 1;
        if (thumbnailUrl == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, thumbnailUrl);
        }
        _argIndex = 2;
        // A null id binds NULL, and playlist_id == NULL is never true in SQL, so the call changes
        // no row.
        if (playlistId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, playlistId);
        }
        this.__db.beginTransaction();
        try {
            // The count of changed rows is ignored, so an unknown id completes silently with
            // nothing updated.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Releasing in finally returns the compiled statement for reuse even when execution
            // throws.
            this.__preparedStmtOfUpdateThumbnailUrl.release(_stmt);
        }
    }

    @Override
    public void deleteAllPlaylists() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllPlaylists.acquire();
        this.__db.beginTransaction();
        try {
            // The delete commits inside the transaction, after which watchers of the table, such
            // as the flow from observeAllPlaylists, run their query again.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllPlaylists.release(_stmt);
        }
    }

    @Override
    public PagingSource<Integer, PlaylistHistoryEntity> selectPlaylistsPaged(
          final SupportSQLiteQuery query) {

        // Builds a legacy DataSource.Factory and converts it with
        // asPagingSourceFactory().invoke(), so each call returns a new PagingSource over the
        // caller's query.
        return new DataSource.Factory<Integer, PlaylistHistoryEntity>() {
            @Override
            public LimitOffsetDataSource<PlaylistHistoryEntity> create() {
                // LimitOffsetDataSource counts rows by wrapping the query in a COUNT query and
                // loads pages by wrapping it with LIMIT and OFFSET. It watches the named table so
                // that changes invalidate the source.
                return new LimitOffsetDataSource<PlaylistHistoryEntity>(__db, query, false, false, "previous_history_playlists_entity_table") {
                    @Override
                    protected List<PlaylistHistoryEntity> convertRows(Cursor cursor) {
                        // The list is sized to the page's row count; moveToNext starts from before
                        // the first row and visits each row once.
                        final List<PlaylistHistoryEntity> _result = new ArrayList<PlaylistHistoryEntity>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final PlaylistHistoryEntity _item;
                            // Uses the tolerant converter because the caller's SELECT may leave
                            // out columns, which then come back as null fields.
                            _item = __entityCursorConverter_PlaylistHistoryEntity(cursor);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        }.asPagingSourceFactory().invoke();
    }

    @Override
    public Single<List<PlaylistHistoryEntity>> observePlaylistsById(final String playlistId) {
        // LIMIT 1 means the list holds either no entity or exactly one.
        final String _sql = "SELECT * FROM previous_history_playlists_entity_table WHERE playlist_id == ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, which matches no row under ==, so the Single emits an empty list.
        if (playlistId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, playlistId);
        }
        // The query runs each time the Single is subscribed to, and unlike the flow it does not
        // rerun on table changes. Because the callable always returns a list, never null, the
        // Single succeeds with a possibly empty list.
        return RxRoom.createSingle(new Callable<List<PlaylistHistoryEntity>>() {
            @Override
            public List<PlaylistHistoryEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfPlaylistThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_thumbnail_url");
                    final int _cursorIndexOfPlaylistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title");
                    final int _cursorIndexOfPlaylistAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author");
                    final int _cursorIndexOfPlaylistAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_added_date");
                    final int _cursorIndexOfPlaylistTitleNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_title_normalised");
                    final int _cursorIndexOfPlaylistAuthorNormalised = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_author_normalised");
                    // Presized to the cursor count, which LIMIT 1 caps at one.
                    final List<PlaylistHistoryEntity> _result = new ArrayList<PlaylistHistoryEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PlaylistHistoryEntity _item;
                        final String _tmpPlaylistId;
                        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                            _tmpPlaylistId = null;
                        } else {
                            _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
                        }
                        final String _tmpThumbnailUrl;
                        if (_cursor.isNull(_cursorIndexOfPlaylistThumbnailUrl)) {
                            _tmpThumbnailUrl = null;
                        } else {
                            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfPlaylistThumbnailUrl);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfPlaylistTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfPlaylistTitle);
                        }
                        final String _tmpAuthor;
                        if (_cursor.isNull(_cursorIndexOfPlaylistAuthor)) {
                            _tmpAuthor = null;
                        } else {
                            _tmpAuthor = _cursor.getString(_cursorIndexOfPlaylistAuthor);
                        }
                        final Long _tmpAddedDate;
                        if (_cursor.isNull(_cursorIndexOfPlaylistAddedDate)) {
                            _tmpAddedDate = null;
                        } else {
                            _tmpAddedDate = _cursor.getLong(_cursorIndexOfPlaylistAddedDate);
                        }
                        // The Long is null when the column is NULL; the converter decides what
                        // Date that becomes.
                        final Date _tmpAddedDate_1 = __dateConverter.toDate(_tmpAddedDate);
                        final String _tmpTitleNormalised;
                        if (_cursor.isNull(_cursorIndexOfPlaylistTitleNormalised)) {
                            _tmpTitleNormalised = null;
                        } else {
                            _tmpTitleNormalised = _cursor.getString(_cursorIndexOfPlaylistTitleNormalised);
                        }
                        final String _tmpAuthorNormalised;
                        if (_cursor.isNull(_cursorIndexOfPlaylistAuthorNormalised)) {
                            _tmpAuthorNormalised = null;
                        } else {
                            _tmpAuthorNormalised = _cursor.getString(_cursorIndexOfPlaylistAuthorNormalised);
                        }
                        _item = new PlaylistHistoryEntity(_tmpPlaylistId,_tmpThumbnailUrl,_tmpTitle,_tmpAuthor,_tmpAddedDate_1,_tmpTitleNormalised,_tmpAuthorNormalised);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally releases the cursor even if a column lookup or conversion
                    // throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement is returned when the callable is finalized, because each
                // new subscription runs the same bound statement again.
                _statement.release();
            }
        });
    }

    /**
     * Reports no converter classes to be supplied from outside; the date converter used here is
     * constructed directly in this class.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
