/*
 * Fetches the label system from the server with one static call that posts the session token and
 * returns the data field of the reply as unparsed JSON text. It returns null when the network
 * state is 0, and it logs the failure and returns null when the request or parsing throws.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.app.RudderApp;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

public class LableManager {

	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	/**
	 * Holds the request URL, which getLabelSystem rebuilds from host on every call before using
	 * it.
	 */
	private static String Url = "";

	private static LableManager instance = null;

	public static String getLabelSystem(String token) {
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			HttpClient httpClient = new HttpClient();
			httpClient.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			Url = "http://" + host + ":8080/rudder/label/getLabelM.action";
			PostMethod postMethod = new PostMethod(Url);
			NameValuePair[] data = { new NameValuePair("UUID", token) };
			postMethod.setRequestBody(data);

			try {
				httpClient.executeMethod(postMethod);
				String Message = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(Message);
				// A reply without a data key throws here and is handled by the catch below.
				String result = jsonObject.getString("data");
				return result;
			} catch (Exception e) {
				LogUtil.e(LableManager.class,
						"fail to get lableSystem:" + e.toString());
			}

		}
		return null;
	}

}
