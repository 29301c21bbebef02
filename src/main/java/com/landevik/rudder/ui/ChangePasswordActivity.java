/*
 * Lets the user change their password. onFinishClick validates the three fields on the UI thread.
 * It then sends MD5 hashes of the old and new passwords through UserManager.changePassword on a
 * worker thread. On the reply "200" it stores the new hash in the cached user info and saves that
 * info to Preferences as JSON. The outcome reaches mHandler as PASSWORD_CHANGE_SUCCESS or
 * PASSWORD_CHANGE_FAIL, which shows a toast and finishes the screen on success. onResume
 * separately loads a user count into totalCount and posts GET_COUNT, which lands in the handler's
 * default branch.
 */
package com.landevik.rudder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.UserManager;
import com.landevik.util.MD5Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ChangePasswordActivity extends BaseActivity {

	/**
	 * Message codes shared between the worker threads and mHandler; all three must stay distinct
	 * for the switch to tell them apart.
	 */
	private final int PASSWORD_CHANGE_SUCCESS = 0;
	private final int PASSWORD_CHANGE_FAIL = 1;
	private final static int GET_COUNT = 2;
	private EditText passwordBeforeEditText;
	private EditText passwordNewFirstEditText;
	private EditText passwordNewSecondEditText;
	// 帐号总数标识
	private TextView totalCountTextView;
	/**
	 * Written by the onResume worker thread, not by the UI thread.
	 */
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
	}

	void initView() {
		passwordBeforeEditText = (EditText) findViewById(R.id.change_password_before_editText);
		passwordNewFirstEditText = (EditText) findViewById(R.id.change_password_new_first_editText);
		passwordNewSecondEditText = (EditText) findViewById(R.id.change_password_new_second_editText);
	}

	public void onBackClick(View v) {
		super.onBackPressed();
	}

	public void onFinishClick(View v) {
		final String passwordBefore = passwordBeforeEditText.getText().toString();
		String passwordNewFirst = passwordNewFirstEditText.getText().toString();
		String passwordNEwSecond = passwordNewSecondEditText.getText().toString();
		// Checks run in order and only the first failure is shown; for example old "a", new "b",
		// confirm "c" reports the mismatch.
		if (TextUtils.isEmpty(passwordBefore)) {
			Toast.makeText(getApplicationContext(), "原密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passwordNewFirst)) {
			Toast.makeText(getApplicationContext(), "新密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!passwordNewFirst.equals(passwordNEwSecond)) {
			Toast.makeText(getApplicationContext(), "两次输入密码不一致",
					Toast.LENGTH_SHORT).show();
		} else if (passwordBefore.equals(passwordNewFirst)) {
			Toast.makeText(getApplicationContext(), "原密码和新密码应该不同",
					Toast.LENGTH_SHORT).show();
		} else {
			// Reads the second field, which the earlier check proved equal to the first.
			final String passwordNew=passwordNewSecondEditText.getText().toString();
			new Thread() {
				public void run() {
					String responseData = UserManager.changePassword(
							Preferences.getToken(),
							MD5Util.getMD5Str(passwordBefore),
							MD5Util.getMD5Str(passwordNew));

					// The local cache is updated before the message is posted, so the stored hash
					// already matches by the time the handler finishes the screen.
					if("200".equals(responseData)){
						//修改用户本地信息
						RudderSetting.getInstance().getUserInfo().getUser().setEncryptedpassword(MD5Util.getMD5Str(passwordNew));
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						Preferences.setUserInfo(gson.toJson(RudderSetting.getInstance().getUserInfo()));
					}

					// 创建Message
					Message msg = new Message();
					// A null reply, or any reply other than "200", counts as failure and is
					// reported as a wrong original password.
					if (!TextUtils.isEmpty(responseData) && responseData.equals("200")) {
						Bundle bundle = new Bundle();
						// 添加数据
						msg.setData(bundle);
						// 设置msg的id
						msg.what = PASSWORD_CHANGE_SUCCESS;
					} else {
						Bundle bundle = new Bundle();
						// 添加数据
						msg.setData(bundle);
						// 设置msg的id
						msg.what = PASSWORD_CHANGE_FAIL;
					}
					// 发送消息
					mHandler.sendMessage(msg);
				};
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread() {
			public void run() {
				// 获取帐号数量
				totalCount = UserManager.getUserCount();
				// The count is passed through the field, so the message carries no data.
				mHandler.sendEmptyMessage(GET_COUNT);
			};
		}.start();
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case PASSWORD_CHANGE_SUCCESS:
				Toast.makeText(getApplicationContext(), "修改成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case PASSWORD_CHANGE_FAIL:
				Toast.makeText(getApplicationContext(), "原始密码不正确",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Another back handler with a layout-style View signature, like onBackClick.
	 */
	public void changePawBackBtnOnClick(View view){
		this.onBackPressed();
	}

}
