/*
 * Implements StudyDataDao over the RoomDatabase it is given. Writes go through prebuilt Room
 * adapters inside a transaction. Reads acquire a pooled RoomSQLiteQuery, bind dates with bindDate
 * and map rows in the shared query helper. bindStudyData fixes argument positions 1 to 7 for both
 * insert and update, so the column lists in both SQL strings must keep that order.
 */
package com.dalnolin.jiuxue.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for `study_data`. Dates are bound as epoch milliseconds through DateConverter; every query
 * closes its cursor and releases its statement on both success and failure.
 */
public final class StudyDataDao_Impl implements StudyDataDao {
    /**
     * Every statement runs on this database, and its transaction and thread checks guard each
     * call.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<StudyData> __insertionAdapterOfStudyData;
    private final EntityDeletionOrUpdateAdapter<StudyData> __updateAdapterOfStudyData;

    public StudyDataDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Built once; Room compiles its statement and reuses it for each insert.
        this.__insertionAdapterOfStudyData = new EntityInsertionAdapter<StudyData>(__db) {
            @Override
            public final String createQuery() {
                // nullif turns an id of 0 into NULL, so AUTOINCREMENT assigns a fresh key.
                return "INSERT OR ABORT INTO `study_data` (`id`,`name`,`study_ids`,`study_count`,`times`,`type`,`tobj_id`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, StudyData value) {
                bindStudyData(stmt, value);
            }
        };
        this.__updateAdapterOfStudyData = new EntityDeletionOrUpdateAdapter<StudyData>(__db) {
            @Override
            public final String createQuery() {
                // id is also in the SET list with the same value as the WHERE clause, so it stays
                // unchanged; an id with no row updates nothing.
                return "UPDATE OR ABORT `study_data` SET `id` = ?,`name` = ?,`study_ids` = ?,`study_count` = ?,`times` = ?,`type` = ?,`tobj_id` = ? WHERE `id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, StudyData value) {
                bindStudyData(stmt, value);
                // Position 8 is the WHERE id, after the seven SET values.
                stmt.bindLong(8, value.id);
            }
        };
    }

    /**
     * Null maps to SQL NULL; in the NOT NULL text columns this makes the write fail.
     */
    private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Example: a Date at 1000 ms binds 1000, and a null Date binds NULL.
     */
    private static void bindDate(SupportSQLiteProgram stmt, int index, Date value) {
        Long _tmp = DateConverter.toTimestamp(value);
        if (_tmp == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindLong(index, _tmp);
        }
    }

    private static void bindStudyData(SupportSQLiteStatement stmt, StudyData value) {
        // An id of 0 on insert lets nullif hand the choice of key to SQLite.
        stmt.bindLong(1, value.id);
        bindString(stmt, 2, value.name);
        bindString(stmt, 3, value.studyIds);
        stmt.bindLong(4, value.studyCount);
        bindDate(stmt, 5, value.times);
        bindString(stmt, 6, value.type);
        bindString(stmt, 7, value.tobjId);
    }

    @Override
    public final StudyData findTodayData(Date start, Date end, String objectId) {
        // The 3 is the count of ? placeholders; the statement comes from Room's pool, and query()
        // releases it.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM study_data WHERE times >= ? AND times < ? AND tobj_id = ? LIMIT 1", 3);
        bindDate(_statement, 1, start);
        bindDate(_statement, 2, end);
        bindString(_statement, 3, objectId);
        List<StudyData> _result = query(_statement);
        // LIMIT 1 keeps the list at most one long; an empty list means no record in the range.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public final long insertStudy(StudyData studyData) {
        // Rejects a call made from inside a suspending transaction, which this blocking method may
        // not join.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // A clash on the unique (times, tobj_id) index throws here; the transaction then ends
            // without success and rolls back.
            long _result = this.__insertionAdapterOfStudyData.insertAndReturnId(studyData);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final int updateStudy(StudyData studyData) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows changed: 1 on a match, 0 when no row has that id.
            int total = this.__updateAdapterOfStudyData.handle(studyData);
            this.__db.setTransactionSuccessful();
            return total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final List<String> groupByType(Date start, Date end) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT type FROM study_data WHERE times BETWEEN ? AND ? GROUP BY type", 2);
        bindDate(_statement, 1, start);
        bindDate(_statement, 2, end);
        this.__db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means there is no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            List<String> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Column 0 is type, the only selected column.
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final List<StudyData> getDataWithType(Date start, Date end, String type) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM study_data WHERE times BETWEEN ? AND ? AND type = ?", 3);
        bindDate(_statement, 1, start);
        bindDate(_statement, 2, end);
        bindString(_statement, 3, type);
        return query(_statement);
    }

    @Override
    public final List<StudyData> getTodayData(Date start, Date end) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM study_data WHERE times BETWEEN ? AND ?", 2);
        bindDate(_statement, 1, start);
        bindDate(_statement, 2, end);
        return query(_statement);
    }

    private List<StudyData> query(RoomSQLiteQuery _statement) {
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are looked up by name, so SELECT * works whatever the table's column order;
            // a missing column throws.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfStudyIds = CursorUtil.getColumnIndexOrThrow(_cursor, "study_ids");
            int _cursorIndexOfStudyCount = CursorUtil.getColumnIndexOrThrow(_cursor, "study_count");
            int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfTobjId = CursorUtil.getColumnIndexOrThrow(_cursor, "tobj_id");
            // getCount sizes the list up front.
            List<StudyData> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                StudyData _item = new StudyData();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.studyIds = _cursor.getString(_cursorIndexOfStudyIds);
                _item.studyCount = _cursor.getInt(_cursorIndexOfStudyCount);
                // A NULL times becomes a null Date rather than the epoch.
                _item.times = DateConverter.fromTimestamp(_cursor.isNull(_cursorIndexOfTimes) ? null : _cursor.getLong(_cursorIndexOfTimes));
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.tobjId = _cursor.getString(_cursorIndexOfTobjId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement returned to the pool even when mapping
            // throws; the statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }
}
