/*
 * Lists the leave requests visible to the current user. getLeaveInfo fetches the JSON on a worker
 * thread, choosing the scope by permission, and posts the raw text to mHandler, which refills
 * leaveInfo and keeps the text in response on the main thread; the adapter holds that same list.
 * A tapped row sends the raw response plus the row position to the detail screen. The list is
 * fetched again on resume, on onDataChangeListener, and after an OK result from the create or
 * detail screens.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.LeaveInfoAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.ClassNoticeManager;
import com.landevik.rudder.manager.LeaveManager;
import com.landevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请假列表
 */
public class AbsenceInfoActivity extends BaseActivity {

	private ListView leaveInfoList;
	private TextView addLeave;
	/**
	 * The adapter holds this exact list, so it is changed in place with clear and addAll and never
	 * reassigned.
	 */
	private List<Map<String, String>> leaveInfo;
	private LeaveInfoAdapter leaveInfoAdapter;
	private Gson gson;
	private Type type;
	private final int REQUEST_DETAIL = 1;
	final private int REQUEST_CREATE = 0;
	/**
	 * Last raw response. The detail screen reparses it by row index, so the adapter rows must keep
	 * the same order as this JSON.
	 */
	String response = null;

	/**
	 * LEAVE_INFO and LEAVE_SUCCESS equal the 1 and 2 that getLeaveInfo compares ways against.
	 */
	final private int LEAVE_INFO = 1;
	final private int LEAVE_SUCCESS = 2;
	final private int NO_LEAVE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_info);

		initView();
		initData();
		// 标记已读
		ClassNoticeManager.markAsReadDelayed(2);

		// Listener field from BaseActivity; its callback fetches again and is cleared in
		// onDestroy.
		onDataChangeListener = new OnDataChangeListener() {

			@Override
			public void onDataChange() {
				// 在这里更新数据
				initData();
			}
		};
	}

	@Override
	protected void onResume() { // 刷新列表
		super.onResume();
		// onCreate also calls initData, so the first launch starts two fetches.
		initData();
		if (messageService != null) {
			// The observer is registered only while visible and paired with the unregister in
			// onPause.
			messageService.registerActivityObserver(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (messageService != null) {
			messageService.unRegisterActivityObserver(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onDataChangeListener = null;
	}

	public void initView() {
		leaveInfoList = (ListView) findViewById(R.id.leave_info_list);
		addLeave = (TextView) findViewById(R.id.tv_add);

		// The add button appears only with the ABSENCE_CREATE permission.
		if (RudderSetting.getInstance().getAccess("ABSENCE_CREATE")) {
			addLeave.setVisibility(View.VISIBLE);
		} else {
			addLeave.setVisibility(View.GONE);
		}

		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		type = new TypeToken<List<Map<String, String>>>() {
		}.getType();

		leaveInfo = new ArrayList<Map<String, String>>();

		leaveInfoAdapter = new LeaveInfoAdapter(this, leaveInfo);

		leaveInfoList.setAdapter(leaveInfoAdapter);

		leaveInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(AbsenceInfoActivity.this, AbsenceDetailActivity.class);
				// The whole list response is passed, not the row; AbsenceDetailActivity picks the
				// entry by position.
				intent.putExtra("leaveInfo", response);
				intent.putExtra("position", position);
				startActivityForResult(intent, REQUEST_DETAIL);
			}
		});
	}

	public void initData() {
		getLeaveInfo(LEAVE_INFO);
	}

	public void getLeaveInfo(final int ways) {
		new Thread() {
			public void run() { // 范围 ABSENCE_CREATE - 请假申请 ABSENCE_AUDIT - 请假批复
				// ABSENCE_CREATE takes precedence over ABSENCE_AUDIT. With neither, response keeps
				// its earlier value, so on the first run it stays null and NO_LEAVE is sent.
				String result = response;
				if (RudderSetting.getInstance().getAccess("ABSENCE_CREATE")) {
					result = LeaveManager.getLeave(Preferences.getToken(), "ABSENCE_CREATE");
				} else if (RudderSetting.getInstance().getAccess("ABSENCE_AUDIT")) {
					result = LeaveManager.getLeave(Preferences.getToken(), "ABSENCE_AUDIT");
				}
				if (!TextUtils.isEmpty(result)) {
					Message msg = new Message();
					// ways 1 and 2 build the same bundle and differ only in what, and the handler
					// treats both codes alike.
					if (ways == 1) {
						msg.what = LEAVE_INFO;
						Bundle bundle = new Bundle();
						bundle.putString("leaveInfo", result);
						msg.setData(bundle);
					} else if (ways == 2) {
						Bundle bundle = new Bundle();
						bundle.putString("leaveInfo", result);
						msg.setData(bundle);
						msg.what = LEAVE_SUCCESS;
					}
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(NO_LEAVE);
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it bound to the main looper
	 * and the list is touched only there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == LEAVE_INFO) {
				String mLeaveInfo = msg.getData().getString("leaveInfo");
				leaveInfo.clear();
				// addAll throws NullPointerException if the JSON parses to null, for example the
				// literal null.
				leaveInfo.addAll(gson.<List<Map<String, String>>>fromJson(mLeaveInfo, type));
				leaveInfoAdapter.notifyDataSetChanged();
				response = mLeaveInfo;
			} else if (msg.what == LEAVE_SUCCESS) {
				String mLeaveInfo = msg.getData().getString("leaveInfo");
				leaveInfo.clear();
				leaveInfo.addAll(gson.<List<Map<String, String>>>fromJson(mLeaveInfo, type));
				leaveInfoAdapter.notifyDataSetChanged();
				response = mLeaveInfo;
			} else if (msg.what == NO_LEAVE) {
				// An empty response only shows a toast; rows already listed stay.
				Toast.makeText(AbsenceInfoActivity.this, "没有请假", Toast.LENGTH_LONG).show();
			}
		}
	};

	public void addLeave(View v) { // 添加请假通知
		Intent intent = new Intent(this, AbsenceActivity.class);
		startActivityForResult(intent, REQUEST_CREATE);
	}

	public void onBackClick(View v) {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed child screen skips the refresh.
		if (resultCode != RESULT_OK) {
			LogUtil.e(PublishActivity.class, "ActivityResult resultCode error");
			return;
		}

		switch (requestCode) {
			case REQUEST_CREATE:
			// Both create and detail fall through to one refetch.
			case REQUEST_DETAIL:
				getLeaveInfo(LEAVE_SUCCESS);
				break;
		}
	}

}
