/*
 * Feeds an MPAndroidChart line chart with daily counts. setLineData turns each pair into one point
 * whose x is its list index, and updateWeekUnit installs an axis label formatter over date ranges.
 * lineChart must be set before setLineData runs, and xAxis before updateWeekUnit, or a
 * NullPointerException follows.
 */
package com.dalnolin.jiuxue.util;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LineChartController {
	public LineChart lineChart;
	public Legend legend;
    public XAxis xAxis;
    public YAxis leftAxis;
    public YAxis rightAxis;
    
    /**
     * Labels the x axis with the days of the ranges, in the reverse order that setLineData's points
     * follow (the first point is the last range).
     */
    public final void updateWeekUnit(ArrayList<FileEntry<Date, Date>> ranges) {
        xAxis.setValueFormatter(new DateAxisFormatter(this, (ArrayList) ranges));
    }

    public final void setLineData(List<FileEntry<Integer, List<String>>> dates){
    	ArrayList<ILineDataSet> dataSets = new ArrayList<>();
    	
    	ArrayList<Entry> entries = new ArrayList<>();
    	
    	// count is overwritten on every pass, so each point gets only its own entry's key, and a
    	// null key fails on unboxing.
    	int count = 0;
    	for(int i = 0; i < dates.size(); i++){
    		FileEntry<Integer, List<String>> entry = dates.get(i);
    		count = entry.key;
    		StringBuffer buffer = new StringBuffer();
    		// The strings become the point's data object, joined with <br/>. For example,
    		// ["a","b"] gives a<br/>b, an empty list gives an empty string, and null gives 无.
    		if(entry.value != null){
    			for(int j = 0; j < entry.value.size(); j++){
            		buffer.append(entry.value.get(j));
            		if(j < entry.value.size() - 1){
            			buffer.append("<br/>");
            		}
            	}	
    		}else {
    			buffer.append("无");
			}
        	entries.add(new Entry(i, count, buffer.toString()));
    	}
    	LineDataSet dataSet = new LineDataSet(entries, "当天学习数");
    	
    	dataSet.mLineWidth = Utils.convertDpToPixel(1.2f);
        dataSet.mCircleRadius = Utils.convertDpToPixel(3f);
        // Values are drawn as rounded integers, so 3.0 shows as 3.
        dataSet.setValueFormatter(new ValueFormatter(){

			@Override
			public String getFormattedValue(float value) {
				return "" + Math.round(value);
			}
        	
        });
        final int lineColor = Color.parseColor("#FFEEA949");
		dataSet.setColor(lineColor);

		// The circle color list is replaced outright so every point's circle matches the line
		// color.
		if (dataSet.mCircleColors == null) {
			dataSet.mCircleColors = new ArrayList<Integer>();
		}
		dataSet.mCircleColors.clear();
		dataSet.mCircleColors.add(lineColor);

        
        dataSet.setValueTextSize(10f);
        dataSet.setValueTextColor(Color.DKGRAY);
        
        dataSets.add(dataSet);
        LineData lineData = new LineData(dataSets);
        lineChart.setData(lineData);
    	
    }
}
