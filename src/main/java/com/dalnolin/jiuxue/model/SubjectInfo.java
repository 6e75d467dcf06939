/*
 * One question bank entry. Its envelope's res is a List<SubjectInfo>, so a list reply arrives as
 * one SubjectInfo whose res holds the entries. Flags such as is_delete and is_zip are ints.
 */
package com.dalnolin.jiuxue.model;

import java.util.List;

/**
 * 题库信息
 */
@SuppressWarnings("unused")
public class SubjectInfo extends BaseInfo<List<SubjectInfo>> {
    public String name;

    public String db_name;

    public String desc;

    public String object_id;

    public int version;

    public String type;

    public String dbsize;

    public String updated_at;

    public int down_num;

    public int is_delete;

    public int is_zip;

    public int zan_num;

    public int hot;

    public int total_count;

}
