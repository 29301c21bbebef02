package com.landevik.util;

import android.content.Context;

/**
 * 通用工具类
 */
public class Utils {

	public static int dp2px(float dp, Context context) {
		return DensityUtil.dip2px(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return DensityUtil.dip2px(context, dp);
	}
}
