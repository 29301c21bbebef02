/*
 * Logs a user in by posting the account name and an MD5 digest of the password, and returns the
 * session token on success. A reply whose code is "200" carries the token in its message field.
 * Any other code, no network, a timeout or a parse error yields null.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.app.RudderApp;
import com.landevik.util.LogUtil;
import com.landevik.util.MD5Util;
import com.landevik.util.NetUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

public class LoginManager {
	
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	private static String Url = "http://"+host+":8080/rudder/";
	
	/**
	 * 登入系统的方法
	 */
	public static String login(String uEmail,String uPassword){
		
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0)
		{
			return null;
		}
		
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		// Both the connect timeout and the read timeout are 5000 ms, so an unreachable or silent
		// server fails the login instead of blocking indefinitely.
		httpClient.getParams().setParameter("http.connection.timeout", 5000);
		httpClient.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, 5000);
		PostMethod postMethod = new PostMethod(Url+"user/login.action");
		NameValuePair[] data = {
				new NameValuePair("username", uEmail),
				new NameValuePair("password", MD5Util.getMD5Str(uPassword))
		};		 
		postMethod.setRequestBody(data);
		
		try {
			
			httpClient.executeMethod(postMethod);
			
			String r = postMethod.getResponseBodyAsString();					
			JSONObject result = new JSONObject(r);
			
			// Putting the literal first means the comparison needs no null check; a code such as
			// "401" skips the branch and falls through to null.
			if("200".equals(result.getString("code"))){
				String token = result.getString("message");
				return token;
			}
			
			 } catch (Exception e) {
					LogUtil.e(OfflineManager.class,
							"fail to login:" + e.toString());
				} finally {
					postMethod.releaseConnection();
				}
		return null;
	}

}
