/*
 * Checks a user's name and ID number against the server and, if they are accepted, opens
 * PhoneIdentityActivity as the next step of registration. A worker thread calls
 * UserManager.verification, parses the JSON reply into a string map and passes the outcome to
 * mHandler as what 1 (accepted, with message and data) or what 0 (a message to toast). When
 * PhoneIdentityActivity returns RESULT_OK with extra "type" equal to 1, this activity finishes.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.manager.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 验证身份
 * 跳转至PhoneIdentityActivity
 */
public class RegisterActivity extends Activity{
	private TextView count;
	private EditText nameEditText;
	private EditText idEditText;
	public String name;
	public String id;
	/**
	 * Request code for PhoneIdentityActivity, checked again in onActivityResult.
	 */
	private int RESULT = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		nameEditText = (EditText)findViewById(R.id.register_name_input);
		idEditText = (EditText)findViewById(R.id.register_id_input);

		count = (TextView)findViewById(R.id.log_count);
	}
	
	/**
	 * 点击下一步
	 * @param view
	 */
	public void onRegisterClick(View view) {
		// The inputs are copied into fields on the UI thread so the worker thread reads plain
		// strings, not the views.
		name = nameEditText.getText().toString();
		id = idEditText.getText().toString();
		
		new Thread() {
			public void run() {
				try {
					// 调用服务器进行身份验证
					String response = UserManager.verification(name, id);
					Gson gson = new Gson();
					Type typeOfMap = new TypeToken<Map<String, String>>() {
					}.getType();
					Map<String, String> responseAll = new HashMap<String, String>();
					responseAll = gson.fromJson(response, typeOfMap);
					String responseCode = responseAll.get("code");
					String responseMessage = responseAll.get("message");
					String responseData = responseAll.get("data");
					// Only the string code "200" counts as accepted; any other code sends the
					// server's message to be shown as a toast.
					if (responseCode.equals("200")) {
						// 跳转至正确页面
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("message", responseMessage);
						bundle.putString("data",responseData);
						msg.setData(bundle);
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						//跳转至错误页面，并显示错误提示
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("message", responseMessage);
						msg.setData(bundle);
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception in the call or in reading the parsed map, such as a missing
					// code, is reported as a generic retry message.
					e.printStackTrace();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("message", "身份验证失败，请重试");
					msg.setData(bundle);
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Created on the UI thread with the activity, so handleMessage can start activities and show
	 * toasts.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			if (msg.what == 1) {
				/*
				 * 跳转至手机验证界面
				 */
				String message = bundle.getString("message");
				String data = bundle.getString("data");
				Intent intent = new Intent( RegisterActivity.this,
						PhoneIdentityActivity.class);
				// The incoming bundle is reused as the extras, with type "register" added to tell
				// PhoneIdentityActivity which flow started it.
				bundle.putString("message", message);
				bundle.putString("data",data);
				bundle.putString("type","register");
				intent.putExtras(bundle);
				startActivityForResult(intent,RESULT);
			} else if (msg.what == 0) {
				String message = bundle.getString("message");
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}
		};		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:
				/*
				 * 如果是返回码为RESULT并且Intent返回为1，代表注册成功
				 * 完成该ACTIVITY，回到登录界面
				 *
				 */
				if ((requestCode == RESULT) && (1 == data.getExtras().getInt("type"))){
					this.finish();
				}
			default:
				break;
		}
	}
}
