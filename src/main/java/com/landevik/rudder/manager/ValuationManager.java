/*
 * Sends evaluation requests to the Rudder server as static blocking POSTs that share only the
 * static host. The two read calls return the response JSON's "data" string, and the save call
 * returns its "code" string. Every call skips the request when NetUtil reports state 0, logs any
 * exception, and then returns null. Each call releases its connection in a finally block.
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
 * 评价接口
 * */
public class ValuationManager {
	/**
	 * Resolved once from the rudder.host system property at class load, with the literal as
	 * fallback.
	 */
	private static String host = System.getProperty("rudder.host", "203.0.113.14");
	private static ValuationManager instance = null;

	//获取所有评价信息
	public static String getValuation(String uuid,int childId) {
		String msg = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://" + host + ":8080/rudder/valuation/getValuationsM.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair[] data = {
					new NameValuePair("UUID", uuid),
					new NameValuePair("childId", String.valueOf(childId))
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				msg = obj.getString("data");
			} catch (Exception e) {
				LogUtil.e(ValuationManager.class, "fail to get value messages:" + e.toString());
			} finally {
				// Releases the connection whether the request or the JSON parsing succeeded or
				// threw.
				method.releaseConnection();
			}
		}

		return msg;
	}
	//获取老师的评价信息
	public static String getValuationByTeacher(String uuid) {
		String msg = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://" + host + ":8080/rudder/valuation/getValuationsByTeacherM.action";
			PostMethod method = new PostMethod(Url);
			// Only the UUID is posted; this call takes no child or user filter.
			NameValuePair[] data = {
					new NameValuePair("UUID", uuid)
			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				msg = obj.getString("data");
			} catch (Exception e) {
				LogUtil.e(ValuationManager.class, "fail to get value messages:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}

		return msg;
	}

	//保存评价信息
	public static String addValuationM(String uuid,String receiveUsers,String category,String rate,String content) {
		String msg = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String Url = "http://" + host + ":8080/rudder/valuation/addValuationM.action";
			PostMethod method = new PostMethod(Url);
			// All five values are Strings posted as given, so rate must already be formatted by
			// the caller, for example "5".
			NameValuePair[] data = {
					new NameValuePair("UUID", uuid),
					new NameValuePair("receiveUsers", receiveUsers),
					new NameValuePair("category", category),
					new NameValuePair("rate", rate),
					new NameValuePair("content", content)

			};
			method.setRequestBody(data);
			try {
				client.executeMethod(method);
				String temp = method.getResponseBodyAsString();
				JSONObject obj = new JSONObject(temp);
				// Returns the "code" field, not "data", so callers get a status string rather than
				// a saved record.
				msg = obj.getString("code");
			} catch (Exception e) {
				LogUtil.e(ValuationManager.class, "fail to get value messages:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}

		return msg;
	}
}
