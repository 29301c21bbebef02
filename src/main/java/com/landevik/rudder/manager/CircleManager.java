/*
 * Wraps the server's circle endpoints (messages, comments, follows, favourites, muting, circle
 * records and membership) as blocking static calls, each of which POSTs one URL-encoded form and
 * returns a string. Every method takes the same path: check the network state, create a fresh
 * HttpClient with a UTF-8 content charset, send the form to a URL built from the shared host
 * field, read the body, and release the connection in a finally block. Most methods parse the body
 * as a JSON object and return its "code" or "data" member, while getCircleMessages,
 * sendCircleMessages and saveCircle return the raw body. A null result covers no network, any
 * caught exception and, where has() guards the read, a missing key. No state is kept between calls
 * except the host read at class load.
 */
package com.landevik.rudder.manager;

import android.text.TextUtils;

import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.CollectionCircleMessage;
import com.landevik.rudder.entity.CollectionUserComment;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.entity.RudderMessage;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.json.JSONObject;

public class CircleManager {
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	private static CircleManager instance = null;
	
	// 获取圈子消息列表
	public static String getCircleMessages(String uuId, String circleId, int start, int end) {
		// Stays null unless a response body is read, so the caller gets null both when there is no
		// network and when the request fails, and cannot tell these cases apart.
		String result = null;
		// Any state other than 0 lets the request go ahead; with 0 the method returns null at
		// once, without logging and without touching the server.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			// Sets the default content charset, so form values that hold non-ASCII text, such as
			// names or message content, are encoded as UTF-8 in the request body.
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			// A new client and URL are made on every call, so no connection or setting carries
			// over from one call to the next.
			String url = "http://" + host + ":8080/rudder/circleinter/getMessage.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId), new NameValuePair("circleId", circleId),
					new NameValuePair("start", String.valueOf(start)), new NameValuePair("end", String.valueOf(end)) };
			// start and end are sent as decimal strings, so 0 and 20 become "0" and "20"; how the
			// server applies the range is not decided here.
			postMethod.setRequestBody(data);
			try {
				// Blocks the calling thread until the server answers, so callers should run this
				// off the Android UI thread. The HTTP status is not inspected, so whatever body
				// the server sends is what gets read.
				client.executeMethod(postMethod);
				// Returns the raw body without JSON parsing, unlike most methods in this class, so
				// the caller has to unwrap any envelope itself.
				result = postMethod.getResponseBodyAsString();
			} catch (Exception ex) {
				// Any exception, whether from I/O or anything else in the try, is logged and
				// swallowed, leaving result null.
				LogUtil.e(CircleManager.class,
						"fail to get circle messages:" + ex.toString());
			} finally {
				// Runs on both success and failure, so the connection goes back to the client's
				// manager even when executeMethod throws.
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	

	// 根据消息ID检索消息
	public static String getCircleMessagesByIds(String uuId, String circleMessageIds) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/getMessageByIds.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleMessageId", circleMessageIds)};
			// All ids go over as one string in a single circleMessageId field; this method neither
			// splits nor checks them.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				// The body has to be a JSON object: an empty, null or non-JSON body throws here,
				// ends in the catch and gives a null result.
				JSONObject jsonObject = new JSONObject(jsonString);
				// getString throws when "data" is absent, so such a reply also gives null, but
				// with an error log, unlike the methods that test has() first.
				result = jsonObject.getString("data");
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to get circle messages by ids:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	// 发布圈子消息
	public static String sendCircleMessages(String uuId, RudderMessage message, String circleId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/saveMessage.action";
			// The form below calls message.getType() and message.getContent() before the try
			// block, so a null message throws NullPointerException to the caller instead of being
			// logged.
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", circleId),
					new NameValuePair("type", String.valueOf(message.getType())),
					new NameValuePair("content", message.getContent())};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				// Like getCircleMessages, this returns the raw response body rather than a parsed
				// field, so a JSON envelope reaches the caller as text.
				result = postMethod.getResponseBodyAsString();
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to pulish messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 分享消息
	public static String shareMessages(String uuId, RudderMessage message, String circleId, String id) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			// Posts to the same saveMessage endpoint as sendCircleMessages. The form differs only
			// by the extra id field, and here only the "code" member is returned, not the whole
			// body.
			String url = "http://" + host + ":8080/rudder/circleinter/saveMessage.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", circleId),
					new NameValuePair("type", String.valueOf(message.getType())),
					new NameValuePair("content", message.getContent()),
					new NameValuePair("id", id)};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// A reply without "code" throws inside the try, is logged, and gives null.
				result = jsonObject.getString("code");
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to share messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}

	
	// 发表关注
	public static String sendAttentionMessages(String uuId, int circleId, int messageId, String userId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/attentionMessage.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			String userName = RudderSetting.getInstance().getUserInfo().getUser().getUserShowName();
			// The display name is read from the RudderSetting singleton just above, outside the
			// try, so the user info has to be loaded first; a null anywhere in that chain throws
			// to the caller.
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId)),
					new NameValuePair("circleMessageId", String.valueOf(messageId)),
					new NameValuePair("username", userName),
					new NameValuePair("userId", userId)
			};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// Only the "code" member comes back; the two int ids were sent as decimal text, so
				// a messageId of 7 went over as "7".
				result = jsonObject.getString("code");
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to pulish messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 发表取消关注
	public static String sendDisAttentionMessages(String uuId, int circleId, int messageId, String userId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			// Same form as sendAttentionMessages without the username field, sent to the
			// attentionDeleteMessage endpoint, so RudderSetting is not read here.
			String url = "http://" + host + ":8080/rudder/circleinter/attentionDeleteMessage.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId)),
					new NameValuePair("circleMessageId", String.valueOf(messageId)),
					new NameValuePair("userId", userId)
			};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// As with the follow call, a missing "code" throws inside the try and the method
				// returns null after logging.
				result = jsonObject.getString("code");
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to cancel attention:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	// 发表评论
	public static String sendCommentMessages(String uuId, CollectionCircleMessage message, String content) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/commentMessage.action";
			// The circle sent is whichever one RudderSetting holds at call time, not one taken
			// from message. message.getMessageId() is dereferenced outside the try, so it has to
			// be non-null or the caller gets the exception.
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(RudderSetting.getInstance().getCircleId())),
					new NameValuePair("circleMessageId", message.getMessageId().toString()),
					new NameValuePair("userId", message.getUserId()),
					new NameValuePair("content", content)};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// Returns the server's "code" string unchanged; its values are defined by the
				// server, not interpreted here.
				result = jsonObject.getString("code");
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to pulish messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 发表评论评论
	public static String sendCommentMessages(String uuId, int messageId, 
			CollectionUserComment comment, String content) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/commentMessage.action";
			// Uses the same commentMessage endpoint as the other overload but adds a listenerId
			// field. comment.getSpeakerId() is dereferenced twice while the form is built, outside
			// the try, so it has to be non-null.
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(RudderSetting.getInstance().getCircleId())),
					new NameValuePair("circleMessageId", String.valueOf(messageId)),
					new NameValuePair("listenerId", comment.getSpeakerId().toString()),
					new NameValuePair("content", content),
					new NameValuePair("userId", comment.getSpeakerId().toString())};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// A failure anywhere from sending to reading "code" ends in the catch and gives
				// null.
				result = jsonObject.getString("code");
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to pulish messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 删除评论
	public static String deleteCommentMessages(String uuId, int messageId,
			CollectionUserComment comment) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/commentDeleteMessage.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(RudderSetting.getInstance().getCircleId())),
					new NameValuePair("circleMessageId", String.valueOf(messageId)),
					new NameValuePair("commentId", String.valueOf(comment.getId())),
					};
			// The comment is identified by comment.getId(), sent as decimal text. circleId again
			// comes from RudderSetting, and messageId goes under circleMessageId, so 42 becomes
			// "42".
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// Returns "code" without a has() guard, so a reply lacking it is logged and gives
				// null.
				result = jsonObject.getString("code");	
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to delete comment messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	// 删除本人发布的圈子消息
	public static String deleteMessages(String uuId, int messageId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/deleteMessage.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("messageId", String.valueOf(messageId))};
			// Unlike deleteCircleMessages, this form carries no circleId and names the field
			// messageId rather than circleMessageId.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				result = jsonObject.getString("code");
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to delete messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 删除圈子消息
	public static String deleteCircleMessages(String uuId, int messageId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/deleteCircleMessage.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(RudderSetting.getInstance().getCircleId())),
					new NameValuePair("circleMessageId", String.valueOf(messageId)),
					};
			// circleId is taken from RudderSetting at call time, so the deletion targets the
			// current circle; the message id goes under circleMessageId.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// Same result rule as the other delete calls: the "code" string on success, null
				// on any exception or missing key.
				result = jsonObject.getString("code");				
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to delete circle messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 收藏消息
	public static String collectMessage(String uuId, Byte type, String messageId, String content) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/favoriteMessage.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("type", String.valueOf(type)),
					new NameValuePair("contentId", messageId), new NameValuePair("content", content)};
			// type is a boxed Byte passed through String.valueOf, so a type of 3 becomes "3". The
			// message id travels in the contentId field next to the content itself.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				result = jsonObject.getString("code");				
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to pulish messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 收藏图片
	public static String collectChatPic(String uuId, Byte type, String content) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			// Unlike every other method here, this targets the chat module's favoriteMessage
			// endpoint instead of circleinter, and sends no contentId, only type and content.
			String url = "http://" + host + ":8080/rudder/chat/favoriteMessage.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("type", String.valueOf(type)),
					new NameValuePair("content", content)};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				result = jsonObject.getString("code");				
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to pulish messages:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 禁言与否
	public static String forbiddenCircle(String uuId, int circleId, String userId, int type) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/forbiddenCircle.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("forbidden", String.valueOf(type)), 
					new NameValuePair("circleId", String.valueOf(circleId)),
					new NameValuePair("userId", userId)
					};
			// The type argument goes out under the forbidden field as a decimal string; the values
			// it may take are defined by the server, and this method passes it through unchanged.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// The "code" reply is returned as is; a missing key or a non-JSON body gives null
				// after logging.
				result = jsonObject.getString("code");				
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to forbidden:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}

	// 创建圈子信息
	public static String saveCircle(String uuId, RudderCircle circleInfo) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circlemanagement/saveCircle.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circlename", circleInfo.getName()),
					new NameValuePair("labels", circleInfo.getLabels()),
					new NameValuePair("description", circleInfo.getDescription()),
					new NameValuePair("type", String.valueOf(circleInfo.getType())),
					new NameValuePair("publishLimit", String.valueOf(circleInfo.getPublishlimit())),
					new NameValuePair("addLimit", String.valueOf(circleInfo.getAddlimit())),
					new NameValuePair("portrait", circleInfo.getPortrait())};
			// The type and both limits are turned into text with String.valueOf before sending,
			// and the portrait and labels strings are sent as RudderCircle holds them.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				// Returns the raw body, so whatever the server reports about the new circle
				// reaches the caller unparsed.
				result = postMethod.getResponseBodyAsString();
				// An empty or null body becomes null, so the caller can test a single value for
				// failure instead of checking for both null and "".
				if (TextUtils.isEmpty(result)) {
					result = null;
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to save circle:" + ex.toString());
				// Sets result to null explicitly, so any exception from sending or reading gives
				// null.
				result = null;
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 删除圈子
	public static String deleteCircle(String uuId, int circleId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circlemanagement/deleteCircle.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId))};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// has() guards the read, so a reply without "code" gives null quietly, with no
				// error log, while a non-JSON body still goes through the catch.
				if (jsonObject.has("code")) {
					result = jsonObject.getString("code");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to delete circle:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 退出圈子
	public static String deleteCircleMember(String uuId, int circleId, int userId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			// Builds the same request as deleteMember: the deleteMember endpoint with circleId and
			// userId, both ints sent as decimal strings.
			String url = "http://" + host + ":8080/rudder/circlemember/deleteMember.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId)),
					new NameValuePair("userId", String.valueOf(userId))};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("code")) {
					result = jsonObject.getString("code");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to quit circle:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 获取制定圈子信息
	public static String getCircle(String uuId, int circleId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();		
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			// Only this method sets a timeout, 1000 ms on the client's socket, so a server slower
			// than that makes the read fail, and the method logs and returns null.
			client.setTimeout(1000);
			String url = "http://" + host + ":8080/rudder/circlemanagement/selectCircle.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId))};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// has() guards the read, so a reply without "data" gives null without logging.
				if (jsonObject.has("data")) {
					result = jsonObject.getString("data");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to get circle:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 通过圈子名检索圈子
	public static String getCircleByName(String uuId, String circlename) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();		
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circlemanagement/selectCircleByName.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circlename", circlename)};
			// The name is sent exactly as passed; any matching rule, exact or partial, belongs to
			// the server.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// Reads "data" without has(), so a missing key is logged as an error and gives
				// null, unlike getCircle.
				result = jsonObject.getString("data");
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to get circle:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 更新圈子信息
	public static String updateCircle(String uuId, int circleId, RudderCircle circleInfo) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circlemanagement/updateCircle.action";
			PostMethod postMethod = new PostMethod(url);
			// Both limits start as null and become text only when present; String.valueOf on a
			// null object would otherwise send the four characters "null".
			String publishLimit = null;
			String addlishLimit = null;
			// For example, a publish limit of 1 is sent as "1", while an unset limit stays a null
			// value in its pair.
			if (circleInfo.getPublishlimit() != null) {
				publishLimit = String.valueOf(circleInfo.getPublishlimit());
			}
			if (circleInfo.getAddlimit() != null) {
				addlishLimit = String.valueOf(circleInfo.getAddlimit());
			}
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId)),
					new NameValuePair("circlename", circleInfo.getName()),
					new NameValuePair("description", circleInfo.getDescription()),
					new NameValuePair("portrait", circleInfo.getPortrait()),
					new NameValuePair("publishLimit", publishLimit),
					new NameValuePair("addLimit", addlishLimit),
					new NameValuePair("labels", circleInfo.getLabels())
					};
			// Unlike saveCircle, this form sends no type field, and circleId names the circle to
			// change.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("code")) {
					// The "code" string is returned only when the reply contains it; otherwise
					// null comes back without a log entry.
					result = jsonObject.getString("code");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to update circleInfo:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 获取圈子的成员信息
	public static String getCircleUsers(String uuId, int circleId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circlemember/getUsers.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId))
			};
			// Returns the "data" member as text; the member list it holds is not parsed here.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("data")) {
					result = jsonObject.getString("data");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to get circleUserInfo:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 获取圈子的成员ID列表
	public static String getCircleUserIds(String uuId, int circleId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circlemember/getUserIds.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId))
			};
			// Same form as getCircleUsers but sent to getUserIds. Android's getString turns a JSON
			// array or object under "data" into its JSON text, so the caller parses the ids
			// itself.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("data")) {
					result = jsonObject.getString("data");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to get circleUserInfo:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 获取圈子的成员数目
	public static String getUserCount(String uuId, int circleId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circlemember/getUserCount.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId))
			};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// The count comes back as text, so a JSON number 12 under "data" returns "12", and
				// callers have to convert it themselves.
				if (jsonObject.has("data")) {
					result = jsonObject.getString("data");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to get circleUserCount:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 获取被禁言的用户列表
	public static String getForbiddenUsers(String uuId, int circleId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			// Sent to circleinter rather than circlemember, though the form matches the member
			// queries above: UUID and circleId only.
			String url = "http://" + host + ":8080/rudder/circleinter/getForbiddenUsers.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId))
			};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("data")) {
					result = jsonObject.getString("data");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to get forbiddenUsers:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 新增圈子成员信息
	public static String addMember(String uuId, int circleId, int userId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circlemember/saveMember.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId)),
					new NameValuePair("userId", String.valueOf(userId))};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// A missing "code" gives null without logging, the same as a lost connection, so
				// the caller cannot tell the two apart.
				if (jsonObject.has("code")) {
					result = jsonObject.getString("code");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to add circleMember:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 删除圈子成员
	public static String deleteMember(String uuId, int circleId, int userId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			// The circle and the user to remove are both ints sent as decimal strings, for example
			// circle 5 and user 17 as "5" and "17".
			String url = "http://" + host + ":8080/rudder/circlemember/deleteMember.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleId", String.valueOf(circleId)),
					new NameValuePair("userId", String.valueOf(userId))};
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("code")) {
					result = jsonObject.getString("code");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to delete circleMember:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 该用户是否关注了圈子消息
	public static String hasAttention(String uuId, int circleMessageId) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/hasAttention.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("circleMessageId", String.valueOf(circleMessageId))};
			// No user id is sent, only UUID and the message id, so whose follow is checked depends
			// on how the server reads UUID.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				// The answer is whatever string the server puts under "code"; this method does not
				// turn it into a boolean.
				if (jsonObject.has("code")) {
					result = jsonObject.getString("code");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to delete circleMember:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
	
	// 该用户是否收藏了该内容
	public static String hasCollect(String uuId, String content) {
		String result = null;
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
			HttpClient client = new HttpClient();
			client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET,
					"UTF-8");
			String url = "http://" + host + ":8080/rudder/circleinter/hasFavorite.action";
			PostMethod postMethod = new PostMethod(url);
			// 将表单的值放入postMethod中
			NameValuePair[] data = { new NameValuePair("UUID", uuId),
					new NameValuePair("content", content)};
			// The content string itself is the lookup key, the same field that collectMessage and
			// collectChatPic send when saving.
			postMethod.setRequestBody(data);
			try {
				client.executeMethod(postMethod);
				String jsonString = postMethod.getResponseBodyAsString();
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("code")) {
					// As with hasAttention, the raw "code" string is returned, and null stands for
					// no network, a failure, or a reply without that key.
					result = jsonObject.getString("code");
				}
			} catch (Exception ex) {
				LogUtil.e(CircleManager.class,
						"fail to delete circleMember:" + ex.toString());
			} finally {
				postMethod.releaseConnection();
			}
		}
		return result;
	}
	
}
