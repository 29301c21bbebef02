package com.landevik.messaging.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landevik.messaging.entity.IMMessage;
import com.landevik.messaging.entity.PushMessage;
import com.landevik.rudder.app.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each kind of inbound IM frame reaches the right listener method.
 */
@RunWith(RobolectricTestRunner.class)
public class LandevikIoHandlerTest {

	private final List<String> calls = new ArrayList<>();

	private final LandevikConnectionListener listener = new LandevikConnectionListener() {
		public void connectFailed() { calls.add("connectFailed"); }
		public void connected() { calls.add("connected"); }
		public void logined() { calls.add("logined"); }
		public void loginFailed(String code) { calls.add("loginFailed " + code); }
		public void kickOff() { calls.add("kickOff"); }
		public void location(String content) { calls.add("location " + content); }
		public void processMessage(String type, int status, String content) { calls.add("position " + type + " " + content); }
		public void processMessageResponse(PushMessage pm) { calls.add("sent " + pm.getId()); }
		public void processMessage(IMMessage m) {
			calls.add("chat " + m.getMessageId() + " " + m.getType() + " " + m.getUserId() + " " + m.getGroupId() + " " + m.getContent());
		}
		public void processPushNotice(PushMessage pm) { calls.add("notice " + pm.getType()); }
		public void processCommentNotice(PushMessage pm) { calls.add("comment " + pm.getType()); }
	};

	@Before
	public void setUp() {
		LandevikIoHandler.getInstance().addConnectionListener(listener);
	}

	@After
	public void tearDown() {
		LandevikIoHandler.getInstance().removeConnectionListener(listener);
	}

	@Test
	public void sessionFrames() throws Exception {
		LandevikIoHandler.getInstance().connected();
		receive("{\"type\":\"1\",\"code\":\"200\",\"content\":\"tok-1\"}");
		receive("{\"type\":\"1\",\"code\":\"404\"}");
		receive("{\"type\":\"6\"}");
		receive("{\"type\":\"2\",\"code\":\"200\",\"id\":\"77\"}");
		receive("{\"type\":\"2\",\"code\":\"108\",\"id\":\"78\"}");
		receive("{\"type\":\"2\",\"code\":\"404\"}");
		receive("{\"type\":\"4\",\"code\":\"200\"}");

		assertEquals(Arrays.asList("connected", "logined", "loginFailed 404", "kickOff", "sent 77", "kickOff"), calls);
		assertEquals("tok-1", Preferences.getToken());
	}

	@Test
	public void chatNoticeAndPositionFrames() throws Exception {
		receive("{\"id\":\"11\",\"type\":\"10\",\"content\":\"hi\",\"createtime\":\"2024-05-01 13:05:00\",\"sendUserId\":\"12\"}");
		receive("{\"id\":\"12\",\"type\":\"24\",\"content\":\"-{\\\"picPath\\\":\\\"http://h/a.jpg\\\"}-\",\"sendUserId\":\"12\",\"groupId\":\"5\"}");
		receive("{\"id\":\"13\",\"type\":\"64\",\"content\":\"开课了\",\"groupId\":\"9\"}");
		receive("{\"id\":\"501\",\"type\":\"41\",\"code\":\"0\",\"content\":\"{}\"}");
		receive("{\"type\":\"62\",\"content\":\"赞\"}");
		receive("{\"type\":\"30\",\"content\":\"20\"}");
		receive("{\"type\":\"31\",\"content\":\"{\\\"position\\\":\\\"22.5,113.9\\\"}\"}");

		assertEquals(Arrays.asList("chat 11 10 12 0 hi", "chat 12 24 12 5 {\"picPath\":\"http://h/a.jpg\"}",
				"chat 13 64 0 9 开课了", "notice 41", "comment 62", "location 20",
				"position 31 {\"position\":\"22.5,113.9\"}"), calls);
	}

	private void receive(String frame) throws Exception {
		LandevikIoHandler.getInstance().messageReceived(null, frame);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
