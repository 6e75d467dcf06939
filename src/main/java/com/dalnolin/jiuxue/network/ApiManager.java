/*
 * Builds one Retrofit client with an OkHttp CryptoInterceptor and offers the app's requests:
 * update check, subject list, likes and file downloads. JSON calls go through createCallback,
 * which dismisses LoadingDialog and turns the response envelope into onSuccess or onError on a
 * ResultCallback. Download calls instead hand the response to a DownloadTask on the shared
 * executor. That task writes the file into the app cache directory and reports through a
 * DownloadListener. getInstance lazily creates the shared instance, and fillParams and newParamMap
 * build the request data.
 */
package com.dalnolin.jiuxue.network;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.dalnolin.jiuxue.JXApplication;
import com.dalnolin.jiuxue.model.BaseInfo;
import com.dalnolin.jiuxue.model.BaseParam;
import com.dalnolin.jiuxue.model.UpdateInfo;
import com.dalnolin.jiuxue.network.api.SubjectAPI;
import com.dalnolin.jiuxue.network.api.UpdateAPI;
import com.dalnolin.jiuxue.network.crypto.CryptoInterceptor;
import com.dalnolin.jiuxue.util.AppInfo;
import com.dalnolin.jiuxue.view.LoadingDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 统一接口请求管理类
 */
public class ApiManager {

    private static ApiManager instance; // 单例对象

    private Retrofit retrofit;  // 网络请求框架
    // 下载线程池
    public static final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Creates the instance only once; the second null check inside the lock stops two threads that
     * both saw null from building two clients.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    public UpdateAPI updateAPI;
    public SubjectAPI subjectAPI;

    // 创建okhttp对象
    public ApiManager() {
        // Every request made through either API passes through CryptoInterceptor. Construction
        // fails with IllegalArgumentException if jiuxue.base_url lacks its trailing slash, because
        // Retrofit rejects such base URLs.
        OkHttpClient.Builder clientBuilder =
                new OkHttpClient().newBuilder();
        clientBuilder.addInterceptor(new CryptoInterceptor());

        // 创建Retrofit；基础地址可由系统属性 jiuxue.base_url 改写，必须以 / 结尾
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("jiuxue.base_url", "http://api.sample-host.example/"))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(clientBuilder.build())
                .build();

