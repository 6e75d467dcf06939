/*
 * Room DAO over the subject table. It lists subjects by their active state or by the my_create
 * flag, and looks one up by object_id. It also inserts, updates, moves a subject between states
 * and deletes it. SubjectDao_Impl carries out each declaration.
 */
package com.dalnolin.jiuxue.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Subjects in main.db. active is 1 while studying, 0 when discarded and 2 when completed.
 */
@Dao
public interface SubjectDao {
    @Query("SELECT * FROM subject WHERE active = 1")
    List<Subject> getAllForStudy();

    @Query("SELECT * FROM subject WHERE active = 0")
    List<Subject> getAllForDiscard();

    @Query("SELECT * FROM subject WHERE active = 2")
    List<Subject> getAllForComplete();

    @Query("SELECT * FROM subject WHERE my_create = 1")
    List<Subject> getMySubject();

    /**
     * Runs the same query as querySubjectWithObjectId; a non-null result means the subject is
     * stored.
     */
    @Query("SELECT * FROM subject WHERE object_id = ?")
    Subject hasSubject(String objectId);

    @Query("SELECT * FROM subject WHERE object_id = ?")
    Subject querySubjectWithObjectId(String objectId);

    /**
     * Returns the new row id, or -1 when a subject with the same object_id is already stored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertSubject(Subject subject);

    @Update
    int updateSubject(Subject subject);

    /**
     * Writes one of the state codes listed above for a single subject; an unknown objectId changes
     * no row.
     */
    @Query("UPDATE subject SET active = ? WHERE object_id = ?")
    void activeSubject(String objectId, int active);

    @Query("DELETE FROM subject WHERE object_id = ?")
    void deleteData(String objectId);
}
