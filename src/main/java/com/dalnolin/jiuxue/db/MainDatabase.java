/*
 * Declares main.db's entities and DAOs for Room to implement. Changing an entity without raising
 * the version makes opening fail Room's schema identity check.
 */
package com.dalnolin.jiuxue.db;

import androidx.room.Database;
import androidx.room.TypeConverters;

/**
 * main.db: the subjects being studied, the items of self-created subjects and the daily study
 * records.
 */
@Database(entities = {Subject.class, DataObject.class, StudyData.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class MainDatabase extends BaseDatabase {
    public abstract SubjectDao getSubjectDao();

    public abstract StudyDataDao getStudyDataDao();
}
