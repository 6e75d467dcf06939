/*
 * Sets up a pie chart once in the constructor, then fills it from label-count pairs in setPieData.
 * The constructor fixes appearance and touch behaviour. setPieData builds one slice per pair in
 * list order, colors the slices from a fixed palette and redraws.
 */
package com.dalnolin.jiuxue.util;

import android.graphics.Color;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public final class PieChartController {

	public PieChart chart;
	
	public PieChartController(PieChart chart){
		this.chart = chart;
		
		// Percent mode is off, so slices carry the raw counts given.
		chart.setUsePercentValues(false);
			
			chart.setExtraLeftOffset(0.f);
			chart.setExtraTopOffset(0.f);
			chart.setExtraRightOffset(0.f);
			chart.setExtraBottomOffset(0.f);
		
			chart.setDragDecelerationFrictionCoef(0.95f);

			// Zero hole and transparent-circle radii draw a full pie rather than a donut.
			chart.setHoleRadius(0.f);
			chart.setTransparentCircleRadius(0.f);
			
			chart.setDrawCenterText(true);

			chart.setRotationAngle(270);
			// enable rotation of the chart by touch
			chart.setRotationEnabled(true);
			chart.setHighlightPerTapEnabled(true);
			
			chart.animateY(Easing.EaseInOutQuad);
			
			chart.getLegend().setEnabled(false);
			
			chart.setEntryLabelColor(Color.WHITE);
			chart.setEntryLabelTextSize(12f);
		}
	
	public final void setPieData(List<FileEntry<String, Integer>> values){
		
		ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (FileEntry<String, Integer> value : values) {
			// PieEntry takes the value first, so the count sizes the slice and the string becomes
			// its label.
			entries.add(new PieEntry(value.value, value.key));
		}

		// Slices take colors in order: the three app colors first, then the library templates.
		// When there are more slices than colors, the data set cycles back to the start of the
		// list.
		colors.add(Color.parseColor("#FFEEA949"));
		colors.add(Color.parseColor("#FFDC6767"));
		colors.add(Color.parseColor("#FFA784FC"));
		
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		PieDataSet dataSet = new PieDataSet(entries, "Report");
		dataSet.setDrawIcons(false);

		dataSet.mSliceSpace = Utils.convertDpToPixel(1f);
		dataSet.setIconsOffset(new MPPointF(0, 40));
		dataSet.mShift = Utils
				.convertDpToPixel(5);

		dataSet.setColors(colors);

		PieData data = new PieData(dataSet);
		data.setValueFormatter(new PercentFormatter(chart));
		data.setValueTextSize();
		data.setValueTextColor();
		chart.setData(data);

		chart.highlightValues();
		chart.invalidate();
	}
}
