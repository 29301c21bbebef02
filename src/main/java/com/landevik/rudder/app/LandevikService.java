package com.landevik.rudder.app;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.landevik.messaging.connection.LandevikConnectionListener;
import com.landevik.messaging.connection.LandevikIoHandler;
import com.landevik.messaging.constants.IMConstants;
import com.landevik.messaging.entity.IMMessage;
import com.landevik.messaging.entity.PushMessage;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.rudder.database.ChatProvider.ChatConstants;
import com.landevik.rudder.database.NoticeProvider;
import com.landevik.rudder.database.NoticeProvider.NoticeConstants;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.SafeSetting;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.rudder.manager.OfflineManager;
import com.landevik.rudder.manager.SecurityManager;
import com.landevik.rudder.ui.BaseActivity;
import com.landevik.util.LogUtil;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM长连接服务：维护与IM服务器的Mina连接，收发消息，把收到的消息和通知写入数据库，
 * 并把连接状态回调给当前绑定的界面。
 */
public class LandevikService extends BaseService implements LandevikConnectionListener {

	/**
	 * IM服务器端口（主机与HTTP接口相同，取 rudder.host 设置）
	 */
	public static final int IM_PORT = 9123;

	private static final String IM_HOST = System.getProperty("rudder.host", "203.0.113.10");

	private static final long HEARTBEAT_INTERVAL = 60 * 1000L;

	private final LandevikBinder binder = new LandevikBinder();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<BaseActivity> observers = new CopyOnWriteArrayList<>();

	private IConnectionStatusCallback statusCallback;

	private IMessageReceivedCallback messageCallback;

	private NioSocketConnector connector;

	private volatile IoSession session;

	private volatile boolean connecting;

	private volatile boolean logined;

	public class LandevikBinder extends Binder {

		public LandevikService getService(IConnectionStatusCallback callback) {
			return getService(callback, null);
		}

		public LandevikService getService(IConnectionStatusCallback callback, IMessageReceivedCallback messageCallback) {
			statusCallback = callback;
			LandevikService.this.messageCallback = messageCallback;
			return LandevikService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 首次取得单例须在主线程（其内部Handler在类初始化时创建）
		LandevikIoHandler.getInstance().addConnectionListener(this);
		mainHandler.postDelayed(heartbeat, HEARTBEAT_INTERVAL);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initConnection();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		mainHandler.removeCallbacks(heartbeat);
		LandevikIoHandler.getInstance().removeConnectionListener(this);
		if (session != null) {
			session.closeNow();
		}
		if (connector != null) {
			connector.dispose(false);
			connector = null;
		}
		session = null;
		logined = false;
		super.onDestroy();
	}

	/**
	 * 建立到IM服务器的连接；已连接时只把当前状态回报给新的回调。
	 */
	public void initConnection() {
		if (isConnected()) {
			notifyStatus(logined ? 5 : 1, null);
			return;
		}
		if (connecting) {
			return;
		}
		connecting = true;
		notifyStatus(0, null);
		if (connector == null) {
			connector = new NioSocketConnector();
			TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8);
			codec.setDecoderMaxLineLength(Integer.MAX_VALUE);
			codec.setEncoderMaxLineLength(Integer.MAX_VALUE);
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
			connector.setHandler(LandevikIoHandler.getInstance());
		}
		connector.connect(new InetSocketAddress(IM_HOST, IM_PORT)).addListener(new IoFutureListener<ConnectFuture>() {
			@Override
			public void operationComplete(ConnectFuture future) {
				connecting = false;
				if (future.isConnected()) {
					session = future.getSession();
					LandevikIoHandler.getInstance().connected();
				} else {
					LogUtil.e(LandevikService.class, "connect failed: " + future.getException());
					LandevikIoHandler.getInstance().connectFailed();
				}
			}
		});
	}

	public boolean isConnected() {
		IoSession s = session;
		return s != null && s.isConnected();
	}

