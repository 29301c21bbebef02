/*
 * Fetches online-class data from an HTTP server and caches it as lists of media, categories, hot
 * items, comments and circles. Each network method first checks NetUtil's state, posts a form
 * whose first field is the caller's token under "UUID", reads the reply as JSON and uses Gson to
 * turn its "data" member into entity lists. The update methods replace shared fields that the
 * getters and searchMedia later read. As a result, the media lists must be fetched before a search
 * can find anything. Failures are logged and swallowed, so a previous cache stays in place.
 */
package com.landevik.rudder.manager;

import android.util.Log;

import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.CollectionAttachment;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.CollectionHotMedia;
import com.landevik.rudder.entity.CollectionMedia;
import com.landevik.rudder.entity.CollectionMediaComments;
import com.landevik.rudder.entity.FavoriteMediaJSON;
import com.landevik.rudder.entity.RudderAudioCategory;
import com.landevik.rudder.entity.RudderVideoCategory;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

/**
 * Eager singleton that mixes instance caches (categories, hot media) with static caches (media,
 * comments, circles, search results), all replaced rather than mutated by the network methods.
 */
public class OnlineClassManager {

	/**
	 * Sent as the "type" form value to the recommend and comment endpoints: 0 selects video and 1
	 * selects audio.
	 */
	private static int videoType = 0, audioType = 1;
	/**
	 * The host comes from the "rudder.host" system property, read once when the class loads.
	 * Setting the property afterwards does not change Url.
	 */
	private static String host = System.getProperty("rudder.host", "203.0.113.14");
	private static String Url = "http://" + host + ":8080/rudder/";
	/**
	 * Static initializers run in textual order, so the constructor runs here. It fills the static
	 * lists declared below, which have no initializers of their own. Giving those fields
	 * initializers would overwrite what the constructor set.
	 */
	private static OnlineClassManager instance = new OnlineClassManager();
	/**
	 * Starts empty and is swapped for a new list by updateAudioCategorys. updateVideoCategorys
	 * does the same for the video list.
	 */
	private ArrayList<RudderAudioCategory> audioCategorys = new ArrayList<RudderAudioCategory>();
	private ArrayList<RudderVideoCategory> videoCategorys = new ArrayList<RudderVideoCategory>();
	private ArrayList<CollectionHotMedia> hotVideoMessages;
	private ArrayList<CollectionHotMedia> hotAudioMessages;
	/**
	 * Static caches shared by every caller. The update methods replace them, and searchMedia reads
	 * them.
	 */
	private static ArrayList<CollectionMedia> audioMessages, videoMessages;
	/**
	 * Hold the latest comment list fetched for any medium. Each getVideoComments or
	 * getAudioComments call overwrites the matching field.
	 */
	private static ArrayList<CollectionMediaComments> VideoComments,
			AudioComments;
	/**
	 * Rebuilt as a fresh list on every searchMedia call.
	 */
	public static ArrayList<CollectionMedia> searchResult;
	private String TAG = "OnlineClassManager";
	/**
	 * Filled only by getCircles.
	 */
	public static ArrayList<CollectionCircles> userCircles;

	/**
	 * Private, so the single instance above is the only one ever built.
	 */
	private OnlineClassManager() {
		audioMessages = new ArrayList<CollectionMedia>();
		videoMessages = new ArrayList<CollectionMedia>();
		hotVideoMessages = new ArrayList<CollectionHotMedia>();
		hotAudioMessages = new ArrayList<CollectionHotMedia>();
		VideoComments = new ArrayList<CollectionMediaComments>();
		AudioComments = new ArrayList<CollectionMediaComments>();
		searchResult = new ArrayList<CollectionMedia>();
		userCircles = new ArrayList<CollectionCircles>();
	}

	public static OnlineClassManager getInstance() {
		return instance;
	}

	/**
	 * Returns the live field reference. An update assigns a new list to the field, so a reference
	 * taken earlier keeps the old data. Call the getter again after an update.
	 */
	public ArrayList<RudderAudioCategory> getAudioCategorys() {
		return audioCategorys;
	}

