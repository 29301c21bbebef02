/*
 * Fetches personal-space data from the Rudder server through two static calls that share only the
 * static host. Each call posts a form of UUID, userId, start and end to its own endpoint and
 * returns the string under the response JSON's "data" key. A network state of 0 skips the request,
 * and any exception during sending or parsing is logged; both cases return null.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.app.RudderApp;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

/**
 * 个人空间接口
 * */
public class SpaceManager {
	/**
	 * Read from the rudder.host system property once, when the class loads, so changing the
	 * property later does not change these URLs.
	 */
	private static String host = System.getProperty("rudder.host", "203.0.113.14");
	private static SpaceManager instance = null;
	//获取个人所有的信息
	public static String getPersonalSpace(String uuid,String userId,int start,int end) {
		String msg = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/getPersonalSpace.action";
			PostMethod method = new PostMethod(url);
			// start and end are posted as decimal strings, so 0 and 20 become "0" and "20"; this
			// method does not check the range.
			NameValuePair[] data = {
					new NameValuePair("UUID", uuid),
					new NameValuePair("userId",userId),
					new NameValuePair("start",String.valueOf(start)),
					new NameValuePair("end",String.valueOf(end))
					};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				// getString throws when "data" is absent, and the catch turns that into a null
				// result, the same as a network error.
				msg = obj.getString("data");
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to get PersonalSpace messages:" + e.toString());
			}
		}

		return msg;
	}

	//获取个人的赞信息
	public static String getMessageLike(String uuid,String userId,int start,int end) {
		String msg = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			// Same four-field form as getPersonalSpace, posted to a different endpoint.
			String url = "http://" + host + ":8080/rudder/user/myWorld.action";
			PostMethod method = new PostMethod(url);
			NameValuePair[] data = {
					new NameValuePair("UUID", uuid),
					new NameValuePair("userId",userId),
					new NameValuePair("start",String.valueOf(start)),
					new NameValuePair("end",String.valueOf(end))
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				msg = obj.getString("data");
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to get PersonalSpace LikeMessages:" + e.toString());
			}
		}

		return msg;
	}
}
