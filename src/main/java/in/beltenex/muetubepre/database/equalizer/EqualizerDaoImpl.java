/*
 * Stores equalizer presets in equalizer_entity_table for Room; each preset is a title, an icon
 * string and five integer band levels. insertAll upserts presets and replaceAll rewrites existing
 * ones matched by title, each batch in one transaction on the shared RoomDatabase. Reads turn
 * cursor rows into EqualizerPreset objects inside Callables handed to RxJava. getPresetsByTitle
 * emits once with at most one match, and getAllPresets emits a title-sorted list again whenever
 * the table changes.
 */
package in.beltenex.muetubepre.database.equalizer;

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

public final class EqualizerDaoImpl implements EqualizerDao {
  /**
   * Shared database: transactions, queries and change tracking for the Flowable all go through it.
   */
  private final RoomDatabase database;

  /**
   * Reused upsert statement; one EqualizerPreset is bound per execution.
   */
  private final EntityInsertionAdapter<EqualizerPreset> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<EqualizerPreset> updateAdapter;

  public EqualizerDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<EqualizerPreset>(database) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an insert that clashes on a unique or primary-key column replaces the
        // stored row instead of failing.
        return "INSERT OR REPLACE INTO `equalizer_entity_table` (`equalizer_preset_title`,`equalizer_preset_icon`,`equalizer_preset_band_1`,`equalizer_preset_band_2`,`equalizer_preset_band_3`,`equalizer_preset_band_4`,`equalizer_preset_band_5`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqualizerPreset value) {
        // A null title is stored as SQL NULL. Such a row can never be matched later by the = or ==
        // title comparisons used for updates and lookups, because comparing with NULL is never
        // true.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIcon());
        }
        // Band levels are ints bound as SQLite integers, and they are read back through getInt.
        stmt.bindLong(3, value.getBand1());
        stmt.bindLong(4, value.getBand2());
        stmt.bindLong(5, value.getBand3());
        stmt.bindLong(6, value.getBand4());
        stmt.bindLong(7, value.getBand5());
      }
    };
    new EntityDeletionOrUpdateAdapter<EqualizerPreset>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `equalizer_entity_table` WHERE `equalizer_preset_title` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqualizerPreset value) {
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
      }
    };
    // replaceAll updates the stored presets through this adapter.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<EqualizerPreset>(database) {
      @Override
      public String createQuery() {
        // The WHERE key is the title, and placeholder 8 repeats the SET title. So replaceAll can
        // change the icon and bands but cannot rename a preset.
        return "UPDATE OR ABORT `equalizer_entity_table` SET `equalizer_preset_title` = ?,`equalizer_preset_icon` = ?,`equalizer_preset_band_1` = ?,`equalizer_preset_band_2` = ?,`equalizer_preset_band_3` = ?,`equalizer_preset_band_4` = ?,`equalizer_preset_band_5` = ? WHERE `equalizer_preset_title` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqualizerPreset value) {
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIcon());
        }
        stmt.bindLong(3, value.getBand1());
        stmt.bindLong(4, value.getBand2());
        stmt.bindLong(5, value.getBand3());
        stmt.bindLong(6, value.getBand4());
        stmt.bindLong(7, value.getBand5());
        // Bound from the same getter as placeholder 1; a preset whose title has no stored row
        // updates nothing.
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
      }
    };
    // Created but not kept; no method here uses it.
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM playlist_entity_table";
        return _query;
      }
    };
    // Created but not kept; no method here uses it.
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM equalizer_entity_table WHERE equalizer_preset_title == ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<EqualizerPreset> entries) {
    // Room guard against running this synchronous write from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    // One transaction covers the batch: a failure in any insert skips setTransactionSuccessful,
    // and endTransaction then rolls all of them back.
    database.beginTransaction();
    try {
      // Row ids are returned in the same order as entries.
      final List<Long> _result = insertionAdapter.insertAndReturnIdsList(entries);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void replaceAll(final List<EqualizerPreset> entry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Each preset runs the UPDATE OR ABORT statement. A constraint error throws and undoes
      // earlier updates in this batch, and the returned changed-row count is dropped.
      updateAdapter.handleMultiple(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Single<List<EqualizerPreset>> getPresetsByTitle(String title) {
    // LIMIT 1 caps the list at one preset, and no match yields an empty list. With no ORDER BY,
    // which row is returned when titles repeat is not fixed by this query.
    final String _sql = "SELECT * FROM equalizer_entity_table WHERE equalizer_preset_title == ? LIMIT 1";
    // The single bind slot is filled here rather than inside call, so the title is fixed when the
    // Single is built.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null title binds NULL, and NULL == NULL is not true in SQL, so a null title always emits
    // an empty list.
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    // Runs the lookup once per subscription. The Callable never returns null, so Room's Single
    // emits a list rather than an empty-result error.
    return RxRoom.createSingle(new Callable<List<EqualizerPreset>>() {
      @Override
      protected void finalize() {
        // The pooled query goes back to Room only when this Callable is garbage collected, which
        // keeps it usable for every subscription.
        _statement.release();
      }

      @Override
      public List<EqualizerPreset> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name, so SELECT * ordering does not matter;
          // getColumnIndexOrThrow fails if the table lacks a column.
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_title");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_icon");
          final int _cursorIndexOfBand1 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_1");
          final int _cursorIndexOfBand2 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_2");
          final int _cursorIndexOfBand3 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_3");
          final int _cursorIndexOfBand4 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_4");
          final int _cursorIndexOfBand5 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_5");
          final List<EqualizerPreset> _result = new ArrayList<EqualizerPreset>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EqualizerPreset _item;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final int _tmpBand1;
            _tmpBand1 = _cursor.getInt(_cursorIndexOfBand1);
            final int _tmpBand2;
            _tmpBand2 = _cursor.getInt(_cursorIndexOfBand2);
            final int _tmpBand3;
            _tmpBand3 = _cursor.getInt(_cursorIndexOfBand3);
            final int _tmpBand4;
            _tmpBand4 = _cursor.getInt(_cursorIndexOfBand4);
            final int _tmpBand5;
            _tmpBand5 = _cursor.getInt(_cursorIndexOfBand5);
            // Arguments follow EqualizerPreset's constructor order: title, icon, then bands 1 to
            // 5.
            _item = new EqualizerPreset(_tmpTitle,_tmpIcon,_tmpBand1,_tmpBand2,_tmpBand3,_tmpBand4,_tmpBand5);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even when mapping throws.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Flowable<List<EqualizerPreset>> getAllPresetsFlowable() {
    // Delegates to the default body declared on EqualizerDao, passing this instance.
    return EqualizerDao.DefaultImpls.getAllPresetsFlowable(this);
  }

  @Override
  public Flowable<List<EqualizerPreset>> getAllPresets() {
    // Sorted ascending by title under SQLite's default binary collation, so case matters: "Rock"
    // sorts before "bass" because uppercase letters have lower codes.
    final String _sql = "SELECT * FROM equalizer_entity_table ORDER BY equalizer_preset_title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits on subscription, then reruns the query and emits a new list after each commit that
    // touches equalizer_entity_table; false means no wrapping transaction.
    return RxRoom.createFlowable(database, false, new String[]{"equalizer_entity_table"}, new Callable<List<EqualizerPreset>>() {
      @Override
      protected void finalize() {
        // Released only on garbage collection because every table change reruns this same
        // statement.
        _statement.release();
      }

      @Override
      public List<EqualizerPreset> call() throws Exception {
        // false uses the cursor directly rather than copying it; null means no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_title");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_icon");
          final int _cursorIndexOfBand1 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_1");
          final int _cursorIndexOfBand2 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_2");
          final int _cursorIndexOfBand3 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_3");
          final int _cursorIndexOfBand4 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_4");
          final int _cursorIndexOfBand5 = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer_preset_band_5");
          // The list is presized to the row count; an empty table emits an empty list.
          final List<EqualizerPreset> _result = new ArrayList<EqualizerPreset>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EqualizerPreset _item;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final int _tmpBand1;
            _tmpBand1 = _cursor.getInt(_cursorIndexOfBand1);
            final int _tmpBand2;
            _tmpBand2 = _cursor.getInt(_cursorIndexOfBand2);
            final int _tmpBand3;
            _tmpBand3 = _cursor.getInt(_cursorIndexOfBand3);
            final int _tmpBand4;
            _tmpBand4 = _cursor.getInt(_cursorIndexOfBand4);
            final int _tmpBand5;
            _tmpBand5 = _cursor.getInt(_cursorIndexOfBand5);
            _item = new EqualizerPreset(_tmpTitle,_tmpIcon,_tmpBand1,_tmpBand2,_tmpBand3,_tmpBand4,_tmpBand5);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even when mapping throws.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Returns an empty list because presets hold only strings and ints, which need no type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
