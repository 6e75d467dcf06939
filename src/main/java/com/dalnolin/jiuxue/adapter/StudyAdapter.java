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

/**
 * List adapter for subscribed subjects; status picks one of three row layouts and is fixed at
 * construction.
 */
public final class StudyAdapter extends BaseAdapter {
    private List<Subject> items;
    private Context context;
    private String status;

    public StudyAdapter(Context context, String str) {
        this.context = context;
        this.status = str;
        this.items = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy, then redraws.
     */
    public final void setItems(List<Subject> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        return getItemAt(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final Subject getItemAt(int i) {
        return items.get(i);
    }

    /**
     * Drops the first entry equal to subject and redraws.
     */
    public final void removeItem(Subject subject) {
        items.remove(subject);
        notifyDataSetChanged();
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
            view = from.inflate(R.layout.layout_stuty_item, viewGroup, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.typeTv);
        TextView textView2 = (TextView) view.findViewById(R.id.learnedCountTv);
        TextView textView3 = (TextView) view.findViewById(R.id.todayToLearnCountTv);
        TextView textView4 = (TextView) view.findViewById(R.id.toLearnDayTv);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivOperation);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.ivMyCreate);

        Subject itemAt = getItemAt(i);

        // 对于自建学习的课程，显示个人标识
        if (itemAt.myCreate == 0) {
            imageView2.setVisibility(View.INVISIBLE);
        } else {
            imageView2.setVisibility(View.VISIBLE);
        }

        // 每日学习课程数目
        int intValue = PrefUtils.get(this.context, "course_day_study_count", 5);
        int a;
        // myCreate 0 reads from the subject's own database, otherwise from the main database; each
        // is closed after one query.
        if (itemAt.myCreate == 0) {
            BaseDatabase subjectDatabase = DatabaseManager.getInstance(this.context).getSubjectDatabase(itemAt);
            a = subjectDatabase.getDataObjectDao().queryStudySize(itemAt.objectId);
            subjectDatabase.close();
        } else {
            BaseDatabase mainDatabase = DatabaseManager.getInstance(this.context).getMainDatabase();
            a = mainDatabase.getDataObjectDao().queryStudySize(itemAt.objectId);
            mainDatabase.close();
        }

        // 根据订阅的状态显示不同的状态
        if ("正在学习".equals(this.status)) {
            imageView.setVisibility(View.VISIBLE);
            textView2.setText("已通过：" + String.valueOf(a));
            MainDatabase mainDatabase2 = DatabaseManager.getInstance(this.context).getMainDatabase();
            long currentTimeMillis = System.currentTimeMillis();
            StudyData findTodayData = mainDatabase2.getStudyDataDao().findTodayData(DateUtils.startOfDay(currentTimeMillis), DateUtils.nextDayStart(currentTimeMillis), itemAt.objectId);
            mainDatabase2.close();
            // No record for today counts as 0 studied.
            int i2 = findTodayData != null ? findTodayData.studyCount : 0;
            int i3 = intValue - i2;
            int i4 = itemAt.totalCount - a;
            // Caps the daily target and today's remainder by what is left overall. E.g. target 5,
            // studied 2, total 30, passed 10: 3 to learn today, ceil(20/5) = 4 days.
            if (i4 < intValue) {
                intValue = i4;
            }
            if (i3 > i4) {
                i3 = i4;
            }
            if (i3 > 0) {
                textView3.setText("今日待学：" + String.valueOf(i3));
            } else {
                textView3.setText("今日已学：" + String.valueOf(i2));

            }
            // If nothing is left the divisor is 0; NaN casts to 0, shown as 0 days.
            textView4.setText("预计完成：" + ((int) Math.ceil((itemAt.totalCount - a) / (intValue * 1.0f))) + "天后");
        } else if ("已放弃".equals(this.status)) {
            imageView.setVisibility(View.INVISIBLE);
            textView2.setText("已学：" + String.valueOf(a));
            // The remaining count here is shown uncapped.
            textView3.setText("待学：" + (itemAt.totalCount - a));
            textView4.setVisibility(View.GONE);
        } else if ("已完成".equals(this.status)) {
            imageView.setVisibility(View.INVISIBLE);
            textView2.setText("已学：" + String.valueOf(a));
            textView3.setVisibility(View.GONE);
            textView4.setVisibility(View.GONE);
        }
        textView.setText(itemAt.type + "·" + itemAt.name + "·" + itemAt.desc);
        return view;
    }
}
