/*
 * Question bank category; the envelope's res holds a list of SubjectType entries.
 */
package com.dalnolin.jiuxue.model;

import java.util.List;

/**
 * 题库分类
 */
@SuppressWarnings("unused")
public class SubjectType extends BaseInfo<List<SubjectType>> {

    public String type;

}
