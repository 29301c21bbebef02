/*
 * Shows a grid of contacts read from a JSON list passed in the launching intent, and lets the user
 * open an invite screen that sends back a new list. The finish button returns the current list as
 * JSON with RESULT_OK, and the back button returns RESULT_CANCELED. onCreate must create gson and
 * listType before initData, because initData parses the incoming list with them.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.CircleContactsGridAdapter;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.view.NoScrollGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeworkContactsActivity extends BaseActivity {

	private TextView circlePersons;
	private ImageButton addButton;
	/**
	 * Set from the homeworkPersons extra rather than from the list size, which can make the two
	 * differ until an invite result replaces the count.
	 */
	private int personNum;
	private NoScrollGridView circleContacts;
	private CircleContactsGridAdapter circleContactsGridAdapter;
	private List<ContactInformation> contactIdList;
	private Gson gson;
	private Type listType;
	private static final int INVITE_REQUEST_CODE = 1;

	public static final String USER_ID = "USER_ID";
	public static final String IS_MULTICHOICE = "IS_MULTICHOICE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_contacts);
		gson = new Gson();
		// A LinkedList type token makes Gson build a LinkedList for contactIdList.
		listType = new TypeToken<LinkedList<ContactInformation>>() {
		}.getType();
		initView();
		initData();
	}

	public void circleContactsBackBtnOnClick(View v) {
		// 返回按钮，直接返回到上一个activity
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	public void circleAddContactsBtnOnClick(View v) {
		// 邀请其他人加入联系人
		Intent intent = new Intent(this, HomeworkInviteActivity.class);
		// The current list goes to the invite screen as JSON under the same key used for results.
		String tmp = gson.toJson(contactIdList);
		intent.putExtra("contactIdList", tmp);
		startActivityForResult(intent, INVITE_REQUEST_CODE);
	}

	public void circleContactsFinishBtnOnClick(View v) {
		// 完成对联系人的操作，如增加，删除
		Intent intent = getIntent();
		// The extra is added to the launching intent itself, so the result carries the original
		// extras plus the updated list.
		String tmp = gson.toJson(contactIdList);
		intent.putExtra("contactIdList", tmp);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void initView() {
		circlePersons = (TextView) findViewById(R.id.circle_contacts_persons_num);
		addButton = (ImageButton) findViewById(R.id.circle_add_person);
		circleContacts = (NoScrollGridView) findViewById(R.id.circle_contacts_gridView);

		addButton.setVisibility(View.VISIBLE);
	}

	public void initData() {
		// 联系人id的数据获取
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getInt returns 0 when the extra is absent.
		int homeworkPersons = bundle.getInt("homeworkPersons");
		String tmp = bundle.getString("contactIdList");
		// A null string makes Gson return null, leaving the grid adapter with a null list.
		contactIdList = gson.fromJson(tmp, listType);
		personNum = homeworkPersons;
		circlePersons.setText(String.valueOf(personNum));
		circleContactsGridAdapter = new CircleContactsGridAdapter(this,
				contactIdList);
		circleContacts.setAdapter(circleContactsGridAdapter);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = getIntent();
			// A message with what 0 cancels and closes the screen, the same way the back button
			// does.
			if (msg.what == 0) {
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INVITE_REQUEST_CODE: {
				// 邀请成功后要增加人的情况
				// HomeworkInviteActivity answers with JSON, InviteFriendActivity (the grid's add button) with ids.
				ArrayList<Integer> ids = intent.getIntegerArrayListExtra("contactIdList");
				String tmp = intent.getStringExtra("contactIdList");
				contactIdList = ids != null ? AddressBookManager.getInstance().getContactsListByIds(ids) : gson.fromJson(tmp, listType);
				// A null result changes neither the count nor the grid.
				if (contactIdList != null) {
					circlePersons.setText("" + contactIdList.size());
					circleContactsGridAdapter.mCircleUsers = contactIdList;
					circleContactsGridAdapter.notifyDataSetChanged();
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
