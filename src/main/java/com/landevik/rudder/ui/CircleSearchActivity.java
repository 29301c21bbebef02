package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.CircleSearchResultListAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.manager.CircleManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * 查找圈子：按名称检索，点击未加入的圈子进入圈子简介申请加入。
 */
public class CircleSearchActivity extends BaseActivity {

	private static final int SEARCH_SUCCESS = 1;
	private static final int SEARCH_FAILURE = 0;

	private EditText searchEdit;
	private TextView emptyText;
	private ListView resultListView;
	private CircleSearchResultListAdapter resultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_search);
		searchEdit = (EditText) findViewById(R.id.circle_search_edit);
		emptyText = (TextView) findViewById(R.id.circle_search_empty);
		resultListView = (ListView) findViewById(R.id.circle_search_listview);
		resultListView.setEmptyView(emptyText);
		resultAdapter = new CircleSearchResultListAdapter(this, null);
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RudderCircle rudderCircle = resultAdapter.rudderCircles.get(position);
				if (rudderCircle.isAttention()) {
					Toast.makeText(CircleSearchActivity.this, "已加入该圈子", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(CircleSearchActivity.this, CircleInfoActivity.class);
					intent.putExtra("circle_info", rudderCircle);
					startActivity(intent);
				}
			}
		});
	}

	public void circleSearchBtnOnClick(View v) {
		final String circleName = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(circleName)) {
			Toast.makeText(this, "请输入圈子名称", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String response = CircleManager.getCircleByName(Preferences.getToken(), circleName);
				Message msg = new Message();
				if (TextUtils.isEmpty(response)) {
					msg.what = SEARCH_FAILURE;
				} else {
					Type listType = new TypeToken<LinkedList<RudderCircle>>() {
					}.getType();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					msg.what = SEARCH_SUCCESS;
					msg.obj = gson.fromJson(response, listType);
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEARCH_SUCCESS) {
				resultAdapter.rudderCircles = (LinkedList<RudderCircle>) msg.obj;
				resultAdapter.notifyDataSetChanged();
				emptyText.setText("没有找到相关圈子");
			} else {
				Toast.makeText(CircleSearchActivity.this, "查找失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void circleSearchBackBtnOnClick(View v) {
		finish();
	}
}
