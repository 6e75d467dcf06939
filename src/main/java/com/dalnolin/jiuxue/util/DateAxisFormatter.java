/*
 * Labels x-axis positions with month-day text, taking the key date from a list that is read from
 * its end.
 */
package com.dalnolin.jiuxue.util;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Date;

public final class DateAxisFormatter extends ValueFormatter {
	final ArrayList dates;
	
	public DateAxisFormatter(LineChartController controller, ArrayList<FileEntry<Date, ArrayList<String>>> dates){
		this.controller = controller;
		this.dates = dates;
	}
	
	final LineChartController controller;
	
	@Override
	public String getFormattedValue(float value) {
		// With seven items, position 0 reads index 6 and position 6 reads index 0, and fractional
		// positions are truncated.
		FileEntry<Date, ArrayList<String>> entry = (FileEntry<Date, ArrayList<String>>) dates.get(dates.size() - 1 - (int)value);
		return DateUtils.formatMonthDay(entry.key);
	}

}
