/*
 * Reads and answers file approval requests through two blocking form POSTs under a base address
 * fixed at class load. Both send the token as UUID. getFileApprove returns the data field
 * directly. auditFileApprove also sends the approval id, result and description, and returns data
 * only when the reply's code is "200". In both, no network or any exception yields null, and the
 * exception is logged.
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
 * 用来管理文件审批
 */
public class FileApproveManager {
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	/**
	 * Base address ending in a slash; the fileapprove paths are appended to it.
	 */
	private static String Url = "http://"+host+":8080/rudder/";
	
	public static String getFileApprove(String token) {
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");  
			PostMethod method = new PostMethod(Url+"fileapprove/getFileApproveM.action");
			NameValuePair data[] = { new NameValuePair("UUID",token)};
			method.setRequestBody(data);	
			
			try {
				client.executeMethod(method);

				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				messages=jobject.getString("data");
			} catch (Exception e) {
				LogUtil.e(HomeworkManager.class, "fail to getFileApprove:" + e.toString());
			}		
		}
		return messages;
	}
	
	/**
	 * Sends the audit result and description for one approval id; returns "data" when the server
	 * answers code 200, else null.
	 */
	public static String auditFileApprove(String token,int fileapproveId,String result,String description){
		String messages=null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) !=0) {

			HttpClient client=new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod method = new PostMethod(Url+"fileapprove/auditFileApproveM.action");
			NameValuePair data[] = { new NameValuePair("UUID",token),
					new NameValuePair("fileapproveId",String.valueOf(fileapproveId) ),
					new NameValuePair("result",result),
					new NameValuePair("description",description)
					};
			method.setRequestBody(data);
			
			try {
				client.executeMethod(method);
				
				String responseMessage=method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				// getString throws if code is missing, which lands in the catch. A code such as
				// "500" also leaves messages null, so callers cannot tell a rejected audit from a
				// failed request.
				if ("200".equals(jobject.getString("code"))) {
					messages=jobject.getString("data");
				}
			} catch (Exception e) {
				LogUtil.e(HomeworkManager.class, "fail to auditFileApprove:" + e.toString());
			}		
		}
		return messages;		
	}
	
}
