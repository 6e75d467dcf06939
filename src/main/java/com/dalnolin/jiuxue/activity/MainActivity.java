/*
 * Runs the home screen: a drawer menu, the user's list of stored study subjects, and a footer of
 * server-recommended subjects that can be downloaded and added. On first use a privacy dialog must
 * be accepted before setupListViews builds the list; on later launches the stored flag skips the
 * dialog and an update check runs first. setupListViews loads subjects from the local database and
 * calls loadSubjectInfo, which fetches the recommendations, caches them in subjectInfo and builds
 * one footer row per item. A finished download stores the subject and posts an RxBus event under
 * this class's simple name, and the subscriber registered in onCreate reloads the list and
 * rebuilds the footer from the cached subjectInfo.
 */
package com.dalnolin.jiuxue.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.adapter.SubjectItemAdapter;
import com.dalnolin.jiuxue.base.AppUpdater;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.model.SubjectInfo;
import com.dalnolin.jiuxue.model.UpdateInfo;
import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.network.DownloadListener;
import com.dalnolin.jiuxue.network.ResultCallback;
import com.dalnolin.jiuxue.rxbus.Event;
import com.dalnolin.jiuxue.rxbus.RxBus;
import com.dalnolin.jiuxue.rxbus.RxMob;
import com.dalnolin.jiuxue.util.AppInfo;
import com.dalnolin.jiuxue.util.DateUtil;
import com.dalnolin.jiuxue.util.Mottos;
import com.dalnolin.jiuxue.util.PrefUtils;
import com.dalnolin.jiuxue.view.LoadingDialog;
import com.dalnolin.jiuxue.view.MessageDialog;
import com.dalnolin.jiuxue.view.PrivacyDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Checked in onKeyDown so Back closes an open drawer before leaving the screen.
     */
    private DrawerLayout drawerLayout;

    private ListView listView;
    private SubjectItemAdapter adapter;
    /**
     * Backs both the adapter and the item-click bounds check, so every reload assigns this field
     * and adapter.items together.
     */
    private List<Subject> subjects;

    /**
     * The header's empty-state block and motto text are assigned only in setupListViews, and
     * exactly one of them is visible at a time, depending on whether any study subject exists.
     */
    private LinearLayout emptyLayout;
    private TextView encourageText;
    private View footerView;
    /**
     * Last recommendation result; it is cached so the RxBus handler can rebuild the footer without
     * another network call.
     */
    private SubjectInfo subjectInfo;

    private PrivacyDialog privacyDialog;

    /**
     * Held so that onDestroy can unregister the same observer instance under the same key.
     */
    private RxMob.Observer rxSubscriber;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Menu entry index from 1 to 8 as used by setTabSelected; it starts at 1, the home entry.
     */
    private int currentTab = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = findViewById(R.id.listview);
        drawerLayout = findViewById(R.id.drawerLayout);

        findViewById(R.id.ll_home).setOnClickListener(this);
        findViewById(R.id.ll_list).setOnClickListener(this);
        findViewById(R.id.ll_form).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_setting).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);

        subjects = new ArrayList<>();

        // Reloads the study list and the recommendation footer when a download has finished
        rxSubscriber = new RxMob.Observer() {
            @Override
            public void onNext(Object event) {
            // The tag is checked again here even though registration uses the same key, so any
            // event posted with a different tag is ignored.
            if (((Event) event).tag.equals(MainActivity.class.getSimpleName())) {
                // Reads a fresh list instead of patching the old one, which picks up a subject
                // that was just inserted or updated.
                MainDatabase database = DatabaseManager.getInstance(MainActivity.this).getMainDatabase();
                subjects = database.getSubjectDao().getAllForStudy();
                database.close();

                // Relies on adapter, emptyLayout, encourageText and footerView, which are assigned
                // only in setupListViews after privacy consent.
                adapter.items = subjects;
                adapter.notifyDataSetChanged();

                if (subjects.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    encourageText.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    encourageText.setVisibility(View.VISIBLE);
                }
                // Rebuilds the recommendation rows with the same steps as loadSubjectInfo, so rows
                // for newly stored subjects now show the complete icon.
                View view = footerView;
                if (subjectInfo != null && subjectInfo.res.size() > 0) {
                    view.setVisibility(View.VISIBLE);
                    LinearLayout llLooky = view.findViewById(R.id.ll_looky);
                    // Clearing first keeps repeated events from stacking a second set of rows
                    // under the first.
                    llLooky.removeAllViews();
                    for (SubjectInfo info : subjectInfo.res) {
                        View itemView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_looky_item, llLooky, false);
                        llLooky.addView(itemView);

                        TextView tvDownload = itemView.findViewById(R.id.tvDownload);
                        TextView tvZan = itemView.findViewById(R.id.tvZan);
                        TextView tvTime = itemView.findViewById(R.id.tvTime);
                        TextView tvTopic = itemView.findViewById(R.id.tvTopic);
                        TextView tvDesc = itemView.findViewById(R.id.tvDesc);

                        tvDownload.setText("" + info.down_num);
                        tvZan.setText("" + info.zan_num);
                        tvZan.setOnClickListener(v -> {
                            // Disabled at once so a second tap can't send a duplicate like while
                            // the request is in flight; only an error turns it back on.
                            tvZan.setClickable(false);
                            ApiManager.getInstance().likeSubject(new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    // Shows the count captured when the row was built plus one.
                                    // For example, zan_num 7 displays 8, however many likes other
                                    // users added in the meantime.
                                    tvZan.setText("" + (info.zan_num + 1));
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    tvZan.setClickable(true);
                                }
                            }, info.object_id);
                        });

                        tvTime.setText(DateUtil.formatUpdateTime(info.updated_at));
                        tvTopic.setText(info.type + "·" + info.name);
                        tvDesc.setText(info.desc);

                        ImageView ivAdd = itemView.findViewById(R.id.ivAdd);
                        ivAdd.setOnClickListener(v -> {
                            int version = info.version;
                            int versionCode = AppInfo.getVersionCode(MainActivity.this);
                            // Blocks subjects that need a newer app. For example, info.version 12
                            // against an installed version code 10 shows the toast and downloads
                            // nothing.
                            if (version > versionCode) {
                                Toast.makeText(MainActivity.this, "应用版本太低，不适用当前课组，可前往关于-检查更新", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Subject subject = new Subject();
                            subject.objectId = info.object_id;
                            // The server sends an integer flag; any nonzero value means the file
                            // is an archive that downloadAndExtract should unpack.
                            subject.isZip = info.is_zip != 0;
                            subject.type = info.type;
                            subject.name = info.name;
                            subject.desc = info.desc;
                            subject.dbName = info.db_name;
                            subject.dbSize = info.dbsize;
                            subject.totalCount = info.total_count;

                            MessageDialog dialog = new MessageDialog(MainActivity.this)
                                    .setTitle(subject.name)
                                    .setMessage("总文件大小：" + subject.dbSize)
                                    .setPositiveButton("下载");
                            dialog.positiveListener = positiveButton -> {
                                final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                                progressDialog.setTitle("下载进度");
                                progressDialog.setCancelable(false);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.show();
                                ApiManager.getInstance().downloadAndExtract(MainActivity.this, subject.isZip, subject.dbName, new DownloadListener() {
                                    @Override
                                    public void onStart(long total) {
                                        // The maximum is fixed at 100 whatever total is reported,
                                        // so onProgress values are read on a 0 to 100 scale.
                                        progressDialog.setMax(100);
                                    }

                                    @Override
                                    public void onProgress(long progress) {
                                        progressDialog.setProgress((int) progress);
                                    }

                                    @Override
                                    public void onFinish(String filePath) {
                                        MainDatabase database = DatabaseManager.getInstance(MainActivity.this).getMainDatabase();

                                        progressDialog.dismiss();

                                        // Looks the subject up first so a re-download replaces the
                                        // stored row instead of inserting a duplicate objectId.
                                        Subject existSubject = database.getSubjectDao().hasSubject(subject.objectId);
                                        database.close();
                                        MainDatabase mainDatabase;
                                        if (existSubject != null) {
                                            mainDatabase = DatabaseManager.getInstance(MainActivity.this).getMainDatabase();
                                            mainDatabase.getSubjectDao().updateSubject(subject);
                                            mainDatabase.close();
                                        } else {
                                            mainDatabase = DatabaseManager.getInstance(MainActivity.this).getMainDatabase();
                                            mainDatabase.getSubjectDao().insertSubject(subject);
                                            mainDatabase.close();
                                        }
                                        mainDatabase.close();

                                        // Marks the row as downloaded; the row's click handler
                                        // treats a non-clickable icon as that flag.
                                        ivAdd.setClickable(false);
                                        ivAdd.setImageResource(R.mipmap.complete);
                                        // Triggers the subscriber above, which reloads the study
                                        // list and rebuilds this footer.
                                        RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        progressDialog.dismiss();
                                        Toast.makeText(MainActivity.this, "下载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            };
                            dialog.show();
                        });

                        // Runs after ivAdd got its click listener, because setting a listener
                        // makes a view clickable again and would undo the setClickable(false)
                        // below.
                        MainDatabase mainDatabase = DatabaseManager.getInstance(MainActivity.this).getMainDatabase();
                        Subject hasSubject = mainDatabase.getSubjectDao().querySubjectWithObjectId(info.object_id);
                        if (hasSubject != null) {
                            ivAdd.setClickable(false);
                            ivAdd.setImageResource(R.mipmap.complete);
                        }
                        mainDatabase.close();

                        itemView.setOnClickListener(v -> {
                            // A clickable icon means the subject is not stored yet, so tapping the
                            // row does nothing until it has been downloaded.
                            if (ivAdd.isClickable()) {
                                return;
                            }
                            MainDatabase itemDatabase = DatabaseManager.getInstance(v.getContext()).getMainDatabase();
                            Subject subject = itemDatabase.getSubjectDao().querySubjectWithObjectId(info.object_id);
                            itemDatabase.close();
                            if (subject != null) {
                                // An active subject opens straight into SubjectActivity; otherwise
                                // MyStudyActivity opens with currentItem 1.
                                if (subject.active == 1) {
                                    Intent intent = new Intent(MainActivity.this, SubjectActivity.class);
                                    intent.putExtra("subject", subject);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, MyStudyActivity.class);
                                    intent.putExtra("currentItem", 1);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
            }
        };
        // Registered before the privacy check, so the subscription exists even while the consent
        // dialog is showing.
        RxBus.getInstance().register(MainActivity.class.getSimpleName(), rxSubscriber);

        leftImageView.setImageResource(R.mipmap.menu);

        privacyDialog = new PrivacyDialog(this);
        // The stored consent flag defaults to false, so a first launch takes the dialog branch and
        // skips the update check.
        if (PrefUtils.get(this, "privacy_key", false)) {
            ApiManager.getInstance().checkUpdate(MainActivity.this, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    UpdateInfo updateInfo = (UpdateInfo) data;
                    if (updateInfo.res != null) {
                        // With nothing ignored yet the default is the installed version code. For
                        // example, installed 10 and server 10 shows no prompt, while server 11
                        // does; ignoring 11 stores it, and 11 is not offered again.
                        int ignoredVersion = PrefUtils.get(MainActivity.this, "ignore_last_version", AppInfo.getVersionCode(MainActivity.this));
                        // Any version different from the ignored one prompts, not only a higher
                        // one.
                        if (updateInfo.res.app_version != ignoredVersion) {
                            boolean forceUpdate = updateInfo.res.force == 1;
                            MessageDialog updateDialog = new MessageDialog(MainActivity.this).setTitle("更新提醒")
                                    .setMessage("版本号：\n" + updateInfo.res.version_name + "\n\n更新内容：\n"
                                            + updateInfo.res.update_info + "\n\n文件大小：\n"
                                            + updateInfo.res.apk_size + "\n\n更新时间:\n" + updateInfo.res.updated_at)
                                    .setPositiveButton("更新");
                            // A forced update replaces the ignore choice with an exit choice, so
                            // the user either updates or leaves.
                            updateDialog.negativeButton.setText(forceUpdate ? "退出" : "忽略");
                            updateDialog.negativeListener = v -> {
                                if (forceUpdate) {
                                    MainActivity.this.finish();
                                } else {
                                    Toast.makeText(MainActivity.this, "本次更新已忽略，如需更新请到\n设置-关于-检查更新", Toast.LENGTH_LONG).show();
                                    // Storing the offered version suppresses this prompt until the
                                    // server reports a different one.
                                    PrefUtils.put(MainActivity.this, "ignore_last_version", updateInfo.res.app_version);
                                }
                            };
                            updateDialog.positiveListener = v -> {
                                AppUpdater.downloadAndInstall(MainActivity.this, updateInfo.res.download_url, forceUpdate);
                            };
                            updateDialog.show();
                            // Set after show, so a forced update can't be dismissed by Back or by
                            // touching outside the dialog.
                            updateDialog.setCancelable(!forceUpdate);
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                }
            });

            // Runs right after the update request is sent; the list does not wait for the update
            // result.
            setupListViews();
        } else {
            // Declining stores false explicitly and closes the screen, so the dialog appears again
            // on the next launch.
            privacyDialog.disagreeListener = view -> {
                PrefUtils.put(MainActivity.this, "privacy_key", false);
                Toast.makeText(MainActivity.this, "很遗憾，您这次放弃使用，期待下次相遇", Toast.LENGTH_LONG).show();
                finish();
            };
            // Accepting builds the list at once; the update check runs only on a later launch,
            // when the stored flag is already true.
            privacyDialog.agreeListener = view -> {
                PrefUtils.put(MainActivity.this, "privacy_key", true);
                setupListViews();
            };
            privacyDialog.show();
        }
    }

    private void setupListViews() {
        // Inflated with no parent because ListView attaches it itself; as a header it takes list
        // position 0 and shifts every subject down by one.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_main_empty_top, null, false);
        listView.addHeaderView(header);
        emptyLayout = header.findViewById(R.id.ll_empty);
        emptyLayout.setOnClickListener(this);
        encourageText = header.findViewById(R.id.tvEncourage);
        // Date.getDay gives the weekday from 0 (Sunday) to 6 (Saturday) and picks a motto by
        // index.
        Date date = new Date(System.currentTimeMillis());
        String encourage = Mottos.mottos[0];
        // Falls back to the first motto when the list is shorter than the weekday index. For
        // example, Wednesday gives 3, so with only two mottos the first one is used.
        if (date.getDay() < Mottos.mottos.length) {
            encourage = Mottos.mottos[date.getDay()];
        }
        encourageText.setText(encourage);
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_main_footer, null, false);
        // The footer stays in the list even when empty; loadSubjectInfo only sets it visible when
        // recommendations arrive.
        listView.addFooterView(footerView);

        MainDatabase database = DatabaseManager.getInstance(this).getMainDatabase();
        subjects = database.getSubjectDao().getAllForStudy();
        database.close();
        if (subjects.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            encourageText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            encourageText.setVisibility(View.VISIBLE);
        }
        adapter = new SubjectItemAdapter(this, subjects);
        listView.setAdapter(adapter);
        // Filters out the header and footer. For example, with three subjects positions 1 to 3 map
        // to adapter indices 0 to 2, while position 0 (header) and 4 (footer) are skipped.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position > 0 && position <= subjects.size()) {
                Subject subject = adapter.getSubject(position - 1);
                Intent intent = new Intent(this, SubjectActivity.class);
                intent.putExtra("subject", subject);
                startActivity(intent);
            }
        });

        // Passes the footer in so the network callback fills the same view that the RxBus handler
        // later rebuilds through the field.
        loadSubjectInfo(footerView);
    }

    private void loadSubjectInfo(View view) {
        // Posted through runOnUiThread so the loading dialog is shown on the main thread whichever
        // thread calls this method.
        runOnUiThread(() -> LoadingDialog.show(MainActivity.this));
        ApiManager.getInstance().fetchLookList(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Cached before building rows so later download events can redraw the footer from
                // it.
                subjectInfo = (SubjectInfo) data;

                // A null result or an empty list leaves the footer at its layout's default
                // visibility with no rows added.
                if (subjectInfo != null && subjectInfo.res.size() > 0) {
                    view.setVisibility(View.VISIBLE);
                    LinearLayout llLooky = view.findViewById(R.id.ll_looky);
                    // Drops rows from any earlier call so each call shows one row per returned
                    // item.
                    llLooky.removeAllViews();
                    for (SubjectInfo info : subjectInfo.res) {
                        View itemView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_looky_item, llLooky, false);
                        llLooky.addView(itemView);

                        TextView tvDownload = itemView.findViewById(R.id.tvDownload);
                        TextView tvZan = itemView.findViewById(R.id.tvZan);
                        TextView tvTime = itemView.findViewById(R.id.tvTime);
                        TextView tvTopic = itemView.findViewById(R.id.tvTopic);
                        TextView tvDesc = itemView.findViewById(R.id.tvDesc);

                        tvDownload.setText("" + info.down_num);
                        tvZan.setText("" + info.zan_num);
                        // Each row has its own like button; it stays disabled after one successful
                        // like for as long as the row exists.
                        tvZan.setOnClickListener(v -> {
                            tvZan.setClickable(false);
                            ApiManager.getInstance().likeSubject(new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    tvZan.setText("" + (info.zan_num + 1));
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    tvZan.setClickable(true);
                                }
                            }, info.object_id);
                        });

                        tvTime.setText(DateUtil.formatUpdateTime(info.updated_at));
                        tvTopic.setText(info.type + "·" + info.name);
                        tvDesc.setText(info.desc);

                        ImageView ivAdd = itemView.findViewById(R.id.ivAdd);
                        // The version gate, subject copy and download flow here match the handler
                        // the RxBus observer attaches to rows it rebuilds.
                        ivAdd.setOnClickListener(v -> {
                            int version = info.version;
                            int versionCode = AppInfo.getVersionCode(MainActivity.this);
                            if (version > versionCode) {
                                Toast.makeText(MainActivity.this, "应用版本太低，不适用当前课组，可前往关于-检查更新", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Subject subject = new Subject();
                            subject.objectId = info.object_id;
                            subject.isZip = info.is_zip != 0;
                            subject.type = info.type;
                            subject.name = info.name;
                            subject.desc = info.desc;
                            subject.dbName = info.db_name;
                            subject.dbSize = info.dbsize;
                            subject.totalCount = info.total_count;

                            MessageDialog dialog = new MessageDialog(MainActivity.this)
                                    .setTitle(subject.name)
                                    .setMessage("总文件大小：" + subject.dbSize)
                                    .setPositiveButton("下载");
                            // The download starts only after the size confirmation is accepted;
                            // the non-cancelable progress dialog blocks other input until onFinish
                            // or onFailure dismisses it.
                            dialog.positiveListener = positiveButton -> {
                                final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                                progressDialog.setTitle("下载进度");
                                progressDialog.setCancelable(false);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.show();
                                ApiManager.getInstance().downloadAndExtract(MainActivity.this, subject.isZip, subject.dbName, new DownloadListener() {
                                    @Override
                                    public void onStart(long total) {
                                        progressDialog.setMax(100);
                                    }

                                    @Override
                                    public void onProgress(long progress) {
                                        // The long progress value is narrowed to int, which works
                                        // for the 0 to 100 range set in onStart.
                                        progressDialog.setProgress((int) progress);
                                    }

                                    @Override
                                    public void onFinish(String filePath) {
                                        MainDatabase database = DatabaseManager.getInstance(MainActivity.this).getMainDatabase();

                                        progressDialog.dismiss();

                                        // Update-or-insert is chosen by objectId, so downloading
                                        // the same recommendation twice keeps a single stored row.
                                        Subject existSubject = database.getSubjectDao().hasSubject(subject.objectId);
                                        database.close();
                                        MainDatabase mainDatabase;
                                        if (existSubject != null) {
                                            mainDatabase = DatabaseManager.getInstance(MainActivity.this).getMainDatabase();
                                            mainDatabase.getSubjectDao().updateSubject(subject);
                                            mainDatabase.close();
                                        } else {
                                            mainDatabase = DatabaseManager.getInstance(MainActivity.this).getMainDatabase();
                                            mainDatabase.getSubjectDao().insertSubject(subject);
                                            mainDatabase.close();
                                        }
                                        mainDatabase.close();

                                        ivAdd.setClickable(false);
                                        ivAdd.setImageResource(R.mipmap.complete);
                                        // The posted tag matches the registration key in onCreate,
                                        // so this activity's own subscriber receives it.
                                        RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        progressDialog.dismiss();
                                        // The toast shows the exception message after the prefix
                                        // text; failures don't change the icon, so the user can
                                        // retry.
                                        Toast.makeText(MainActivity.this, "下载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            };
                            dialog.show();
                        });

                        // Opens a separate database handle per row to find out whether this
                        // recommendation is already stored locally.
                        MainDatabase mainDatabase = DatabaseManager.getInstance(MainActivity.this).getMainDatabase();
                        Subject hasSubject = mainDatabase.getSubjectDao().querySubjectWithObjectId(info.object_id);
                        if (hasSubject != null) {
                            ivAdd.setClickable(false);
                            ivAdd.setImageResource(R.mipmap.complete);
                        }
                        mainDatabase.close();

                        itemView.setOnClickListener(v -> {
                            // Uses the icon's clickable state instead of querying again to decide
                            // whether the subject is stored yet.
                            if (ivAdd.isClickable()) {
                                return;
                            }
                            MainDatabase database = DatabaseManager.getInstance(v.getContext()).getMainDatabase();
                            Subject subject = database.getSubjectDao().querySubjectWithObjectId(info.object_id);
                            database.close();
                            if (subject != null) {
                                // The record is read fresh at tap time so its current active value
                                // decides which screen opens.
                                if (subject.active == 1) {
                                    Intent intent = new Intent(MainActivity.this, SubjectActivity.class);
                                    intent.putExtra("subject", subject);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, MyStudyActivity.class);
                                    intent.putExtra("currentItem", 1);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each menu entry first clears the old highlight, then highlights its own index before
        // opening its screen.
        switch (view.getId()) {
            case R.id.ivLeft:
                // This id is not among the listeners set in onCreate, so the click must come from
                // leftImageView, which this class only gives a menu icon.
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.ll_home:
                setTabSelected(currentTab, false);
                setTabSelected(1, true);
                // Home is the only entry that closes the drawer; the other entries open a new
                // screen and leave the drawer as it is.
                drawerLayout.closeDrawers();
                break;
            case R.id.ll_list:
                setTabSelected(currentTab, false);
                setTabSelected(2, true);
                startActivity(new Intent(this, CourseListActivity.class));
                break;
            case R.id.ll_form:
                setTabSelected(currentTab, false);
                setTabSelected(3, true);
                startActivity(new Intent(this, StudyReportActivity.class));
                break;
            case R.id.ll_feedback:
                setTabSelected(currentTab, false);
                setTabSelected(4, true);
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.ll_share:
                setTabSelected(currentTab, false);
                setTabSelected(5, true);
                // Uses a chooser so the user picks the target app for the plain-text share
                // message.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "长学APP分享：");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "【来自长学APP】学习看的见、知识记得住，快来长学一起学在路上\n--------------------------\n【分享地址】https://www.app.example");
                startActivity(Intent.createChooser(shareIntent, "长学APP分享至："));
                break;
            case R.id.ll_setting:
                setTabSelected(currentTab, false);
                setTabSelected(6, true);
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.ll_about:
                setTabSelected(currentTab, false);
                setTabSelected(7, true);
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.ll_privacy:
                setTabSelected(currentTab, false);
                setTabSelected(8, true);
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            // The empty-state block in the list header leads to the course list but does not
            // change the menu highlight.
            case R.id.ll_empty:
                startActivity(new Intent(this, CourseListActivity.class));
                break;
        }
    }

    /**
     * Deselecting only restores the normal icon and black text, while selecting also records the
     * index in currentTab. An index outside 1 to 8 changes no view, but a selected one is still
     * stored.
     */
    private void setTabSelected(int index, boolean select) {
        if (select) {
            currentTab = index;
        }
        switch (index) {
            case 1:
                if (select) {
                    ((ImageView) findViewById(R.id.iv_home)).setImageResource(R.mipmap.home_selected);
                    ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    ((ImageView) findViewById(R.id.iv_home)).setImageResource(R.mipmap.home);
                    ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 2:
                if (select) {
                    ((ImageView) findViewById(R.id.iv_list)).setImageResource(R.mipmap.list_selected);
                    ((TextView) findViewById(R.id.tv_list)).setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    ((ImageView) findViewById(R.id.iv_list)).setImageResource(R.mipmap.list);
                    ((TextView) findViewById(R.id.tv_list)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 3:
                if (select) {
                    ((ImageView) findViewById(R.id.iv_form)).setImageResource(R.mipmap.form_selected);
                    ((TextView) findViewById(R.id.tv_form)).setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    ((ImageView) findViewById(R.id.iv_form)).setImageResource(R.mipmap.form);
                    ((TextView) findViewById(R.id.tv_form)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 4:
                if (select) {
                    ((ImageView) findViewById(R.id.iv_feedback)).setImageResource(R.mipmap.feedback_selected);
                    ((TextView) findViewById(R.id.tv_feedback)).setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    ((ImageView) findViewById(R.id.iv_feedback)).setImageResource(R.mipmap.feedback);
                    ((TextView) findViewById(R.id.tv_feedback)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 5:
                if (select) {
                    ((ImageView) findViewById(R.id.iv_share)).setImageResource(R.mipmap.share_selected);
                    ((TextView) findViewById(R.id.tv_share)).setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    ((ImageView) findViewById(R.id.iv_share)).setImageResource(R.mipmap.share);
                    ((TextView) findViewById(R.id.tv_share)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 6:
                if (select) {
                    ((ImageView) findViewById(R.id.iv_setting)).setImageResource(R.mipmap.setting_selected);
                    ((TextView) findViewById(R.id.tv_setting)).setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    ((ImageView) findViewById(R.id.iv_setting)).setImageResource(R.mipmap.setting);
                    ((TextView) findViewById(R.id.tv_setting)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 7:
                if (select) {
                    ((ImageView) findViewById(R.id.iv_about)).setImageResource(R.mipmap.about_selected);
                    ((TextView) findViewById(R.id.tv_about)).setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    ((ImageView) findViewById(R.id.iv_about)).setImageResource(R.mipmap.about);
                    ((TextView) findViewById(R.id.tv_about)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 8:
                if (select) {
                    ((ImageView) findViewById(R.id.iv_privacy)).setImageResource(R.mipmap.privacy_sel);
                    ((TextView) findViewById(R.id.tv_privacy)).setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    ((ImageView) findViewById(R.id.iv_privacy)).setImageResource(R.mipmap.privacy);
                    ((TextView) findViewById(R.id.tv_privacy)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the highlight to home on every return, because the other entries leave this
        // screen while their own entry is highlighted.
        setTabSelected(currentTab, false);
        setTabSelected(1, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters under the same key used in onCreate so the bus no longer calls into this
        // destroyed activity.
        RxBus.getInstance().unregister(MainActivity.class.getSimpleName(), rxSubscriber);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to consume Back only when the drawer with id ll_left is open; otherwise the
        // base class handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(findViewById(R.id.ll_left))) {
            drawerLayout.closeDrawers();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
