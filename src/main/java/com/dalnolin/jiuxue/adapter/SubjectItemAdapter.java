/*
 * Binds each subject in items to a subject_item row showing its label, how many items have passed,
 * today's remaining or finished count, and an estimate of days to finish. getView gets these
 * numbers by opening a database handle through DatabaseManager for each query and closing it
 * again, so every bind builds two Room instances on the calling thread. The daily target from
 * PrefUtils and today's StudyData record feed the arithmetic, which caps both numbers by the items
 * still left overall.
 */
package com.dalnolin.jiuxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.db.BaseDatabase;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.StudyData;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.util.DateUtils;
import com.dalnolin.jiuxue.util.PrefUtils;

import java.util.List;

/**
 * List adapter for subject rows; every bind reads study progress from the databases again.
 */
public final class SubjectItemAdapter extends BaseAdapter {
    /**
     * Public and read live by getCount and getSubject, so a caller that changes the list must then
     * call notifyDataSetChanged for the rows to match.
     */
    public List<Subject> items;
    /**
     * Used to inflate rows and to open the preferences and databases in getView.
     */
    private Context context;

    public SubjectItemAdapter(Context context, List<Subject> items) {
        this.context = context;
        this.items = items;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return getSubject(position);
    }

    public final long getItemId(int position) {
        // The position doubles as the id, so ids do not stay fixed when items changes.
        return position;
    }

    public final Subject getSubject(int position) {
        return items.get(position);
    }

    /**
     * There is a single row layout, so any recycled convertView fits any position.
     */
    public final int getViewTypeCount() {
        return 1;
    }

    public final int getItemViewType(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its previous subject, so every field below is set again on
        // each bind, alpha included.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.subject_item, parent, false);
        }
        // Views are looked up again on every bind; no holder is cached on the row.
        TextView typeTv = convertView.findViewById(R.id.typeTv);
        TextView learnedCountTv = convertView.findViewById(R.id.learnedCountTv);
        TextView todayToLearnCountTv = convertView.findViewById(R.id.todayToLearnCountTv);
        TextView toLearnDayTv = convertView.findViewById(R.id.toLearnDayTv);
        Subject subject = getSubject(position);
        typeTv.setText(subject.type + "·" + subject.name + "·" + subject.desc);
        // Daily target comes from preferences and is 5 when unset.
        int dailyCount = PrefUtils.get(this.context, "course_day_study_count", 5);
        int passedCount;
        // Subjects with myCreate 0 keep progress in their own subject database, the rest in the
        // main database; each database is closed right after its one query.
        if (subject.myCreate == 0) {
            BaseDatabase subjectDatabase = DatabaseManager.getInstance(this.context).getSubjectDatabase(subject);
            passedCount = subjectDatabase.getDataObjectDao().queryStudySize(subject.objectId);
            subjectDatabase.close();
        } else {
            BaseDatabase mainDatabase = DatabaseManager.getInstance(this.context).getMainDatabase();
            passedCount = mainDatabase.getDataObjectDao().queryStudySize(subject.objectId);
            mainDatabase.close();
        }
        learnedCountTv.setText("已通过：" + String.valueOf(passedCount));
        MainDatabase db = DatabaseManager.getInstance(this.context).getMainDatabase();
        long currentTimeMillis = System.currentTimeMillis();
        // Today's record spans local day start to day end; no record counts as 0 studied today.
        StudyData todayData = db.getStudyDataDao().findTodayData(DateUtils.startOfDay(currentTimeMillis), DateUtils.nextDayStart(currentTimeMillis), subject.objectId);
        db.close();
        int studiedToday = todayData != null ? todayData.studyCount : 0;
        // This goes negative when more was studied than the target: target 5 and studied 6 give
        // -1, which takes the dimmed branch below and shows 6 studied today.
        int toLearnToday = dailyCount - studiedToday;
        // This is 0 when every item has passed, and then dailyCount becomes 0 below.
        int remaining = subject.totalCount - passedCount;
        // Both the daily target and today's remainder are capped by what is left overall. E.g.
        // target 5, studied 2, total 12, passed 10: 2 left, so 2 to learn today and ceil(2/2) = 1
        // day.
        if (remaining < dailyCount) {
            dailyCount = remaining;
        }
        if (toLearnToday > remaining) {
            toLearnToday = remaining;
        }
        // Rows with nothing left today are dimmed; alpha is set on both branches because views are
        // recycled.
        if (toLearnToday > 0) {
            convertView.setAlpha(1.0f);
            todayToLearnCountTv.setText("今日待学：" + String.valueOf(toLearnToday));
        } else {
            convertView.setAlpha(0.7f);
            todayToLearnCountTv.setText("今日已学：" + String.valueOf(studiedToday));
        }
        // With nothing left the divisor is 0; 0/0f is NaN, which casts to 0, so it reads 0 days.
        toLearnDayTv.setText("预计完成：" + ((int) Math.ceil((subject.totalCount - passedCount) / (dailyCount * 1.0f))) + "天后");
        return convertView;
    }
}
