/*
 * Displays the privacy policy page in a WebView and shows a loading dialog until the page finishes
 * loading. The settings turn off JavaScript, zoom controls, DOM storage, file access and password
 * saving. The ivLeft icon closes the activity.
 */
package com.dalnolin.jiuxue.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.view.LoadingDialog;

public class PrivacyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("隐私政策");
        findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        // setMixedContentMode exists only from API 21, which is why this call sits behind the
        // Lollipop check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // onCreate already runs on the UI thread, so runOnUiThread runs this Runnable immediately,
        // before the client and URL are set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(PrivacyActivity.this);
            }
        });

        // 页面加载完成后关闭加载框
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog opened in onCreate is closed here, once the WebView reports that the
                // page has finished.
                LoadingDialog.dismiss();
            }
        });

        webView.loadUrl("http://api.learning-app.example/privacy.html");
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_privacy;
    }
}
