package com.landevik.rudder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.CircleCommentAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionCircleMessage;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * 圈子评论消息：列出收到新评论的圈子消息（消息id由评论通知存入Preferences），看过后清除提示。
 */
public class CircleCommentActivity extends BaseActivity {

	private static final int QUERY_COMPLETE = 1;

	private ListView commentListView;
	private CircleCommentAdapter circleCommentAdapter;
	private LinkedList<CollectionCircleMessage> mCollectionCircleMessages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_comment);
		commentListView = (ListView) findViewById(R.id.circle_comment_listview);
		commentListView.setEmptyView(findViewById(R.id.circle_comment_empty));
		circleCommentAdapter = new CircleCommentAdapter(this, mCollectionCircleMessages);
		commentListView.setAdapter(circleCommentAdapter);
		initData();
	}

	private void initData() {
		final String circleMessageIds = Preferences.getCircleMessageIds();
		if (TextUtils.isEmpty(circleMessageIds)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String response = CircleManager.getCircleMessagesByIds(Preferences.getToken(),
						circleMessageIds);
				if (TextUtils.isEmpty(response)) {
					LogUtil.e(CircleCommentActivity.class, "获取评论消息失败");
					return;
				}
				Type listType = new TypeToken<LinkedList<CollectionCircleMessage>>() {
				}.getType();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				mCollectionCircleMessages = gson.fromJson(response, listType);
				// 已读，清除评论提示
				Preferences.setCircleMessageIds("");
				mHandler.sendEmptyMessage(QUERY_COMPLETE);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QUERY_COMPLETE) {
				circleCommentAdapter.mCollectionCircleMessages = mCollectionCircleMessages;
				circleCommentAdapter.notifyDataSetChanged();
			}
		}
	};

	public void circleCommentBackBtnOnClick(View v) {
		finish();
	}
}
