/*
 * Formats dates as text: three shared fixed-pattern formatters sit behind synchronized static
 * methods, and dateDiff turns the gap between two dates into a relative phrase, or into a date
 * formatted through getDateByParse when the gap is longer than a week.
 */
package com.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarHelper {

	/**
	 * These formatters are static and shared by every caller of getDate, getTime and getDateTime,
	 * which are synchronized because SimpleDateFormat is not thread-safe.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	static SimpleDateFormat dft = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

	public static synchronized String getDate(Date d) {
		return sdf.format(d);
	}

	public static synchronized String getTime(Date d) {
		return dft.format(d);
	}

	public static synchronized String getDateTime(Date d) {
		// Of the three formatter methods, only this one checks for null; it returns an empty
		// string in that case.
		return d == null ? "" : df.format(d);
	}

	/**
	 * 计算 date1 相对 date2 的间隔：7天内显示相对时间，300天内显示月日，否则显示完整日期
	 */
	public static String dateDiff(Date date1, Date date2) {
		String rel = "";
		if (date1 != null && date2 != null) {
			long nd = 1000 * 24 * 60 * 60;
			long nh = 1000 * 60 * 60;
			long nm = 1000 * 60;
			long ns = 1000;
			long diff = date1.getTime() - date2.getTime();
			// Division truncates toward zero and each remainder keeps the sign of diff, so a
			// negative gap gives negative parts; for example, diff = -90000 gives day 0, hour 0,
			// min -1 and sec -30, so rel becomes "-1分钟".
			long day = diff / nd;
			long hour = diff % nd / nh;
			long min = diff % nd % nh / nm;
			long sec = diff % nd % nh % nm / ns;
			if (day <= 300 && day >= -300) {
				if (day <= 7 && day >= -7) {
					if (day != 0) {
						rel += day + "天";
					} else if (hour != 0) {
						rel += hour + "小时";
					} else if (min != 0) {
						rel += min + "分钟";
					} else if (sec != 0) {
						rel += sec + "秒";
					}
					// Only the first non-zero unit is kept, so its sign decides the suffix; a gap
					// under one second leaves rel empty.
					if (rel.startsWith("-")) {
						rel = rel.substring(1, rel.length()) + "前";
					} else if (rel.length() > 0) {
						rel = rel + "后";
					} else {
						rel = "刚刚";
					}
				} else {
					// Gaps of 8 to 300 days show month and day, and longer gaps show the full
					// date.
					rel = getDateByParse(date1, "M月d日");
				}
			} else {
				rel = getDateByParse(date1, "yyyy-M-d");
			}
		}
		return rel;
	}

	public static String getDateByParse(Date date, String pattern) {
		String rel = "";
		if (date != null && pattern != null) {
			// A fresh formatter per call, using the default locale, needs no synchronization.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			rel = sdf.format(date);
		}
		return rel;

	}

}
