/*
 * Room entity for the study_data table. The unique index on (times, tobj_id) allows only one row
 * for each time per tobj_id, and the second index speeds up lookups by tobj_id alone.
 */
package com.dalnolin.jiuxue.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Inserting a second row with the same times and tobj_id breaks the unique index and fails with a
 * constraint error.
 */
@Entity(tableName = "study_data", indices = {@Index(unique = true, value = {"times", "tobj_id"}), @Index(value = {"tobj_id"})})
public final class StudyData {
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public long id;
    @ColumnInfo(name = "name")
    @NonNull
    public String name;
    @ColumnInfo(name = "study_ids")
    @NonNull
    public String studyIds;
    @ColumnInfo(name = "study_count")
    @NonNull
    public int studyCount;
    @ColumnInfo(name = "times")
    @NonNull
    public Date times;
    @ColumnInfo(name = "type")
    @NonNull
    public String type;
    @ColumnInfo(name = "tobj_id")
    @NonNull
    public String tobjId;
}
