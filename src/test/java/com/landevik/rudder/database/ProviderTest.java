package com.landevik.rudder.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat and notice rows written as LandevikService writes them, read back with the screens' queries.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	private ContentResolver resolver;

	@Before
	public void setUp() {
		logIn(7);
		Robolectric.buildContentProvider(ChatProvider.class).create(ChatProvider.AUTHORITY);
		Robolectric.buildContentProvider(NoticeProvider.class).create(NoticeProvider.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void chatRowsFeedConversationRecentListAndUnreadCount() {
		insertChat("1001", 12, 0, "10", "你好", 1000, 0, 0);
		insertChat("1002", 12, 0, "10", "在吗", 2000, 1, 2);
		insertChat("1003", 0, 5, "20", "群消息", 3000, 0, 0);

		// ChatActivity: this contact's messages, oldest first
		Cursor chat = resolver.query(ChatProvider.CONTENT_URI, new String[] {"_id", "content", "from_me", "status"},
				"(user_id = 12)AND(type = 10 OR type = 11 OR type = 12 OR type = 14 OR type = 13)", null, null);
		assertEquals(2, chat.getCount());
		chat.moveToFirst();
		assertEquals("你好", chat.getString(1));
		chat.moveToNext();
		assertEquals("1002", chat.getString(0));

		// the server's acknowledgement marks the outgoing row as sent
		ContentValues sent = new ContentValues();
		sent.put("status", 3);
		assertEquals(1, resolver.update(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "1002"), sent, null, null));

		// MeMessageActivity: one row per conversation, newest first
		Cursor recent = resolver.query(ChatProvider.CONTENT_URI, new String[] {"_id", "date", "user_id", "group_id",
				"content", "type", "status", "user_info"},
				"number in (select max(number) from rudder_chats group by tag having count(*)>0)", null, "date DESC");
		assertEquals(2, recent.getCount());
		recent.moveToFirst();
		assertEquals("1003", recent.getString(0));
		recent.moveToNext();
		assertEquals(3, recent.getInt(6));

		// MeFragment: unread count; another user sees none of these rows
		assertEquals(2, unreadCount());
		logIn(8);
		assertEquals(0, unreadCount());
	}

	@Test
	public void noticeRowsListByCategoryAndKeepTheirState() {
		insertNotice(0, "501", "41,0", "{\"text\":\"加个好友\"}");
		Uri inserted = insertNotice(2, "502", "56", "明天春游");
		// the URI that insert returns finds the new notice by its _id
		assertEquals(1, resolver.query(inserted, null, null, null, null).getCount());

		// SystemNoticeActivity lists category 0; SystemNoticeAdapter marks a refused request with status 2
		Uri system = ContentUris.withAppendedId(NoticeProvider.CONTENT_URI, 0);
		ContentValues refused = new ContentValues();
		refused.put("read_status", 2);
		assertEquals(1, resolver.update(Uri.withAppendedPath(system, "501"), refused, null, null));
		Cursor notices = resolver.query(system, new String[] {"_id", "date", "title", "content", "type", "read_status"},
				null, null, null);
		assertEquals(1, notices.getCount());
		notices.moveToFirst();
		assertEquals("41,0", notices.getString(4));
		assertEquals(2, notices.getInt(5));

		// ClassNoticeActivity lists category 2
		Cursor classNotices = resolver.query(ContentUris.withAppendedId(NoticeProvider.CONTENT_URI, 2), null,
				null, null, null);
		assertEquals(1, classNotices.getCount());
		classNotices.moveToFirst();
		assertEquals("明天春游", classNotices.getString(classNotices.getColumnIndex("content")));
	}

	private static void logIn(int userId) {
		Preferences.setUserInfo("{\"user\":{\"id\":" + userId + "}}");
		RudderSetting.updateSetting();
	}

	private int unreadCount() {
		Cursor cs = resolver.query(ChatProvider.CONTENT_URI, new String[] {"count(_id)"}, "status = 0", null, null);
		cs.moveToFirst();
		return cs.getInt(0);
	}

	private void insertChat(String id, int userId, int groupId, String type, String content, long date, int fromMe,
			int status) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("date", date);
		values.put("from_me", fromMe);
		values.put("status", status);
		values.put("user_id", userId);
		values.put("group_id", groupId);
		values.put("type", type);
		values.put("content", content);
		values.put("tag", groupId == 0 ? 200000000 + userId : 100000000 + groupId);
		resolver.insert(ChatProvider.CONTENT_URI, values);
	}

	private Uri insertNotice(int category, String id, String type, String content) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("date", "2024-05-01 10:00:00");
		values.put("title", "通知");
		values.put("content", content);
		values.put("type", type);
		values.put("type_id", category);
		values.put("read_status", 0);
		return resolver.insert(ContentUris.withAppendedId(NoticeProvider.CONTENT_URI, category), values);
	}
}
