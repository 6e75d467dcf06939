/*
 * Builds Room handles for main.db and for downloaded course databases. Every call returns a new
 * database object that its caller owns and must close.
 */
package com.dalnolin.jiuxue.db;

import android.content.Context;

import androidx.room.Room;

import java.io.File;

/**
 * Opens the databases. Callers close every handle after use, so each call builds a fresh one;
 * queries run on the calling thread, the main thread included.
 */
public final class DatabaseManager {
    private final Context context;

    private DatabaseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Holds nothing but the application context, so a new one per call is as good as a cached one.
     */
    public static DatabaseManager getInstance(Context context) {
        return new DatabaseManager(context);
    }

    public MainDatabase getMainDatabase() {
        // allowMainThreadQueries switches off Room's main-thread check for this handle.
        return Room.databaseBuilder(context, MainDatabase.class, "main.db")
                .allowMainThreadQueries()
                .build();
    }

    /**
     * The database of a downloaded course, "dbName.db", made on first use from the downloaded file:
     * cacheDir/dbName, or cacheDir/dbName/dbName when the download was a zip (see ZipUtils.unzip).
     */
    public SubjectDatabase getSubjectDatabase(Subject subject) {
        // Example: with dbName "words" and isZip false the source is cacheDir/words; with isZip
        // true it is cacheDir/words/words, and the copy is words.db. Room copies from the file
        // only when words.db does not exist yet, so a changed cache file is not picked up
        // afterwards.
        File file = new File(context.getCacheDir(), subject.dbName);
        if (subject.isZip) {
            file = new File(file, subject.dbName);
        }
        return Room.databaseBuilder(context, SubjectDatabase.class, subject.dbName + ".db")
                .createFromFile(file)
                .allowMainThreadQueries()
                .build();
    }
}
