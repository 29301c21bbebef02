/*
 * Handles class notices in two ways: clearing local notice rows by category, and posting a new
 * class announcement to the server. markAsReadDelayed maps one of the six category constants to a
 * type filter and deletes the matching rows through the content resolver half a second later.
 * sendGradeclassAnnouncementM is a blocking form POST that returns the reply's code field, or null
 * when offline or on any error.
 */
package com.landevik.rudder.manager;

import android.net.Uri;
import android.os.Handler;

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
 * 用来管理通知
 */
public class ClassNoticeManager {
	public static final int HOMEWORK = 1;
	public static final int ABSENCE = 2;
	public static final int VALUATION = 3;
	public static final int SCORE = 4;
	public static final int CURRICULUM = 5;
	public static final int FILEAPPROVE = 6;
	
	public static void markAsReadDelayed(final int type){
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(type);
			}
		}, 500);
	}
	
	private static void markAsRead(int type){
		// The row URI always ends in the fixed segment 2; only the where clause changes with the
		// category.
		Uri rowuri = Uri
				.parse("content://com.landevik.rudder.notices/rudder_notices/"
						+ 2);
		String where = "";
		// Some categories cover two stored types, e.g. ABSENCE deletes rows whose type is 50 or
		// 51.
		switch (type) {
		case HOMEWORK:
			where = "(type = 52)";
			break;
		case ABSENCE:
			where = "(type = 50) OR (type = 51)";
			break;
		case VALUATION:
			where = "(type = 53)";
			break;
		case SCORE:
			where = "(type = 58)";
			break;
		case CURRICULUM:
			where = "(type = 57)";
			break;
		case FILEAPPROVE:
			where = "(type = 54) OR (type = 55)";
			break;

		default:
			// Unknown categories return before the delete, so no rows are removed without a
			// filter.
			return;
		}
		RudderApp.getAppContext().getContentResolver()
				.delete(rowuri, where, null);
	}

	public static String sendGradeclassAnnouncementM(String token, String sendType, String title,String content){
		String messages = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {

			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			// The address is rebuilt on every call, so a changed rudder.host property takes effect
			// here.
			String host = System.getProperty("rudder.host", "203.0.113.10");
			String Url = "http://" + host + ":8080/rudder/gradeclassAnnouncement/sendGradeclassAnnouncementM.action";
			PostMethod method = new PostMethod(Url);
			NameValuePair data[] = {
					new NameValuePair("UUID", token),
					new NameValuePair("sendType", sendType),
					new NameValuePair("title", title),
					new NameValuePair("content", content)};
			method.setRequestBody(data);

			try {
				client.executeMethod(method);

				String responseMessage = method.getResponseBodyAsString();
				JSONObject jobject;

				jobject = new JSONObject(responseMessage);
				messages = jobject.getString("code");
			} catch (Exception e) {
				LogUtil.e(ClassNoticeManager.class, "fail to add classNotice:" + e.toString());
			} finally {
				method.releaseConnection();
			}
		}
		return messages;
	}

}