	public void login() {
		JSONObject frame = frame(IMConstants.RequestKey.CLIENT_BIND);
		put(frame, "channel", "2");
		put(frame, "deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		write(frame);
	}

	public void logout() {
		logined = false;
		IoSession s = session;
		session = null;
		if (s != null && s.isConnected()) {
			s.write(frame(IMConstants.RequestKey.CLIENT_LOGOUT).toString());
			s.closeOnFlush();
		}
	}

	/**
	 * 一条消息在聊天记录中的一行（不含内容）
	 */
	private ContentValues chatRow(IMMessage message, int direction, int status) {
		ContentValues values = new ContentValues();
		values.put(ChatConstants._ID, message.getMessageId());
		values.put(ChatConstants.DATE, message.getCreatetime().getTime());
		values.put(ChatConstants.DIRECTION, direction);
		values.put(ChatConstants.DELIVERY_STATUS, status);
		values.put(ChatConstants.USER_ID, message.getUserId());
		values.put(ChatConstants.GROUP_ID, message.getGroupId());
		values.put(ChatConstants.TYPE, message.getType());
		values.put(ChatConstants.TAG, tag(message));
		return values;
	}

	/**
	 * 先把发出的消息写入本地（状态为发送中），再发给服务器；服务器应答后标记为已发送。
	 */
	public void sendMessage(final IMMessage message) {
		ContentValues values = chatRow(message, ChatConstants.OUTGOING, ChatConstants.DS_SEND);
		final boolean isEncrypted = "14".equals(message.getType()) || "24".equals(message.getType());
		// 加密图片消息的内容为含picPath的JSON
		final String content = isEncrypted && !message.getContent().startsWith("{")
				? new Gson().toJson(Collections.singletonMap("picPath", message.getContent())) : message.getContent();
		values.put(ChatConstants.CONTENT, content);
		getContentResolver().insert(ChatProvider.CONTENT_URI, values);

		new Thread() {
			@Override
			public void run() {
				String wireContent = content;
				try {
					if (isEncrypted) {
						JSONObject json = new JSONObject(content);
						json.put("picPath", upload(json.getString("picPath")));
						// 接收端会去掉首尾各一个字符
						wireContent = "-" + json + "-";
					} else if ("11".equals(message.getType()) || "21".equals(message.getType())) {
						wireContent = upload(content);
					}
				} catch (JSONException e) {
					LogUtil.e(LandevikService.class, "sendMessage: " + e);
					wireContent = null;
				}
				if (wireContent == null) {
					return; // 上传失败：消息保持发送中状态，界面随后显示为发送失败
				}
				JSONObject frame = frame(IMConstants.RequestKey.MESSAGE_SEND);
				put(frame, "messageId", message.getMessageId());
				put(frame, "type", message.getType());
				put(frame, "content", wireContent);
				if (message.getType().startsWith("2")) {
					put(frame, "groupId", String.valueOf(message.getGroupId()));
				} else {
					put(frame, "receiver", String.valueOf(message.getUserId()));
				}
				write(frame);
			}
		}.start();
	}

	public void registerActivityObserver(BaseActivity activity) {
		observers.add(activity);
	}

	public void unRegisterActivityObserver(BaseActivity activity) {
		observers.remove(activity);
	}

	// ---------------- LandevikConnectionListener ----------------

	@Override
	public void connectFailed() {
		notifyStatus(2, null);
	}

	@Override
	public void connected() {
		if (statusCallback == null && !TextUtils.isEmpty(Preferences.getToken())) {
			login(); // 无界面绑定（如开机启动）时自行登录
		} else {
			notifyStatus(1, null);
		}
	}

	@Override
	public void logined() {
		logined = true;
		notifyStatus(5, null);
		new Thread() { // 取离线期间的消息，逐条按收到的消息处理，再设为已读
			@Override
			public void run() {
				try {
					JSONArray frames = new JSONArray(OfflineManager.getOfflineMessages(Preferences.getToken()));
					for (int i = 0; i < frames.length(); i++) {
						LandevikIoHandler.getInstance().messageReceived(session, frames.get(i));
					}
					OfflineManager.setAllMessageRead(Preferences.getToken());
				} catch (Exception e) {
					LogUtil.e(LandevikService.class, "offline messages: " + e);
				}
			}
		}.start();
	}

	@Override
	public void loginFailed(String code) {
		logined = false;
		notifyStatus(6, code);
	}

	@Override
	public void kickOff() {
		logined = false;
		notifyStatus(11, null);
	}

	@Override
	public void location(String content) {
		Location location = null;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (RuntimeException e) {
			LogUtil.e(LandevikService.class, "location: " + e);
		}
		if (location != null) {
			SecurityManager.sendPosition(Preferences.getToken(), location.getLatitude() + "," + location.getLongitude(),
					now(), content);
		}
	}

	@Override
	public void processMessage(final String type, final int status, final String content) {
		if ("31".equals(type)) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (messageCallback != null) {
						messageCallback.showPosition(status, content);
					}
				}
			});
		} else if ("33".equals(type)) {
			Preferences.setSafeSettingInfo(new Gson().fromJson(content, SafeSetting.class));
		}
	}

	@Override
	public void processMessageResponse(PushMessage pm) {
		ContentValues values = new ContentValues();
		values.put(ChatConstants.DELIVERY_STATUS, ChatConstants.DS_SENT);
		getContentResolver().update(Uri.withAppendedPath(ChatProvider.CONTENT_URI, pm.getId()), values, null, null);
	}

	/**
	 * 收到聊天消息（主线程）：写入聊天记录并提示
	 */
	@Override
	public void processMessage(IMMessage message) {
		ContentValues values = chatRow(message, ChatConstants.INCOMING, ChatConstants.DS_NEW);
		values.put(ChatConstants.CONTENT, message.getContent());
		ContactInformation sender = findSender(message);
		if (sender != null) {
			values.put(ChatConstants.USER_INFO, new Gson().toJson(sender));
		}
		getContentResolver().insert(ChatProvider.CONTENT_URI, values);
		notifyStatus(14, message.getType());
		boolean isPersonal = message.getType().startsWith("1");
		notifyClient(true, message.getType(), sender, isPersonal ? message.getUserId() : message.getGroupId());
	}

	/**
	 * 收到推送通知：写入通知表，广播好友/群组被删除，并回报界面
	 */
	@Override
	public void processPushNotice(PushMessage pm) {
		final String type = pm.getType();
		if ("49".equals(type)) { // 校园新闻被删除：只需刷新轮播图
			notifyStatus(17, type);
			return;
		}
		String storedType = type;
		if ("41".equals(type) || "42".equals(type)) {
			storedType = type + "," + (pm.getCode() == null ? "" : pm.getCode());
		}
		String title = noticeTitle(type);
		String content = pm.getContent();
		try { // 内容为{"title","content"}时拆开保存
			JSONObject json = new JSONObject(content);
			if (json.has("title") && json.has("content")) {
				title = json.getString("title");
				content = json.getString("content");
			}
		} catch (JSONException | NullPointerException e) {
			// 普通文本内容
		}
		ContentValues values = new ContentValues();
		values.put(NoticeConstants._ID, pm.getId());
		values.put(NoticeConstants.DATE, TextUtils.isEmpty(pm.getCreatetime()) ? now() : pm.getCreatetime());
		values.put(NoticeConstants.TITLE, title);
		values.put(NoticeConstants.CONTENT, content);
		values.put(NoticeConstants.TYPE, storedType);
		values.put(NoticeConstants.TYPE_ID, noticeCategory(type));
		values.put(NoticeConstants.STATUS, NoticeConstants.UNREAD);
		getContentResolver().insert(ContentUris.withAppendedId(NoticeProvider.CONTENT_URI, noticeCategory(type)), values);

		if ("43".equals(type)) {
			sendBroadcast(new Intent("friendIsDelete").putExtra("friendIsDelete", true));
		} else if ("44".equals(type)) {
			sendBroadcast(new Intent("groupIsDelete").putExtra("groupIsDelete", true));
		}
		notifyStatus("45".equals(type) ? 15 : 13, storedType);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyClient(true, type, null, 0);
				for (BaseActivity activity : observers) {
					activity.dataChange();
				}
			}
		});
	}

	/**
	 * 圈子评论（62）与点赞（48）
	 */
	@Override
	public void processCommentNotice(final PushMessage pm) {
		// content = 评论/点赞的圈子消息id，记下供CircleCommentActivity查看
		String ids = Preferences.getCircleMessageIds();
		if (TextUtils.isEmpty(ids)) {
			Preferences.setCircleMessageIds(pm.getContent());
		} else if (!("," + ids + ",").contains("," + pm.getContent() + ",")) {
			Preferences.setCircleMessageIds(ids + "," + pm.getContent());
		}
		notifyStatus("62".equals(pm.getType()) ? 7 : 10, pm.getType());
		if ("62".equals(pm.getType())) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyClient(true, pm.getType(), null, 0);
				}
			});
		}
	}

	// ---------------- 内部方法 ----------------

	/**
	 * 在主线程把连接状态回报给最近绑定的界面
	 */
	private void notifyStatus(final int state, final String reason) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (statusCallback != null) {
					statusCallback.connectionStatusChanged(state, reason);
				}
			}
		});
	}

	private final Runnable heartbeat = new Runnable() {
		@Override
		public void run() {
			if (logined) {
				write(frame(IMConstants.RequestKey.CLIENT_HEARTBEAT));
			}
			mainHandler.postDelayed(this, HEARTBEAT_INTERVAL);
		}
	};

	private JSONObject frame(String key) {
		JSONObject frame = new JSONObject();
		put(frame, "key", key);
		put(frame, "UUID", Preferences.getToken());
		return frame;
	}

	private static void put(JSONObject json, String name, String value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void write(JSONObject frame) {
		IoSession s = session;
		if (s != null && s.isConnected()) {
			s.write(frame.toString());
		} else {
			LogUtil.e(LandevikService.class, "not connected, dropped: " + frame);
		}
	}

	/**
	 * 本地图片先上传，返回服务器地址；已是网络地址的原样返回
	 */
	private static String upload(String path) {
		if (path == null || !path.startsWith("/")) {
			return path;
		}
		return FileTransferManager.Upload(Preferences.getToken(), Collections.singletonList(path), false);
	}

	/**
	 * 会话标识：类别 * MULTIPLE + 对方id（个人消息为用户id，群组/机构消息为群组/机构id）
	 */
	private static String tag(IMMessage message) {
		String type = message.getType();
		if ("64".equals(type)) {
			return String.valueOf((long) ChatConstants.INSTITUTION_TAG * ChatConstants.MULTIPLE + message.getGroupId());
		}
		if (type.startsWith("2")) {
			return String.valueOf((long) ChatConstants.GROUP_TAG * ChatConstants.MULTIPLE + message.getGroupId());
		}
		return String.valueOf((long) ChatConstants.CHAT_TAG * ChatConstants.MULTIPLE + message.getUserId());
	}

	private static ContactInformation findSender(IMMessage message) {
		if (message.getType().startsWith("2")) {
			List<ContactInformation> members = AddressBookManager.getInstance().getGroupMemberListById(message.getGroupId());
			if (members != null) {
				for (ContactInformation member : members) {
					if (member.getId() == message.getUserId()) {
						return member;
					}
				}
			}
		}
		return AddressBookManager.getInstance().getContactInformation(message.getUserId());
	}

	private static int noticeCategory(String type) {
		switch (type) {
			case "40":
				return NoticeConstants.SCHOOL_NOTICE;
			case "46":
				return NoticeConstants.SCHOOL_NEWS;
			case "47":
				return NoticeConstants.SCHOOL_ALBUM;
			case "34":
			case "50":
			case "51":
			case "52":
			case "53":
			case "54":
			case "55":
			case "56":
			case "57":
			case "58":
				return NoticeConstants.CLASS_NOTICE;
			default: // 35, 41-45
				return NoticeConstants.SYSTEM_NOTICE;
		}
	}

	private static String noticeTitle(String type) {
		switch (type) {
			case "34": return "学生位置报警";
			case "35": return "位置报告";
			case "40": return "学校通知";
			case "41": return "验证消息";
			case "42": return "验证回复";
			case "43": return "好友删除";
			case "44": return "群组解散";
			case "45": return "圈子删除";
			case "46": return "校园新闻";
			case "47": return "校园相册";
			case "50": return "请假申请";
			case "51": return "请假回复";
			case "52": return "作业";
			case "53": return "评价";
			case "54": return "文件审批";
			case "55": return "文件审批结果";
			case "56": return "班级通知";
			case "57": return "课程表";
			case "58": return "成绩";
			default: return "通知";
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
