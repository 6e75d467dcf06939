/*
 * Lets callers reach the data table's DAO without knowing which concrete database they hold.
 */
package com.dalnolin.jiuxue.db;

import androidx.room.RoomDatabase;

/**
 * What the main database and a course database have in common: the item table data.
 */
public abstract class BaseDatabase extends RoomDatabase {
    public abstract DataObjectDao getDataObjectDao();
}
