/*
 * Runs all SQL for the data table against one RoomDatabase. The constructor prepares an insert
 * adapter, an update adapter and three reusable statements, so the public methods only bind values
 * and execute. Each write method runs inside a transaction that commits only when
 * setTransactionSuccessful is reached before endTransaction. Writes bind DataObject fields by
 * position and convert updateTime through DateConverter. The two list queries turn each cursor row
 * back into a new DataObject and skip rows whose is_delete is nonzero, while the count, reset and
 * delete statements match on object_id or id alone.
 */
package com.dalnolin.jiuxue.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataObjectDaoImpl implements DataObjectDao {
  // Every adapter and statement below executes against this database, and each method opens and
  // closes its own transaction on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DataObject> __insertionAdapterOfDataObject;

  private final EntityDeletionOrUpdateAdapter<DataObject> __updateAdapterOfDataObject;

  // Reusable compiled statement: each method acquires it, binds its argument, executes it and
  // releases it for the next call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteData;

  private final SharedSQLiteStatement __preparedStmtOfResetDataObject;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDataObject;

  public DataObjectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataObject = new EntityInsertionAdapter<DataObject>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the key; with AUTOINCREMENT,
        // if the largest id ever used is 6, the new row gets 7. OR ABORT makes a nonzero id that
        // already exists fail with a constraint error.
        return "INSERT OR ABORT INTO `data` (`id`,`name`,`desc`,`object_id`,`pass`,`is_delete`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataObject value) {
        // Positions 1 to 7 follow the column order in the query above, so the two must change
        // together.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.desc == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.desc);
        }
        if (value.objectId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.objectId);
        }
        // pass and isDelete are primitives, so they are always bound, as 0 when never set.
        stmt.bindLong(5, value.pass);
        stmt.bindLong(6, value.isDelete);
        // DateConverter supplies the stored long; a null result is written as NULL instead of
        // being unboxed, which would throw NullPointerException.
        final Long _tmp = DateConverter.toTimestamp(value.updateTime);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    this.__updateAdapterOfDataObject = new EntityDeletionOrUpdateAdapter<DataObject>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw, so the caller's transaction ends without
        // being marked successful and the change is rolled back.
        return "UPDATE OR ABORT `data` SET `id` = ?,`name` = ?,`desc` = ?,`object_id` = ?,`pass` = ?,`is_delete` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataObject value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.desc == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.desc);
        }
        if (value.objectId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.objectId);
        }
        stmt.bindLong(5, value.pass);
        stmt.bindLong(6, value.isDelete);
        final Long _tmp = DateConverter.toTimestamp(value.updateTime);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        // Position 8 is the WHERE id; binding the same value as position 1 leaves the row's key
        // unchanged.
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfDeleteData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of one object_id, whether or not its is_delete flag is set.
        final String _query = "DELETE FROM data WHERE object_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfResetDataObject = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets pass back to 0 on every row of the object_id, including rows flagged is_delete.
        final String _query = "UPDATE data SET pass = 0 WHERE object_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDataObject = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes a single row by primary key; an unknown id removes nothing.
        final String _query = "DELETE FROM data WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public long addDataObject(DataObject dataObject) {
    // Fails fast when called from inside a suspending Room transaction, before any statement is
    // touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite used, which is the newly assigned one when dataObject.id was 0.
      long _result = __insertionAdapterOfDataObject.insertAndReturnId(dataObject);
      // Without this call endTransaction rolls back, so an exception from the insert skips it and
      // discards the row.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on failure alike, so no transaction is left open.
      __db.endTransaction();
    }
  }

  @Override
  public int updateDataObject(DataObject dataObject) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows that matched the id: 1 when the row was updated, 0 when
      // no row has that id.
      _total +=__updateAdapterOfDataObject.handle(dataObject);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteData(String objectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteData.acquire();
    int _argIndex = 1;
    // A null objectId binds NULL. In SQL, object_id = NULL never matches, so nothing is deleted.
    if (objectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, objectId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after the transaction ends, so the statement goes back for reuse even
      // when execution throws.
      __preparedStmtOfDeleteData.release(_stmt);
    }
  }

  @Override
  public void resetDataObject(String objId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetDataObject.acquire();
    int _argIndex = 1;
    if (objId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, objId);
    }
    __db.beginTransaction();
    try {
      // The changed-row count is not returned, so callers cannot tell how many rows were reset.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetDataObject.release(_stmt);
    }
  }

  @Override
  public void deleteDataObject(long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataObject.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDataObject.release(_stmt);
    }
  }

  @Override
  public List<DataObject> getAllByObjId(String objId) {
    // is_delete = 0 hides flagged rows; without an ORDER BY, rows come back in whatever order
    // SQLite produces.
    final String _sql = "SELECT * FROM data WHERE is_delete = 0 AND object_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null objId binds NULL, and object_id = NULL matches no row, so the result is an empty
    // list.
    if (objId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once per query rather than once per row; each lookup throws
      // if the column is absent from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "object_id");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      // Sized to the row count up front; an empty result yields an empty list, never null.
      final List<DataObject> _result = new ArrayList<DataObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataObject _item;
        _item = new DataObject();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.objectId = _cursor.getString(_cursorIndexOfObjectId);
        _item.pass = _cursor.getInt(_cursorIndexOfPass);
        _item.isDelete = _cursor.getInt(_cursorIndexOfIsDelete);
        final Long _tmp;
        // Checked with isNull first because Cursor.getLong's result for a NULL column is
        // implementation-defined; a NULL reaches fromTimestamp as null.
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.updateTime = DateConverter.fromTimestamp(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query in finally, even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int queryStudySize(String objId) {
    // Counts rows of one object_id whose pass is exactly 5; is_delete is not checked, so flagged
    // rows are counted too.
    final String _sql = "SELECT count(*) FROM data WHERE pass = 5 AND object_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (objId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) returns one row even when nothing matches, with the value 0; the else branch
      // still gives 0 if the cursor has no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DataObject> getAllByObjIdWithPassAndDate(String objId) {
    // Lowest pass comes first, and within one pass the largest update_time comes first, with NULL
    // times last. For example, rows (pass 0, 100), (pass 3, 50) and (pass 0, 200) come back as (0,
    // 200), (0, 100), (3, 50).
    final String _sql = "SELECT * FROM data WHERE is_delete = 0 AND object_id =? ORDER BY pass ASC, update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (objId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "object_id");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final List<DataObject> _result = new ArrayList<DataObject>(_cursor.getCount());
      // Rows are mapped exactly as in getAllByObjId; only their order differs.
      while(_cursor.moveToNext()) {
        final DataObject _item;
        _item = new DataObject();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.objectId = _cursor.getString(_cursorIndexOfObjectId);
        _item.pass = _cursor.getInt(_cursorIndexOfPass);
        _item.isDelete = _cursor.getInt(_cursorIndexOfIsDelete);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _item.updateTime = DateConverter.fromTimestamp(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
