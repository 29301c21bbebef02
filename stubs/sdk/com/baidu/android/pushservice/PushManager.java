/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which no registry serves. It
 * does not reach any push server: startWork hands the app a channel id the way the SDK does, by a
 * broadcast (ACTION_RECEIVE, method "method_bind") that the app's own receiver declared in the
 * manifest receives. The channel id is made once per install and kept in this stand-in's prefs.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_API_KEY = "api_key";

	/**
	 * @param loginType 0: login with the API key
	 * @param apiKey    the app's API key
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences("pushservice_standin", Context.MODE_PRIVATE);
		String channelId = prefs.getString(EXTRA_CHANNEL_ID, null);
		if (channelId == null) {
			channelId = String.valueOf(Math.abs(new Random().nextLong() % 8000000000000000000L) + 1000000000000000000L);
			prefs.edit().putString(EXTRA_CHANNEL_ID, channelId).commit();
		}
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, METHOD_BIND);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putExtra(EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(EXTRA_API_KEY, apiKey);
		context.sendBroadcast(intent);
	}
}
