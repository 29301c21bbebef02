/*
 * Lists recent private-message conversations from ChatProvider, newest first. AsyncQueryHandler
 * runs the query off the main thread and calls back with a cursor. When the cursor has rows, a
 * RecentChatAdapter is built on it.
 */
package com.landevik.rudder.ui;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.RecentChatAdapter;
import com.landevik.rudder.database.ChatProvider;

/**
 * 我的私信
 */
public class MeMessageActivity extends BaseActivity {
	
	private ListView listView;
	private RecentChatAdapter recentChatAdapter;
	/**
	 * Columns requested from the provider; the same array is given to the adapter.
	 */
	private static final String[] PROJECTION_FROM = { "_id", "date",
			"user_id", "group_id",
			"content", "type",
			"status", "user_info" };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_message);
		initView();
	}
	
	public void onBackClick(View view) {
		this.onBackPressed();
	}
	
	private void initView() {
		listView = (ListView) this.findViewById(R.id.me_message_listview);
        // Keeps one row per tag value, the one with the largest number.
        String selection = "number in (select max(number) from rudder_chats group by tag having count(*)>0)";
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				// On an empty result the cursor is closed here and no adapter is set, so the list
				// stays blank; otherwise the adapter keeps the open cursor.
				if (cursor.getCount() != 0) {
					recentChatAdapter = new RecentChatAdapter(MeMessageActivity.this,cursor,PROJECTION_FROM);
					listView.setAdapter(recentChatAdapter);
					listView.setSelection(0);
				} else {
					cursor.close();
				}
			}

		};
        // With date DESC ordering, setSelection(0) puts the most recent row at the top.
        asyncQueryHandler.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM,selection, null, "date DESC");
	}
	
	public void onMoreClick(View view) {
		Intent intent = new Intent(this, ContactsActivity.class);
		startActivity(intent);
	}
}
