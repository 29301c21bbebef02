package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.stub.ImServer;
import com.landevik.rudder.phixin.DecodeActivity;
import com.landevik.rudder.phixin.EncodeActivity;
import com.landevik.rudder.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** One-to-one chat, encrypted picture, group chat, institutions; the other user is a second IM client. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // NATIVE BitmapFactory.decodeFile needs --add-opens java.base/java.io
public class ChatJobsTest {

	private ServiceController<LandevikService> service;
	private Peer peer;

	@After
	public void tearDown() throws Exception {
		com.landevik.rudder.JobSupport.settle();
		if (peer != null) {
			peer.socket.close();
		}
		service.destroy();
	}

	/** The other user's IM client: a plain socket bound with a token the server issued to that user. */
	static final class Peer {
		final Socket socket;
		final BufferedReader in;
		final OutputStream out;
		final String token;

		Peer(int userId) throws Exception {
			socket = new Socket(StubServer.HOST, StubServer.IM_PORT);
			socket.setSoTimeout(15000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = socket.getOutputStream();
			token = server().store.login(userId);
			write(frame("client_bind"));
			assertEquals("200", next("1").get("code").getAsString());
		}

		JsonObject frame(String key) {
			JsonObject f = new JsonObject();
			f.addProperty("key", key);
			f.addProperty("UUID", token);
			return f;
		}

		void write(JsonObject f) throws Exception {
			out.write((f + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/**
		 * Sends chat messages, back to back in one write, to a user ("receiver") or a group ("groupId") and waits for
		 * their acknowledgements; answers the first one's id.
		 */
		String send(String type, String to, String toKey, String... contents) throws Exception {
			StringBuilder frames = new StringBuilder();
			String first = null;
			for (String content : contents) {
				JsonObject f = frame("message_send");
				String id = String.valueOf(System.nanoTime());
				first = first == null ? id : first;
				f.addProperty("messageId", id);
				f.addProperty("type", type);
				f.addProperty("content", content);
				f.addProperty(toKey, to);
				frames.append(f).append("\n");
			}
			out.write(frames.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			for (String content : contents) {
				assertEquals("200", next("2").get("code").getAsString());
			}
			return first;
		}

		/** The next frame of this type that reaches this client (the app's looper keeps running meanwhile). */
		JsonObject next(String type) throws Exception {
			JsonObject[] got = new JsonObject[1];
			until(() -> {
				try {
					while (got[0] == null && in.ready()) {
						JsonObject f = JsonParser.parseString(in.readLine()).getAsJsonObject();
						got[0] = type.equals(f.get("type").getAsString()) ? f : null;
					}
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				return got[0] != null;
			});
			return got[0];
		}
	}

	/** The logged-in user's chat rows that match: _id, status, from_me, content, type. */
	private static Cursor rows(String where) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[] {"_id", "status", "from_me", "content", "type"}, where, null, null);
	}

	private static int status(String id) {
		try (Cursor c = rows("_id = '" + id + "'")) {
			return c.moveToFirst() ? c.getInt(1) : -1;
		}
	}

	private static int count(String where) {
		try (Cursor c = rows(where)) {
			return c.getCount();
		}
	}

	private static View messageBadge(MainActivity main) {
		return ((android.widget.TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).findViewById(R.id.circle_notice_img);
	}

	/** Opens the message tab and taps the newest conversation; returns the started screen's Intent. */
	private static Intent openNewestConversation(MainActivity main) {
		((android.widget.TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		until(() -> main.findViewById(R.id.message_listview) != null);
		ListView list = main.findViewById(R.id.message_listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.recent_chat_unread).getVisibility());
		row.performClick();
		return next(main);
	}

	private static View chatRow(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The row of the received message of this type (rows sort by date; the server stamps whole seconds). */
	private static View receivedRow(ListView list, String type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			if (c.getInt(c.getColumnIndex("from_me")) == 0 && type.equals(c.getString(c.getColumnIndex("type")))) {
				return chatRow(list, i);
			}
		}
		throw new AssertionError("no received message of type " + type);
	}

	private static File picture(String name, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private static void confirmSend() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认发送吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps cell (col,row) of the 4x4 grid that EncodeActivity and DecodeActivity lay over a picture. */
	private static void tap(View picture, int col, int row) {
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				(col + 0.5f) * picture.getWidth() / 4, (row + 0.5f) * picture.getHeight() / 4, 0));
	}

	/** Logs the teacher in, lets the student write first and opens that conversation from the message tab. */
	private ChatActivity chatWithStudent(String first) throws Exception {
		service = bindableService();
		ActivityController<MainActivity> main = login(service, "teacher", "123456");
		peer = new Peer(3);
		String id = peer.send("10", "1", "receiver", first);
		until(() -> status(id) == ChatProvider.ChatConstants.DS_NEW);
		Intent open = openNewestConversation(main.get());
		main.pause();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		until(() -> ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter() != null);
		return chat;
	}

	@Test
	public void encryptedPictureSentAndOpenedByItsPattern() throws Exception {
		ChatActivity chat = chatWithStudent("老师，有秘密任务吗？");
		chat.findViewById(R.id.btn_chat_encryption).performClick();
		Intent encodeIntent = next(chat);
		EncodeActivity encode = Robolectric.buildActivity(EncodeActivity.class, encodeIntent).setup().get();
		((EditText) encode.findViewById(R.id.encode_secret_text)).setText("周五带上画笔");
		View carrier = encode.findViewById(R.id.encode_showview);
		tap(carrier, 1, 0); // b
		tap(carrier, 2, 3); // o
		encode.onEncodeClick(null);
		assertTrue(encode.isFinishing());
		shadowOf(chat).receiveResult(encodeIntent, shadowOf(encode).getResultCode(), shadowOf(encode).getResultIntent());
		confirmSend();
		JsonObject sent = peer.next("14");
		String wire = sent.get("content").getAsString();
		assertTrue(wire.startsWith("-{") && wire.endsWith("}-"));
		JsonObject secret = JsonParser.parseString(wire.substring(1, wire.length() - 1)).getAsJsonObject();
		assertEquals("bo", secret.get("password").getAsString());
		assertEquals("周五带上画笔", secret.get("content").getAsString());
		assertTrue(fetch(secret.get("picPath").getAsString()).length > 0);
		until(() -> status(sent.get("id").getAsString()) == ChatProvider.ChatConstants.DS_SENT);

		// the student answers with a secret picture of their own; the teacher opens it by its pattern
		JsonObject answer = secret.deepCopy();
		answer.addProperty("password", "fk");
		answer.addProperty("content", "收到，保证完成");
		peer.send("14", "1", "receiver", "-" + answer + "-");
		ListView list = chat.findViewById(R.id.lv_chat);
		until(() -> list.getAdapter().getCount() == 3);
		receivedRow(list, "14").findViewById(R.id.chat_dialog_image).performClick();
		DecodeActivity decode = Robolectric.buildActivity(DecodeActivity.class, next(chat)).setup().get();
		View picture = decode.findViewById(R.id.decode_showview);
		TextView shown = decode.findViewById(R.id.decode_ziyou_secret);
		tap(picture, 0, 0); // a: wrong, nothing shows; back starts again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, shown.getVisibility());
		decode.onBackPressed();
		assertFalse(decode.isFinishing());
		tap(picture, 1, 1); // f
		tap(picture, 2, 2); // k
		until(() -> shown.getVisibility() == View.VISIBLE);
		assertEquals("收到，保证完成", shown.getText().toString());
	}

	@Test
	public void oneToOneChatWithRecentListAndBadges() throws Exception {
		service = bindableService();
		ActivityController<MainActivity> main = login(service, "teacher", "123456");
		peer = new Peer(3);
		until(() -> AddressBookManager.getInstance().getContactInformation(3) != null);
		peer.send("10", "1", "receiver", "王老师好，今天的作业是什么？", "练习册在哪一页？"); // two texts back to back
		until(() -> count("user_id = 3 and status = " + ChatProvider.ChatConstants.DS_NEW) == 2);
		Intent open = openNewestConversation(main.get());
		assertEquals(View.VISIBLE, messageBadge(main.get()).getVisibility());
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());

		// opening the conversation reads it: back on the message tab the badge goes
		main.pause();
		ActivityController<ChatActivity> reading = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ListView shown = reading.get().findViewById(R.id.lv_chat);
		assertEquals("小明", ((TextView) reading.get().findViewById(R.id.chat_title_text)).getText().toString());
		until(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2);
		java.util.Set<String> texts = new java.util.HashSet<>();
		for (int i = 0; i < 2; i++) {
			texts.add(((TextView) chatRow(shown, i).findViewById(R.id.chat_dialog_text)).getText().toString());
		}
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("王老师好，今天的作业是什么？", "练习册在哪一页？")), texts);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, count("user_id = 3 and status = " + ChatProvider.ChatConstants.DS_READ));
		reading.pause().stop().destroy();
		main.resume();
		until(() -> messageBadge(main.get()).getVisibility() == View.GONE);

		// my private messages (Me tab) list the conversation, now read, and open it again
		((android.widget.TabHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(3);
		until(() -> main.get().findViewById(R.id.me_message_layout) != null);
		assertEquals(View.INVISIBLE, main.get().findViewById(R.id.unread_message_redpoint).getVisibility());
		main.get().findViewById(R.id.me_message_layout).performClick();
		main.pause();
		MeMessageActivity mine = Robolectric.buildActivity(MeMessageActivity.class, next(main.get())).setup().get();
		ListView recent = mine.findViewById(R.id.me_message_listview);
		until(() -> recent.getAdapter() != null);
		View conversation = recent.getAdapter().getView(0, null, recent);
		assertEquals("小明", ((TextView) conversation.findViewById(R.id.recent_chat_name)).getText().toString());
		assertEquals("练习册在哪一页？", ((TextView) conversation.findViewById(R.id.recent_chat_content)).getText().toString());
		assertEquals(View.INVISIBLE, conversation.findViewById(R.id.recent_chat_unread).getVisibility());
		conversation.performClick();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next(mine)).setup().get();
		ListView list = chat.findViewById(R.id.lv_chat);
		until(() -> list.getAdapter() != null);
		// an empty box sends nothing
		int kept = server().store.all("messages").size();
		chat.onSendClick(null);
		assertEquals(2, count("user_id = 3"));

		EditText input = chat.findViewById(R.id.chat_text_message);
		input.setText("第三课练习一");
		chat.onSendClick(null);
		JsonObject text = peer.next("10");
		assertEquals("第三课练习一", text.get("content").getAsString());
		assertEquals("1", text.get("sendUserId").getAsString());
		assertEquals(kept + 1, server().store.all("messages").size());
		until(() -> status(text.get("id").getAsString()) == ChatProvider.ChatConstants.DS_SENT);
		assertEquals("", input.getText().toString());

		chat.onAlbumClick(null);
		Intent pick = next(chat);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("board.jpg", Color.BLUE))));
		confirmSend();
		JsonObject pic = peer.next("11");
		until(() -> status(pic.get("id").getAsString()) == ChatProvider.ChatConstants.DS_SENT);
		try (Cursor c = rows("type = 11")) { // the sender's row keeps the compressed picture; the server serves the same bytes
			assertTrue(c.moveToFirst());
			assertArrayEquals(java.nio.file.Files.readAllBytes(new File(c.getString(3)).toPath()), fetch(pic.get("content").getAsString()));
		}
		assertEquals(4, count("user_id = 3"));
		until(() -> list.getAdapter().getCount() == 4);
		// the student sends the picture back: it shows in the chat, loaded from the server
		peer.send("11", "1", "receiver", pic.get("content").getAsString());
		until(() -> list.getAdapter().getCount() == 5 && shows(receivedRow(list, "11").findViewById(R.id.chat_dialog_image), Color.BLUE));

