/*
 * Keeps radio locations in Room's radio_location_entity_table, one row per location with a name, a
 * serialized name and a selected flag, and maps each row to a RadioLocationEntityModel. Insert,
 * delete and flag updates each run in their own transaction on the shared RoomDatabase, through an
 * adapter or a reused compiled statement. Reads copy cursor rows into new models and turn the
 * stored integer flag back into a boolean, with nonzero meaning true. The Flowable and the
 * LiveData search refresh whenever Room invalidates the table, while the Single runs its query
 * once for each subscription.
 */
package in.beltenex.muetubepre.database.radio.location;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class RadioLocationDaoImpl implements RadioLocationDao {
  /**
   * The single connection behind every write and read here; all transactions begin and end on it.
   */
  private final RoomDatabase database;

  /**
   * INSERT OR IGNORE skips any row that would break a key or uniqueness constraint on the table,
   * so one such location does not stop the rest of the list from being written.
   */
  private final EntityInsertionAdapter<RadioLocationEntityModel> insertionAdapter;

  /**
   * Only the entity's name selects the row to remove; its other fields are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<RadioLocationEntityModel> deletionAdapter;

  /**
   * Locates the row by name and writes all three columns back.
   */
  private final EntityDeletionOrUpdateAdapter<RadioLocationEntityModel> updateAdapter;

  /**
   * A compiled UPDATE shared across calls; each use acquires it, binds its two arguments and must
   * release it so the statement can be reused.
   */
  private final SharedSQLiteStatement updateSelectedStatement;

  public RadioLocationDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<RadioLocationEntityModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `radio_location_entity_table` (`name`,`serialized_name`,`selected`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioLocationEntityModel value) {
        // bindString on the Android statement does not take null, so a missing string is bound
        // with bindNull.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getSerializedName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSerializedName());
        }
        final int _tmp;
        // The flag is written as 1 for true and 0 for false because SQLite stores booleans as
        // integers.
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    // Deletion adapter
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RadioLocationEntityModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `radio_location_entity_table` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioLocationEntityModel value) {
        // Binding NULL here means the WHERE clause compares name = NULL, which is never true, so
        // an entity with a null name removes no row.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<RadioLocationEntityModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `radio_location_entity_table` SET `name` = ?,`serialized_name` = ?,`selected` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioLocationEntityModel value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getSerializedName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSerializedName());
        }
        final int _tmp;
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // The WHERE value comes from the same getName call that fills parameter 1, so a row keeps
        // its name under this update; only serialized_name and selected can change.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
      }
    };
    // Statement clearing the table; created but not kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM radio_location_entity_table";
        return _query;
      }
    };
    this.updateSelectedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE radio_location_entity_table SET selected = ? WHERE name == ?";
        return _query;
      }
    };
    // Statement setting the selection of every row; created but not kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE radio_location_entity_table SET selected = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<RadioLocationEntityModel> entity) {
    // Room's check that this blocking write is not running inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    // All entities are inserted in one transaction, so an exception partway through skips
    // setTransactionSuccessful and endTransaction undoes the rows already written; an empty list
    // writes nothing.
    database.beginTransaction();
    try {
      insertionAdapter.insert(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(List<RadioLocationEntityModel> entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the DELETE once for each entity in the list; entities with no matching row are passed
      // over without error.
      deletionAdapter.handleMultiple(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateSelected(String name, boolean state) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateSelectedStatement.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = state ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    // Binding happens before the transaction begins, and the finally block releases the shared
    // statement even if executeUpdateDelete throws, so later callers can still acquire it.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateSelectedStatement.release(_stmt);
    }
  }

  @Override
  public io.reactivex.Flowable<List<RadioLocationEntityModel>> getAllSelectedGenresFlowable(boolean selected) {
    final String _sql = "SELECT * FROM radio_location_entity_table WHERE selected = ? ORDER BY name ASC";
    // This query object is shared by every rerun of the callable, so it is kept until finalize
    // releases it rather than released after one read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return RxRoom.createFlowable(database, false, new String[]{"radio_location_entity_table"}, new Callable<List<RadioLocationEntityModel>>() {
      @Override
      public List<RadioLocationEntityModel> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          // The column lookups throw if an expected column is absent, so a changed table shape
          // shows up as an error instead of misread values.
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfSelected = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
          // The list is sized to the cursor's row count; no matching rows gives an empty list, not
          // null.
          final List<RadioLocationEntityModel> _result = new ArrayList<RadioLocationEntityModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RadioLocationEntityModel _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSerializedName;
            if (_cursor.isNull(_cursorIndexOfSerializedName)) {
              _tmpSerializedName = null;
            } else {
              _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
            }
            final boolean _tmpSelected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
            _tmpSelected = _tmp_1 != 0;
            _item = new RadioLocationEntityModel(_tmpName,_tmpSerializedName,_tmpSelected);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<RadioLocationEntityModel>> getSingleListOfSelected(boolean selected) {
    final String _sql = "SELECT * FROM radio_location_entity_table WHERE selected LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = selected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return RxRoom.createSingle(new Callable<List<RadioLocationEntityModel>>() {
      @Override
      public List<RadioLocationEntityModel> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfSelected = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
          final List<RadioLocationEntityModel> _result = new ArrayList<RadioLocationEntityModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RadioLocationEntityModel _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSerializedName;
            if (_cursor.isNull(_cursorIndexOfSerializedName)) {
              _tmpSerializedName = null;
            } else {
              _tmpSerializedName = _cursor.getString(_cursorIndexOfSerializedName);
            }
            final boolean _tmpSelected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
            _tmpSelected = _tmp_1 != 0;
            _item = new RadioLocationEntityModel(_tmpName,_tmpSerializedName,_tmpSelected);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<RadioLocationEntityModel>> search(androidx.sqlite.db.SupportSQLiteQuery query) {
    return database.getInvalidationTracker().createLiveData(new String[]{"radio_location_entity_table"}, false, new Callable<List<RadioLocationEntityModel>>() {
      @Override
      public List<RadioLocationEntityModel> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, query, false, null);
        try {
          final List<RadioLocationEntityModel> _tmpList = new ArrayList<RadioLocationEntityModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RadioLocationEntityModel _item;
            // The generic mapper is used because an arbitrary query may return only some of the
            // columns.
            _item = entityFromCursor(_cursor);
            _tmpList.add(_item);
          }
          return _tmpList;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Tolerates missing columns: getColumnIndex gives -1 for an absent one, which yields null for
   * the strings and false for the flag. A query returning only serialized_name, for instance,
   * gives a model with a null name, that serialized name and selected false.
   */
  private RadioLocationEntityModel entityFromCursor(
      Cursor cursor) {
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfSerializedName = cursor.getColumnIndex("serialized_name");
    final int _cursorIndexOfSelected = cursor.getColumnIndex("selected");
    final RadioLocationEntityModel _entity;
    final String _tmpName;
    if (_cursorIndexOfName == -1 || cursor.isNull(_cursorIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_cursorIndexOfName);
    }
    final String _tmpSerializedName;
    if (_cursorIndexOfSerializedName == -1 || cursor.isNull(_cursorIndexOfSerializedName)) {
      _tmpSerializedName = null;
    } else {
      _tmpSerializedName = cursor.getString(_cursorIndexOfSerializedName);
    }
    final boolean _tmpSelected;
    if (_cursorIndexOfSelected == -1) {
      _tmpSelected = false;
    } else {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfSelected);
      _tmpSelected = _tmp != 0;
    }
    _entity = new RadioLocationEntityModel(_tmpName,_tmpSerializedName,_tmpSelected);
    return _entity;
  }

  /**
   * Returns an empty list because the strings and the integer-backed flag need no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
