/*
 * Wraps three question-related server calls, each a blocking form POST to a path under one base
 * address. Every method first asks NetUtil for the network state and returns null without sending
 * anything when it is 0. Otherwise it sends the caller's token as UUID, parses the reply as JSON
 * and returns one field as a raw string. Any exception along the way is logged and also leaves the
 * result null.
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
 * 用来管理提问
 */
public class AskManager {
	/**
	 * Read once when the class loads, so changing the rudder.host property later has no effect on
	 * this class.
	 */
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	/**
	 * Base for every endpoint here; the paths below are appended without a leading slash, so this
	 * must keep its trailing one.
	 */
	private static String Url = "http://"+host+":8080/rudder/";
		
	public static String getFrequentQuestions(String token) {
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			// Form values in the request body are encoded as UTF-8, which matters for question
			// text outside ASCII.
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  
			PostMethod method = new PostMethod(Url+"help/getRecommendHelpM.action");
			NameValuePair data[] = { new NameValuePair("UUID",token)};
			method.setRequestBody(data);	
			
			try {
				client.executeMethod(method);

				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				messages=jobject.getString("data");
			} catch (Exception e) {
				LogUtil.e(AskManager.class, "fail to get frequent questions:" + e.toString());
			} finally {
				// Runs on success and failure alike, so a failed parse still gives the connection
				// back.
				method.releaseConnection();
			}		
		}
		return messages;
	}
	
	public static String getMyQuestions(String token) {
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  
			PostMethod method = new PostMethod(Url+"help/getHelpByUserIdM.action");
			NameValuePair data[] = { new NameValuePair("UUID",token)};
			method.setRequestBody(data);	
			
			try {
				client.executeMethod(method);

				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				messages=jobject.getString("data");
			} catch (Exception e) {
				LogUtil.e(AskManager.class, "fail to get my questions:" + e.toString());
			} finally {
				method.releaseConnection();
			}		
		}
		return messages;
	}
	
	public static String sendQuestion(String token,String question,String type) {
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  
			PostMethod method = new PostMethod(Url+"help/createFAQM.action");
			NameValuePair data[] = { new NameValuePair("UUID",token),new NameValuePair("question",question),new NameValuePair("type",type)};
			method.setRequestBody(data);	
			
			try {
				client.executeMethod(method);

				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				// Unlike the two readers, this returns the reply's code field and leaves its
				// meaning to the caller; null still means no network or a failed request.
				messages=jobject.getString("code");
			} catch (Exception e) {
				LogUtil.e(AskManager.class, "fail to get my questions:" + e.toString());
			} finally {
				method.releaseConnection();
			}		
		}
		return messages;
	}
	
}
