/*
 * Implements DataObjectDao with Room over the `data` table: writes go through prepared insert,
 * update and delete statements, and reads turn cursor rows into DataObject instances. The insert
 * and update adapters and the three shared statements are all built once in the constructor and
 * reused on every call. Every write runs inside its own transaction on the RoomDatabase passed in.
 * Reads bind the object id, query through DBUtil and copy each column into a new DataObject. Date
 * values in update_time pass through DateConverter in both directions.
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

public final class DataObjectDao_Impl implements DataObjectDao {
    private final RoomDatabase __db;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByIdStatement;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByObjIdStatement;
    private final SharedSQLiteStatement __preparedStmtOfResetDataObject;
    private final EntityInsertionAdapter<DataObject> __insertionAdapterOfDataObject;
    private final EntityDeletionOrUpdateAdapter<DataObject> __updateAdapterOfDataObject;

    public DataObjectDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDataObject = new EntityInsertionAdapter<DataObject>(__db) {
            @Override
            public final String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT id; for example, a new DataObject with id 0 inserted into an empty
                // table gets id 1. OR ABORT makes a key conflict throw instead of replacing the
                // row.
                return "INSERT OR ABORT INTO `data` (`id`,`name`,`desc`,`object_id`,`pass`,`is_delete`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, DataObject value) {
                // Bind positions 1 to 7 follow the column order in the INSERT list above, so
                // adding a column means changing both together.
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
                // update_time is stored as the Long from DateConverter, and a null result binds
                // SQL NULL.
                Long _tmp = DateConverter.toTimestamp(value.updateTime);
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp.longValue());
                }
            }
        };
        this.__updateAdapterOfDataObject = new EntityDeletionOrUpdateAdapter<DataObject>(__db) {
            @Override
            public final String createQuery() {
                // The row is found by its old id through parameter 8. Parameter 1 rewrites id to
                // the same value, so the primary key does not change.
                return "UPDATE OR ABORT `data` SET `id` = ?,`name` = ?,`desc` = ?,`object_id` = ?,`pass` = ?,`is_delete` = ?,`update_time` = ? WHERE `id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, DataObject value) {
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
                Long _tmp = DateConverter.toTimestamp(value.updateTime);
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp.longValue());
                }
                // The WHERE id takes the same value as the SET id, so an object whose id is not in
                // the table updates nothing.
                stmt.bindLong(8, value.id);
            }
        };
        this.__preparedStmtOfDeleteByObjIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                return "DELETE FROM data WHERE object_id=?";
            }
        };
        // Sets pass back to 0 for every row with the given object_id, whether or not is_delete is
        // set.
        this.__preparedStmtOfResetDataObject = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                return "UPDATE data SET pass = 0 WHERE object_id = ?";
            }
        };
        this.__preparedStmtOfDeleteByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                return "DELETE FROM data WHERE id=?";
            }
        };
    }

    @Override // com.dalnolin.jiuxue.db.DataObjectDao
    public final long addDataObject(DataObject dataObject) {
        // Room throws here if the call happens inside a suspending Room transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // insertAndReturnId returns the row id SQLite assigned, which is the new generated id
            // when the object's id was 0.
            long _result = this.__insertionAdapterOfDataObject.insertAndReturnId(dataObject);
            // The transaction commits only when it was marked successful before endTransaction; if
            // the insert throws, the finally block ends it without that mark and the insert is
            // rolled back.
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.dalnolin.jiuxue.db.DataObjectDao
    public final int updateDataObject(DataObject dataObject) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows changed: 1 when the id exists and 0 when it does
            // not, because id is the primary key.
            int total = this.__updateAdapterOfDataObject.handle(dataObject);
            this.__db.setTransactionSuccessful();
            return total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.dalnolin.jiuxue.db.DataObjectDao
    public final void deleteData(String objectId) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction starts and handed back through
        // release in the finally block, so a later call can reuse it even after a failure.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByObjIdStatement.acquire();
        // A null objectId binds NULL, and `object_id = NULL` is never true in SQL, so nothing is
        // deleted.
        if (objectId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, objectId);
        }
        this.__db.beginTransaction();
        try {
            // This removes the rows outright, including rows whose is_delete is already set.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByObjIdStatement.release(_stmt);
        }
    }

    @Override // com.dalnolin.jiuxue.db.DataObjectDao
    public final void resetDataObject(String objId) {
        this.__db.assertNotSuspendingTransaction();
        // Follows the same acquire, bind, transaction and release order as deleteData.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfResetDataObject.acquire();
        if (objId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, objId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfResetDataObject.release(_stmt);
        }
    }

    @Override // com.dalnolin.jiuxue.db.DataObjectDao
    public final void deleteDataObject(long id) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByIdStatement.acquire();
        // Deleting an id that does not exist changes no rows and raises no error.
        _stmt.bindLong(1, id);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByIdStatement.release(_stmt);
        }
    }

    @Override // com.dalnolin.jiuxue.db.DataObjectDao
    public final List<DataObject> getAllByObjId(String objectId) {
        // Rows with is_delete other than 0 are skipped. A null objectId returns an empty list
        // because the comparison with NULL never matches.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data WHERE is_delete = 0 AND object_id =?", 1);
        if (objectId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, objectId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws instead of reading the wrong position.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "object_id");
            int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
            int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            // The list is sized from the cursor's row count so it does not have to grow while rows
            // are added.
            List<DataObject> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DataObject _item = new DataObject();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.desc = _cursor.getString(_cursorIndexOfDesc);
                _item.objectId = _cursor.getString(_cursorIndexOfObjectId);
                _item.pass = _cursor.getInt(_cursorIndexOfPass);
                _item.isDelete = _cursor.getInt(_cursorIndexOfIsDelete);
                // A NULL update_time gives DateConverter.fromTimestamp a null instead of a 0
                // timestamp.
                Long _tmp = null;
                if (!_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmp = Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                }
                _item.updateTime = DateConverter.fromTimestamp(_tmp);
                _result.add(_item);
            }
            // The cursor is closed and the query is released on both the normal path and the error
            // path; the catch block cleans up and then rethrows the original Throwable.
            _cursor.close();
            _statement.release();
            return _result;
        } catch (Throwable th) {
            _cursor.close();
            _statement.release();
            throw th;
        }
    }

    @Override // com.dalnolin.jiuxue.db.DataObjectDao
    public final int queryStudySize(String objId) {
        // Counts every row with pass equal to 5 for this object, including rows with is_delete
        // set. A null objId binds NULL, which matches nothing, so the count is 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM data WHERE pass = 5 AND object_id = ?", 1);
        if (objId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, objId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // count(*) always returns one row; the moveToFirst check only guards against an empty
            // cursor by returning 0.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.dalnolin.jiuxue.db.DataObjectDao
    public final List<DataObject> getAllByObjIdWithPassAndDate(String objectId) {
        // Sorts by pass from low to high, then by update_time from newest to oldest within the
        // same pass. For example, rows (pass 0, time 200), (pass 2, time 300) and (pass 0, time
        // 100) come back in the order 200, 100, 300.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data WHERE is_delete = 0 AND object_id =? ORDER BY pass ASC, update_time DESC", 1);
        if (objectId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, objectId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "object_id");
            int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
            int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            List<DataObject> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DataObject _item = new DataObject();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.desc = _cursor.getString(_cursorIndexOfDesc);
                _item.objectId = _cursor.getString(_cursorIndexOfObjectId);
                _item.pass = _cursor.getInt(_cursorIndexOfPass);
                _item.isDelete = _cursor.getInt(_cursorIndexOfIsDelete);
                Long _tmp = null;
                if (!_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmp = Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateTime));
                }
                _item.updateTime = DateConverter.fromTimestamp(_tmp);
                _result.add(_item);
            }
            _cursor.close();
            _statement.release();
            return _result;
        } catch (Throwable th) {
            _cursor.close();
            _statement.release();
            throw th;
        }
    }
}
