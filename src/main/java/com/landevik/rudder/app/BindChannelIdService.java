/*
 * Sends a push channel id to the server. Each start intent that carries a channelId extra triggers
 * a Volley POST with the stored token. The service stops itself after success, a non-200 code, a
 * parse failure or a network error, and shows a toast on each failure.
 */
package com.landevik.rudder.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.landevik.rudder.net.JsonObjectPostRequest;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindChannelIdService extends Service {

	/**
	 * Set in onCreate so the response listeners can show toasts and stop the service.
	 */
	private BindChannelIdService service;

	private RequestQueue requestQueue;

	/**
	 * The host can be overridden through the rudder.host system property before this class loads.
	 */
	private static String host = System.getProperty("rudder.host", "203.0.113.10");

	private static String url = "http://" + host + ":8080/rudder/user/pushId.action";

	@Override
	public void onCreate() {
		super.onCreate();

		service = this;

		requestQueue = Volley.newRequestQueue(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives on a sticky restart; without the extra there is nothing to send.
		if (intent == null || !intent.hasExtra("channelId")) {
			service.stopSelf();
			return START_NOT_STICKY;
		}

		Map<String, String> params = new HashMap<>();
		params.put("UUID", Preferences.getToken());
		params.put("channelId", intent.getStringExtra("channelId"));

		JsonObjectPostRequest request = new JsonObjectPostRequest(url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// Only a code field equal to the string 200 counts as success; a missing code
					// makes getString throw, and that is handled as a failure.
					if ("200".equals(jsonObject.getString("code"))) {
						LogUtil.i(BindChannelIdService.class, "bind channelId success");
					} else {
						ToastUtil.showShort(service, "连接服务器出错，请重新登录");
						LogUtil.e(BindChannelIdService.class, "bind channelId error, response code : " + jsonObject.getString("code"));
					}
				} catch (Exception e) {
					ToastUtil.showShort(service, "连接服务器出错，请重新登录");
					e.printStackTrace();
				} finally {
					// The finally block stops the service on every outcome of a parsed response.
					service.stopSelf();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastUtil.showShort(service, "连接服务器出错，请重新登录");
				LogUtil.e(BindChannelIdService.class, "bind channelId error : " + volleyError.toString());

				service.stopSelf();
			}
		});

		requestQueue.add(request);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
