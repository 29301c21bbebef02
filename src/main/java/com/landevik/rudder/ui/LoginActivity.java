/*
 * Runs the login screen: it signs the user in on a worker thread and opens the main screen on
 * success. onLoginClick shows a progress dialog and checks the network. A background thread then
 * logs in, saves the token and fetches user info, scroll pictures, children info, the circle list
 * and the first circle's details into Preferences. Any empty response posts LOGIN_FAILED to
 * handler, which runs on the UI thread, closes the dialog and either starts MainActivity or shows
 * a toast. Separately, onResume fetches the total user count on another thread and hands it to
 * countHandler through the shared totalCount field.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.UserInfo;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.LoginManager;
import com.landevik.rudder.manager.ScrollManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.util.NetUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {

	/**
	 * Created in onLoginClick and only assigned there, so handler messages assume a click has
	 * already shown it.
	 */
	private ProgressDialog pd = null;
	/**
	 * Written by the onResume worker thread just before it posts to countHandler, which reads it
	 * on the UI thread.
	 */
	private int totalCount = 0;
	
	/**
	 * Message codes that the login worker thread sends to handler.
	 */
	private final static int LOGIN_SUCCESS = 1;		//登录成功
	private final static int LOGIN_FAILED = 2;		//登录失败
	private final static int GET_COUNT = 3;		//获取服务器总人数

	/**
	 * Time in milliseconds of the last accepted login click; it starts at 0, so the first click
	 * always passes.
	 */
	private long clickTime;

	private TextView totalCountTextView;

	/**
	 * Created while the activity is constructed on the main thread, so results posted by worker
	 * threads are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				// The check covers the case where the user already dismissed the dialog, which
				// setCancelable(true) allows.
				if(pd.isShowing()){
					pd.dismiss();//loading get data finish
				}
				// Runs after the worker has stored every fetched value in Preferences and before
				// MainActivity starts.
				RudderSetting.updateSetting();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				// Finishing keeps the login screen out of the back stack once the main screen is
				// open.
				LoginActivity.this.finish();
				break;
			case LOGIN_FAILED:
				if(pd.isShowing()){
					pd.dismiss();//loading get data finish
				}
				ToastUtil.showShort(LoginActivity.this, "登录失败，请检查用户名和密码");
				break;
			}
		}
	};
	
	/**
	 * Ignores msg.what; any message redraws the label from whatever totalCount holds.
	 */
	private Handler countHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			totalCountTextView.setText("" + totalCount + "人加入");
        }
	};

	// 完全退出APP
	public void onBackPressed() {
		// Back exits the whole app through RudderApp instead of only closing this screen.
		RudderApp.exit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration with RudderApp is paired with removeActivity in onDestroy.
		RudderApp.addActivity(this);
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		totalCountTextView = (TextView) findViewById(R.id.log_count);

		checkLogin();
	}

	private void checkLogin() {
		// 判断是否注销,若是其他终端登录，则给出提示
		int logoutType = getIntent().getIntExtra("Logout", -1);
		// -1 is the default when the "Logout" extra is absent; any other value, including 0, shows
		// the notice.
		if (logoutType != -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您已在其他终端登录，如有问题，请联系管理员！");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume, so the count refreshes whenever the screen comes back into view.
		new Thread(){
			public void run() {
				totalCount = UserManager.getUserCount();
				countHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		RudderApp.removeActivity(this);
		super.onDestroy();
	}

	public void onLoginClick(View view) {
		
		// Only accepted clicks update clickTime, so taps within 3000 ms are ignored: a click at
		// 10000 is accepted, at 12500 ignored, at 13000 accepted.
		if(System.currentTimeMillis() - clickTime < 3000){
			return;
		}else{
			clickTime = System.currentTimeMillis();
		}
		
		// 显示遮罩层
		pd = ProgressDialog.show(this, "登录", "登录中，请稍候…");
		pd.setCancelable(true);

		// A state of 0 means there is no connection; the dialog is closed before returning so it
		// does not stay on screen.
		if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0) {
			if(pd.isShowing()){
				pd.dismiss();
			}
			ToastUtil.showShort(LoginActivity.this, "无网络连接，请检查网络状态");
			return;
		}

		// 获取输入框
		final String account = ((EditText) findViewById(R.id.account_input)).getText().toString();
		final String password = ((EditText) findViewById(R.id.password)).getText().toString();

		new Thread() {
			public void run() {
				// 调用登录接口
				String token = LoginManager.login(account, password);
				// A null or empty token counts as a failed login, and nothing is stored.
				if (!TextUtils.isEmpty(token)) {
					// The token is saved before any later step, so it stays in Preferences even if
					// a later fetch fails.
					Preferences.setToken(token);
					String userString = UserManager.getUserInfo(token);
					if (TextUtils.isEmpty(userString)) {
						handler.sendEmptyMessage(LOGIN_FAILED);
					} else {
						Preferences.setUserInfo(userString);

						final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

						// 解析用户信息
						UserInfo userInfo = gson.fromJson(userString, UserInfo.class);
						// Scroll pictures are fetched only when the user has a school, and
						// children info only when a user object is present; if either is missing,
						// that step is skipped and login continues.
						if (userInfo != null && userInfo.getSchool() != null) {
							// 根据用户获取滚动图片的
							String scrollString = ScrollManager.getScrollPicList(token, userInfo.getSchool().getId());
							if (TextUtils.isEmpty(scrollString)) {
								handler.sendEmptyMessage(LOGIN_FAILED);
								return;
							} else {
								Preferences.setScrollPic(scrollString);
							}
						}
						if (userInfo != null && userInfo.getUser() != null) {
							// 获取用户的子女信息
							String childString = UserManager.getUserChildrenInfo(token, String.valueOf(userInfo.getUser().getId()));
							if (TextUtils.isEmpty(childString)) {
								handler.sendEmptyMessage(LOGIN_FAILED);
								return;
							} else {
								Preferences.setChildInfo(childString);
							}
						}

						// 获取圈子列表(获取用户已加入的圈子列表)
						String circleString = UserManager.getCircleList(token);
						// The circle list is required, and an empty response fails the login.
						if (TextUtils.isEmpty(circleString)) {
							handler.sendEmptyMessage(LOGIN_FAILED);
						} else {
							Preferences.setCircleList(circleString);
							int circleId = 0; // 默认的圈子id
							int circleNum = 0;

							java.lang.reflect.Type listType = new TypeToken<LinkedList<CollectionCircles>>() {
							}.getType();
							// A null parse result is treated as zero circles.
							LinkedList<CollectionCircles> collectionBasicInformations = gson.fromJson(circleString, listType);
							if (collectionBasicInformations == null) {
								circleNum = 0;
							} else {
								circleNum = collectionBasicInformations.size();
							}
							// The first circle in the list becomes the default circle. With zero
							// circles, login still succeeds and no circle id or details are
							// stored.
							if (circleNum != 0) {
								circleId = collectionBasicInformations.get(0).getId();
								Preferences.setCircleId(circleId);
								// 获取圈子详细信息
								String circleRister = CircleManager.getCircle(token, circleId);
								if (TextUtils.isEmpty(circleRister)) {
									handler.sendEmptyMessage(LOGIN_FAILED);
									return;
								} else {
									Preferences.setRudderCircle(circleRister);
								}
							}
							
							handler.sendEmptyMessage(LOGIN_SUCCESS);//处理登录成功事件
						}
					}
				} else {
					handler.sendEmptyMessage(LOGIN_FAILED);
				}
			};
		}.start();
	}

	// 跳转到注册页面
	public void onRegisterClick(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
	}
	
	// 跳转到找回密码页面
	public void onFindPwdClick(View v) {
		startActivity(new Intent(this, FindPasswordActivity.class));
	}
}
