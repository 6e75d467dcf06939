package com.dalnolin.jiuxue.db;

import androidx.room.Database;
import androidx.room.TypeConverters;

/**
 * A downloaded course: its items in table data.
 */
@Database(entities = {DataObject.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class SubjectDatabase extends BaseDatabase {
}
