/*
 * Shows a horizontal progress dialog, then starts the APK download through ApiManager. When the
 * listener reports finish, the saved file becomes a content URI that is handed to the system
 * package installer. When it reports failure, the dialog closes and the error text is shown.
 */
package com.dalnolin.jiuxue.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.network.DownloadListener;

import java.io.File;

/**
 * Downloads a new APK and hands it to the system installer.
 */
public final class AppUpdater {

    /**
     * fileName is the server's download_url; a forced update's progress dialog cannot be cancelled.
     */
    public static void downloadAndInstall(final Activity activity, String fileName, boolean force) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("下载进度");
        progressDialog.setCancelable(!force);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar runs from 0 to 100, and onProgress passes its value straight to it after an int
        // cast.
        progressDialog.setMax(100);
        progressDialog.show();
        ApiManager.getInstance().downloadApk(activity, fileName, new DownloadListener() {
            @Override
            public void onStart(long length) {
            }

            @Override
            public void onProgress(long progress) {
                progressDialog.setProgress((int) progress);
            }

            @Override
            public void onFinish(String filePath) {
                progressDialog.dismiss();
                // getUriForFile accepts this authority only if the manifest declares a
                // FileProvider named by the package name plus ".fileprovider" that covers the
                // file's folder; otherwise it throws.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI, and NEW_TASK lets it
                // start as a task of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(activity, "下载失败：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
