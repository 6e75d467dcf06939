package com.dalnolin.jiuxue.network;

/**
 * Download events: total length, percentage, saved file path, or the error.
 */
public interface DownloadListener {
    void onStart(long length);

    void onProgress(long progress);

    void onFinish(String filePath);

    void onFailure(Throwable throwable);
}
