/*
 * Copies a Retrofit response body to a file on an executor thread, reports its start and progress,
 * then can unzip the file. ApiManager builds one task per download response and runs it on its
 * shared executor. onStart and onProgress are called on this worker thread, while onFinish and
 * onFailure are posted through MainHandler. If the stream ends before a known length is reached,
 * neither onFinish nor onFailure is called. Both streams are closed in finally whatever the
 * outcome.
 */
package com.dalnolin.jiuxue.network;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.dalnolin.jiuxue.util.MainHandler;
import com.dalnolin.jiuxue.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

@SuppressWarnings("all")
final class DownloadTask implements Runnable {

    private final ApiManager apiManager;
    private final Response<ResponseBody> response;
    private final DownloadListener listener;
    /**
     * ApiManager passes a name ending in .zip whenever extract is true, and the unzip target
     * depends on that.
     */
    private final File file;
    private final boolean extract;

    DownloadTask(ApiManager apiManager, Response<ResponseBody> response,
                 DownloadListener listener, File file, boolean extract) {
        this.apiManager = apiManager;
        this.response = response;
        this.listener = listener;
        this.file = file;
        this.extract = extract;
    }

    @Override
    public final void run() {
        InputStream is = null;
        OutputStream fos = null;
        try {
            // An error answer (such as HTTP 400) has no body; it is reported as a failure.
            if (response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            is = response.body().source().inputStream();

            // total is passed to onStart as it is, so the listener can receive -1 for an unknown
            // length.
            final long total = response.body().contentLength();

            listener.onStart(total);

            fos = new FileOutputStream(file);

            // Reads in 1 KB chunks and reports after each one, so a 1 MB body produces at least
            // 1024 onProgress calls.
            byte[] buffer = new byte[1024];
            int len;
            long sum = 0;
            int progress;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);

                sum += len;
                // An unknown (-1) or zero length gives no percentage.
                progress = total > 0 ? (int) (sum * 100L / total) : 0;

                // Example: 512 bytes of a 2048-byte total gives 51200 / 2048 = 25; integer
                // division rounds down, so 100 appears only on the last byte.
                this.listener.onProgress(progress);
            }

            // The download is complete when the stream ends: at the given length, or at its end
            // when the length is unknown.
            if (total <= 0 || sum == total) {
                // 下载完成后，解压文件到当前目录
                if (this.extract) {
                    // Extracts beside the archive, so /cache/math.db.zip goes to /cache/math.db.
                    // An exception from unzip ends in the catch below, and then only onFailure is
                    // posted.
                    ZipUtils.unzip(file.getAbsolutePath(),
                            file.getAbsolutePath().replace(".zip", ""));
                }
                // 主线程中回调完成方法
                MainHandler.post(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message msg) {
                        listener.onFinish(file.getPath());
                        return false;
                    }
                });
            }

        } catch (final Exception e) {
            // A missing body, a file that can't be opened, a read or write error and an unzip
            // error all end here and reach the listener as onFailure.
            e.printStackTrace();
            // 主线程中回调失败方法
            MainHandler.post(new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    listener.onFailure(e);
                    return false;
                }
            });
        } finally {
            try {
                // fos is closed before is, and each close has its own try, so a failing close does
                // not skip the other.
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
