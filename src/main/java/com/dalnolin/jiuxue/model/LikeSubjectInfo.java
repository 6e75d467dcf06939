/*
 * Like request model that carries the object_id of one subject.
 */
package com.dalnolin.jiuxue.model;

/**
 * 点赞
 */
@SuppressWarnings("unused")
public class LikeSubjectInfo extends BaseInfo<LikeSubjectInfo> {

    public String object_id;
}
