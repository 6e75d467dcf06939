/*
 * Formats dates and builds local-day boundaries, with each range pairing a day's first millisecond
 * as key and its last millisecond as value.
 */
package com.dalnolin.jiuxue.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class DateUtils {
	public static String formatMonthDay(Date d){
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		
		return format.format(d);
	}
	
	public static String formatDate(Date d){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(d);
	}
	
	/**
	 * Clearing the fields through the time-zone-dependent Date setters, then dropping leftover
	 * milliseconds, yields local 00:00:00.000.
	 */
	public static Date startOfDay(long time){
		Date d = new Date(time);
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		d.setTime(d.getTime() / 1000 * 1000);
		return d;
	}
	
	public static Date nextDayStart(long time){
		Date d = new Date(time);
		// Hour 24 rolls over into the next day's midnight.
		d.setHours(24);
		d.setMinutes(0);
		d.setSeconds(0);
		d.setTime(d.getTime() / 1000 * 1000);
		return d;
	}
	
	public static ArrayList<FileEntry<Date, Date>> lastSevenDays(long now){
		ArrayList<FileEntry<Date, Date>> dates = new ArrayList<FileEntry<Date, Date>>(7);
		Date start = new Date(now);
		start.setHours(0);
		start.setMinutes(0);
		start.setSeconds(0);
		start.setTime(start.getTime() / 1000 * 1000);
		
		Date end = new Date(now);
		end.setHours(23);
		end.setMinutes(59);
		end.setSeconds(59);
		end.setTime(end.getTime() / 1000 * 1000 + 999);
		
		dates.add(new FileEntry<Date, Date>(start, end));
		
		// Each earlier day ends 1 ms before the later day's start and begins exactly 24 hours
		// earlier, so index 0 is today and index 6 is six days back.
		for(int i = 0; i < 6; i++){
			long endTime = start.getTime();
			end = new Date(endTime - 1);
			start = new Date(endTime - (24 * 60 * 60 * 1000));
			dates.add(new FileEntry<Date, Date>(start, end));
		}
		
		
		return dates;
	}
}
