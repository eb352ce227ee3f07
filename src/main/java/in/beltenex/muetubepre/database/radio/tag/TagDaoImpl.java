/*
 * Keeps radio tags in the Room table radio_tag_entity_table, each row holding a name, a serialized
 * name and a selected flag stored as 1 or 0. Tags enter through insertTags, which skips
 * conflicting rows. They change through updateTags, which rewrites whole rows matched by name, or
 * through updateSelection, which sets one row's flag. Reads come as an RxJava Single, as a
 * Flowable that re-queries when the tag table changes, or as LiveData over a caller-supplied query
 * that also watches the station table. Each write runs in its own transaction and throws inside a
 * suspending one; mapTag serves the caller-supplied query, whose columns are not known ahead.
 */
package in.beltenex.muetubepre.database.radio.tag;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import in.beltenex.muetubepre.database.radio.tags.RadioTagDao;
import in.beltenex.muetubepre.database.radio.tags.RadioTagEntityModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TagDaoImpl implements RadioTagDao {
  private final RoomDatabase __db;

  /**
   * Adds tags in batch for insertTags.
   */
  private final EntityInsertionAdapter<RadioTagEntityModel> __insertionAdapterOfRadioTagEntityModel;

  /**
   * Used by updateTags to rewrite rows matched by name.
   */
  private final EntityDeletionOrUpdateAdapter<RadioTagEntityModel> __updateAdapterOfRadioTagEntityModel;

  /**
   * Reusable compiled statement behind updateSelection.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSelected;

  public TagDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadioTagEntityModel = new EntityInsertionAdapter<RadioTagEntityModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips any tag that would break a uniqueness constraint. Re-inserting a known
        // tag therefore leaves its stored selected flag untouched instead of resetting it.
        return "INSERT OR IGNORE INTO `radio_tag_entity_table` (`name`,`serialized_name`,`selected`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RadioTagEntityModel value) {
        if (value.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getName());
        }
        if (value.getSerializedName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSerializedName());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        _tmp = value.isSelected() ? 1 : 0;
        statement.bindLong(3, _tmp);
      }
    };
    // Created but not kept; no method here uses it.
    new EntityDeletionOrUpdateAdapter<RadioTagEntityModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `radio_tag_entity_table` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RadioTagEntityModel value) {
        if (value.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getName());
        }
      }
    };
    this.__updateAdapterOfRadioTagEntityModel = new EntityDeletionOrUpdateAdapter<RadioTagEntityModel>(__db) {
      @Override
      public String createQuery() {
        // The name binds twice, as the new value and in the WHERE clause, so an update never
        // renames a row. A tag with no matching name changes nothing and is not inserted. Example:
        // ("rock", "Rock", true) gives SET name='rock', serialized_name='Rock', selected=1 WHERE
        // name='rock'.
        return "UPDATE OR ABORT `radio_tag_entity_table` SET `name` = ?,`serialized_name` = ?,`selected` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RadioTagEntityModel value) {
        if (value.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getName());
        }
        if (value.getSerializedName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSerializedName());
        }
        final int _tmp;
        _tmp = value.isSelected() ? 1 : 0;
        statement.bindLong(3, _tmp);
        // Position 4 is the WHERE clause's name, bound again from the same getter.
        if (value.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getName());
        }
      }
    };
    // Created but not kept; no method here uses it.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM radio_tag_entity_table";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSelected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // selected is bound at position 1 and name at 2, in the order the placeholders appear.
        final String _query = "UPDATE radio_tag_entity_table SET selected = ? WHERE name == ?";
        return _query;
      }
    };
    // Created but not kept; no method here uses it.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE radio_tag_entity_table SET selected = ?";
        return _query;
      }
    };
  }

  /**
   * Uses getColumnIndex, which returns -1 for a missing column, rather than the throwing lookup,
   * because the caller's query may select any subset of columns. A missing name or serialized name
   * becomes null, and a missing selected column becomes false. For example, a query returning only
   * name yields tags with that name, a null serialized name and selected false.
   */
  private RadioTagEntityModel mapTag(Cursor cursor) {
    final int _columnIndexOfName = cursor.getColumnIndex("name");
    final int _columnIndexOfSerializedName = cursor.getColumnIndex("serialized_name");
    final int _columnIndexOfSelected = cursor.getColumnIndex("selected");
    final String _tmpName;
    if(_columnIndexOfName == -1) {
      _tmpName = null;
    } else {
      if (cursor.isNull(_columnIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = cursor.getString(_columnIndexOfName);
      }
    }
    final String _tmpSerializedName;
    if(_columnIndexOfSerializedName == -1) {
      _tmpSerializedName = null;
    } else {
      if (cursor.isNull(_columnIndexOfSerializedName)) {
        _tmpSerializedName = null;
      } else {
        _tmpSerializedName = cursor.getString(_columnIndexOfSerializedName);
      }
    }
    final boolean _tmpSelected;
    final int _tmp;
    if(_columnIndexOfSelected == -1) {
      _tmp = 0;
    } else {
      _tmp = cursor.getInt(_columnIndexOfSelected);
    }
    // Any nonzero stored value reads as selected.
    _tmpSelected = _tmp != 0;
    final RadioTagEntityModel _result = new RadioTagEntityModel(_tmpName,_tmpSerializedName,_tmpSelected);
    return _result;
  }

  @Override
  public void insertTags(List<RadioTagEntityModel> tags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts the whole list in one transaction; row ids are not collected here.
      __insertionAdapterOfRadioTagEntityModel.insert(tags);
      // If any insert throws, this step is skipped and endTransaction rolls back the entire batch.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<RadioTagEntityModel>> getSingleListOfSelected(boolean isSelected) {
    // LIKE compares the text forms of the column and the bound 1 or 0, so it matches rows stored
    // with the same flag. There is no ORDER BY, so rows come in whatever order SQLite returns
    // them.
    final String _sql = "SELECT * FROM radio_tag_entity_table WHERE selected LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isSelected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // createSingle runs the query once per subscription without observing the table, so later
    // changes are not emitted.
    return RxRoom.createSingle(new Callable<List<RadioTagEntityModel>>() {
      @Override
      protected void finalize() {
        // Returns the pooled query to Room when the callable is garbage collected, since every
        // subscription reuses it.
        _statement.release();
      }

      @Override
      public List<RadioTagEntityModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
          final List<RadioTagEntityModel> _result = new ArrayList<RadioTagEntityModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RadioTagEntityModel _item;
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
            // The selected column is read as an int, and any nonzero value becomes true.
            _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
            _tmpSelected = _tmp_1 != 0;
            _item = new RadioTagEntityModel(_tmpName,_tmpSerializedName,_tmpSelected);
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
  public Flowable<List<RadioTagEntityModel>> getAllSelectedGenresFlowable(boolean isSelected) {
    // Unlike getSingleListOfSelected, this matches with = and sorts by name ascending.
    final String _sql = "SELECT * FROM radio_tag_entity_table WHERE selected = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isSelected ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Re-runs the callable and emits a fresh list after every change to the tag table; false runs
    // it outside a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"radio_tag_entity_table"}, new Callable<List<RadioTagEntityModel>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<RadioTagEntityModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSerializedName = CursorUtil.getColumnIndexOrThrow(_cursor, "serialized_name");
          final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
          final List<RadioTagEntityModel> _result = new ArrayList<RadioTagEntityModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RadioTagEntityModel _item;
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
            _item = new RadioTagEntityModel(_tmpName,_tmpSerializedName,_tmpSelected);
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
  public void updateTags(List<RadioTagEntityModel> tags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per tag. An abort on any one throws and skips
      // setTransactionSuccessful, so none of the updates are kept.
      __updateAdapterOfRadioTagEntityModel.handleMultiple(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<RadioTagEntityModel>> getTagsLiveQuery(SupportSQLiteQuery query) {
    // Both tables are watched because the caller's query may read the station table too; a change
    // to either re-runs the query and posts a new list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"radio_tag_entity_table",
        "radio_station_entity_table"}, false, new Callable<List<RadioTagEntityModel>>() {
      @Override
      public List<RadioTagEntityModel> call() throws Exception {
        // Runs the query exactly as supplied, so the cursor's columns decide what mapTag can fill.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final List<RadioTagEntityModel> _result = new ArrayList<RadioTagEntityModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RadioTagEntityModel _item;
            _item = mapTag(_cursor);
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
  public void updateSelection(String name, boolean selected) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts. Example: updateSelection("jazz", true)
    // sets selected = 1 on the row named jazz and changes nothing if no such row exists. A null
    // name binds NULL, which == never matches.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSelected.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = selected ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after endTransaction, so the shared statement returns to Room even
      // when the update throws.
      __preparedStmtOfUpdateSelected.release(_stmt);
    }
  }

  /**
   * Reports that this DAO requires no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
