/*
 * Talks to the server about leave requests and location tracking. It reads, submits and reviews
 * absence requests, configures a user's safe area and tracking window, and uploads or fetches a
 * recorded trace. Each static method returns null at once when the network state is 0. Otherwise
 * it posts a form that carries the session token as UUID to a fixed path on the configured host,
 * and releases the connection in a finally block. The reading calls return the data field of the
 * reply as raw JSON text, and the submit and review calls return its code field. The two settings
 * calls and the trace upload return null whatever the reply is.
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

public class LeaveManager {

	/**
	 * Host comes from the rudder.host system property, with a fixed fallback; each method builds
	 * its full URL from it on every call.
	 */
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	
	private static LeaveManager instance = null;
	
	/**
	 * 获取请假单信息
	 */
	public static String getLeave(String token, String type) {
		// Returns the unparsed data field of the reply for the given absence type, or null when
		// offline or on any failure.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			HttpClient httpClient = new HttpClient();
			httpClient.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			String Url = "http://" + host + ":8080/rudder/absence/getAbsencesM.action";
			PostMethod postMethod = new PostMethod(Url);
			NameValuePair[] data = { new NameValuePair("UUID", token),
					new NameValuePair("type", type) };
			postMethod.setRequestBody(data);

			try {
				httpClient.executeMethod(postMethod);
				String LeaveMessage = postMethod.getResponseBodyAsString();
				JSONObject object = new JSONObject(LeaveMessage);
				String result = object.getString("data");
				return result;
			} catch (Exception e) {
				LogUtil.e(LeaveManager.class,
						"fail to get safe messages:" + e.toString());
			} finally {
				postMethod.releaseConnection();
			}

		}
		return null;
	}

	/**
	 * 发送请假单
	 */
	public static String sendLeave(String token, int child_id, String content) {
		// child_id is sent as decimal text, with the free-text reason under content; the result is
		// the code field of the reply.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			 HttpClient httpClient = new HttpClient();
			 httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			 String Url = "http://"+host+":8080/rudder/absence/addAbsenceM.action";
			 PostMethod postMethod = new PostMethod(Url);
			 NameValuePair[]data={
					 new NameValuePair("UUID",token),
					 new NameValuePair("child_id",String.valueOf(child_id)),
					 new NameValuePair("content",content)
					 };			 
			 postMethod.setRequestBody(data);
			 try {
				httpClient.executeMethod(postMethod);
				String LeaveMessage = postMethod.getResponseBodyAsString();					
				JSONObject object = new JSONObject(LeaveMessage);
				String result = null;result = object.getString("code");
				
				return result;
			 } catch (Exception e) {
					LogUtil.e(LeaveManager.class,
							"fail to get safe messages:" + e.toString());
				} finally {
					postMethod.releaseConnection();
				}
		}
		return null;
	}

	/**
	 * 修改某条请假条
	 */
	public static String auditLeave(String token, String absenceId, String reslut, String content_) {
		// The reviewer's verdict goes out under result and the remark under content, for the
		// absence with the given id. Both strings are passed through unchanged, and the code field
		// of the reply is returned.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			 HttpClient httpClient = new HttpClient();
			 httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			 String Url = "http://"+host+":8080/rudder/absence/updateAbsenceM.action";
			 PostMethod postMethod = new PostMethod(Url);
			 NameValuePair[]data={
					 new NameValuePair("UUID",token),
					 new NameValuePair("absenceId",absenceId),
					 new NameValuePair("result",reslut),
					 new NameValuePair("content",content_)
					 };			 
			 postMethod.setRequestBody(data);
			 try {
				httpClient.executeMethod(postMethod);
				String LeaveMessage = postMethod.getResponseBodyAsString();					
				JSONObject object = new JSONObject(LeaveMessage);
				String result = null;result = object.getString("code");
				
				return result;
			 } catch (Exception e) {
					LogUtil.e(LeaveManager.class,
							"fail to audit Leave:" + e.toString());
				} finally {
					postMethod.releaseConnection();
				}
		}
		return null;
	}
	
	/**
	 * 设置安全区域
	 */
	public static String setPositionSetting(String token, int userId, String position, String range, String timeRange, boolean available){
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			 HttpClient httpClient = new HttpClient();
			 httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			 String Url = "http://"+host+":8080/rudder/position/setPositionSetting.action";
			 PostMethod postMethod = new PostMethod(Url);
			 // The form begins with an empty access field ahead of the token; range is sent under
			 // the key positionrange, and available as the text true or false.
			 NameValuePair[]data={
					 new NameValuePair("access",""),
					 new NameValuePair("UUID",token),
					 new NameValuePair("userId",String.valueOf(userId)),
					 new NameValuePair("positionrange",range),
					 new NameValuePair("position",position),
					 new NameValuePair("timeRange",timeRange),
					 new NameValuePair("available",String.valueOf(available))
					 };			 
			 postMethod.setRequestBody(data);
			 try {
				httpClient.executeMethod(postMethod);
				// The reply body is read and discarded, so this method returns null on every path,
				// success or failure.
				postMethod.getResponseBodyAsString();
			 } catch (Exception e) {
					LogUtil.e(LeaveManager.class,
							"fail to get safe messages:" + e.toString());
				} finally {
					postMethod.releaseConnection();
				}
		}
		return null;
	}
	
	/**
	 * 设置跟踪的时间
	 */
	public static String setTraceSetting(String token,int userId,String timeRange,
			boolean available){
		// Sends the tracking time window and on/off flag for a user; like the safe-area call, it
		// returns null whether or not the server accepted the settings.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			 HttpClient httpClient = new HttpClient();
			 httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			 String Url = "http://"+host+":8080/rudder/positiontrace/setTraceSetting.action";
			 PostMethod postMethod = new PostMethod(Url);
			 NameValuePair[]data={
					 new NameValuePair("UUID",token),
					 new NameValuePair("userId",String.valueOf(userId)),
					 new NameValuePair("timeRange",timeRange),
					 new NameValuePair("available",String.valueOf(available))
					 };			 
			 postMethod.setRequestBody(data);
			 try {
				httpClient.executeMethod(postMethod);
				postMethod.getResponseBodyAsString();
			 } catch (Exception e) {
					LogUtil.e(LeaveManager.class,
							"fail to get safe messages:" + e.toString());
				} finally {
					postMethod.releaseConnection();
				}
		}
		return null;
	}
	
	/**
	 * 获取跟踪轨迹
	 */
	public static String getTrace(String token, int userId, String time){
		// Requests the trace of a user for the given time value, and returns the data field as raw
		// text, or null when offline or on failure.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			 HttpClient httpClient = new HttpClient();
			 httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			 String Url = "http://"+host+":8080/rudder/positiontrace/getTrace.action";
			 PostMethod postMethod = new PostMethod(Url);
			 NameValuePair[]data={
					 new NameValuePair("UUID",token),
					 new NameValuePair("userId",String.valueOf(userId)),
					 new NameValuePair("time",time)
					 };			 
			 postMethod.setRequestBody(data);
			 try {
				httpClient.executeMethod(postMethod);
				String LeaveMessage = postMethod.getResponseBodyAsString();					
				JSONObject object = new JSONObject(LeaveMessage);
				String result = null;result = object.getString("data");
				
				return result;
			 } catch (Exception e) {
					LogUtil.e(LeaveManager.class,
							"fail to get safe messages:" + e.toString());
				} finally {
					postMethod.releaseConnection();
				}
		}
		return null;
	}
	
	/**
	 * 发送轨迹
	 */
	public static String sendTrace(String token,String trace,String time){
		// Uploads a trace string together with the given time; the reply is discarded and null is
		// returned on every path.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			 HttpClient httpClient = new HttpClient();
			 httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			 String Url = "http://"+host+":8080/rudder/positiontrace/setTrace.action";
			 PostMethod postMethod = new PostMethod(Url);
			 NameValuePair[]data={
					 new NameValuePair("UUID",token),
					 new NameValuePair("trace",trace),
					 new NameValuePair("time",time)
					 };			 
			 postMethod.setRequestBody(data);
			 try {
				httpClient.executeMethod(postMethod);
				postMethod.getResponseBodyAsString();
			 } catch (Exception e) {
					LogUtil.e(LeaveManager.class,
							"fail to send trace messages:" + e.toString());
				} finally {
					postMethod.releaseConnection();
				}
		}
		return null;
	}
}
