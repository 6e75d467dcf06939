/*
 * Carries out SubjectDao against a RoomDatabase. Reads go through the private query helper, which
 * maps each cursor row to a new Subject. Writes go through an insert adapter, an update adapter or
 * a shared statement, each built once in the constructor. bindSubject fixes the parameter order
 * used by both the insert and the update, so the column lists in their SQL and its index numbers
 * must stay in step. Every call runs synchronously on the calling thread.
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

/**
 * DAO for `subject`. Every write runs in its own transaction, and every query closes its cursor
 * and releases its statement on both success and failure.
 */
public final class SubjectDao_Impl implements SubjectDao {
    /**
     * Database that opens every transaction and compiles every statement used here.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Subject> __insertionAdapterOfSubject;
    private final EntityDeletionOrUpdateAdapter<Subject> __updateAdapterOfSubject;
    /**
     * Shared statements are compiled once and reused, so each use must acquire one and later
     * release it.
     */
    private final SharedSQLiteStatement __preparedStmtOfActiveSubject;
    private final SharedSQLiteStatement __preparedStmtOfDeleteData;

    public SubjectDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // insertAndReturnId binds each Subject through bindSubject and runs this INSERT.
        this.__insertionAdapterOfSubject = new EntityInsertionAdapter<Subject>(__db) {
            @Override
            public final String createQuery() {
                // OR IGNORE makes a clash on object_id return -1 instead of throwing.
                return "INSERT OR IGNORE INTO `subject` (`object_id`,`name`,`db_name`,`is_zip`,`type`,`total_count`,`active`,`dbsize`,`desc`,`updated_at`,`is_delete`,`my_create`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, Subject value) {
                bindSubject(stmt, value);
            }
        };
        // The update finds the row by the Subject's own objectId and rewrites every column of it.
        // OR ABORT makes a constraint clash throw and undo the statement.
        this.__updateAdapterOfSubject = new EntityDeletionOrUpdateAdapter<Subject>(__db) {
            @Override
            public final String createQuery() {
                return "UPDATE OR ABORT `subject` SET `object_id` = ?,`name` = ?,`db_name` = ?,`is_zip` = ?,`type` = ?,`total_count` = ?,`active` = ?,`dbsize` = ?,`desc` = ?,`updated_at` = ?,`is_delete` = ?,`my_create` = ? WHERE `object_id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, Subject value) {
                bindSubject(stmt, value);
                // Parameter 13 is the WHERE key, bound after the twelve SET values.
                bindString(stmt, 13, value.objectId);
            }
        };
        this.__preparedStmtOfActiveSubject = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                return "UPDATE subject SET active = ? WHERE object_id = ?";
            }
        };
        this.__preparedStmtOfDeleteData = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                return "DELETE FROM subject WHERE object_id = ?";
            }
        };
    }

    /**
     * A null string is bound as SQL NULL, so null fields are stored as NULL.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Indices 1 to 12 follow the column order of the INSERT and UPDATE SQL. isZip is stored as 1
     * or 0, and the int and long fields are stored as they are.
     */
    private static void bindSubject(SupportSQLiteStatement stmt, Subject value) {
        bindString(stmt, 1, value.objectId);
        bindString(stmt, 2, value.name);
        bindString(stmt, 3, value.dbName);
        stmt.bindLong(4, value.isZip ? 1 : 0);
        bindString(stmt, 5, value.type);
        stmt.bindLong(6, value.totalCount);
        stmt.bindLong(7, value.active);
        bindString(stmt, 8, value.dbSize);
        bindString(stmt, 9, value.desc);
        stmt.bindLong(10, value.updatedAt);
        stmt.bindLong(11, value.isDelete);
        stmt.bindLong(12, value.myCreate);
    }

    @Override
    public final List<Subject> getAllForStudy() {
        // No parameters to bind; query releases the statement once the rows are mapped.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM subject WHERE active = 1", 0));
    }

    @Override
    public final List<Subject> getAllForDiscard() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM subject WHERE active = 0", 0));
    }

    @Override
    public final List<Subject> getAllForComplete() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM subject WHERE active = 2", 0));
    }

    @Override
    public final List<Subject> getMySubject() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM subject WHERE my_create = 1", 0));
    }

    @Override
    public final Subject hasSubject(String objectId) {
        // Shares the lookup, so both methods return the same row or null.
        return querySubjectWithObjectId(objectId);
    }

    @Override
    public final Subject querySubjectWithObjectId(String objectId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM subject WHERE object_id = ?", 1);
        // A null id binds NULL, and object_id = NULL is never true in SQL, so the result is then
        // null.
        if (objectId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, objectId);
        }
        List<Subject> _result = query(_statement);
        // No match gives null rather than an empty Subject; if several rows match, only the first
        // is returned.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public final long insertSubject(Subject subject) {
        // Room checks, as in every method here, that the call is not made from inside a suspending
        // transaction before blocking on the database.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The new rowid, or -1 when OR IGNORE skipped the row.
            long _result = this.__insertionAdapterOfSubject.insertAndReturnId(subject);
            // Without setTransactionSuccessful, endTransaction in finally rolls the insert back;
            // the same happens when the insert throws.
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final int updateSubject(Subject subject) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns how many rows changed: 1 when the objectId is stored, 0 when it is
            // not.
            int total = this.__updateAdapterOfSubject.handle(subject);
            this.__db.setTransactionSuccessful();
            return total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final void activeSubject(String objectId, int active) {
        this.__db.assertNotSuspendingTransaction();
        // Parameters are bound before the transaction starts, in the order active then object_id.
        // The release in finally returns the shared statement even when the update throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfActiveSubject.acquire();
        _stmt.bindLong(1, active);
        bindString(_stmt, 2, objectId);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfActiveSubject.release(_stmt);
        }
    }

    @Override
    public final void deleteData(String objectId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteData.acquire();
        // A null objectId binds NULL and so deletes nothing.
        bindString(_stmt, 1, objectId);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteData.release(_stmt);
        }
    }

    /**
     * Runs an already bound query and turns every row into a new Subject, in cursor order. An
     * empty result gives an empty list, not null. The cursor is closed and the statement released
     * in finally, so a caller must not reuse the statement afterwards.
     */
    private List<Subject> query(RoomSQLiteQuery _statement) {
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indices are looked up by name once, before the loop. A missing column throws,
            // so the SELECT must return all twelve columns.
            int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "object_id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfDbName = CursorUtil.getColumnIndexOrThrow(_cursor, "db_name");
            int _cursorIndexOfIsZip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_zip");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "total_count");
            int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            int _cursorIndexOfDbSize = CursorUtil.getColumnIndexOrThrow(_cursor, "dbsize");
            int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
            int _cursorIndexOfMyCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "my_create");
            // Sized to the row count so the list does not grow while it is filled.
            List<Subject> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Subject _item = new Subject();
                _item.objectId = _cursor.getString(_cursorIndexOfObjectId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.dbName = _cursor.getString(_cursorIndexOfDbName);
                // Any nonzero is_zip reads as true, so both 1 and 2 give true.
                _item.isZip = _cursor.getInt(_cursorIndexOfIsZip) != 0;
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.totalCount = _cursor.getInt(_cursorIndexOfTotalCount);
                _item.active = _cursor.getInt(_cursorIndexOfActive);
                _item.dbSize = _cursor.getString(_cursorIndexOfDbSize);
                _item.desc = _cursor.getString(_cursorIndexOfDesc);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.isDelete = _cursor.getInt(_cursorIndexOfIsDelete);
                _item.myCreate = _cursor.getInt(_cursorIndexOfMyCreate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
