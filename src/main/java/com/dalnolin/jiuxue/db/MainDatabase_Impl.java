/*
 * Room's implementation of MainDatabase. createOpenHelper plugs a RoomOpenHelper delegate into the
 * configured SQLite factory. A new file gets createAllTables and then onCreate; every open runs
 * onValidateSchema to compare the live tables with the expected columns and indices, and onOpen
 * records the database and starts invalidation tracking. The DAO getters each hand out one lazily
 * built DAO bound to this instance, and clearAllTables empties all three tables in a single
 * transaction.
 */
package com.dalnolin.jiuxue.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database main.db with the tables `subject`, `data` and `study_data` at schema version 1.
 * Opening compares each stored table against the column lists in onValidateSchema.
 */
public final class MainDatabase_Impl extends MainDatabase {
    /**
     * Volatile, so the double-checked locking in the getters never sees a half-built DAO from
     * another thread.
     */
    private volatile DataObjectDao _dataObjectDao;
    private volatile SubjectDao _subjectDao;
    private volatile StudyDataDao _studyDataDao;

    @Override // androidx.room.RoomDatabase
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) carries the schema version. The two strings after the delegate are the
        // identity hash and the legacy hash that Room compares with room_master_table, and a
        // stored hash matching neither stops the open.
        SupportSQLiteOpenHelper.Configuration openHelperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase _db) {
                // object_id is both the primary key and separately indexed; dbsize and desc are
                // the only nullable columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `subject` (`object_id` TEXT NOT NULL, `name` TEXT NOT NULL, `db_name` TEXT NOT NULL, `is_zip` INTEGER NOT NULL, `type` TEXT NOT NULL, `total_count` INTEGER NOT NULL, `active` INTEGER NOT NULL, `dbsize` TEXT, `desc` TEXT, `updated_at` INTEGER NOT NULL, `is_delete` INTEGER NOT NULL, `my_create` INTEGER NOT NULL, PRIMARY KEY(`object_id`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_subject_object_id` ON `subject` (`object_id`)");
                // Rows point at subjects only through object_id; there is no foreign key, so the
                // database itself neither links nor cascades them.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `desc` TEXT, `object_id` TEXT, `pass` INTEGER NOT NULL, `is_delete` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `study_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `study_ids` TEXT NOT NULL, `study_count` INTEGER NOT NULL, `times` INTEGER NOT NULL, `type` TEXT NOT NULL, `tobj_id` TEXT NOT NULL)");
                // The index is unique on the pair, so a second row with the same times and tobj_id
                // fails under StudyDataDao_Impl's INSERT OR ABORT.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_study_data_times_tobj_id` ON `study_data` (`times`, `tobj_id`)");
                // A separate index serves lookups by tobj_id alone.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_study_data_tobj_id` ON `study_data` (`tobj_id`)");
                // Room keeps the identity hash in row 42 of this table and reads it back on later
                // opens to detect schema changes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '117a41b327bb0ad726fe2961959b046d')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `subject`");
                _db.execSQL("DROP TABLE IF EXISTS `data`");
                _db.execSQL("DROP TABLE IF EXISTS `study_data`");
                if (MainDatabase_Impl.this.mCallbacks != null) {
                    for (RoomDatabase.Callback callback : MainDatabase_Impl.this.mCallbacks) {
                        callback.onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase _db) {
                if (MainDatabase_Impl.this.mCallbacks != null) {
                    for (RoomDatabase.Callback callback : MainDatabase_Impl.this.mCallbacks) {
                        callback.onCreate(_db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and tracking starts before the callbacks run, so a
                // callback's onOpen can already query through this instance.
                MainDatabase_Impl.this.mDatabase = _db;
                MainDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (MainDatabase_Impl.this.mCallbacks != null) {
                    for (RoomDatabase.Callback callback : MainDatabase_Impl.this.mCallbacks) {
                        callback.onOpen(_db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any migration step and drops Room's full-text sync triggers so they
                // can be rebuilt afterwards.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are: name, SQL type, NOT NULL, position in the primary key (0
                // when not part of it), default value, and where the definition came from. Each
                // map must equal what TableInfo.read finds, types and nullability included.
                HashMap<String, TableInfo.Column> _columnsSubject = new HashMap<>(12);
                _columnsSubject.put("object_id", new TableInfo.Column("object_id", "TEXT", true, 1, null, 1));
                _columnsSubject.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsSubject.put("db_name", new TableInfo.Column("db_name", "TEXT", true, 0, null, 1));
                _columnsSubject.put("is_zip", new TableInfo.Column("is_zip", "INTEGER", true, 0, null, 1));
                _columnsSubject.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsSubject.put("total_count", new TableInfo.Column("total_count", "INTEGER", true, 0, null, 1));
                _columnsSubject.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
                _columnsSubject.put("dbsize", new TableInfo.Column("dbsize", "TEXT", false, 0, null, 1));
                _columnsSubject.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
                _columnsSubject.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
                _columnsSubject.put("is_delete", new TableInfo.Column("is_delete", "INTEGER", true, 0, null, 1));
                _columnsSubject.put("my_create", new TableInfo.Column("my_create", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.Index> _indicesSubject = new HashSet<>(1);
                _indicesSubject.add(new TableInfo.Index("index_subject_object_id", false, Arrays.asList("object_id"), Arrays.asList("ASC")));
                // Tables are checked in order, and the first mismatch returns at once, so the
                // message names only that entity.
                RoomOpenHelper.ValidationResult _result = validate(_db, new TableInfo("subject", _columnsSubject, new HashSet<>(0), _indicesSubject), "subject(com.dalnolin.jiuxue.db.Subject)");
                if (!_result.isValid) {
                    return _result;
                }
                HashMap<String, TableInfo.Column> _columnsData = new HashMap<>(7);
                _columnsData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsData.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsData.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
                _columnsData.put("object_id", new TableInfo.Column("object_id", "TEXT", false, 0, null, 1));
                _columnsData.put("pass", new TableInfo.Column("pass", "INTEGER", true, 0, null, 1));
                _columnsData.put("is_delete", new TableInfo.Column("is_delete", "INTEGER", true, 0, null, 1));
                _columnsData.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
                // data declares no foreign keys and no indices, hence the two empty sets.
                _result = validate(_db, new TableInfo("data", _columnsData, new HashSet<>(0), new HashSet<>(0)), "data(com.dalnolin.jiuxue.db.DataObject)");
                if (!_result.isValid) {
                    return _result;
                }
                HashMap<String, TableInfo.Column> _columnsStudyData = new HashMap<>(7);
                _columnsStudyData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsStudyData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsStudyData.put("study_ids", new TableInfo.Column("study_ids", "TEXT", true, 0, null, 1));
                _columnsStudyData.put("study_count", new TableInfo.Column("study_count", "INTEGER", true, 0, null, 1));
                _columnsStudyData.put("times", new TableInfo.Column("times", "INTEGER", true, 0, null, 1));
                _columnsStudyData.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsStudyData.put("tobj_id", new TableInfo.Column("tobj_id", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.Index> _indicesStudyData = new HashSet<>(2);
                // Expected indices include the uniqueness flag and the column order, so dropping
                // UNIQUE or swapping the columns fails validation.
                _indicesStudyData.add(new TableInfo.Index("index_study_data_times_tobj_id", true, Arrays.asList("times", "tobj_id"), Arrays.asList("ASC", "ASC")));
                _indicesStudyData.add(new TableInfo.Index("index_study_data_tobj_id", false, Arrays.asList("tobj_id"), Arrays.asList("ASC")));
                return validate(_db, new TableInfo("study_data", _columnsStudyData, new HashSet<>(0), _indicesStudyData), "study_data(com.dalnolin.jiuxue.db.StudyData)");
            }
        }, "117a41b327bb0ad726fe2961959b046d", "9811fcde8afd0b5b8d20ef0b43d0fa1f")).build();
        // The factory comes from the builder's configuration, which is the framework SQLite by
        // default.
        return configuration.sqliteOpenHelperFactory.create(openHelperConfiguration);
    }

    /**
     * Any difference in columns, types, not-null flags, keys or indices makes the result invalid,
     * with the expected-versus-found text.
     */
    private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase _db, TableInfo expected, String entity) {
        // Reads the live columns, foreign keys and indices of the named table from the open
        // database; a missing table reads as empty and so fails the comparison.
        TableInfo _existing = TableInfo.read(_db, expected.name);
        if (expected.equals(_existing)) {
            return new RoomOpenHelper.ValidationResult(true, null);
        }
        return new RoomOpenHelper.ValidationResult(false, entity + ".\n Expected:\n" + expected + "\n Found:\n" + _existing);
    }

    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views; the varargs name the tables whose
        // changes observers are told about.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "subject", "data", "study_data");
    }

    @Override
    public final void clearAllTables() {
        // This is Room's main-thread guard, which the allowMainThreadQueries builders in
        // DatabaseManager switch off.
        assertNotMainThread();
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction, so a failure leaves every table as it was.
            beginTransaction();
            _db.execSQL("DELETE FROM `subject`");
            _db.execSQL("DELETE FROM `data`");
            _db.execSQL("DELETE FROM `study_data`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The full checkpoint moves the WAL into the main file, and VACUUM then shrinks it.
            // VACUUM runs only outside a transaction, because SQLite refuses it inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // com.dalnolin.jiuxue.db.BaseDatabase
    public final DataObjectDao getDataObjectDao() {
        // The first check skips the lock once the DAO exists; the second, under the lock, stops
        // two threads from each building one.
        if (this._dataObjectDao == null) {
            synchronized (this) {
                if (this._dataObjectDao == null) {
                    this._dataObjectDao = new DataObjectDao_Impl(this);
                }
            }
        }
        return this._dataObjectDao;
    }

    @Override // com.dalnolin.jiuxue.db.MainDatabase
    public final SubjectDao getSubjectDao() {
        // Same pattern, giving one SubjectDao_Impl per database instance.
        if (this._subjectDao == null) {
            synchronized (this) {
                if (this._subjectDao == null) {
                    this._subjectDao = new SubjectDao_Impl(this);
                }
            }
        }
        return this._subjectDao;
    }

    @Override // com.dalnolin.jiuxue.db.MainDatabase
    public final StudyDataDao getStudyDataDao() {
        // Same pattern, giving one StudyDataDao_Impl per database instance.
        if (this._studyDataDao == null) {
            synchronized (this) {
                if (this._studyDataDao == null) {
                    this._studyDataDao = new StudyDataDao_Impl(this);
                }
            }
        }
        return this._studyDataDao;
    }
}
