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
public final class SubjectAdapter2 extends BaseAdapter {
    public List<Subject> items;
    private Context context;

    public SubjectAdapter2(Context context, List<Subject> items) {
        this.context = context;
        this.items = items;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        return getSubject(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final Subject getSubject(int i) {
        return items.get(i);
    }

    public final int getViewTypeCount() {
        return 1;
    }

    public final int getItemViewType(int i) {
        return 0;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater from = LayoutInflater.from(this.context);
            view = from.inflate(R.layout.subject_item, viewGroup, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.typeTv);
        TextView textView2 = (TextView) view.findViewById(R.id.learnedCountTv);
        TextView textView3 = (TextView) view.findViewById(R.id.todayToLearnCountTv);
        TextView textView4 = (TextView) view.findViewById(R.id.toLearnDayTv);
        Subject subject = getSubject(i);
        textView.setText(subject.type + "·" + subject.name + "·" + subject.desc);
        // Daily target comes from preferences and is 5 when unset.
        int intValue = PrefUtils.get(this.context, "course_day_study_count", 5);
        int a;
        // Subjects with myCreate 0 keep progress in their own subject database, the rest in the
        // main database; each database is closed right after its one query.
        if (subject.myCreate == 0) {
            BaseDatabase subjectDatabase = DatabaseManager.getInstance(this.context).getSubjectDatabase(subject);
            a = subjectDatabase.getDataObjectDao().queryStudySize(subject.objectId);
            subjectDatabase.close();
        } else {
            BaseDatabase mainDatabase = DatabaseManager.getInstance(this.context).getMainDatabase();
            a = mainDatabase.getDataObjectDao().queryStudySize(subject.objectId);
            mainDatabase.close();
        }
        textView2.setText("已通过：" + String.valueOf(a));
        MainDatabase mainDatabase2 = DatabaseManager.getInstance(this.context).getMainDatabase();
        long currentTimeMillis = System.currentTimeMillis();
        // Today's record spans local day start to day end; no record counts as 0 studied today.
        StudyData findTodayData = mainDatabase2.getStudyDataDao().findTodayData(DateUtils.startOfDay(currentTimeMillis), DateUtils.nextDayStart(currentTimeMillis), subject.objectId);
        mainDatabase2.close();
        int i2 = findTodayData != null ? findTodayData.studyCount : 0;
        int i3 = intValue - i2;
        int i4 = subject.totalCount - a;
        // Both the daily target and today's remainder are capped by what is left overall. E.g.
        // target 5, studied 2, total 12, passed 10: 2 left, so 2 to learn today and ceil(2/2) = 1
        // day.
        if (i4 < intValue) {
            intValue = i4;
        }
        if (i3 > i4) {
            i3 = i4;
        }
        // Rows with nothing left today are dimmed; alpha is set on both branches because views are
        // recycled.
        if (i3 > 0) {
            view.setAlpha(1.0f);
            textView3.setText("今日待学：" + String.valueOf(i3));
        } else {
            view.setAlpha(0.7f);
            textView3.setText("今日已学：" + String.valueOf(i2));
        }
        // With nothing left the divisor is 0; 0/0f is NaN, which casts to 0, so it reads 0 days.
        textView4.setText("预计完成：" + ((int) Math.ceil((subject.totalCount - a) / (intValue * 1.0f))) + "天后");
        return view;
    }
}
