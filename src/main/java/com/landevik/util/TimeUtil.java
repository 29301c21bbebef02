package com.landevik.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class TimeUtil {

	/**
	 * 聊天时间：今天显示"HH:mm"，今年显示"MM-dd HH:mm"，否则"yyyy-MM-dd HH:mm"
	 */
	public static String getChatTime(long millis) {
		Date date = new Date(millis);
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		if (isSameDay(now.getTime(), date)) {
			pattern = "HH:mm";
		} else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "yyyy-MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 播放进度（毫秒）转为"HH:mm:ss"
	 */
	public static String getCurrentTime(int millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date(millis));
	}

	public static boolean isSameDay(Date date1, Date date2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		return sdf.format(date1).equals(sdf.format(date2));
	}
}
