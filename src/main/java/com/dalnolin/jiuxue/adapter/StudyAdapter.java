/*
 * Lists study subjects for one status ("正在学习", "已放弃" or "已完成"), fixed at construction. For each
 * row, getView counts passed items for the subject, then formats progress text by status. For
 * subjects being studied, it also reads today's StudyData and the daily-goal preference to derive
 * today's remaining count and an estimated number of days. Each bind opens and closes its
 * databases.
 */
package com.dalnolin.jiuxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.db.BaseDatabase;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.StudyData;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.util.DateUtils;
import com.dalnolin.jiuxue.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public final class StudyAdapter extends BaseAdapter {
    private List<Subject> items;
    private Context context;
    /**
     * Compared by exact string in getView; a value matching none of the three branches sets only
     * the type line.
     */
    private String status;

    public StudyAdapter(Context context, String status) {
        this.context = context;
        this.status = status;
        this.items = new ArrayList<>();
    }

    public final void setItems(List<Subject> list) {
        // Keeps the caller's list object itself, so removeItem also removes from that list.
        this.items = list;
        notifyDataSetChanged();
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public final long getItemId(int position) {
        // The position serves as the id, so ids shift when an item is removed.
        return position;
    }

    public final Subject getItemAt(int position) {
        return items.get(position);
    }

    public final void removeItem(Subject subject) {
        items.remove(subject);
        notifyDataSetChanged();
    }

    public final int getViewTypeCount() {
        return 1;
    }

    public final int getItemViewType(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_stuty_item, parent, false);
        }
        // Child views are looked up again on every bind because no holder is cached on the row.
        TextView typeTv = convertView.findViewById(R.id.typeTv);
        TextView learnedCountTv = convertView.findViewById(R.id.learnedCountTv);
        TextView todayToLearnCountTv = convertView.findViewById(R.id.todayToLearnCountTv);
        TextView toLearnDayTv = convertView.findViewById(R.id.toLearnDayTv);
        ImageView ivOperation = convertView.findViewById(R.id.ivOperation);
        ImageView ivMyCreate = convertView.findViewById(R.id.ivMyCreate);

        Subject subject = getItemAt(position);

        // 对于自建学习的课程，显示个人标识
        if (subject.myCreate == 0) {
            ivMyCreate.setVisibility(View.INVISIBLE);
        } else {
            ivMyCreate.setVisibility(View.VISIBLE);
        }

        // 每日学习课程数目
        int dailyCount = PrefUtils.get(this.context, "course_day_study_count", 5);
        int passedCount;
        // Subjects with myCreate 0 are counted in their per-subject database and others in the
        // main database; both queries are keyed by objectId.
        if (subject.myCreate == 0) {
            BaseDatabase subjectDatabase = DatabaseManager.getInstance(this.context).getSubjectDatabase(subject);
            passedCount = subjectDatabase.getDataObjectDao().queryStudySize(subject.objectId);
            subjectDatabase.close();
        } else {
            BaseDatabase mainDatabase = DatabaseManager.getInstance(this.context).getMainDatabase();
            passedCount = mainDatabase.getDataObjectDao().queryStudySize(subject.objectId);
            mainDatabase.close();
        }

        // 根据订阅的状态显示不同的状态
        if ("正在学习".equals(this.status)) {
            ivOperation.setVisibility(View.VISIBLE);
            learnedCountTv.setText("已通过：" + String.valueOf(passedCount));
            MainDatabase db = DatabaseManager.getInstance(this.context).getMainDatabase();
            long currentTimeMillis = System.currentTimeMillis();
            // Today's window runs from the start of today to the start of tomorrow; a null result
            // counts as nothing studied today.
            StudyData todayData = db.getStudyDataDao().findTodayData(DateUtils.startOfDay(currentTimeMillis), DateUtils.nextDayStart(currentTimeMillis), subject.objectId);
            db.close();
            int studiedToday = todayData != null ? todayData.studyCount : 0;
            // Example: goal 5, studied 2, total 30, passed 28. toLearnToday is 3 and remaining is
            // 2, so both dailyCount and toLearnToday become 2, showing "今日待学：2" and ceil(2/2) = 1
            // day.
            int toLearnToday = dailyCount - studiedToday;
            int remaining = subject.totalCount - passedCount;
            if (remaining < dailyCount) {
                dailyCount = remaining;
            }
            if (toLearnToday > remaining) {
                toLearnToday = remaining;
            }
            // Once today's goal is met (toLearnToday <= 0), the row shows how many were studied
            // today instead.
            if (toLearnToday > 0) {
                todayToLearnCountTv.setText("今日待学：" + String.valueOf(toLearnToday));
            } else {
                todayToLearnCountTv.setText("今日已学：" + String.valueOf(studiedToday));

            }
            // Multiplying by 1.0f forces float division so ceil rounds a partial day up; for
            // example, 12 remaining at 5 per day gives 3 days.
            toLearnDayTv.setText("预计完成：" + ((int) Math.ceil((subject.totalCount - passedCount) / (dailyCount * 1.0f))) + "天后");
        } else if ("已放弃".equals(this.status)) {
            ivOperation.setVisibility(View.INVISIBLE);
            learnedCountTv.setText("已学：" + String.valueOf(passedCount));
            todayToLearnCountTv.setText("待学：" + (subject.totalCount - passedCount));
            toLearnDayTv.setVisibility(View.GONE);
        } else if ("已完成".equals(this.status)) {
            ivOperation.setVisibility(View.INVISIBLE);
            learnedCountTv.setText("已学：" + String.valueOf(passedCount));
            todayToLearnCountTv.setVisibility(View.GONE);
            toLearnDayTv.setVisibility(View.GONE);
        }
        typeTv.setText(subject.type + "·" + subject.name + "·" + subject.desc);
        return convertView;
    }
}
