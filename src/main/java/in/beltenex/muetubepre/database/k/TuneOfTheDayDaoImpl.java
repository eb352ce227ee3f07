/*
 * Reads and writes rows of tune_of_the_day_entity_table through Room. The constructor builds
 * statement adapters over the given database. The insert adapter is kept in a field and used by
 * insertTunes, which writes a whole batch inside one transaction. Reads take two forms: a paging
 * source driven by a query the caller supplies, whose rows are mapped by cursorToEntity, and a
 * coroutine Flow that re-runs a fixed query for the single newest row. Writes and both reads turn
 * the added date into a long and back through the one shared dateConverter.
 */
package in.beltenex.muetubepre.database.k;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.beltenex.muetubepre.database.converter;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TuneOfTheDayDaoImpl implements TuneOfTheDayDao {
    
    /**
     * Every transaction, query and invalidation lookup in this class runs against this database.
     */
    private final RoomDatabase database;
    
    /**
     * Batch insert path; insertTunes is its caller.
     */
    private final EntityInsertionAdapter<TuneOfTheDayEntity> insertAdapter;
    
    /**
     * One instance is shared by the binders and both read paths, so dates are converted the same
     * way going in and coming out.
     */
    private final converter dateConverter = new converter();
    
    public TuneOfTheDayDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds one entity per execution. Parameter positions 1 to 6 follow the column list in
        // createQuery, so reordering one side without the other would write values into the wrong
        // columns.
        insertAdapter = new EntityInsertionAdapter<TuneOfTheDayEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, TuneOfTheDayEntity tune) {
                // When the converter yields null the column gets SQL NULL; passing a null Long to
                // bindLong would throw on unboxing.
                Long addedMillis = dateConverter.toTimestamp(tune.getAddedDate());
                if (addedMillis == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, addedMillis);
                }
                // Each string field follows the same pattern: null becomes SQL NULL, otherwise the
                // value is bound as text.
                if (tune.getTuneId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, tune.getTuneId());
                }
                if (tune.getTuneTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, tune.getTuneTitle());
                }
                if (tune.getTuneTitleNormalised() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, tune.getTuneTitleNormalised());
                }
                if (tune.getTuneArtist() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, tune.getTuneArtist());
                }
                if (tune.getTuneArtistNormalised() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, tune.getTuneArtistNormalised());
                }
            }
            
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that clashes with an existing one on a unique or primary
                // key deletes the old row first, so inserting the same tune again overwrites it
                // rather than failing.
                return "INSERT OR REPLACE INTO `tune_of_the_day_entity_table`"
                        + " (`tune_added_date`,`tune_id`,`tune_title`,`tune_title_normalised`,`tune_artist`,`tune_artist_normalised`)"
                        + " VALUES (?,?,?,?,?,?)";
            }
        };
        // Binds only the id, matching the single placeholder in the WHERE clause.
        new EntityDeletionOrUpdateAdapter<TuneOfTheDayEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, TuneOfTheDayEntity value) {
                if (value.getTuneId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getTuneId());
                }
            }
            
            @Override
            public String createQuery() {
                return "DELETE FROM `tune_of_the_day_entity_table` WHERE `tune_id` = ?";
            }
        };
        // Seven parameters: the six SET values in column order, then the entity's id again for the
        // WHERE clause. Because the same id fills positions 2 and 7, the targeted row is the one
        // that already carries that id.
        new EntityDeletionOrUpdateAdapter<TuneOfTheDayEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, TuneOfTheDayEntity value) {
                Long addedDateMillis = dateConverter.toTimestamp(value.getAddedDate());
                if (addedDateMillis == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, addedDateMillis);
                }
                if (value.getTuneId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTuneId());
                }
                if (value.getTuneTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTuneTitle());
                }
                if (value.getTuneTitleNormalised() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getTuneTitleNormalised());
                }
                if (value.getTuneArtist() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getTuneArtist());
                }
                if (value.getTuneArtistNormalised() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getTuneArtistNormalised());
                }
                if (value.getTuneId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getTuneId());
                }
            }
            
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation undoes this statement and raises an error,
                // while earlier changes in the transaction are kept.
                return "UPDATE OR ABORT `tune_of_the_day_entity_table` SET `tune_added_date` = ?,`tune_id` = ?,`tune_title` = ?,`tune_title_normalised` = ?,`tune_artist` = ?,`tune_artist_normalised` = ? WHERE `tune_id` = ?";
            }
        };
        // Removes every row of the table when executed.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM tune_of_the_day_entity_table";
            }
        };
    }
    
    /**
     * Declares no required type converters; the date conversion uses the converter instance this
     * class creates itself.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
    
    @Override
    public List<Long> insertTunes(List<TuneOfTheDayEntity> listOfTunes) {
        // Room rejects this blocking call when it is made from inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        // Uses one transaction for the whole list. Either all rows are written, or an exception
        // skips setTransactionSuccessful and endTransaction rolls every row back.
        this.database.beginTransaction();
        List<Long> insertedRowIds;
        try {
            // Returns one row id per input entity, in list order. For example, three tunes give
            // three ids, and an empty list gives an empty result.
            insertedRowIds = insertAdapter.insertAndReturnIdsList(listOfTunes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return insertedRowIds;
    }
    
    @Override
    public PagingSource<Integer, TuneOfTheDayEntity> getPagedTunes(SupportSQLiteQuery supportQuery) {
        // Builds a DataSource.Factory and converts it to a PagingSource. Each create() gives a
        // fresh LimitOffsetDataSource, which counts and pages the caller's query with LIMIT and
        // OFFSET.
        return (PagingSource) new DataSource.Factory<Integer, TuneOfTheDayEntity>() {
            @Override
            public androidx.room.paging.LimitOffsetDataSource<TuneOfTheDayEntity> create() {
                // The first false leaves page loads outside a transaction. The table name list
                // decides which writes invalidate the source and force a reload.
                return new androidx.room.paging.LimitOffsetDataSource<TuneOfTheDayEntity>((RoomDatabase) database, supportQuery, false, false,
                        new String[]{"tune_of_the_day_entity_table"}) {
                    @Override
                    protected List<TuneOfTheDayEntity> convertRows(Cursor cursor) {
                        // Presizes the list to the page's row count. Rows go through
                        // cursorToEntity, which tolerates absent columns because the caller's
                        // query may select only some of them.
                        List<TuneOfTheDayEntity> returnList = new ArrayList<TuneOfTheDayEntity>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            returnList.add(cursorToEntity(cursor));
                        }
                        return returnList;
                    }
                };
            }
        }.asPagingSourceFactory().invoke();
    }
    
    @Override
    public Flow<TuneOfTheDayEntity> observeAllTunes() {
        // Sorting newest date first with LIMIT 1 yields at most one row. For example, rows dated
        // 100 and 200 give the row dated 200.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM tune_of_the_day_entity_table ORDER BY tune_added_date DESC LIMIT 1", 0);
        // createFlow re-runs the callable after writes to the listed table and emits the newest
        // row each time. The false means the read is not wrapped in a transaction.
        return CoroutinesRoom.createFlow(database, false, new String[]{"tune_of_the_day_entity_table"}, new Callable<TuneOfTheDayEntity>() {
            @Override
            public TuneOfTheDayEntity call() throws Exception {
                // Stays null when the table is empty, so the flow emits null in that case.
                TuneOfTheDayEntity entity = null;
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Unlike cursorToEntity, a missing column throws here, since the fixed SELECT
                    // * must return all six columns.
                    final int tuneAddedDateColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tune_added_date");
                    final int tuneIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tune_id");
                    final int tuneTitleColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tune_title");
                    final int tuneTitleNormalisedColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tune_title_normalised");
                    final int tuneArtistColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tune_artist");
                    final int tuneArtistNormalisedColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tune_artist_normalised");
                    // Only the first row is read; the LIMIT 1 guarantees there is no other.
                    if (cursor.moveToFirst()) {
                        Long millis = null;
                        if (!cursor.isNull(tuneAddedDateColumnIndex)) {
                            millis = cursor.getLong(tuneAddedDateColumnIndex);
                        }
                        // A NULL date column reaches the converter as a null Long rather than as
                        // 0.
                        final Date tuneAddedDate = dateConverter.toDate(millis);
                        final String tuneId = cursor.isNull(tuneIdColumnIndex) ? null : cursor.getString(tuneIdColumnIndex);
                        final String tuneTitle = cursor.isNull(tuneTitleColumnIndex) ? null : cursor.getString(tuneTitleColumnIndex);
                        final String tuneTitleNormalised = cursor.isNull(tuneTitleNormalisedColumnIndex) ? null : cursor.getString(tuneTitleNormalisedColumnIndex);
                        final String tuneArtist = cursor.isNull(tuneArtistColumnIndex) ? null : cursor.getString(tuneArtistColumnIndex);
                        final String tuneArtistNormalised = cursor.isNull(tuneArtistNormalisedColumnIndex) ? null : cursor.getString(tuneArtistNormalisedColumnIndex);
                        entity = new TuneOfTheDayEntity(tuneAddedDate, tuneId, tuneTitle, tuneTitleNormalised, tuneArtist, tuneArtistNormalised);
                    }
                    return entity;
                } finally {
                    // Closed in finally so that a mapping failure does not leave the cursor open.
                    cursor.close();
                }
            }
            
            @Override
            protected void finalize() {
                // Returns the acquired query object to Room's pool when this callable is
                // finalized.
                query.release();
            }
        });
    }
    
    /**
     * Maps the cursor's current row and looks up columns by name on every call. A column absent
     * from the result (index -1) leaves its field null instead of throwing.
     */
    private TuneOfTheDayEntity cursorToEntity(Cursor cursor) {
        
        final int tuneAddedDateColumnIndex = cursor.getColumnIndex("tune_added_date");
        final int tuneIdColumnIndex = cursor.getColumnIndex("tune_id");
        final int tuneTitleColumnIndex = cursor.getColumnIndex("tune_title");
        final int tuneTitleNormalisedColumnIndex = cursor.getColumnIndex("tune_title_normalised");
        final int tuneArtistColumnIndex = cursor.getColumnIndex("tune_artist");
        final int tuneArtistNormalisedColumnIndex = cursor.getColumnIndex("tune_artist_normalised");
        
        Date tuneAddedDate;
        // An absent date column skips the converter entirely, while a present but NULL column
        // passes null to it.
        if (tuneAddedDateColumnIndex != -1) {
            Long millis = null;
            if (!cursor.isNull(tuneAddedDateColumnIndex)) {
                millis = cursor.getLong(tuneAddedDateColumnIndex);
            }
            tuneAddedDate = dateConverter.toDate(millis);
        } else {
            tuneAddedDate = null;
        }
        
        String tuneId = null;
        // The -1 check must come first, since calling isNull with index -1 is not a valid column
        // access.
        if (tuneIdColumnIndex != -1 && !cursor.isNull(tuneIdColumnIndex)) {
            tuneId = cursor.getString(tuneIdColumnIndex);
        }
        
        String tuneTitle = null;
        if (tuneTitleColumnIndex != -1 && !cursor.isNull(tuneTitleColumnIndex)) {
            tuneTitle = cursor.getString(tuneTitleColumnIndex);
        }
        
        String tuneTitleNormalised = null;
        if (tuneTitleNormalisedColumnIndex != -1 && !cursor.isNull(tuneTitleNormalisedColumnIndex)) {
            tuneTitleNormalised = cursor.getString(tuneTitleNormalisedColumnIndex);
        }
    
        String tuneArtist = null;
        if (tuneArtistColumnIndex != -1 && !cursor.isNull(tuneArtistColumnIndex)) {
            tuneArtist = cursor.getString(tuneArtistColumnIndex);
        }
    
        String tuneArtistNormalised = null;
        if (tuneArtistNormalisedColumnIndex != -1 && !cursor.isNull(tuneArtistNormalisedColumnIndex)) {
            tuneArtistNormalised = cursor.getString(tuneArtistNormalisedColumnIndex);
        }
        
        // Fields are passed in the same order the constructor call in observeAllTunes uses.
        return new TuneOfTheDayEntity(tuneAddedDate, tuneId, tuneTitle, tuneTitleNormalised, tuneArtist, tuneArtistNormalised);
        
    }
    
}