	public ArrayList<RudderVideoCategory> getVideoCategorys() {
		return videoCategorys;
	}

	public ArrayList<CollectionMedia> getAudioMessages() {
		return audioMessages;
	}

	public ArrayList<CollectionMedia> getVideoMessages() {
		return videoMessages;
	}

	public ArrayList<CollectionHotMedia> getHotVideoMessages() {
		return hotVideoMessages;
	}

	public ArrayList<CollectionHotMedia> getHotAudioMessages() {
		return hotAudioMessages;
	}

	// 从服务器获取云课堂音频分类信息
	public void updateAudioCategorys(String token) {

		// When NetUtil reports state 0, nothing is sent and the current list stays as it is.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			// A new client is made per call, and the request body is encoded as UTF-8.
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url+ "category/getAudioCategorys.action");
			NameValuePair[] data = { 
					new NameValuePair("UUID", token) };
			postMethod.setRequestBody(data);
			try {
				// executeMethod blocks until the server answers. The reply is expected to be a
				// JSON object whose "data" member holds the array.
				client.executeMethod(postMethod);
				String result = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(result);
				Type type = new TypeToken<ArrayList<RudderAudioCategory>>(){}.getType();
				// This date pattern lets Gson fill any Date fields of the entities from the
				// server's timestamp strings.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
				// The field is assigned only after parsing succeeds. Any exception before this
				// point leaves the previous list in place.
				audioCategorys = gson.fromJson(jsonObject.getString("data"), type);
			} catch (Exception e) {
				// The error is only logged, so callers cannot tell a failed refresh from a
				// successful one.
				LogUtil.e(CircleManager.class, "fail to getAudioCategorys:"+ e.toString());
			} finally {
				// Runs on success and failure alike, so the connection is always handed back.
				postMethod.releaseConnection();
			}
		}
	}

	// 从服务器获取云课堂视频分类信息
	public void updateVideoCategorys(String token) {

		// Video counterpart of updateAudioCategorys: same flow, different endpoint and target
		// field.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url+ "category/getVideoCategorys.action");
			NameValuePair[] data = { 
					new NameValuePair("UUID", token) };
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String result = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(result);
				Type type = new TypeToken<ArrayList<RudderVideoCategory>>(){}.getType();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
				videoCategorys = gson.fromJson(jsonObject.getString("data"), type);
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to getVideoCategorys:"+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
	}

	// 从服务器获取视频消息
	public void updateVideoMessages(String token, int categoryId) {

		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url+ "video/getVideoMessages.action");
			// The two-field array is always built. For example, categoryId 5 sends UUID plus
			// categoryId "5". For 0 this array is discarded below, so the null value is never
			// posted.
			NameValuePair[] data = { 
					new NameValuePair("UUID", token),
					new NameValuePair("categoryId", categoryId == 0 ? null: String.valueOf(categoryId)), };
			NameValuePair[] data_all = { 
					new NameValuePair("UUID", token) };
			// categoryId 0 requests all categories
			if (categoryId == 0) {
				data = data_all;
			}

			postMethod.setRequestBody(data);
			try {
				System.out.println("zhao updateVideoMessages data = " + data);
				client.executeMethod(postMethod);
				String result = postMethod.getResponseBodyAsString();
				System.out.println("zhao updateVideoMessages jsonString = "+ result);
				JSONObject jsonObject = new JSONObject(result);
				System.out.println("zhao updateVideoMessages into jsonObject");
				Type type = new TypeToken<ArrayList<CollectionMedia>>(){}.getType();
				System.out.println("zhao updateVideoMessages into listType");
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
				System.out.println("zhao updateVideoMessages jsonObject.getString = "+ jsonObject.getString("data"));
				// Each parsed item is tagged "video" so that mixed lists, such as search results,
				// can tell videos from audio. If parsing throws, the old list and its tags remain.
				videoMessages = gson.fromJson(jsonObject.getString("data"), type);
				for (int i = 0; i < videoMessages.size(); i++) {
					videoMessages.get(i).setMediaType("video");
				}
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to getVideoMessages:"+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
	}

	// 从服务器获取热门视频消息
	public void updateHotVideoMessages(String token) {

		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			// Shares its endpoint with updateHotAudioMessages. Only the "type" value, 0 here,
			// selects video.
			PostMethod postMethod = new PostMethod(Url+ "media/getRecommendMedia.action");
			NameValuePair[] data = { 
					new NameValuePair("UUID", token), 
					new NameValuePair("type",Integer.toString(videoType)), };
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String result = postMethod.getResponseBodyAsString();
				Log.e(TAG,"获取视频轮转大图："+result);
				JSONObject jsonObject = new JSONObject(result);
				Type type = new TypeToken<ArrayList<CollectionHotMedia>>(){}.getType();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
				// Replaces the instance field. The loop after it only logs each item's name and
				// cover.
				hotVideoMessages = gson.fromJson(jsonObject.getString("data"),type);
				Log.e(TAG,"获取视频轮转大图："+hotVideoMessages.size());
				System.out.println("zhao hotvideoMessages size = " + hotVideoMessages.size());
				for (int i = 0; i < hotVideoMessages.size(); i++) {
					Log.e(TAG,"获取视频轮转大图："+hotVideoMessages.get(i).getname()+hotVideoMessages.get(i).getCover());
					System.out.println("zhao hotvideoMessages = "
							+ hotVideoMessages.get(i).getname()+ hotVideoMessages.get(i).getCover());
				}
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to getHotVideoMessages:"+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
	}

	// 从服务器获取音频消息
	public void updateAudioMessages(String token, int categoryId) {

		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url+ "audio/getAudioMessages.action");
			// Same category rule as the video version: 0 sends only UUID, and any other id is
			// added as "categoryId".
			NameValuePair[] data = { 
					new NameValuePair("UUID", token),
					new NameValuePair("categoryId", categoryId == 0 ? null: String.valueOf(categoryId)),};
			NameValuePair[] data_all = { 
					new NameValuePair("UUID", token) };
			// categoryId 0 requests all categories
			if (categoryId == 0) {
				data = data_all;
			}

			postMethod.setRequestBody(data);
			try {
				System.out.println("zhao updateAudioMessages data = "+ data);
				client.executeMethod(postMethod);
				String result = postMethod.getResponseBodyAsString();
				System.out.println("zhao updateAudioMessages jsonString = "+ result);
				JSONObject jsonObject = new JSONObject(result);
				System.out.println("zhao updateAudioMessages into jsonObject");
				Type type = new TypeToken<ArrayList<CollectionMedia>>(){}.getType();
				System.out.println("zhao updateAudioMessages into listType");
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
				System.out.println("zhao updateAudioMessages jsonObject.getString = "+ jsonObject.getString("data"));
				// Each item is then tagged "audio", matching how searchMedia tags audio results.
				audioMessages = gson.fromJson(jsonObject.getString("data"),type);
				for (int i = 0; i < audioMessages.size(); i++) {
					audioMessages.get(i).setMediaType("audio");
				}
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "zhao updateAudioMessages fail to getAudioMessages:"+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
	}

	// 从服务器获取热门音频消息
	public void updateHotAudioMessages(String token) {

		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			// Same recommend endpoint as the hot-video call, with "type" set to audioType, which
			// is 1.
			PostMethod postMethod = new PostMethod(Url+ "media/getRecommendMedia.action");
			NameValuePair[] data = { 
					new NameValuePair("UUID", token), 
					new NameValuePair("type",Integer.toString(audioType)), };
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String result = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(result);
				Type type = new TypeToken<ArrayList<CollectionHotMedia>>() {}.getType();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
				// Replaces hotAudioMessages, which getHotAudioMessages returns afterwards.
				hotAudioMessages = gson.fromJson(jsonObject.getString("data"),type);
				System.out.println("zhao hotvideoMessages size = "+ hotAudioMessages.size());
				for (int i = 0; i < hotAudioMessages.size(); i++) {
					System.out.println("zhao hotvideoMessages = "+ hotAudioMessages.get(i).getname()
									+ hotAudioMessages.get(i).getCover());
				}
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to getHotAudioMessages:"+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
	}

	// 从服务器获取视频分段信息
	public static String getVideoPartMessages(String token, int videoId) {
		// Returns null when offline or on any failure. Otherwise it returns the raw text of the
		// "data" member without parsing it, leaving the caller to parse it.
		String partMessages = null;

		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url
					+ "video/getVideoPartMessages.action");
			NameValuePair[] data = { 
					new NameValuePair("UUID", token),
					new NameValuePair("videoId", String.valueOf(videoId)), };
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String result = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(result);
				partMessages = jsonObject.getString("data");
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to getVideoPartMessages:"+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return partMessages;
	}

	/**
	 * Audio counterpart of getVideoPartMessages. It sends "audioId" instead of "videoId" and has
	 * the same null cases.
	 */
	public static String getAudioPartMessages(String token, int audioId) {
		String partMessages = null;

		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url
					+ "audio/getAudioPartMessages.action");
			NameValuePair[] data = {
					new NameValuePair("UUID", token),
					new NameValuePair("audioId", String.valueOf(audioId)), };
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String result = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(result);
				partMessages = jsonObject.getString("data");
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to getAudioPartMessages:"+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return partMessages;
	}

	// 从服务器获取视频评论信息
	public static ArrayList<CollectionMediaComments> getVideoComments(
			String token, int mediaId) {

		// Offline returns null, while a request or parse failure returns an empty list. Callers
		// must handle both.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0) {
			return null;
		}
		HttpClient client = new HttpClient();
		client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		PostMethod postMethod = new PostMethod(Url+ "media/getMediaComment.action");
		// The "type" field is videoType (0), which tells the shared comment endpoint that mediaId
		// names a video.
		NameValuePair[] data = { 
				new NameValuePair("UUID", token),
				new NameValuePair("type", String.valueOf(videoType)),
				new NameValuePair("mediaId", String.valueOf(mediaId)), };
		postMethod.setRequestBody(data);
		try {
			client.executeMethod(postMethod);
			String result = postMethod.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(result);
			System.out.println("zhao videoComments jsonObject = "+ jsonObject);
			Type type = new TypeToken<ArrayList<CollectionMediaComments>>(){}.getType();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
			// Stored in the shared static field, and that same list object is returned. The next
			// call replaces the field but not lists already handed out.
			VideoComments = gson.fromJson(jsonObject.getString("data"),type);
			System.out.println("zhao videoComments size = "+ VideoComments.size());
			for (int i = 0; i < VideoComments.size(); i++) {
				System.out.println("zhao videoComments = "
						+ VideoComments.get(i).getNickname()
						+ VideoComments.get(i).getContent());
			}
		} catch (Exception e) {
			LogUtil.e(CircleManager.class, "fail to getVideoComments:"
					+ e.toString());
			// A fresh empty list on failure, so callers that got past the offline check can
			// iterate without a null check.
			VideoComments = new ArrayList<CollectionMediaComments>();
		} finally {
			postMethod.releaseConnection();
		}
		return VideoComments;
	}

	// 从服务器获取音频评论信息
	public static ArrayList<CollectionMediaComments> getAudioComments(
			String token, int mediaId) {

		// Same null versus empty rule as getVideoComments.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0) {
			return null;
		}
		HttpClient client = new HttpClient();
		client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		PostMethod postMethod = new PostMethod(Url+ "media/getMediaComment.action");
		// audioType (1) selects audio comments on the same endpoint the video method uses.
		NameValuePair[] data = { 
				new NameValuePair("UUID", token),
				new NameValuePair("type", String.valueOf(audioType)),
				new NameValuePair("mediaId", String.valueOf(mediaId)), };
		System.out.println("zhao audioComments mediaId="+ mediaId);
		postMethod.setRequestBody(data);
		try {
			client.executeMethod(postMethod);
			System.out.println("zhao audioComments executeMethod");
			String result = postMethod.getResponseBodyAsString();
			JSONObject jsonObject = new JSONObject(result);
			System.out.println("zhao audioComments jsonObject = "+ jsonObject);
			Type type = new TypeToken<ArrayList<CollectionMediaComments>>(){}.getType();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
			AudioComments = gson.fromJson(jsonObject.getString("data"),type);
			System.out.println("zhao audioComments size = "+ AudioComments.size());
			for (int i = 0; i < AudioComments.size(); i++) {
				System.out.println("zhao audioComments = "
						+ AudioComments.get(i).getNickname()
						+ AudioComments.get(i).getContent());
			}
		} catch (Exception e) {
			LogUtil.e(CircleManager.class, "fail to getAudioComments:"
					+ e.toString());
			AudioComments = new ArrayList<CollectionMediaComments>();
		} finally {
			postMethod.releaseConnection();
		}
		return AudioComments;
	}

	// 上传视频评论信息到服务器
	public static void submitVideoComments(String token, String content,
			int mediaId) {

		// Fire and forget: the response is never read, and errors are only logged, so the caller
		// cannot tell whether the comment was stored.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url + "media/setMediaComment.action");
			NameValuePair[] data = { 
					new NameValuePair("UUID", token),
					new NameValuePair("content", content),
					new NameValuePair("type", String.valueOf(videoType)),
					new NameValuePair("mediaId", String.valueOf(mediaId)) };
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to submitVideoComments:"
						+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
	}

	// 上传音频评论信息到服务器
	public static void submitAudioComments(String token, String content,
			int mediaId) {

		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url + "media/setMediaComment.action");
			// Same endpoint as submitVideoComments, with "type" set to audioType so the comment is
			// attached to an audio item.
			NameValuePair[] data = { 
					new NameValuePair("UUID", token),
					new NameValuePair("content", content),
					new NameValuePair("type", String.valueOf(audioType)),
					new NameValuePair("mediaId", String.valueOf(mediaId)) };
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "fail to submitAudioComments:"
						+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
	}

	// 收藏媒体消息传到服务器
	public static String collectMedia(String token, int mediaId, int type,
			FavoriteMediaJSON collectionMediaJson) {

		// Stays null when offline or when the request or parsing fails.
		String result = null;
		Gson gson = new Gson();    
		// The favorite payload is serialized before the network check, so this runs even when
		// nothing is sent.
		String Json_str = gson.toJson(collectionMediaJson);  
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url
					+ "circleinter/favoriteMessage.action");
			// The type is shifted by one before sending. For example, type 0 sends "1" and type 1
			// sends "2". mediaId goes out as "contentId".
			NameValuePair[] data = {
					new NameValuePair("UUID", token),
					new NameValuePair("type", String.valueOf(type + 1)),
					new NameValuePair("contentId", String.valueOf(mediaId)),
					new NameValuePair("content",String.valueOf(Json_str)),
			};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				System.out.println("zhao collectMedia executeMethod");
				String getstring = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(getstring);
				Type type1 = new TypeToken<String>(){}.getType();
				Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
				// The "code" value passes through Gson as a String, so a code of 200 comes back as
				// "200". The "data" member is ignored.
				result  = gson1.fromJson(jsonObject.getString("code"),type1);
				System.out.println("zhao collectMedia result=" + result);
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "zhao fail to collectMedia:"
						+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}

	// 点赞媒体信息传到服务器
	public static void admireMedia(String token, int mediaId, int type) {

		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url
					+ "media/setMediaAttention.action");
			// Unlike collectMedia, the type is sent unchanged.
			NameValuePair[] data = {
					new NameValuePair("UUID", token),
					new NameValuePair("type", String.valueOf(type)),
					new NameValuePair("mediaId", String.valueOf(mediaId)) };
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				System.out.println("zhao admireMedia executeMethod");
				// The reply is printed but not parsed, so the method gives no result to its
				// caller.
				String getstring = postMethod.getResponseBodyAsString();
				System.out.println("zhao admireMedia=" + getstring);
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "zhao fail to admireMedia:"
						+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
	}

	// 从服务器获取圈子列表
	public static void getCircles(String token) {
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod postMethod = new PostMethod(Url + "contact/getCircleList.action");
			NameValuePair[] data = { 
					new NameValuePair("UUID", token) };
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				System.out.println("zhao getCircles executeMethod");
				String getstring = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(getstring);
				Type type = new TypeToken<ArrayList<CollectionCircles>>(){}.getType();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
				// Replaces the public static userCircles. On failure the previous list is kept.
				userCircles = gson.fromJson(jsonObject.getString("data"),type);
				
				System.out.println("zhao getCircles=" + getstring);
			} catch (Exception e) {
				LogUtil.e(CircleManager.class, "zhao fail to getCircles:"
						+ e.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
	}

	// 搜索视频或音频
	public static void searchMedia(String searchString) {
		// A new list is made on every call, so references to earlier results keep their old
		// contents.
		searchResult = new ArrayList<CollectionMedia>();
		if (videoMessages != null) {
			for (int i = 0; i < videoMessages.size(); i++) {
				// The brief is checked first and the name through else-if, so an item matching
				// both is added once. The match is case-sensitive: "Java" in a brief matches
				// "Java" but not "java". An empty search string matches every item.
				if (videoMessages.get(i).getMediaBrief().contains(searchString)) {
					// This sets mediaType on the cached object itself, not on a copy.
					videoMessages.get(i).setMediaType("video");
					searchResult.add(videoMessages.get(i));
				} else if (videoMessages.get(i).getMediaName()
						.contains(searchString)) {
					videoMessages.get(i).setMediaType("video");
					searchResult.add(videoMessages.get(i));
				}
			}
		}
		// Audio is scanned after video, so video matches always come first in searchResult.
		if (audioMessages != null) {
			for (int i = 0; i < audioMessages.size(); i++) {
				if (audioMessages.get(i).getMediaBrief().contains(searchString)) {
					audioMessages.get(i).setMediaType("audio");
					searchResult.add(audioMessages.get(i));
				} else if (audioMessages.get(i).getMediaName()
						.contains(searchString)) {
					audioMessages.get(i).setMediaType("audio");
					searchResult.add(audioMessages.get(i));
				}
			}
		}
	}

	// 解析附件列表
	public static ArrayList<CollectionAttachment> parseAttchment(
			String attachmentString) {
		// Returns null when Gson throws. Otherwise it returns whatever Gson produced from the
		// string.
		ArrayList<CollectionAttachment> attchments = null;
		try {
			Type type = new TypeToken<ArrayList<CollectionAttachment>>(){}.getType();
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); 
			attchments  = gson.fromJson(attachmentString,type);
			System.out.println("zhao getAttchments=" + attchments);
		} catch (Exception e) {
			LogUtil.e(CircleManager.class, "zhao fail to getAttchments:"
					+ e.toString());
		}
		return attchments;
	}
	
	/**
	 * 删除视频评论
	 */
	public static boolean deleteVideoComments(String token, int commentId) {
		// Stays false when offline, on any request or parse failure, or when the server reports
		// another code.
		boolean deleted = false;
		if(NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient httpClient = new HttpClient();
			httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			PostMethod post = new PostMethod(Url + "media/deleteMediaComment.action");
			NameValuePair[] data = {
					new NameValuePair("UUID", token),
					new NameValuePair("commentId", String.valueOf(commentId)) };
			post.setRequestBody(data);
			try {
				httpClient.executeMethod(post);
				JSONObject object = new JSONObject(post.getResponseBodyAsString());
				// True only when the reply's "code" equals "200" exactly.
				deleted = "200".equals(object.getString("code"));
			} catch (Exception e) {
				// The failure is printed as a stack trace rather than logged through LogUtil, and
				// the method returns false.
				e.printStackTrace();
			} finally {
				post.releaseConnection();
			}
		}
		return deleted;
	}
}
