/*
 * Fetches a child's timetable with one blocking form POST that sends the token and the child's id
 * as userId. It returns the reply's data field as a string, or null when offline or on any error.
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
 * 用来获取课程表
 */
public class CurriculumManager {
	private static String host;
	private static String Url;
	private static CurriculumManager instance = null;
	
	 static{
			host = System.getProperty("rudder.host", "203.0.113.10");
			// Url starts empty and gets its value only inside getCurriculum.
			Url = "";	
	 }
	 
	public static String getCurriculum(String token,int childId) {
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  
			// Each call reassigns the shared static Url before it builds the request.
			Url = "http://"+host+":8080/rudder/curriculum/getCurriculumM.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair data[] = { new NameValuePair("UUID",token),
					new NameValuePair("userId", String.valueOf(childId))
					};
			method.setRequestBody(data);	
			
			try {
				client.executeMethod(method);

				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				messages=jobject.getString("data");
			} catch (Exception e) {
				LogUtil.e(CurriculumManager.class, "fail to get safe messages:" + e.toString());
			}		
		}
		return messages;
	}
	
	
}