		// the student deletes the teacher from their friends: the server's notice 43 closes the chat
		server().im.push(1, ImServer.frame("43", String.valueOf(System.nanoTime() / 1000), "小明已将你从好友中删除", 3));
		until(chat::isFinishing);
	}

	@Test
	public void groupChatWithMentionPictureAndCollect() throws Exception {
		service = bindableService();
		ActivityController<MainActivity> main = login(service, "teacher", "123456");
		peer = new Peer(3);
		until(() -> AddressBookManager.getInstance().getGroupInfo(1) != null);
		String hello = peer.send("20", "1", "groupId", "大家好，我是小明");
		until(() -> status(hello) == ChatProvider.ChatConstants.DS_NEW);
		Intent open = openNewestConversation(main.get());
		assertEquals(GroupChatActivity.class.getName(), open.getComponent().getClassName());
		main.pause();
		GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
		TextView title = group.findViewById(R.id.chat_title_text);
		until(() -> "一班家校讨论组(3人)".equals(title.getText().toString()));
		ListView list = group.findViewById(R.id.lv_group_chat);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("小明", ((TextView) chatRow(list, 0).findViewById(R.id.message_user)).getText().toString());

		// typing @ picks a member to mention
		EditText input = group.findViewById(R.id.chat_text_message);
		input.append("@");
		Intent pickMember = next(group);
		GroupMemberListActivity members = Robolectric.buildActivity(GroupMemberListActivity.class, pickMember).setup().get();
		ListView memberList = members.findViewById(R.id.lv_member_list);
		int student = -1;
		for (int i = 0; i < memberList.getAdapter().getCount(); i++) {
			student = ((com.landevik.rudder.entity.ContactInformation) memberList.getAdapter().getItem(i)).getId() == 3 ? i : student;
		}
		memberList.performItemClick(null, student, student);
		shadowOf(group).receiveResult(pickMember, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
		input.append("明天把画带来");
		group.onSendClick(null);
		JsonObject text = peer.next("20");
		assertEquals("@小明 明天把画带来", text.get("content").getAsString());
		assertEquals("1", text.get("groupId").getAsString());
		until(() -> status(text.get("id").getAsString()) == ChatProvider.ChatConstants.DS_SENT);

		group.onAlbumClick(null);
		Intent pick = next(group);
		shadowOf(group).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("class.jpg", Color.GREEN))));
		confirmSend();
		JsonObject pic = peer.next("21");
		until(() -> status(pic.get("id").getAsString()) == ChatProvider.ChatConstants.DS_SENT);

		// the student shares a picture; the teacher collects it from its long-press menu
		String url = pic.get("content").getAsString();
		peer.send("21", "1", "groupId", url);
		until(() -> list.getAdapter().getCount() == 4 && shows(receivedRow(list, "21").findViewById(R.id.chat_dialog_image), Color.GREEN));
		int kept = server().store.where("favorites", "userId", 1).size();
		receivedRow(list, "21").findViewById(R.id.chat_dialog_image).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_collect).performClick();
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		java.util.List<JsonObject> favorites = server().store.where("favorites", "userId", 1);
		assertEquals(kept + 1, favorites.size());
		JsonObject favorite = JsonParser.parseString(favorites.get(kept).get("content").getAsString()).getAsJsonObject();
		assertEquals(url, JsonParser.parseString(favorite.get("content").getAsString()).getAsJsonObject().get("imgurls").getAsString());
		assertEquals("3", favorite.get("createUserId").getAsString());

		// the group is dissolved: the server's notice 44 closes the group chat
		server().im.push(1, ImServer.frame("44", String.valueOf(System.nanoTime() / 1000), "群组已解散", 2));
		until(group::isFinishing);
	}

	@Test
	public void institutionMessagesAndDetails() throws Exception {
		service = bindableService();
		ActivityController<MainActivity> main = login(service, "parent", "123456");
		until(() -> AddressBookManager.getInstance().getInstituionList() != null);
		JsonObject news = new JsonObject();
		news.addProperty("title", "家长会通知");
		news.addProperty("contract", "本周六上午九点在一年级一班召开家长会");
		news.addProperty("cover", "");
		JsonObject frame = ImServer.frame("64", String.valueOf(System.nanoTime()), news.toString(), 0);
		frame.addProperty("groupId", "1");
		assertTrue(server().im.push(2, frame));
		Intent open = openNewestConversation(main.get());
		main.pause();
		InstitutionChatActivity chat = Robolectric.buildActivity(InstitutionChatActivity.class, open).setup().get();
		assertEquals("兰德维克实验小学", ((TextView) chat.findViewById(R.id.chat_title_text)).getText().toString());
		ListView list = chat.findViewById(R.id.chat_listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("家长会通知", ((TextView) row.findViewById(R.id.message_title)).getText().toString());
		assertEquals("本周六上午九点在一年级一班召开家长会", ((TextView) row.findViewById(R.id.message_content)).getText().toString());

		chat.onDetailClick(null);
		InstitutionInfoActivity info = Robolectric.buildActivity(InstitutionInfoActivity.class, next(chat)).setup().get();
		until(() -> info.findViewById(R.id.institution_detail).getVisibility() == View.VISIBLE);
		assertEquals("兰德维克路1号", ((TextView) info.findViewById(R.id.institution_address_content)).getText().toString());
		assertEquals("一所注重家校共育的公立小学", ((TextView) info.findViewById(R.id.institution_brief_content)).getText().toString());
		assertEquals("学校", ((TextView) info.findViewById(R.id.institution_label_content)).getText().toString());
	}
}
