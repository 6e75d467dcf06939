/*
 * Lists subjects described by SubjectInfo and lets the user like, download and open them. A like
 * tap calls likeSubject and bumps the shown count on success. An add tap checks the app version,
 * builds a Subject record and asks for confirmation in a MessageDialog. It then downloads and
 * extracts the subject's database behind a progress dialog, inserts or updates the record in the
 * main database, and posts two RxBus events. A row tap opens a subject only once it is stored
 * locally. Every bind queries the main database to set the add icon's state, and each query opens
 * and closes the database.
 */
package com.dalnolin.jiuxue.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.activity.MainActivity;
import com.dalnolin.jiuxue.activity.MyStudyActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.course.CourseFragment;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.model.SubjectInfo;
import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.network.DownloadListener;
import com.dalnolin.jiuxue.network.ResultCallback;
import com.dalnolin.jiuxue.rxbus.Event;
import com.dalnolin.jiuxue.rxbus.RxBus;
import com.dalnolin.jiuxue.util.AppInfo;
import com.dalnolin.jiuxue.util.DateUtil;
import com.dalnolin.jiuxue.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public final class SubjectAdapter extends BaseAdapter {
    /**
     * Starts empty and has no setter. Code that changes it also has to call notifyDataSetChanged.
     */
    public List<SubjectInfo> items;
    Context context;

    public SubjectAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return itemAt(position);
    }

    private SubjectInfo itemAt(int position) {
        return items.get(position);
    }


    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_looky_item, parent, false);
        }

        final SubjectInfo subjectInfo = itemAt(position);
        TextView tvDownload = convertView.findViewById(R.id.tvDownload);
        final TextView tvZan = convertView.findViewById(R.id.tvZan);
        TextView tvTime = convertView.findViewById(R.id.tvTime);
        TextView tvTopic = convertView.findViewById(R.id.tvTopic);
        TextView tvDesc = convertView.findViewById(R.id.tvDesc);

        // Concatenating with "" turns the int into text; setText(int) would treat the number as a
        // string resource id.
        tvDownload.setText("" + subjectInfo.down_num);
        tvZan.setText("" + subjectInfo.zan_num);
        // A recycled row's tvZan shows another subject, so a late answer is shown only while
        // the row still shows this one.
        tvZan.setTag(subjectInfo);
        // Setting the listener on each bind replaces the one left by the previous item on a
        // recycled row. It also makes tvZan clickable again.
        tvZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Blocks repeat taps while the request runs. After a success it stays disabled
                // until the row is next bound.
                tvZan.setClickable(false);
                ApiManager.getInstance().likeSubject(new ResultCallback() {
                    @Override
                    public final void onSuccess(Object o) {
                        if (tvZan.getTag() == subjectInfo) {
                            // The shown count is computed from the cached value, e.g. zan_num 5
                            // shows "6". zan_num itself is unchanged, so a later bind shows 5
                            // again.
                            tvZan.setText("" + (subjectInfo.zan_num + 1));
                        }
                    }

                    @Override
                    public final void onError(int code, String errorMsg) {
                        // Re-enabled only on error so the user can retry.
                        tvZan.setClickable(true);
                    }
                }, subjectInfo.object_id);
            }
        });
        tvTime.setText(DateUtil.formatUpdateTime(subjectInfo.updated_at));
        tvTopic.setText(subjectInfo.type + "·" + subjectInfo.name);
        tvDesc.setText(subjectInfo.desc);
        final ImageView ivAdd = convertView.findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The subject's version is compared with the installed versionCode. For example,
                // version 12 on an app at 10 shows a toast and returns before any dialog or
                // download.
                if (subjectInfo.version > AppInfo.getVersionCode(context)) {
                    Toast.makeText(context, "应用版本太低，不适用当前课组，可前往关于-检查更新", Toast.LENGTH_LONG).show();
                    return;
                }
                final Subject record = new Subject();
                record.objectId = subjectInfo.object_id;
                // A nonzero is_zip, e.g. 1, means the download is extracted as an archive.
                record.isZip = subjectInfo.is_zip != 0;
                record.type = subjectInfo.type;
                record.name = subjectInfo.name;
                record.desc = subjectInfo.desc;
                record.dbName = subjectInfo.db_name;
                record.dbSize = subjectInfo.dbsize;
                record.totalCount = subjectInfo.total_count;
                MessageDialog dialog = new MessageDialog(context)
                        .setTitle(record.name)
                        .setMessage("总文件大小：" + record.dbSize)
                        .setPositiveButton("下载");
                // The download starts only from the positive button. Dismissing the dialog any
                // other way does nothing.
                dialog.positiveListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setTitle("下载进度");
                        // Not cancelable, so the dialog stays up until onFinish or onFailure
                        // dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                        ApiManager.getInstance().downloadAndExtract(context,
                                record.isZip, record.dbName, new DownloadListener() {
                                    @Override
                                    public final void onStart(long max) {
                                        // The reported max is ignored and the scale is fixed at
                                        // 100, so onProgress values are drawn against 100.
                                        progressDialog.setMax(100);
                                    }

                                    @Override
                                    public final void onProgress(long progress) {
                                        progressDialog.setProgress((int) progress);
                                    }

                                    @Override
                                    public final void onFinish(String filePath) {
                                        // The lookup and the write each open and close the main
                                        // database. An existing objectId is updated rather than
                                        // inserted, so downloading again does not duplicate the
                                        // record.
                                        MainDatabase db = DatabaseManager.getInstance(context).getMainDatabase();
                                        progressDialog.dismiss();
                                        Subject subject = db.getSubjectDao().hasSubject(record.objectId);
                                        db.close();
                                        if (subject != null) {
                                            db = DatabaseManager.getInstance(context).getMainDatabase();
                                            db.getSubjectDao().updateSubject(record);
                                            db.close();
                                        } else {
                                            db = DatabaseManager.getInstance(context).getMainDatabase();
                                            db.getSubjectDao().insertSubject(record);
                                            db.close();
                                        }
                                        // The row is put into the same state getView sets for
                                        // stored subjects, which also enables the row tap below.
                                        ivAdd.setClickable(false);
                                        ivAdd.setImageResource(R.mipmap.complete);
                                        // Two Events built from the simple class names of
                                        // MainActivity and CourseFragment are posted on the shared
                                        // RxBus.
                                        RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));
                                        RxBus.getInstance().post(new Event(CourseFragment.class.getSimpleName()));
                                    }

                                    @Override
                                    public final void onFailure(Throwable t) {
                                        // On failure nothing is saved and ivAdd stays clickable,
                                        // so the user can start the download again.
                                        progressDialog.dismiss();
                                        Toast.makeText(context, "下载失败：" + t.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                };
                dialog.show();
            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A non-clickable ivAdd stands for "stored locally". The record is read again here
                // to get its current active flag.
                if (!ivAdd.isClickable()) {
                    MainDatabase db = DatabaseManager.getInstance(context).getMainDatabase();
                    Subject subject = db.getSubjectDao().querySubjectWithObjectId(subjectInfo.object_id);
                    db.close();
                    if (subject != null) {
                        // An active subject opens SubjectActivity with the record. Otherwise
                        // MyStudyActivity opens with currentItem 1.
                        if (subject.active == 1) {
                            Intent intent = new Intent(context, SubjectActivity.class);
                            intent.putExtra("subject", subject);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, MyStudyActivity.class);
                            intent.putExtra("currentItem", 1);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
        //判断是否存在
        MainDatabase db = DatabaseManager.getInstance(context).getMainDatabase();
        // Both branches set clickability and icon because a recycled view still holds the previous
        // row's state.
        Subject subject = db.getSubjectDao().querySubjectWithObjectId(subjectInfo.object_id);
        if (subject != null) {
            ivAdd.setClickable(false);
            ivAdd.setImageResource(R.mipmap.complete);
        } else {
            ivAdd.setClickable(true);
            ivAdd.setImageResource(R.mipmap.add_icon);
        }
        db.close();
        return convertView;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they change when the list is reordered or refilled.
        return position;
    }
}
