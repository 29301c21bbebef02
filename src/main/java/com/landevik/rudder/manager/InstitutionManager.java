/*
 * Fetches institution data from the server: a single message by its id, and the detail record of
 * one institution. Both static methods return null without a request when the network state is 0.
 * Otherwise they post the session token and the id as a form and return the data field of the JSON
 * reply as raw text. Any exception, including a reply without data, is logged and turned into
 * null, and the connection is released in a finally block.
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

public class InstitutionManager {
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	/**
	 * Built once at class load from the rudder.host property; each call appends its endpoint path.
	 */
	private static String Url = "http://" + host + ":8080/rudder/";
	
	/**
	 * The message id travels under messageId as decimal text, e.g. 15 becomes "15".
	 */
	public static String getInstituionMessage(String token,int mesageId){
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			HttpClient httpClient = new HttpClient();
			httpClient.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url+"institutionmessage/getInstitutionMessageM.action");
			NameValuePair[] data = {
					new NameValuePair("UUID", token),
					new NameValuePair("messageId", String.valueOf(mesageId)) };
			postMethod.setRequestBody(data);

			try {
				httpClient.executeMethod(postMethod);
				String Message = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(Message);
				String result = jsonObject.getString("data");
				return result;
			} catch (Exception e) {
				LogUtil.e(InstitutionManager.class, "fail to getInstituionMessage:" + e.toString());
			} finally {
				postMethod.releaseConnection();
			}

		}
		
		return null;
		
	}
	/**
	 * Same flow as the message lookup, but against the detail endpoint and with the institution id
	 * sent under the key id.
	 */
	public static String getInstituionDetail(String token, int institutionId) {
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			HttpClient httpClient = new HttpClient();
			httpClient.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url+"institution/getInstitutionDetailM.action");
			NameValuePair[] data = {
					new NameValuePair("UUID", token),
					new NameValuePair("id", String.valueOf(institutionId)) };
			postMethod.setRequestBody(data);

			try {
				httpClient.executeMethod(postMethod);
				String Message = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(Message);
				String result = jsonObject.getString("data");
				return result;
			} catch (Exception e) {
				LogUtil.e(InstitutionManager.class, "fail to getInstitutionDetail:" + e.toString());
			} finally {
				postMethod.releaseConnection();
			}

		}
		
		return null;
	}
}
