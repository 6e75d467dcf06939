/*
 * Room DAO for study_data, read by date range and subject id and written whole; Date arguments
 * become epoch milliseconds through DateConverter.
 */
package com.dalnolin.jiuxue.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.Date;
import java.util.List;

/**
 * Daily study records in main.db, one row per subject and day.
 */
@Dao
public interface StudyDataDao {
    /**
     * The record of a subject whose time lies in [start, end): start of the day up to the start of
     * the next one.
     */
    @Query("SELECT * FROM study_data WHERE times >= ? AND times < ? AND tobj_id = ? LIMIT 1")
    StudyData findTodayData(Date start, Date end, String objectId);

    @Insert
    long insertStudy(StudyData studyData);

    @Update
    int updateStudy(StudyData studyData);

    /**
     * The distinct types studied between start and end, both included.
     */
    @Query("SELECT type FROM study_data WHERE times BETWEEN ? AND ? GROUP BY type")
    List<String> groupByType(Date start, Date end);

    /**
     * BETWEEN includes both ends, unlike findTodayData: with start and end at two midnights, a
     * record stamped exactly at the end midnight is included.
     */
    @Query("SELECT * FROM study_data WHERE times BETWEEN ? AND ? AND type = ?")
    List<StudyData> getDataWithType(Date start, Date end, String type);

    /**
     * Returns every subject's records in the range, not only today's; the name does not restrict
     * it.
     */
    @Query("SELECT * FROM study_data WHERE times BETWEEN ? AND ?")
    List<StudyData> getTodayData(Date start, Date end);
}
