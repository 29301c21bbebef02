package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.CircleContactsGridAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.view.NoScrollGridView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// 圈子联系人显示Activity
public class CircleContactsActivity extends BaseActivity {

	public static final int INVITE_REQUEST_CODE = 1;
	public static final String IS_MULTICHOICE = "IS_MULTICHOICE";
	public static final String USER_ID = "USER_ID";

	private NoScrollGridView circleContacts; // 显示圈子所有联系人（gridView）
	private TextView circlePersons; // 圈子的联系人数量
	private TextView circleNameText; // 圈子名称
	private TextView circleFinishText; // 完成按钮
	private ArrayList<Integer> contactIdList; // 联系人ID列表
	private ArrayList<Integer> addContactIdList;
	private ArrayList<Integer> deleteContactIdList;
	private ArrayList<Integer> beforeContactIdList;

	private CircleContactsGridAdapter circleContactsGridAdapter; // 圈子联系人Adapter
	private String name;
	private int msgType = -1; // =0 无改变，=1有改变
	private List<ContactInformation> circleUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_contacts);
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.circle_contacts, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 编辑按钮点击事件
	public void circleAddContactsBtnOnClick(View v) {

	}

	// 返回按钮点击事件
	public void circleContactsBackBtnOnClick(View v) {
		// The caller receives result code 0 when the sync thread reported nothing to do, RESULT_OK
		// with a "N人" count after a sync, and RESULT_CANCELED with the first member's nickname
		// otherwise. msgType stays -1 until a sync message arrives.
		Intent intent = getIntent();

		if (msgType == 0) {
			setResult(0, intent);
			finish();
		} else if (msgType == 1) {
			intent.putExtra("circlePersons", contactIdList.size() + "人");
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		// circleUsers is filled by the loader thread, so it may be unset or empty here; the name
		// is only added when a member is available.
		if (circleUsers != null && !circleUsers.isEmpty()) {
			name = circleUsers.get(0).getNickname();
			intent.putExtra("CircleUserName", name);
		}
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	// 新添加圈子人成功后，操作服务器圈子人信息
	private void addCircleContacts() {
		final ArrayList<Integer> toAdd = addContactIdList;
		final ArrayList<Integer> toDelete = deleteContactIdList;
		// 用线程处理；
		new Thread() {
			@Override
			public void run() {
				String responseData;
				boolean allSaved = true;
				// what=0 means nothing was synced or a call failed, and what=1 means the add and
				// delete calls succeeded.
				// The handler copies this into msgType so the back button can choose a result.
				Message msg = new Message();

				if (toAdd == null) {
					msg.what = 0;
				} else {
					for (int i = 0; i < toAdd.size(); i++) {
						responseData = CircleManager.addMember(Preferences.getToken(), RudderSetting
								.getInstance().getCircleId(), toAdd.get(i));
						// Any response other than "200" marks the sync as failed.
						if (!"200".equals(responseData)) {
							allSaved = false;
						}
					}

					for (int i = 0; i < toDelete.size(); i++) {
						responseData = CircleManager.deleteMember(Preferences.getToken(),
								RudderSetting.getInstance().getCircleId(),
								toDelete.get(i));
						if (!"200".equals(responseData)) {
							allSaved = false;
						}
					}
					msg.what = allSaved ? 1 : 0;
				}

				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The handler runs on the main thread. Message 2 comes from the loader in initData and builds
	 * the grid from the fetched members. Messages 0 and 1 come from addCircleContacts.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				msgType = 0;
			} else if (msg.what == 1) {
				msgType = 1;
			} else if (msg.what == 2) {
				// beforeContactIdList records the membership as last loaded or synced. The diff in
				// onActivityResult compares against it, so it must be filled before any invite
				// result arrives.
				for (int i = 0; i < circleUsers.size(); i++) {
					beforeContactIdList.add(circleUsers.get(i).getId());
				}
				// This is a separate copy, so later replacing contactIdList does not change the
				// recorded original membership.
				contactIdList = new ArrayList<Integer>(beforeContactIdList);

				circleContactsGridAdapter = new CircleContactsGridAdapter(
						CircleContactsActivity.this, circleUsers, contactIdList);
				circleContacts.setAdapter(circleContactsGridAdapter);
			}
		}
	};

	public void initView() {
		circleNameText = (TextView) findViewById(R.id.circle_contacts_circle_name);
		circleFinishText = (TextView) findViewById(R.id.circle_contacts_btn_finish);
		circlePersons = (TextView) findViewById(R.id.circle_contacts_persons_num);
		addButton = (ImageButton) findViewById(R.id.circle_add_person);
		circleContacts = (NoScrollGridView) findViewById(R.id.circle_contacts_gridView);
	}

	private ImageButton addButton;

	public void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String circleCreateName = bundle.getString("circleName");
		String circleUserCount = bundle.getString("circleUserCount");
		contactIdList = new ArrayList<Integer>();
		addContactIdList = new ArrayList<Integer>();
		deleteContactIdList = new ArrayList<Integer>();
		beforeContactIdList = new ArrayList<Integer>();

		// circleUserCount must be a numeric string. A missing or non-numeric extra throws here and
		// ends onCreate.
		personNum = Integer.parseInt(circleUserCount);
		circleNameText.setText(circleCreateName);
		circlePersons.setText(circleUserCount);

		new Thread() {
			@Override
			public void run() {

				String responseData = CircleManager.getCircleUsers(Preferences.getToken(),
						RudderSetting.getInstance().getCircleId());

				Type listType = new TypeToken<LinkedList<ContactInformation>>() {
				}.getType();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				// This runs off the main thread. circleUsers is only read after message 2 is
				// handled, which orders the write before the reads.
				circleUsers = gson.fromJson(responseData, listType);

				mHandler.sendEmptyMessage(2);
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK && requestCode == INVITE_REQUEST_CODE) {
			ContactInformation contactInformation;

			// The returned list replaces the current one, and the adapter still holds the old list
			// reference. Only mCircleUsers is rebuilt below.
			contactIdList = intent.getIntegerArrayListExtra("contactIdList");
			if (contactIdList != null) {
				circleContactsGridAdapter.mCircleUsers.clear();
				// Position 0 is always the current user, built from the stored profile with its id
				// set explicitly. The loop below therefore starts at index 1 and assumes the
				// invite screen put the user's own id first.
				contactInformation = RudderSetting.getInstance().getUserInfo().getUser()
						.getContactInformation();
				contactInformation.setId(RudderSetting.getInstance().getUserInfo().getUser().getId());
				circleContactsGridAdapter.mCircleUsers.add(contactInformation);
				for (int i = 1; i < contactIdList.size(); i++) {
					contactInformation = AddressBookManager.getInstance().getContactInformation(
							contactIdList.get(i));
					circleContactsGridAdapter.mCircleUsers.add(contactInformation);
				}
				circlePersons.setText(contactIdList.size() + "");
				addContactIdList = new ArrayList<Integer>();
				deleteContactIdList = new ArrayList<Integer>();
				for (int i = 0; i < contactIdList.size(); i++) {
					// Ids present now but absent from the original membership are queued for
					// adding. For example, before [1,2,3] and now [1,3,4] queues 4 to be added.
					if (beforeContactIdList.indexOf(contactIdList.get(i)) == -1) {
						addContactIdList.add(contactIdList.get(i));
					}
				}
				for (int i = 0; i < beforeContactIdList.size(); i++) {
					// Ids that were originally present but are now gone are queued for removal,
					// except the current user. With the example above, 2 is removed.
					if (contactIdList.indexOf(beforeContactIdList.get(i)) == -1
							&& beforeContactIdList.get(i).equals(
									RudderSetting.getInstance().getUserInfo().getUser().getId()) == false) {
						deleteContactIdList.add(beforeContactIdList.get(i));
					}
				}

				beforeContactIdList = new ArrayList<Integer>(contactIdList);

				circleContactsGridAdapter.notifyDataSetChanged();
				// The add and delete lists are replaced for each invite result, so only the new
				// changes are sent to the server.
				addCircleContacts();
			}
		}
	}

	private int personNum;

}
