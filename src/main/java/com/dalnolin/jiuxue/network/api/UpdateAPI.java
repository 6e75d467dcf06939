/*
 * Retrofit interface for the update check, the APK download, feedback and log upload; the update
 * check posts an UpdateInfo and gets one back.
 */
package com.dalnolin.jiuxue.network.api;

import com.dalnolin.jiuxue.model.BaseInfo;
import com.dalnolin.jiuxue.model.FeedbackInfo;
import com.dalnolin.jiuxue.model.UpdateInfo;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface UpdateAPI {
    // App版本更新
    @POST("cx/app_version")
    Call<UpdateInfo> updateApp(@Body UpdateInfo updateInfo);
    // 下载新版本App
    @Streaming
    @GET("getApk/{filename}")
    Call<ResponseBody> downloadAPK(@Path("filename") String filename);
    // 提交建议
    @POST("cx/add_feedback")
    Call<FeedbackInfo> feedback(@Body FeedbackInfo feedbackInfo);
    // 上传日志
    @POST("cx/upload_log")
    Call<BaseInfo> uploadLog(@Body Map<String, Object> body);
}
