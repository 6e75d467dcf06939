/*
 * Maps one row of the Room table data, keyed by an auto-assigned id and grouped by an object_id
 * string; the DAO reads and writes every column, and two instances count as equal when their ids
 * match.
 */
package com.dalnolin.jiuxue.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

@Entity(tableName = "data")
public final class DataObject implements Serializable {
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "id")
  @NonNull
  public long id;

  @ColumnInfo(name = "name")
  public String name;

  @ColumnInfo(name = "desc")
  public String desc;

  @ColumnInfo(name = "object_id")
  public String objectId;

  @ColumnInfo(name = "pass")
  @NonNull
  public int pass;

  @ColumnInfo(name = "is_delete")
  @NonNull
  public int isDelete;

  @ColumnInfo(name = "update_time")
  @NonNull
  public Date updateTime;

  /**
   * Matching ids make two objects equal, so two unsaved objects that both still have id 0 are
   * equal; otherwise the check falls back to identity.
   */
  @Override
  public boolean equals(@Nullable Object obj) {
    if (!(obj instanceof DataObject)) {
      return false;
    }
    if (((DataObject) obj).id == id) {
      return true;
    }
    return super.equals(obj);
  }

  /**
   * Folds the 64-bit id into 32 bits by XOR-ing its high half onto its low half, so equal ids
   * always give equal hashes, as equals requires.
   */
  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }
}
