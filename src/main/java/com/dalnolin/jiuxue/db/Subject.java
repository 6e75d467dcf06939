/*
 * Maps one row of the Room table subject, keyed by the object_id string, which also gets its own
 * index. Java equality follows the same key, so two Subjects with the same objectId are equal even
 * if their names or counts differ.
 */
package com.dalnolin.jiuxue.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "subject", indices = @Index("object_id"))
public final class Subject implements Serializable {

    @PrimaryKey
    @ColumnInfo(name = "object_id")
    @NonNull
    public String objectId;

    @ColumnInfo(name = "name")
    @NonNull
    public String name;

    @ColumnInfo(name = "db_name")
    @NonNull
    public String dbName;

    @ColumnInfo(name = "is_zip")
    @NonNull
    public boolean isZip;

    @ColumnInfo(name = "type")
    @NonNull
    public String type;

    @ColumnInfo(name = "total_count")
    @NonNull
    public int totalCount;

    /**
     * Instances built in code start active, with the value 1.
     */
    @ColumnInfo(name = "active")
    @NonNull
    public int active = 1;

    @ColumnInfo(name = "dbsize")
    public String dbSize;

    @ColumnInfo(name = "desc")
    public String desc;

    /**
     * Stamped with the epoch milliseconds at construction, not at save time.
     */
    @ColumnInfo(name = "updated_at")
    public long updatedAt = System.currentTimeMillis();

    @ColumnInfo(name = "is_delete")
    @NonNull
    public int isDelete;

    @ColumnInfo(name = "my_create")
    public int myCreate;

    /**
     * Compares the exact class and then objectId only; a null objectId on this instance throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subject other = (Subject) o;
        return objectId.equals(other.objectId);
    }

    @Override
    public int hashCode() {
        return objectId.hashCode();
    }


}