        // Both interfaces come from the same Retrofit instance, so they share its base URL, Gson
        // converter and OkHttp client.
        updateAPI = retrofit.create(UpdateAPI.class);
        subjectAPI = retrofit.create(SubjectAPI.class);
    }

    /**
     * 检测更新
     *
     * @param listener listener
     */
    public final void checkUpdate(final Context context, final ResultCallback listener) {
        // fillParams runs first and puts the device details into info.params; app_version and
        // pkgName then identify the installed app.
        UpdateInfo info = new UpdateInfo();
        fillParams(info);
        info.app_version = AppInfo.getVersionCode(context);
        info.pkgName = context.getPackageName();
        updateAPI.updateApp(info)
                .enqueue(createCallback(listener));
    }

    /**
     * 题库列表
     *
     * @param listener listener
     */
    public final void fetchLookList(ResultCallback listener) {
        // Sends no parameters; the reply reaches listener through createCallback.
        subjectAPI.getLookList().enqueue(
                createCallback(listener));
    }

    public final void likeSubject(ResultCallback listener, String objectId) {
        // Only object_id is sent, because newParamMap returns an empty map; unlike checkUpdate, no
        // device parameters are added.
        HashMap<String, Object> params = ApiManager.newParamMap();
        params.put("object_id", objectId);
        subjectAPI.likeSubject(params)
                .enqueue(createCallback(listener));
    }

    /**
     * 下载题库文件，extract 为 true 时保存为 .zip 并在下载完成后解压
     *
     * @param context  context
     * @param fileName fileName
     * @param listener listener
     */
    public final void downloadAndExtract(final Context context, final boolean extract,
                                         final String fileName, final DownloadListener listener) {
        // The map holds only file_name, which names the file on the server and, locally, in the
        // cache directory.
        HashMap<String, Object> params = ApiManager.newParamMap();
        params.put("file_name", fileName);
        subjectAPI.downloadFile(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(@NonNull final retrofit2.Call<ResponseBody> call,
                                          @NonNull final Throwable t) {
                        // Transport failures go straight to the listener on Retrofit's callback
                        // thread, not through MainHandler as DownloadTask's failures do.
                        listener.onFailure(t);
                    }

                    @Override
                    public void onResponse(@NonNull final retrofit2.Call<ResponseBody> call,
                                           @NonNull final Response<ResponseBody> response) {
                        // With extract true, "math.db" is saved as cacheDir/math.db.zip, and
                        // DownloadTask unzips it into cacheDir/math.db. Non-2xx answers also
                        // arrive here; DownloadTask reports their missing body as a failure.
                        File file = new File(context.getCacheDir(),
                                extract ? fileName + ".zip" : fileName);
                        // The body is copied on the five-thread executor, so this callback returns
                        // at once; any extra downloads wait in the executor's queue.
                        executor.execute(new DownloadTask(ApiManager.this, response, listener, file, extract));
                    }
                });
    }


    /**
     * 自更新下载
     *
     * @param context  context
     * @param fileName fileName
     * @param listener listener
     */
    public final void downloadApk(final Context context, final String fileName, final DownloadListener listener) {
        // fileName is passed to downloadAPK directly rather than in a map. The file keeps that
        // name in the cache directory and is never unzipped.
        updateAPI.downloadAPK(fileName)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(@NonNull final retrofit2.Call<ResponseBody> call,
                                          @NonNull final Throwable t) {
                        listener.onFailure(t);
                    }

                    @Override
                    public void onResponse(@NonNull final retrofit2.Call<ResponseBody> call,
                                           @NonNull final Response<ResponseBody> response) {
                        executor.execute(new DownloadTask(ApiManager.this, response, listener,
                                new File(context.getCacheDir(), fileName), false));
                    }
                });
    }

    /**
     * 构建Callback对象
     *
     * @param listener listener
     * @param <T>      T
     * @return Callback
     */
    public final <T> Callback<T> createCallback(final ResultCallback listener) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<T> call, @NonNull Response<T> response) {
                // Dismissed first on every outcome, so a caller that showed LoadingDialog before
                // the request need not close it.
                LoadingDialog.dismiss();
                if (HttpURLConnection.HTTP_OK == response.code()) {
                    // The raw cast expects every response type used with this callback to extend
                    // BaseInfo; T itself is unchecked.
                    BaseInfo info = (BaseInfo) response.body();
                    // Success needs HTTP 200, status 200 and a non-null res. For example, HTTP 200
                    // with status 500 gives onError(500, msg), and status 200 with res null gives
                    // onError(200, msg).
                    if (info.status == HttpURLConnection.HTTP_OK && info.res != null) {
                        // onSuccess receives the whole envelope, not res alone.
                        listener.onSuccess(response.body());// 处理响应成功的数据
                    } else {
                        listener.onError(info.status, info.msg);
                    }
                } else {// 响应失败
                    listener.onError(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<T> call, @NonNull Throwable t) {
                LoadingDialog.dismiss();
                // Network and parsing failures all report code 400 with the throwable's message.
                listener.onError(HttpURLConnection.HTTP_BAD_REQUEST, t.getMessage());
            }
        };
    }

    /**
     * 封装公共请求参数
     */
    public static void fillParams(BaseInfo info) {
        // params is replaced on every call, so a second call only refreshes the values.
        info.params = new BaseParam();
        // Takes the application context from JXApplication, so no caller context is needed, but
        // that instance must already exist.
        Context context = JXApplication.getInstance().getApplicationContext();
        info.params.android_id = AppInfo.getAndroidId(context);
        info.params.imei = AppInfo.getImei(context);
        info.params.appver = AppInfo.getVersionCode(context);
        info.params.brand = Build.BRAND;
        info.params.model = Build.MODEL;
        info.params.serialNo = Build.SERIAL;
        info.params.sysver = Build.VERSION.SDK_INT;
        info.params.versionName = AppInfo.getVersionName(context);
        info.params.wifiType = AppInfo.getWifiType(context);
    }

    public static HashMap<String, Object> newParamMap() {
        // Returns a fresh empty map on each call; no common parameters are added.
        return new HashMap<>();
    }

}
