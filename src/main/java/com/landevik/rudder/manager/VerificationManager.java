/*
 * Sends and answers friend verification messages through static blocking POSTs that share only the
 * static host. Both calls return the "code" string from the response JSON. Each call returns null
 * when NetUtil reports state 0 or when any exception is caught and logged, and each releases its
 * connection in a finally block.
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
 * 好友验证接口
 * */
public class VerificationManager {
	/**
	 * Read from the rudder.host system property once at class load, with the literal as fallback.
	 */
	private static String host = System.getProperty("rudder.host", "203.0.113.14");
	private static VerificationManager instance = null;

	//保存验证消息
	public static String sendVerification(String uuid,String content,int receiveId,int type) {
		String msg = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://" + host + ":8080/rudder/friend/saveVerification.action";
			PostMethod method = new PostMethod(Url);
			// receiveId is posted under the field name receiver and type as a decimal string, so a
			// type of 3 is sent as "3".
			NameValuePair[] data = {
					new NameValuePair("UUID", uuid),
					new NameValuePair("content", content),
					new NameValuePair("receiver", String.valueOf(receiveId)),
					new NameValuePair("type", String.valueOf(type))
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				msg = obj.getString("code");
			} catch (Exception e) {
				LogUtil.e(VerificationManager.class, "fail to send saveVerification:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}

		return msg;
	}
	//更新验证信息
	public static String updateVerification(String uuid,String id,String userGroupid,String friendGroupid,boolean isAgree) {
		String msg = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://" + host + ":8080/rudder/friend/updateVerification.action";
			PostMethod method = new PostMethod(Url);
			// isAgree is sent as "true" or "false" via Boolean.toString, and id is posted under
			// the field name verificationId.
			NameValuePair[] data = {
					new NameValuePair("UUID", uuid),
					new NameValuePair("isAgree", Boolean.toString(isAgree)),
					new NameValuePair("verificationId", id),
					new NameValuePair("userGroupId", userGroupid),
					new NameValuePair("friendGroupId", friendGroupid)
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				msg = obj.getString("code");
			} catch (Exception e) {
				LogUtil.e(VerificationManager.class, "fail to send updateVerification:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}

		return msg;
	}
}
