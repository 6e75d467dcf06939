/*
 * Retrofit interface for the question-bank endpoints. Each method returns a Call that sends
 * nothing until it is executed or enqueued, and every method except getLookList posts a request
 * map as its body.
 */
package com.dalnolin.jiuxue.network.api;

import com.dalnolin.jiuxue.model.LikeSubjectInfo;
import com.dalnolin.jiuxue.model.SubjectInfo;
import com.dalnolin.jiuxue.model.SubjectType;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

public interface SubjectAPI {
    // 收藏题目
    @POST("cx/like_subject")
    Call<LikeSubjectInfo> likeSubject(@Body Map<String, Object> body);
    @POST("cx/look_list")
    Call<SubjectInfo> getLookList();
    // 题目类型列表
    @POST("cx/get_subject_type")
    Call<SubjectType> getTypes(@Body Map<String, Object> body);
    // 根据题目类型获取题目列表
    @POST("cx/get_sublist_type")
    Call<SubjectInfo> getSubjectListByType(@Body Map<String, Object> body);
    @Streaming
    @POST("cx/download_db")
    Call<ResponseBody> downloadFile(@Body Map<String, Object> body);
}
