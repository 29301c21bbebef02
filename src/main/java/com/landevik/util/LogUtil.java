package com.landevik.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	public static void i(Class<?> tag, Object msg) {
		i(tag.getSimpleName(), msg);
	}

	public static void d(Class<?> tag, Object msg) {
		d(tag.getSimpleName(), msg);
	}

	public static void e(Class<?> tag, Object msg) {
		e(tag.getSimpleName(), msg);
	}

	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
