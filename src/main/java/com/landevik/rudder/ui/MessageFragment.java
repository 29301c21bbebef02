package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.RecentChatAdapter;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.util.LogUtil;

/**
 * 消息页：最近会话列表，每个会话一行
 */
public class MessageFragment extends Fragment {

	private static final String[] PROJECTION_FROM = { "_id", "date",
			"user_id", "group_id",
			"content", "type",
			"status", "user_info" };

	private OnFragmentInteractionListener mListener;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View messageView = inflater.inflate(R.layout.fragment_message, container, false);
		listView = (ListView) messageView.findViewById(R.id.message_listview);
		listView.setEmptyView(messageView.findViewById(R.id.message_empty));
		return messageView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUnread();
	}

	/**
	 * Function:刷新会话列表和消息页的未读提示
	 */
	public void refreshUnread() {
		if (listView == null) {
			return;
		}
		// 每个会话（tag）只取最新的一条
		String selection = "number in (select max(number) from rudder_chats group by tag having count(*)>0)";
		new AsyncQueryHandler(listView.getContext().getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				if (cursor == null) {
					return;
				}
				int unread = 0;
				while (cursor.moveToNext()) {
					if (cursor.getInt(cursor.getColumnIndex("status")) == 0) {
						unread++;
					}
				}
				LogUtil.i(MessageFragment.class, "recent chats:" + cursor.getCount() + " unread:" + unread);
				listView.setAdapter(new RecentChatAdapter(listView.getContext(), cursor, PROJECTION_FROM));
				if (mListener != null) {
					mListener.onFragmentInteraction(2, unread > 0);
				}
			}
		}.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, selection, null, "date DESC");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (OnFragmentInteractionListener) activity;
		mListener.onFragmentInteraction(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
