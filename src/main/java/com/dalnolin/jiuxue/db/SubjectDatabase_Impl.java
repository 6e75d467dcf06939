/*
 * Room database at schema version 1 holding only the `data` table. The open helper's delegate
 * creates the table, validates the table found on disk against the expected columns, and passes
 * lifecycle events to the registered callbacks. The DAO is created lazily and shared.
 */
package com.dalnolin.jiuxue.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class SubjectDatabase_Impl extends SubjectDatabase {
    private volatile DataObjectDao _dataObjectDao;

    @Override // androidx.room.RoomDatabase
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version 1 and the two hash strings are compared with what room_master_table holds on
        // disk, which lets RoomOpenHelper detect schema changes and pick a migration.
        SupportSQLiteOpenHelper.Configuration openHelperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase _db) {
                // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. update_time is
                // declared NOT NULL even though the DAO can bind NULL for it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `desc` TEXT, `object_id` TEXT, `pass` INTEGER NOT NULL, `is_delete` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, however
                // many times it runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '27bd8962fff47346d98f2844815a575e')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase _db) {
                // A destructive migration drops the table first and then tells each callback, so
                // callbacks see the schema already removed.
                _db.execSQL("DROP TABLE IF EXISTS `data`");
                if (SubjectDatabase_Impl.this.mCallbacks != null) {
                    int count = SubjectDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < count; i++) {
                        SubjectDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase _db) {
                if (SubjectDatabase_Impl.this.mCallbacks != null) {
                    int count = SubjectDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < count; i++) {
                        SubjectDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker starts and before any onOpen
                // callback runs, so both can use the open database.
                SubjectDatabase_Impl.this.mDatabase = _db;
                SubjectDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (SubjectDatabase_Impl.this.mCallbacks != null) {
                    int count = SubjectDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < count; i++) {
                        SubjectDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsData = new HashMap<>(7);
                // The Column arguments are name, type, notNull, primary key position, default
                // value and where the default comes from. Only id has primary key position 1, and
                // the others use 0.
                _columnsData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsData.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsData.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
                _columnsData.put("object_id", new TableInfo.Column("object_id", "TEXT", false, 0, null, 1));
                _columnsData.put("pass", new TableInfo.Column("pass", "INTEGER", true, 0, null, 1));
                _columnsData.put("is_delete", new TableInfo.Column("is_delete", "INTEGER", true, 0, null, 1));
                _columnsData.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
                // The expected table has no foreign keys and no indices, and the table on disk
                // must have none either for equals to succeed.
                TableInfo _infoData = new TableInfo("data", _columnsData, new HashSet(0), new HashSet(0));
                TableInfo _existingData = TableInfo.read(_db, "data");
                if (_infoData.equals(_existingData)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // A failed check makes Room refuse to open the database and report both the
                // expected and the found table descriptions.
                return new RoomOpenHelper.ValidationResult(false, "data(com.dalnolin.jiuxue.db.DataObject).\n" + " Expected:\n" + _infoData + "\n" + " Found:\n" + _existingData);
            }
        }, "27bd8962fff47346d98f2844815a575e", "19f2c651336cfe4f09a4a8212a27e6f1")).build();
        return configuration.sqliteOpenHelperFactory.create(openHelperConfiguration);
    }

    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        // The tracker watches only the `data` table and has no shadow tables or view mappings.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "data");
    }

    @Override
    public final void clearAllTables() {
        // Room throws when this runs on the main thread, unless main-thread queries are allowed.
        assertNotMainThread();
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            _db.execSQL("DELETE FROM `data`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The checkpoint pushes the deletions from the write-ahead log into the database file.
            // VACUUM then runs only outside a transaction, because SQLite does not allow VACUUM
            // inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // com.dalnolin.jiuxue.db.SubjectDatabase
    public final DataObjectDao getDataObjectDao() {
        DataObjectDao dataObjectDao;
        // Double-checked locking: the volatile field lets later calls return without locking, and
        // the synchronized block makes sure only one DAO instance is created.
        if (this._dataObjectDao != null) {
            return this._dataObjectDao;
        }
        synchronized (this) {
            if (this._dataObjectDao == null) {
                this._dataObjectDao = new DataObjectDaoImpl(this);
            }
            dataObjectDao = this._dataObjectDao;
        }
        return dataObjectDao;
    }
}
