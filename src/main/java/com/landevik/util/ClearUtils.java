package com.landevik.util;

import android.content.Context;

import com.landevik.rudder.app.Preferences;

/**
 * 清除本地缓存数据
 */
public class ClearUtils {

	private static final String[] PREFERENCE_FILES = {Preferences.PREFERENCE_NAME,
			Preferences.SAFE_SETTING_PREFERENCE_NAME, "share_date_common_config", "imageview_state",
			"schoolnews_id", "circle_like"};

	/**
	 * 清除应用的SharedPreferences（通过edit().clear()，使进程内缓存一并清空）
	 */
	public static void cleanSharedPreference(Context context) {
		for (String name : PREFERENCE_FILES) {
			context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}
}
