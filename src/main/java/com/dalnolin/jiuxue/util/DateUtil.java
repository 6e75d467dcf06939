/*
 * Turns a past time, given either as a full date-time string or as epoch milliseconds, into a
 * Chinese "updated ..." label. Both overloads use the same day buckets and the same month-day
 * fallback.
 */
package com.dalnolin.jiuxue.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	private static final SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat shortFormat = new SimpleDateFormat("MM-dd");

    public static String formatUpdateTime(String createTime) {
    	try {
			Date create = fullFormat.parse(createTime);
			Date now = new Date(System.currentTimeMillis());
			long diffDate = now.getTime() - create.getTime();

			// Buckets are whole 24-hour spans back from now, not calendar days, so 30 hours ago
			// lands in the 1-day bucket. A future time gives a negative difference and also reads
			// as today.
			if (diffDate < (86400 * 1000)) {
				return "更新于今天";
			} else if (diffDate < (2 * 86400 * 1000)) {
				return "更新于1天前";
			} else if (diffDate < (3 * 86400 * 1000)) {
				return "更新于2天前";
			} else if (diffDate < (4 * 86400 * 1000)) {
				return "更新于3天前";
			} else {
				// 400 days elapsed gives yearDiff 1. 200 days gives 0 and falls through to the
				// month-day label, so days four through 364 show a date.
				int yearDiff = (int) (diffDate / (365L * 86400 * 1000));
				if (yearDiff > 0) {
					return "更新于" + yearDiff + "年前";
				}

				return "更新于" + shortFormat.format(create) + "日";
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
			return "更新于" + createTime;
		}
    	
    }
    
    public static String formatUpdateTime(long createTime) {
    	Date create = new Date(createTime);
		Date now = new Date(System.currentTimeMillis());
		long diffDate = now.getTime() - create.getTime();

		if (diffDate < (86400 * 1000)) {
			return "更新于今天";
		} else if (diffDate < (2 * 86400 * 1000)) {
			return "更新于1天前";
		} else if (diffDate < (3 * 86400 * 1000)) {
			return "更新于2天前";
		} else if (diffDate < (4 * 86400 * 1000)) {
			return "更新于3天前";
		} else {
			int yearDiff = (int) (diffDate / (365L * 86400 * 1000));
			if (yearDiff > 0) {
				return "更新于" + yearDiff + "年前";
			}

			return "更新于" + shortFormat.format(create) + "日";
		}
    }
    
}
