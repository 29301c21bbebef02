/*
 * Talks to the server about favourites and media messages through four blocking form POSTs that
 * share one pattern. Each call returns null without touching the network when NetUtil reports
 * state 0. Otherwise it sends the token as UUID plus at most one id, parses the reply as JSON and
 * returns one field as a raw string. The three readers return data, while deleteCollection returns
 * code. Any exception is logged and leaves the result null, and the connection is released in
 * every case.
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

/*
 * 
 * 
 * 用来管理收藏
 */
public class CollectionManager {
	/**
	 * Each method builds its request address in a local variable, so calls running at the same time
	 * do not share it.
	 */
	private static String host;
	
	 static{
			// Read once at class load, so later changes to the rudder.host property do not reach
			// this class.
			host = System.getProperty("rudder.host", "203.0.113.10");
	 }
	 
	public static String getCollection(String token) {
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  
			// Builds the endpoint in a local variable, so it does not depend on the order of calls.
			String url = "http://"+host+":8080/rudder/circleinter/getfavoriteMessage.action";
			PostMethod method = new PostMethod(url);
			NameValuePair data[] = { new NameValuePair("UUID",token)};
			method.setRequestBody(data);	
			
			try {
				client.executeMethod(method);

				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				// Hands back the data field as a string without parsing it further; if the reply
				// lacks data, getString throws JSONException and the catch turns that into null.
				messages=jobject.getString("data");
			} catch (Exception e) {
				LogUtil.e(CollectionManager.class, "fail to get safe messages:" + e.toString());
			} finally {
				// Released in finally so a failed request or parse does not leave the connection
				// held.
				method.releaseConnection();
			}		
		}
		return messages;
	}
	
	
	public static String getVideoMessagesByVideoPartId(String token,String videoPartId) {
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  
			// Each endpoint joins the host read at class load with the fixed port 8080 and its own
			// path.
			String url = "http://"+host+":8080/rudder/video/getVideoMessagesByVideoPartId.action";
			PostMethod method = new PostMethod(url);
			NameValuePair data[] = { new NameValuePair("UUID",token),
					new NameValuePair("videoPartId", videoPartId)
					};
			method.setRequestBody(data);	
			
			try {
				client.executeMethod(method);

				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				messages=jobject.getString("data");
			} catch (Exception e) {
				LogUtil.e(CollectionManager.class, "fail to get safe messages:" + e.toString());
			} finally {
				method.releaseConnection();
			}		
		}
		return messages;
	}
	
	/**
	 * Mirrors getVideoMessagesByVideoPartId and differs only in the path and in the name of the id
	 * field.
	 */
	public static String getAudioMessagesByAudioPartId(String token, String audioPartId) {
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  
			String url = "http://"+host+":8080/rudder/audio/getAudioMessagesByAudioPartId.action";
			PostMethod method = new PostMethod(url);
			NameValuePair data[] = { new NameValuePair("UUID",token),
					new NameValuePair("audioPartId", audioPartId)
					};
			method.setRequestBody(data);	
			
			try {
				client.executeMethod(method);

				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				messages=jobject.getString("data");
			} catch (Exception e) {
				LogUtil.e(CollectionManager.class, "fail to get safe messages:" + e.toString());
			} finally {
				method.releaseConnection();
			}		
		}
		return messages;
	}
	
	public static String deleteCollection(String token,String favouriteId) {
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  
			String url = "http://"+host+":8080/rudder/circleinter/favoriteDeleteMessage.action";
			PostMethod method = new PostMethod(url);
			NameValuePair data[] = { new NameValuePair("UUID",token),
					new NameValuePair("favouriteId", favouriteId)
					};
			method.setRequestBody(data);	
			
			try {
				client.executeMethod(method);

				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				// Returns the code field, not data, so the caller decides whether the delete
				// succeeded by comparing that string.
				messages=jobject.getString("code");
			} catch (Exception e) {
				LogUtil.e(CollectionManager.class, "fail to delete collection messages:" + e.toString());
			} finally {
				method.releaseConnection();
			}		
		}
		return messages;
	}
	
}
