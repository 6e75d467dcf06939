/*
 * Builds a study report screen from the list of date ranges that DateUtils.lastSevenDays returns:
 * a pie chart of study counts per type over the whole span, a line chart of per-range totals, and
 * one row per range listing its records. onCreate finds the views, styles the line chart through
 * LineChartController's public fields and computes dateRanges once. It then calls addReportItems,
 * loadPieChart and loadDailyBars, which all read the shared dateRanges and so must run after it is
 * set. Each query opens the main database through DatabaseManager and closes it right after, so
 * loops reopen it on every pass.
 */
package com.dalnolin.jiuxue.activity;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.StudyData;
import com.dalnolin.jiuxue.util.DensityUtil;
import com.dalnolin.jiuxue.util.DateUtils;
import com.dalnolin.jiuxue.util.FileEntry;
import com.dalnolin.jiuxue.util.LineChartController;
import com.dalnolin.jiuxue.util.PieChartController;
import com.dalnolin.jiuxue.view.ChartMarkerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudyReportActivity extends BaseActivity {

    private PieChart pieChart;
    private LineChart lineChart;

    private PieChartController pieChartController;
    private LineChartController lineChartController;

    private LinearLayout reportList;
    /**
     * Start (key) and end (value) date pairs, set once in onCreate and read by all three loaders.
     */
    private ArrayList<FileEntry<Date,Date>> dateRanges;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_study_report;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pieChart = findViewById(R.id.pieChart);
        lineChart = findViewById(R.id.lineChart);

        reportList = findViewById(R.id.llList);

        titleView.setText("学习报表");

        pieChartController = new PieChartController(pieChart);

        // Line chart setup
        lineChartController = new LineChartController();
        // The controller's chart, axes and legend are assigned and styled here, before
        // loadDailyBars hands it any data.
        LineChartController controller = lineChartController;
        controller.lineChart = lineChart;
        controller.lineChart.setDrawGridBackground(false);
        controller.lineChart.setDrawBorders(true);
        controller.lineChart.setDragEnabled(false);
        controller.lineChart.setScaleEnabled(false);
        controller.lineChart.setTouchEnabled(true);
        controller.lineChart.animateY();
        controller.lineChart.animateX(Easing.oo00O0o0OO0O0oo);
        controller.xAxis = controller.lineChart.getXAxis();
        controller.leftAxis = controller.lineChart.getAxisLeft();
        controller.rightAxis = controller.lineChart.getAxisRight();
        controller.xAxis.mPosition = XAxis.XAxisPosition.BOTTOM;
        controller.xAxis.setAxisMinimum();
        controller.xAxis.setGranularity();
        controller.leftAxis.setAxisMinimum();
        controller.rightAxis.setAxisMinimum();
        controller.legend = controller.lineChart.getLegend();
        controller.legend.mShape = Legend.LegendForm.SQUARE;
        controller.legend.setTextSize(10.0F);
        controller.legend.setTextColor(Color.GRAY);
        controller.legend.mVerticalAlignment = Legend.LegendVerticalAlignment.TOP;
        controller.legend.mHorizontalAlignment = Legend.LegendHorizontalAlignment.LEFT;
        controller.legend.mOrientation = Legend.LegendOrientation.HORIZONTAL;
        controller.legend.mDrawInside = false;
        controller.legend.mEnabled = true;
        controller.lineChart.setBackgroundColor(Color.WHITE);
        // Overrides the border setting made above; the later call wins, so the chart is drawn
        // without borders.
        controller.lineChart.setDrawBorders(false);
        controller.lineChart.setDrawGridBackground(false);
        controller.xAxis.setDrawGridLines(false);
        controller.rightAxis.setDrawGridLines(false);
        controller.leftAxis.setDrawGridLines(true);
        // Horizontal grid lines on the left axis are dashed: 10px dash, 10px gap, no phase offset.
        controller.leftAxis.mGridDashPathEffect = new DashPathEffect(new float[]{10.0F, 10.0F}, 0.0F);
        // The right axis is hidden, so only the left axis shows value labels.
        controller.rightAxis.setEnabled(false);
        controller.leftAxis.setTextColor(Color.GRAY);
        controller.xAxis.setTextColor(Color.GRAY);
        controller.leftAxis.setLabelCount(8);
        Description lineDescription = new Description();
        lineDescription.setEnabled(false);
        controller.lineChart.setDescription(lineDescription);
        ChartMarkerView markerView = new ChartMarkerView(controller.lineChart.getContext());
        controller.lineChart.setMarker(markerView);

        // Computed from the current time; loadPieChart reads the first and last elements, so the
        // list must not be empty.
        dateRanges = DateUtils.lastSevenDays(System.currentTimeMillis());

        addReportItems();

        loadPieChart();
        loadDailyBars();
    }

    private void loadDailyBars() {
        List<FileEntry<Integer,List<String>>> bars = new ArrayList<>();
        // Walks dateRanges from last to first, so bars come out in reverse list order, one entry
        // per range.
        for(int i=dateRanges.size()-1; i>=0; i--) {
            FileEntry<Date,Date> range = dateRanges.get(i);
            MainDatabase database = DatabaseManager.getInstance(this).getMainDatabase();

            // Distinct types recorded in this range; each type is queried again below to sum its
            // studyCount.
            List<String> list = database.getStudyDataDao().groupByType(range.key, range.value);
            database.close();

            if(list != null && list.size() > 0) {
                int total = 0;
                List<String> dateStatisticList = new ArrayList<>();
                for(String type : list) {
                    database = DatabaseManager.getInstance(this).getMainDatabase();
                    List<StudyData> dataList = database.getStudyDataDao().getDataWithType(range.key,range.value,type);
                    database.close();

                    int count = 0;
                    for(StudyData studyData : dataList) {
                        count += studyData.studyCount;
                        // count is per type and total spans all types in the range; types with
                        // counts 3 and 2 give labels "type: 3" and "type: 2" and a total of 5.
                        total += studyData.studyCount;
                    }

                    String s = type + ": " + count;
                    dateStatisticList.add(s);
                }

                bars.add(new FileEntry<Integer,List<String>>(total,dateStatisticList));
            }else{
                // A range with no types still gets an entry, with total 0 and null labels, so bars
                // stays the same length as dateRanges.
                bars.add(new FileEntry<Integer,List<String>>(0,null));
            }
        }

        lineChartController.updateWeekUnit(dateRanges);
        lineChartController.setLineData(bars);
    }

    private void loadPieChart() {
        // The span runs from the start of the last range to the end of the first, treating the
        // last element as the earliest.
        Date from = dateRanges.get(dateRanges.size() - 1).key;
        Date to = dateRanges.get(0).value;

        MainDatabase database = DatabaseManager.getInstance(this).getMainDatabase();
        List<String> list = database.getStudyDataDao().groupByType(from, to);
        database.close();

        List<FileEntry<String,Integer>> typeList = new ArrayList<>();

        if(list != null && list.size() > 0) {
            // Same per-type summing as loadDailyBars, but over the whole span at once, giving one
            // slice per type.
            for(String type : list) {
                database = DatabaseManager.getInstance(this).getMainDatabase();
                List<StudyData> dataList = database.getStudyDataDao().getDataWithType(from,to,type);
                database.close();

                int count = 0;
                for(StudyData studyData : dataList) {
                    count += studyData.studyCount;
                }
                typeList.add(new FileEntry<String, Integer>(type, count));
            }

            Description description = new Description();
            // The chart's description shows the span as two formatted dates joined by "到".
            String des = DateUtils.formatDate(from)+" 到 "+DateUtils.formatDate(to);
            description.setText(des);
            description.setTextColor(Color.BLACK);
            description.setTextSize(14);
            description.setTextAlign(Paint.Align.CENTER);

            // Places the description at 90dp, 218dp, converted to pixels for this screen's
            // density.
            float x = DensityUtil.dp2px(pieChartController.chart.getContext(), 90);
            float y = DensityUtil.dp2px(pieChartController.chart.getContext(),218);
            description.setPosition(x, y);

            pieChartController.chart.setDescription(description);
            pieChartController.setPieData(typeList);
        }else{
            // With no typed data in the span the pie chart is hidden instead of being shown empty.
            pieChart.setVisibility(View.GONE);
        }
    }


    private void addReportItems() {
        // Rows follow dateRanges' own order, the reverse of the line chart's bar order.
        for(int i=0; i<dateRanges.size(); i++) {
            FileEntry<Date,Date> range = dateRanges.get(i);

            View view = LayoutInflater.from(this).inflate(R.layout.layout_report_item, null, false);
            TextView dateView = view.findViewById(R.id.tvDate);
            TextView reportView = view.findViewById(R.id.tvReport);

            MainDatabase database = DatabaseManager.getInstance(this).getMainDatabase();
            List<StudyData> list = database.getStudyDataDao().getTodayData(range.key,range.value);
            database.close();
            // The row is labelled with the month and day of the range's start date.
            dateView.setText(DateUtils.formatMonthDay(range.key));

            if(list != null && list.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for(int j=0; j<list.size(); j++) {
                    StudyData data = list.get(j);
                    // One "name : count" line per record, with newlines only between records, so
                    // two records give "A : 3\nB : 2" and no trailing break.
                    buffer.append(data.name + " : " + data.studyCount);
                    if(j < list.size()-1) {
                        buffer.append("\n");
                    }
                }
                reportView.setText(buffer.toString());
            }else{
                // Ranges with no records show "无" instead of an empty text.
                reportView.setText("无");
            }

            // Even-indexed rows (0, 2, 4, 6) get the gray background, which stripes the list.
            if(i%2 == 0) {
                view.setBackgroundResource(R.color.gray_bg);
            }

            reportList.addView(view);

            // Separators follow rows 0 to 5 only, so with seven ranges no separator comes after
            // the last row.
            if(i < 6) {
                View line = new View(this);
                // The separator is 1px wide and as tall as the list.
                line.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
                line.setBackgroundResource(R.drawable.line_stroke);
                reportList.addView(line);
            }
        }
    }
}
