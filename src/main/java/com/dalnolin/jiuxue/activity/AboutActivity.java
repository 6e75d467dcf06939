/*
 * Shows the installed version and lets the user check for and install an update. The update button
 * has two modes, keyed on its own label. On the first press it queries the server, stores the
 * returned UpdateInfo, shows the latest version and relabels the button. Later presses reopen the
 * dialog from the stored info. Confirming the dialog comes back through onClick with the btnSubmit
 * id, which passes the download URL and force flag to AppUpdater.
 */
package com.dalnolin.jiuxue.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.base.AppUpdater;
import com.dalnolin.jiuxue.model.UpdateInfo;
import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.network.ResultCallback;
import com.dalnolin.jiuxue.util.AppInfo;
import com.dalnolin.jiuxue.view.MessageDialog;

public class AboutActivity extends BaseActivity {
    TextView latestVersionView;
    Button updateButton;
    /**
     * Set only by a successful update check, then read by the dialog and by the download step.
     */
    UpdateInfo updateInfo;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        titleView.setText("关于");
        ((TextView) findViewById(R.id.tvVersion)).setText("v" + AppInfo.getVersionName(this));
        updateButton = findViewById(R.id.btnUpdate);
        // This activity is the listener, so onClick dispatches by view id, and super.onClick still
        // handles the shared back icon.
        updateButton.setOnClickListener(this);
        latestVersionView = findViewById(R.id.tvUpdateVersion);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btnSubmit) {
            // The force flag becomes a boolean that is true only when it equals 1.
            AppUpdater.downloadAndInstall(this, this.updateInfo.res.download_url, this.updateInfo.res.force == 1);
        } else if (id == R.id.btnUpdate) {
            // The label doubles as state: after a successful check it reads "点击更新", so the stored
            // updateInfo is reused instead of querying again.
            if (this.updateButton.getText().toString().equalsIgnoreCase("点击更新")) {
                showUpdateDialog(this.updateInfo);
                return;
            }
            ApiManager.getInstance().checkUpdate(this, new ResultCallback() {
                @Override
                public final void onError(int code, String msg) {
                    Toast.makeText(AboutActivity.this, msg, Toast.LENGTH_LONG).show();
                }

                @Override
                public final void onSuccess(Object data) {
                    UpdateInfo info = (UpdateInfo) data;
                    updateInfo = info;
                    latestVersionView.setVisibility(View.VISIBLE);
                    latestVersionView.setText("最新版：" + info.res.version_name);
                    updateButton.setText("点击更新");
                    showUpdateDialog(info);
                }
            });
        }
    }

    private void showUpdateDialog(UpdateInfo info) {
        // The payload fields sit in res.
        MessageDialog dialog = new MessageDialog(this).setTitle("更新提醒").setMessage("版本号：\n" + info.res.version_name + "\n\n" +
                "更新内容：\n" + info.res.update_info + "\n\n" +
                "文件大小：\n" + info.res.apk_size + "\n\n" +
                "更新时间:\n" + info.res.updated_at).setPositiveButton("更新");
        // The dialog's confirm button reports back to onClick as btnSubmit
        dialog.positiveListener = this;
        dialog.show();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_about;
    }
}
