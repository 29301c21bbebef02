package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.database.ChatProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A chat message sent while the receiver was offline reaches them after their next login. */
@RunWith(RobolectricTestRunner.class)
public class OfflineChatTest {

	private ServiceController<LandevikService> service;
	private ChatJobsTest.Peer peer;

	@After
	public void tearDown() throws Exception {
		com.landevik.rudder.JobSupport.settle();
		peer.socket.close();
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void messageSentWhileOfflineArrivesAfterLogin() throws Exception {
		until(() -> !server().im.isOnline(1));
		peer = new ChatJobsTest.Peer(3);
		String id = peer.send("10", "1", "receiver", "老师，我明天请假");
		assertFalse(server().store.where("offline", "receiver", 1).isEmpty());

		service = bindableService();
		MainActivity main = login(service, "teacher", "123456").get();
		until(() -> server().store.where("offline", "receiver", 1).isEmpty()); // set read once the offline messages are stored
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[] {"from_me", "status", "content"}, "_id = ?", new String[] {id}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(ChatProvider.ChatConstants.INCOMING, c.getInt(0));
			assertEquals(ChatProvider.ChatConstants.DS_NEW, c.getInt(1));
		}
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		until(() -> main.findViewById(R.id.message_listview) != null);
		ListView list = main.findViewById(R.id.message_listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("老师，我明天请假", ((TextView) row.findViewById(R.id.recent_chat_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.recent_chat_unread).getVisibility());
	}
}
