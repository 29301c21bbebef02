/*
 * Pulls pending offline chat messages and marks messages read on the server. getOfflineMessages
 * asks for page "1" with row "100" and returns the data field as raw text. setAllMessageRead
 * returns true only when the reply code is "200". Both set a 5000 ms read timeout, return null or
 * false when the network state is 0 or anything throws, and release the connection in a finally
 * block.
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

public class OfflineManager {
	
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	private static String Url = "http://"+host+":8080/rudder/";
	
	/**
	 * 获取比较新离线消息
	 */
	public static String getOfflineMessages(String token) {
		
		if(NetUtil.getNetworkState(RudderApp.getAppContext()) == 0)
			return null;
		
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		// Only the read timeout is set here; connecting uses the client's default.
		httpClient.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, 5000);
		PostMethod postMethod = new PostMethod(Url+"chat/getOffline.action");
		// Row count and page are fixed strings, so every call sends the same paging values.
		NameValuePair[] data = { 
				new NameValuePair("UUID", token),
				new NameValuePair("row", "100"),
				new NameValuePair("page", "1") };
		postMethod.setRequestBody(data);
		try {
			httpClient.executeMethod(postMethod);
			String result = postMethod.getResponseBodyAsString();
			JSONObject object = new JSONObject(result);
			return object.getString("data");
		} catch (Exception e) {
			LogUtil.e(OfflineManager.class,
					"fail to getOfflineMessages:" + e.toString());
		} finally {
			postMethod.releaseConnection();
		}
		
		return null;
	}
	
	/**
	 * 设置消息已读
	 */
	public static boolean setAllMessageRead(String token){
		
		if(NetUtil.getNetworkState(RudderApp.getAppContext()) == 0)
			return false;
		
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		httpClient.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, 5000);
		PostMethod postMethod = new PostMethod(Url+"chat/setRead.action");
		NameValuePair[] data = { 
				new NameValuePair("UUID", token) };
		postMethod.setRequestBody(data);
		try {
			httpClient.executeMethod(postMethod);
			String result = postMethod.getResponseBodyAsString();
			JSONObject object = new JSONObject(result);
			// Any code other than "200", including a missing code that throws into the catch, ends
			// in false.
			if("200".equals(object.getString("code")))
				return true;
		} catch (Exception e) {
			LogUtil.e(CircleManager.class,
					"fail to getHomeWorks:" + e.toString());
		} finally {
			postMethod.releaseConnection();
		}
		
		return false;
	}

}
