/*
 * Shows the list of forbidden users for the current circle and lets the user type into a search
 * field. onCreate binds the views, then initData wires the listeners and starts a worker thread.
 * That thread fetches the list with the stored token and circle id and posts the result to
 * mHandler as a Message. The handler parses the JSON with Gson into mData, shows the count in
 * blackListTip and binds BlacklistListViewAdapter to the list. The search field shows or hides the
 * clear button through a TextWatcher, and key 20 or Enter empties it.
 */
package com.landevik.rudder.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.BlacklistListViewAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.Map;

public class BlacklistActivity extends BaseActivity {

	private TextView blackListTip;

	/**
	 * Rows parsed from the server JSON; null until mHandler receives a what 1 message, after which
	 * the same list is handed to the adapter.
	 */
	private LinkedList<Map<String, Object>> mData;

	private BlacklistListViewAdapter blacklistAdapter;

	private ListView blacklistListview;

	private EditText blacklistEdit;

	private LinearLayout blacklistLayout;

	private InputMethodManager mInputMethodManager;

	private Button clearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		initView();
		// Must follow initView, because initData attaches listeners to the views found there.
		initData();
	}

	/**
	 * Looks up every view by id in activity_blacklist, so it only works after setContentView has
	 * run.
	 */
	void initView() {
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		blackListTip = (TextView) findViewById(R.id.blacklist_tip);
		blacklistListview = (ListView) this
				.findViewById(R.id.blacklist_listview);
		blacklistEdit = (EditText) this.findViewById(R.id.blacklist_search);
		blacklistLayout = (LinearLayout) this.findViewById(R.id.blacklist_other);
		clearButton = (Button) this.findViewById(R.id.button_clear);
	}

	void initData() {
		// 监听
		blacklistEdit.addTextChangedListener(blacklistTextWatcher);
		// 监听
		blacklistEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isShortcut = false;
				// Both branches consume only the key-down event and return true so the key goes no
				// further; key-up events and other keys return false and get default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& (keyCode == 20)) {
					// 按下方向键时，读取黑名单搜索栏的数据
					blacklistEdit.getText().toString();
					// 清理当前数据
					blacklistEdit.setText("");

					isShortcut = true;
				}
				else if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
					// 点击Enter 清楚editText 里面的内容
					blacklistEdit.getText().toString();
					blacklistEdit.setText("");
					
					isShortcut = true;
				}
				return isShortcut;

			}
		});

		// Tapping the area outside the search box hides the soft keyboard, using the edit field's
		// window token.
		blacklistLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						blacklistEdit.getWindowToken(), 0);
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				blacklistEdit.setText("");
			}
		});
		// 获取黑名单
		new Thread() {
			// Runs the network call off the UI thread; only the Message crosses back, via
			// mHandler.
			public void run() {

				// 从网络获取的数据
				String responseData = CircleManager.getForbiddenUsers(
						Preferences.getToken(), RudderSetting.getInstance().getCircleId());
				// 创建Message
				Message msg = new Message();
				// A null or empty reply is treated as failure: what 0 with no bundle, which the
				// handler turns into a toast.
				if (!TextUtils.isEmpty(responseData)) {
					Bundle bundle = new Bundle();
					bundle.putString("forbiddenUsers", responseData);
					// 添加数据
					msg.setData(bundle);
					// 设置msg的id，应该是msg描述type 区分向handle写数据的有哪些
					msg.what = 1;
				} else {
					msg.what = 0;
				}
				// 发送消息
				mHandler.sendMessage(msg);

			};
		}.start();
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity;
	 * handleMessage runs there and can update views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 从子线程取各种参数
			if (msg.what == 1) {
				String forbiddenUsers = msg.getData().getString(
						"forbiddenUsers");

				// 将json格式转化为LinkedList<Map<>>
				Type type = new TypeToken<LinkedList<Map<String, Object>>>() {
				}.getType();
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				mData = gson.fromJson(forbiddenUsers, type);

				// 黑名单数量：
				String blacklistNumFormat = getResources().getString(
						R.string.blacklist_tip);
				// The list size fills the placeholder in R.string.blacklist_tip, so three parsed
				// entries put 3 into the tip text.
				String finalBlacklistNum = String.format(blacklistNumFormat,
						mData.size());
				// 设置blackListTip
				blackListTip.setText(finalBlacklistNum);
				// The adapter gets both the list and the tip view, so the count label is also
				// reachable from the adapter.
				blacklistAdapter = new BlacklistListViewAdapter(
						BlacklistActivity.this, mData, blackListTip);
				blacklistListview.setAdapter(blacklistAdapter);
				blacklistListview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								LogUtil.e(BlacklistActivity.class,
										"onitemclick");
							}

						});
			} else {
				// 获取黑名单失败
				Toast.makeText(BlacklistActivity.this, "获取黑名单失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	TextWatcher blacklistTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is visible only while the field holds text; toString on the
			// editable does not return null, so in effect this is an empty-or-not test.
			if (blacklistEdit.getText().toString() == null || blacklistEdit.getText().toString().equals("")) {
				clearButton.setVisibility(View.INVISIBLE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.blacklist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here without any further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The public View-taking signature lets a layout onClick attribute call it; it simply goes
	 * back.
	 */
	public void blacklistBackBtnOnClick(View view){
		super.onBackPressed();
	}

}
