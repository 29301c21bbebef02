/*
 * Lets the user set a login name and password, then sends a registration or a password reset
 * depending on the "type" extra. onCreate binds the three EditText fields and reads userId and
 * type from the launching intent, and onCompleteBtnClick needs both. When the two passwords match,
 * a worker thread passes the password through MD5Util.getMD5Str and calls UserManager. It parses
 * the JSON reply into a string map and posts a Message to mHandler. On the main thread the handler
 * toasts the server message on failure, or on success opens LoginActivity, sets RESULT_OK and
 * finishes.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.manager.UserManager;
import com.landevik.util.MD5Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoActivity extends Activity {
	
	public String loginName;
	public String pwdFirst;
	public String pwdSecond;
	public String userId;
	public String type;
	public EditText loginNameEditText;
	public EditText pwdFirstEditText;
	public EditText pwdSecondEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if the order is
		// reversed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_complete_user_info);
		//获取控件
		initView();
		//初始化数据
		initData();
		
	}
	void initView(){
		loginNameEditText = (EditText) findViewById(R.id.complete_user_info_username_input);
		pwdFirstEditText = (EditText) findViewById(R.id.complete_user_info_pwd_input);
		pwdSecondEditText = (EditText) findViewById(R.id.complete_user_info_pwd_input_sec);
	}
	void initData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// userId is sent with either request, and type decides in onCompleteBtnClick which request
		// is sent.
		userId = bundle.getString("data");
		type = bundle.getString("type");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_complete_user_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The inputs are copied into fields so the anonymous Thread classes below can read them. Only
	 * pwdSecond is sent, which equals pwdFirst once the check passes. If type is neither
	 * "register" nor "findpassword", nothing is sent and the user gets no feedback.
	 */
	public void onCompleteBtnClick(View v){
		loginName = loginNameEditText.getText().toString();
		pwdFirst = pwdFirstEditText.getText().toString();
		pwdSecond = pwdSecondEditText.getText().toString();
		if(!pwdFirst.equals(pwdSecond)){
			Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			if("register".equals(type)){
				new Thread() {
					@Override
					public void run() {
						String response = UserManager.saveRegister(userId,loginName,MD5Util.getMD5Str(pwdSecond));
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, String>>() {
						}.getType();
						Map<String, String> responseAll = new HashMap<String, String>();
						responseAll = gson.fromJson(response, type);
						// Gson returns null for a null or empty response, so the map may be null.
						// Both values then stay null and the reply takes the what = 0 branch.
						String responseCode = responseAll == null ? null : responseAll.get("code");
						String responseMessage = responseAll == null ? null : responseAll.get("message");

						// Only the exact string "200" counts as success; a missing code or any
						// other value posts what = 0 with whatever message the server sent.
						if ("200".equals(responseCode)) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("message", responseMessage);
							msg.setData(bundle);
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("message", responseMessage);
							msg.setData(bundle);
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					}
				}.start();
			}else if("findpassword".equals(type)){
				new Thread() {
					@Override
					public void run() {
						String response = UserManager.doResetPassword(MD5Util.getMD5Str(pwdSecond), userId);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, String>>() {
						}.getType();
						Map<String, String> responseAll = new HashMap<String, String>();
						responseAll = gson.fromJson(response, type);
						String responseCode = responseAll == null ? null : responseAll.get("code");
						String responseMessage = responseAll == null ? null : responseAll.get("message");

						if ("200".equals(responseCode)) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("message", responseMessage);
							msg.setData(bundle);
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("message", responseMessage);
							msg.setData(bundle);
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					}
				}.start();
			}
		}
	}
	/**
	 * Created while the activity is built on the main thread, so it binds to the main Looper.
	 * handleMessage therefore runs where Toasts and startActivity can be called, even though the
	 * messages come from worker threads.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("message");
			switch (msg.what) {
			case 0:
				// A null message, as after an unparsable reply, shows no toast at all.
				if (message != null && !TextUtils.isEmpty(message)) {
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				Toast.makeText(CompleteUserInfoActivity.this.getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(CompleteUserInfoActivity.this, LoginActivity.class);
				startActivity(intent);
				// The result is put on the intent this activity was started with, and the caller
				// reads "type" = 1 from it in onActivityResult.
				Intent intentResult = CompleteUserInfoActivity.this.getIntent();
				intentResult.putExtra("type",1);
				CompleteUserInfoActivity.this.setResult(RESULT_OK, intentResult);
				CompleteUserInfoActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
