/*
 * Feedback request carrying content, email and address; ip starts as an empty string, not null.
 */
package com.dalnolin.jiuxue.model;

/**
 * 请求参数
 */
@SuppressWarnings("unused")
public class FeedbackInfo extends BaseInfo<FeedbackInfo> {

    public String content;

    public String email;

    public String address;

    public String ip = "";
}
