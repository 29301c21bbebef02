/*
 * Wraps the homework endpoints: fetching a homework list, posting and deleting comments, and
 * publishing homework. Each static method returns null at once when the network state is 0.
 * Otherwise it builds a fresh HttpClient with a UTF-8 content charset, posts form fields led by
 * the session token as UUID, and reads one field of the JSON reply. The fetch returns the data
 * field as raw JSON text, and the changing calls return the code field. Any exception is logged
 * and turned into null, and each method releases the connection in a finally block.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.RudderHomeworkComment;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

public class HomeworkManager {
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	/**
	 * The base URL is fixed at class load from the rudder.host property, and every endpoint path
	 * is appended to it.
	 */
	private static String Url = "http://"+host+":8080/rudder/";
	
	/**
	 * Returns the data field of the reply as unparsed text, or null when offline or when the
	 * request or parsing fails.
	 */
	public static String getHomeWorks(String token, int id, boolean isTeacher) {
		
		if(NetUtil.getNetworkState(RudderApp.getAppContext()) == 0)
			return null;
		
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");

		PostMethod postMethod = new PostMethod(Url+"homework/getHomeWorkM.action");
		NameValuePair[]data;
		// Only the key name differs between the branches: a teacher's id goes out as teacherId and
		// anyone else's as userId. For example, id 7 with isTeacher true sends teacherId=7.
		if(isTeacher){
			data = new NameValuePair[] { new NameValuePair("UUID", token),
					new NameValuePair("teacherId", String.valueOf(id))};
			postMethod.setRequestBody(data);		 
		}
		else{
			data = new NameValuePair[] { new NameValuePair("UUID", token),
					new NameValuePair("userId", String.valueOf(id))};
			postMethod.setRequestBody(data);
		}
		try {
			httpClient.executeMethod(postMethod);
			String LeaveMessage = postMethod.getResponseBodyAsString();
			JSONObject object = new JSONObject(LeaveMessage);
			String result = object.getString("data");
			return result;
		} catch (Exception e) {
			LogUtil.e(HomeworkManager.class,
					"fail to getHomeWorks:" + e.toString());
		} finally {
			// Runs on both the return path and the exception path, so the connection is released
			// whether or not the request succeeded.
			postMethod.releaseConnection();
		}
		
		return null;
	}

	/**
	 * Replies to an existing comment. The speaker is the signed-in user's id taken from
	 * RudderSetting, and the listener is the speaker of the comment being answered. Returns the
	 * code field of the reply, or null when offline or on failure.
	 */
	public static String sendHomeworkComment(String token,int homeworkId,RudderHomeworkComment comment,String text) {
		
		if(NetUtil.getNetworkState(RudderApp.getAppContext()) == 0)
			return null;
		
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		PostMethod postMethod = new PostMethod(Url+"homework/commentHomeWorkM.action");
		NameValuePair[] data={
				new NameValuePair("UUID",token),
				new NameValuePair("speaker",String.valueOf(RudderSetting.getInstance().getUserInfo().getUser().getId())),
				new NameValuePair("listener",String.valueOf(comment.getSpeaker())),
				new NameValuePair("homeworkId",String.valueOf(homeworkId)),
				new NameValuePair("content",text)
				};
		postMethod.setRequestBody(data);
		try {
			httpClient.executeMethod(postMethod);
			String result = postMethod.getResponseBodyAsString();				
			JSONObject object = new JSONObject(result);
			String status = object.getString("code");
			return status;
		} catch (Exception e) {
			LogUtil.e(HomeworkManager.class,
					"fail to send Homework Comment:" + e.toString());
		} finally {
			postMethod.releaseConnection();
		}
		
		return null;
	}
	
	/**
	 * Same request as the reply overload, except that the listener field is fixed to "0" instead
	 * of the speaker of another comment.
	 */
	public static String sendHomeworkComment(String token,int homeworkId,String text) {
		
		if(NetUtil.getNetworkState(RudderApp.getAppContext()) == 0)
			return null;
		
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		PostMethod postMethod = new PostMethod(Url+"homework/commentHomeWorkM.action");
		NameValuePair[] data={
				new NameValuePair("UUID",token),
				new NameValuePair("speaker",String.valueOf(RudderSetting.getInstance().getUserInfo().getUser().getId())),
				new NameValuePair("listener","0"),
				new NameValuePair("homeworkId",String.valueOf(homeworkId)),
				new NameValuePair("content",text)
				};
		postMethod.setRequestBody(data);
		try {
			httpClient.executeMethod(postMethod);
			String result = postMethod.getResponseBodyAsString();				
			JSONObject object = new JSONObject(result);
			String status = object.getString("code");
			return status;
		} catch (Exception e) {
			LogUtil.e(HomeworkManager.class,
					"fail to send Homework Comment:" + e.toString());
		} finally {
			postMethod.releaseConnection();
		}
		return null;
		
	}

	/**
	 * Asks the server to delete the comment with the given id, and returns the code field of the
	 * reply, or null when offline or on failure.
	 */
	public static String deleteComment(String token, int commentId) {
		
		if(NetUtil.getNetworkState(RudderApp.getAppContext()) == 0)
			return null;
		
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		PostMethod postMethod = new PostMethod(Url+"homework/deleteHomeWorkCommentM.action");
		NameValuePair[] data={
				new NameValuePair("UUID",token),
				new NameValuePair("commentId",String.valueOf(commentId))
				};
		postMethod.setRequestBody(data);
		try {
			httpClient.executeMethod(postMethod);
			String result = postMethod.getResponseBodyAsString();					
			JSONObject object = new JSONObject(result);
			String status = object.getString("code");
			return status;
		} catch (Exception e) {
			LogUtil.e(HomeworkManager.class,
					"fail to deleteComment:" + e.toString());
		} finally {
			postMethod.releaseConnection();
		}
		
		return null;
	}

	/**
	 * Publishes homework text with its labels. The circleId string is passed unchanged under the
	 * form key user, and the code field of the reply or null is returned.
	 */
	public static String publishHomeworkM(String token, String homework, String circleId, String labels) {
		
		if(NetUtil.getNetworkState(RudderApp.getAppContext()) == 0)
			return null;
		
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		PostMethod postMethod = new PostMethod(Url+"homework/publishM.action");
		NameValuePair[] data={
				new NameValuePair("UUID",token),
				new NameValuePair("content",homework),
				new NameValuePair("user",circleId),
				new NameValuePair("labels",labels)
				};
		postMethod.setRequestBody(data);
		try {
			httpClient.executeMethod(postMethod);
			String result = postMethod.getResponseBodyAsString();				
			JSONObject object = new JSONObject(result);
			String status = object.getString("code");
			return status;
		} catch (Exception e) {
			LogUtil.e(HomeworkManager.class,
					"fail to sendHomework:" + e.toString());
		} finally {
			postMethod.releaseConnection();
		}
		
		return null;
	}
}
