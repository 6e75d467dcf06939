/*
 * Room turns each annotated method into SQL on the data table, where object_id ties an item to its
 * subject and pass tracks its progress.
 */
package com.dalnolin.jiuxue.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Items of a subject, table data. Implemented by DataObjectDaoImpl (course databases) and
 * DataObjectDao_Impl (main database).
 */
@Dao
public interface DataObjectDao {
    @Insert
    long addDataObject(DataObject dataObject);

    @Update
    int updateDataObject(DataObject dataObject);

    @Query("DELETE FROM data WHERE object_id=?")
    void deleteData(String objectId);

    /**
     * Sets pass back to 0 for every row of the subject, deleted rows included.
     */
    @Query("UPDATE data SET pass = 0 WHERE object_id = ?")
    void resetDataObject(String objectId);

    @Query("DELETE FROM data WHERE id=?")
    void deleteDataObject(long id);

    @Query("SELECT * FROM data WHERE is_delete = 0 AND object_id =?")
    List<DataObject> getAllByObjId(String objectId);

    /**
     * An item counts as passed only when pass is exactly 5.
     */
    @Query("SELECT count(*) FROM data WHERE pass = 5 AND object_id = ?")
    int queryStudySize(String objectId);

    /**
     * Least-passed items come first; among equal pass values, the most recently updated comes
     * first.
     */
    @Query("SELECT * FROM data WHERE is_delete = 0 AND object_id =? ORDER BY pass ASC, update_time DESC")
    List<DataObject> getAllByObjIdWithPassAndDate(String objectId);
}
