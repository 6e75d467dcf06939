/*
 * Robolectric tests that seed study records with the AppTest helper studied, launch
 * StudyReportActivity, and check its three outputs. The first is a list of seven date rows, today
 * first. The second is a pie of totals per type. The third is a line chart of daily totals, oldest
 * day at x = 0. day builds local timestamps a given number of days back, reportRows picks the date
 * rows out of the list, and monthDay formats dates the way the rows and axis labels show them.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.dalnolin.jiuxue.activity.StudyReportActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The report of the last seven days: a row per day, a pie by type and a line of daily totals. */
public class StudyReportTest extends AppTest {

    @Test
    public void reportsLastSevenDaysByDayAndType() {
        studied("a", "A", 3, day(0, 12));
        studied("b", "B", 2, day(0, 12));
        studied("a", "A", 4, day(2, 12));
        studied("b", "B", 1, day(6, 12));
        // Seven days back falls outside the window of today plus the six days before it, so the
        // 100 appears in no row, slice or point.
        studied("a", "A", 100, day(7, 12)); // older than the seven days

        StudyReportActivity screen = launch(StudyReportActivity.class);

        List<View> rows = reportRows(screen);
        // Only children that hold a tvDate view are counted, so any other child of the list is
        // ignored.
        assertEquals(7, rows.size());
        assertEquals(monthDay(day(0, 0)), text(rows.get(0), R.id.tvDate));
        // Several records on one day share one row, one line per type.
        assertEquals("nameA : 3\nnameB : 2", text(rows.get(0), R.id.tvReport));
        assertEquals("无", text(rows.get(1), R.id.tvReport));
        assertEquals(monthDay(day(2, 0)), text(rows.get(2), R.id.tvDate));
        assertEquals("nameA : 4", text(rows.get(2), R.id.tvReport));
        assertEquals("nameB : 1", text(rows.get(6), R.id.tvReport));

        Map<String, Float> pie = new TreeMap<>();
        for (PieEntry entry : ((PieChart) screen.findViewById(R.id.pieChart)).getData().getDataSet().getEntries()) {
            pie.put(entry.getLabel(), entry.getValue());
        }
        // A TreeMap orders the labels so the string is stable. A is 3 + 4 and B is 2 + 1, and the
        // 100 is left out.
        assertEquals("{A=7.0, B=3.0}", pie.toString());

        LineChart line = screen.findViewById(R.id.lineChart);
        List<Entry> points = ((LineDataSet) line.getData().getDataSets().get(0)).getEntries();
        List<Float> totals = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            assertEquals(i, points.get(i).getX(), 0f);
            totals.add(points.get(i).getY());
        }
        // The x axis runs from oldest to newest. x0 is six days ago (B 1), x4 is two days ago (A
        // 4), and x6 is today (3 + 2 = 5).
        assertEquals("[1.0, 0.0, 0.0, 0.0, 4.0, 0.0, 5.0]", totals.toString());
        // Each point carries its day's breakdown as text joined with <br/>, and a day with no
        // study carries the same "无" as the rows.
        assertEquals("A: 3<br/>B: 2", points.get(6).mData);
        assertEquals("无", points.get(5).mData);
        // The axis formatter maps x back to dates, so x6 is labelled with today and x0 with six
        // days ago.
        assertEquals(monthDay(day(0, 0)), line.getXAxis().getValueFormatter().getFormattedValue(6f));
        assertEquals(monthDay(day(6, 0)), line.getXAxis().getValueFormatter().getFormattedValue(0f));
    }

    @Test
    public void noStudyHidesPieAndSaysNoneEveryDay() {
        StudyReportActivity screen = launch(StudyReportActivity.class);

        // With no records the pie is hidden, but all seven rows are still listed.
        assertEquals(View.GONE, screen.findViewById(R.id.pieChart).getVisibility());
        for (View row : reportRows(screen)) {
            assertEquals("无", text(row, R.id.tvReport));
        }
    }

    /** A record made at the first instant of a day belongs to that day. */
    @Test
    public void recordAtMidnightCountsForItsOwnDay() {
        // Hour 0 is the first instant of the day two days back. It must land in row 2 and not in
        // row 3, the day before.
        studied("a", "A", 3, day(2, 0));

        List<View> rows = reportRows(launch(StudyReportActivity.class));
        assertEquals("nameA : 3", text(rows.get(2), R.id.tvReport));
        assertEquals("无", text(rows.get(3), R.id.tvReport));
    }

    /** Local time of the day daysAgo days back at hour:00:00.000. */
    private static Date day(int daysAgo, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year boundaries, so days back from the first of a
        // month are still correct.
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static List<View> reportRows(StudyReportActivity screen) {
        ViewGroup list = screen.findViewById(R.id.llList);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tvDate) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String monthDay(Date date) {
        // The default time zone is used, the same one Calendar.getInstance uses in day, so both
        // sides agree on the local date.
        return new SimpleDateFormat("MM-dd").format(date);
    }
}
