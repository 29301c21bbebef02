/*
 * Main screen of the app: it hosts five fragment tabs in a FragmentTabHost, changes one shared
 * title bar and "more" button per tab, and reacts to numeric status codes from a bound
 * LandevikService. onCreate runs initData (tab arrays, screen width, logout dialog), then initView
 * (tabs and the school feature popup built from RudderSetting access keys), then the course popup,
 * local picture folders and the me popup. onResume binds the service and onPause unbinds it; once
 * bound, the service's reports arrive in connectionStatusChanged, which toggles the loading bar,
 * shows tab badges, forwards events to fragments registered through onFragmentInteraction, or
 * sends the user to LoginActivity. The static frontTab holds the current tab label, or the circle
 * name on the circle tab, and onMoreClick and onTitleClick branch on it. Background threads write
 * RudderSetting and Preferences; a circle switch comes back to the UI thread through mHandler.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.landevik.rudder.R;
import com.landevik.rudder.adapter.MediaInfoAdapter;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.app.IConnectionStatusCallback;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.database.LocationProvider;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.UserInfo;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.OnlineClassManager;
import com.landevik.rudder.manager.ScrollManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.util.ClearUtils;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implements IConnectionStatusCallback so that it can receive the service's state codes, and
 * OnFragmentInteractionListener so that its tab fragments can register themselves and toggle
 * badges.
 */
public class MainActivity extends FragmentActivity implements OnFragmentInteractionListener,IConnectionStatusCallback {
	private static final int CIRCLE_SETTING_REQUEST_CODE = 2;
	/**
	 * Used twice in the course search: once as the key of the serialized media entry inside a
	 * Bundle, and once as the Intent extra key that carries that Bundle to CourseActivity.
	 */
	public static final String COURSE_CONTENT = "course_content";
	
	/* 圈子创建Activity的请求代码 */
	private final int REQUEST_CIRCLE_CREATE = 1;
	private final int REQUEST_CIRCLE_SETTING = 2;
	/**
	 * The create, setting and publish requests are started through
	 * mCircleFragment.startActivityForResult, so their results go to that fragment's
	 * onActivityResult and not to this activity.
	 */
	private final int REQUEST_PUBLISH = 3;
	/* 圈子信息Activity的请求代码 */
	private final int REQUEST_CIRCLE_INFO = 4;

	/** Fragment列表 */
	private Class fragmentList[];
	/** Fragment图标 */
	private int imageViewList[];
	/** Fragment标示 */
	private String textViewList[];
	
	/**
	 * Holds one radio button per collected circle and is rebuilt each time initCircleTitlePopup
	 * runs. Index i matches index i of RudderSetting's collection list, and the check listener
	 * relies on that to find the chosen circle's id.
	 */
	private RadioButton[] radioButtons;

	
	private FragmentTabHost tabHost;
	private LayoutInflater layoutInflater;
	private TextView titleText;
	private TextView loadingText;
	private Button moreButton;
	private ImageButton btnPublish;
	private RadioGroup circleRadioGroup;
	/**
	 * schoolPopup is built once in initView, and coursePopup and mePopup once in onCreate.
	 * circlePopup and circleTitlePopup are built again on each click. Every dismiss listener sets
	 * the window alpha back to 1, which undoes the 0.5 dimming applied when a popup is shown.
	 */
	private PopupWindow schoolPopup, circlePopup, circleTitlePopup, coursePopup, mePopup;
	/**
	 * Display width in pixels, read in initData. Each item in the school feature popup is given a
	 * quarter of this width.
	 */
	private int screenWidth;
	/**
	 * A static reference to the most recently created instance, set in initData.
	 */
	public static MainActivity mainActivity;
	/**
	 * Static and shared by every instance. It holds the tab id of the front tab, but on the circle
	 * tab it holds the current circle's name instead, so other code can only detect the circle tab
	 * by ruling out the other labels. It starts as the school label because the school tab is
	 * added first.
	 */
	private static String frontTab;
	/**
	 * The time of the last back press that showed the exit toast. A second press within 3000 ms of
	 * it exits the app.
	 */
	private long firstTime;
	/**
	 * Set to the current time when the service reports state 5.
	 */
	private long connectedTime;
	/**
	 * Built in initData. It is shown from onLogoutClick and from the quit button in the me popup.
	 */
	private Dialog alertDialogLogOUt;
	private Dialog alertDialogUserDelete;
	private RelativeLayout mainTitle;
	/**
	 * Badge views on the indicators of tabs 0, 1 and 2. Each is looked up lazily from
	 * tabHost.getTabWidget().getChildAt(i) the first time it is needed.
	 */
	public ImageView ivSchool;
	public ImageView ivMessage;
	public ImageView ivCircle;
	
	
	/**
	 * Each fragment hands itself over through an onFragmentInteraction overload and stays null
	 * until then, so most callers check for null first.
	 */
	private SchoolFragment mSchoolFragment;
	private CircleFragment mCircleFragment;
	private MessageFragment mMessageFragment;
	private MeFragment mMeFragment;
	
	/**
	 * Assigned in onServiceConnected and cleared only in onServiceDisconnected. That callback runs
	 * when the connection is lost, not when unbindService is called.
	 */
	private LandevikService messageService = null;
	private static final int REQUEST_LOGIN = 1;

	/**
	 * Checks in priority order: first the user-delete dialog, then the school popup, then the
	 * double-press exit. Because firstTime starts at 0, the first press always shows the toast.
	 * Example: a press at t=10000 stores firstTime; a press at 12500 is 2500 ms later, which is
	 * under 3000, so RudderApp.exit runs. A press at 13500 would show the toast again instead.
	 */
	@Override
	public void onBackPressed() {
		if ((alertDialogUserDelete != null) && (alertDialogUserDelete.isShowing())) {
			alertDialogUserDelete.dismiss();
		} else if ((schoolPopup != null) && (schoolPopup.isShowing())) {
			schoolPopup.dismiss();
		} else if ((System.currentTimeMillis() - firstTime) < 3000) {
			RudderApp.exit();
		} else {
			firstTime = System.currentTimeMillis();
			ToastUtil.showShort(this, R.string.main_back);
		}
	}
	
	private void bindMessageService() {
		LogUtil.i(MainActivity.class, "[SERVICE] bind");
		// The flags are distinct bits, so adding them gives the same value as OR-ing them.
		// BIND_AUTO_CREATE starts LandevikService if it is not running, and the binding is dropped
		// again in onPause.
		bindService(new Intent(this, LandevikService.class), serviceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	/**
	 * unbindService throws IllegalArgumentException when this connection is not bound, for example
	 * if binding never happened. Catching it and logging keeps onPause from crashing.
	 */
	private void unbindMessageService() {
		try {
			unbindService(serviceConnection);
			LogUtil.i(MainActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			LogUtil.e(MainActivity.class, "Service wasn't bound!");
		}
	}

	private void startLocationService() {
		LogUtil.i(MainActivity.class, "[SERVICE] start");
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// The state codes come from LandevikService through IConnectionStatusCallback. Each branch
		// shows either the loading bar or the title text, so exactly one of the two is visible
		// after any state.
		switch (connectedState) {
		case 0:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_CONNECTING");
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.main_tile_text).setVisibility(View.GONE);
			loadingText.setText("连接中...");
			break;
		case 1:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_CONNECTED");
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.main_tile_text).setVisibility(View.GONE);
			loadingText.setText("登录中...");
			// A connection with no stored token cannot log in, so the screen is replaced by
			// LoginActivity. Otherwise the bound service is asked to log in with that token.
			if (TextUtils.isEmpty(Preferences.getToken())) {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			} else {
				messageService.login();
			}
			break;
		case 2:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_CONNECTFAILED");
			// Only a toast is shown here. The loading bar and title keep whatever visibility they
			// already had.
			ToastUtil.showShort(this, "网络连接失败，请检查您的网络状态后重试！");
			break;
		case 5:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_LOGINED");
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.main_tile_text).setVisibility(View.VISIBLE);
			// This is the logged-in state: the loading bar is hidden, the title is shown, and the
			// time is recorded.
			connectedTime = System.currentTimeMillis();
			break;
		case 14:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_MESSAGE");
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.main_tile_text).setVisibility(View.VISIBLE);
			// Tab 2 hosts MessageFragment, so its badge is shown whether or not the fragment has
			// registered yet. If it has registered, it also refreshes its unread count.
			if (ivMessage == null) {
				ivMessage = (ImageView)tabHost.getTabWidget().getChildAt(2).findViewById(R.id.circle_notice_img);
			}
			ivMessage.setVisibility(View.VISIBLE);
			if (mMessageFragment != null) {
				mMessageFragment.refreshUnread();
				tabHost.getTabWidget().getChildAt(2).findViewById(R.id.circle_notice_img).setVisibility(View.VISIBLE);
			}
			break;
		case 13:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_NOTICE");
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.main_tile_text).setVisibility(View.VISIBLE);
			if (ivSchool == null) {
				ivSchool = (ImageView)tabHost.getTabWidget().getChildAt(0).findViewById(R.id.circle_notice_img);
			}
			// A reason of "43" leaves the school badge and the fragment untouched. Calling equals
			// on reason means this state needs a non-null reason.
			if (!reason.equals("43")) {
				ivSchool.setVisibility(View.VISIBLE);
			}
			if (mSchoolFragment != null && !reason.equals("43") ) {
				mSchoolFragment.refreshUnread();
				tabHost.getTabWidget().getChildAt(0).findViewById(R.id.circle_notice_img).setVisibility(View.VISIBLE);
				// Storing 0 under "xiaoyuan" makes onResume show the school badge again later.
				// onFragmentInteraction(0, false) stores 1 to clear it.
				Preferences.setCommonConfig(this, "xiaoyuan", 0);
			}
			break;
		case 6:
		case 9:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_LOGINFAILED");
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.main_tile_text).setVisibility(View.VISIBLE);
			// initData comes here before the service is bound, with nothing to log out.
			if (messageService != null) {
				messageService.logout();
			}
			// The user is always sent to login here, whether or not a service was bound.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case 7:
		case 10:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_COMMENTBACK");
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.main_tile_text).setVisibility(View.VISIBLE);
			if (!frontTab.equals(getResources().getString(R.string.main_tab_circle))) {
				if (ivCircle == null) {
					ivCircle = (ImageView)tabHost.getTabWidget().getChildAt(1).findViewById(R.id.circle_notice_img);
				}
				ivCircle.setVisibility(View.VISIBLE);
			}
			// A registered circle fragment is told about the received comment whether or not the
			// badge was shown.
			if (mCircleFragment != null) {
				mCircleFragment.circleCommentReceived();
			}
			break;
		case 11:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_KICKOFF");
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.main_tile_text).setVisibility(View.VISIBLE);
			// The token is cleared before exiting, so any later connection reaching state 1 finds
			// an empty token and goes to login. RudderApp.exit runs before LoginActivity starts,
			// and the "Logout" extra of 0 is passed to that login screen.
			Preferences.setToken(null);
			RudderApp.exit();
			
			startActivity(new Intent(this, LoginActivity.class).putExtra("Logout", 0));
			finish();
			break;
		case 15:
			LogUtil.i(MainActivity.class, "connectionStatusChanged:CONNECTION_STATE_CIRCLE_DELETE");
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.main_tile_text).setVisibility(View.VISIBLE);
			if (mCircleFragment != null) {
				mCircleFragment.initData();
			}
			// This is the same circle-tab test by elimination used in onTitleClick, but here the
			// course label is not among the excluded labels. When it passes, the title shows the
			// new current circle's name after the fragment has reloaded its data.
			if (!frontTab.equalsIgnoreCase(getString(R.string.main_tab_school)) && !frontTab.equalsIgnoreCase(getString(R.string.main_tab_class)) && !frontTab.equalsIgnoreCase(getString(R.string.main_tab_me))) {
				titleText.setText(RudderSetting.getInstance().getRudderCircle()
						.getName());
			}
			if (mSchoolFragment != null) {
				mSchoolFragment.refreshUnread();
			}
			// The school badge is set visible here even when mSchoolFragment has not registered.
			tabHost.getTabWidget().getChildAt(0).findViewById(R.id.circle_notice_img).setVisibility(View.VISIBLE);
			break;
		case 17:
			// reason must not be null here, because a switch on a null String throws
			// NullPointerException. Only "49" triggers any work; all other reasons are ignored.
			switch (reason) {
			case "49": // 图片轮播
				getScrollPic();
				break;
			default:
				break;
			}
			break;
		default:
			// Any unlisted state only logs its code and restores the title.
			LogUtil.i(MainActivity.class, "connectionStatusChanged:Others(" + connectedState + ")");
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.main_tile_text).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * On connect, it takes the service from the LandevikBinder, passing this activity (which
	 * implements IConnectionStatusCallback), and calls initConnection. Case 1 of
	 * connectionStatusChanged later uses the same reference to log in.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder rBinder) {
			messageService = ((LandevikService.LandevikBinder) rBinder)
					.getService(MainActivity.this);
			LogUtil.i(MainActivity.class, "initConnection");
			messageService.initConnection();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Android calls this only when the connection is lost unexpectedly, for example when
			// the service process dies, so this is the one place the reference is dropped.
			messageService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is registered with RudderApp before super.onCreate. RudderApp.exit
		// elsewhere relies on this registration, and onDestroy removes the entry.
		RudderApp.addActivity(this);
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);

		String messageImageDir = getApplicationContext().getExternalFilesDir(null) + "/MessageImage/";
		String pwdImageDir = getApplicationContext().getExternalFilesDir(null) + "/PWDImage/";
		String randomPicDir = getApplicationContext().getFilesDir() + "/randomPic/";
		
		// The order matters: initData fills fragmentList, the icon and label arrays and
		// screenWidth, which initView reads to build tabs and size the popup items.
		initData();
		initView();
		initCoursePopup();
		initEncodeData();
		initMePopup();
		
		// Starts the push library with the app id defined in RudderApp, using the application
		// context so that the activity is not held.
		PushManager.startWork(getApplicationContext(), 0, RudderApp.PUSH_SERVICE_APP_ID);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding happens on every resume and is matched by the unbind in onPause, so the service
		// is only bound while this screen is in front.
		bindMessageService();
		if (RudderSetting.getInstance().getAccess("NEED_POSITION") && Preferences.getGeoAvailable()) {
			startLocationService();
		}
		// "xiaoyuan" defaults to -1, is set to 0 when a school notice arrives, and is set to 1
		// once the school page reports nothing unread. Only "0" shows the tab-0 badge. Example: a
		// fresh install reads -1, which gives the string "-1", so the badge stays hidden.
		String state = Preferences.getCommonConfig(this, "xiaoyuan", -1).toString();
		if ("0".equals(state)) {
			tabHost.getTabWidget().getChildAt(0).findViewById(R.id.circle_notice_img).setVisibility(View.VISIBLE);
		} else {
			tabHost.getTabWidget().getChildAt(0).findViewById(R.id.circle_notice_img).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindMessageService();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from RudderApp's list before the platform tears it down, matching
		// the addActivity call in onCreate.
		RudderApp.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	/**
	 * A fragment calls this after the current circle is renamed, so the title shows the name
	 * stored in RudderSetting.
	 */
	@Override
	public void onFragmentInteraction(boolean nameChanged) {
		if (nameChanged) {
			titleText.setText(RudderSetting.getInstance().getRudderCircle().getName());
		}
	}
	
	/**
	 * These four overloads are how each tab fragment registers itself. The stored references are
	 * what connectionStatusChanged, mHandler and the popups use to forward events.
	 */
	public void onFragmentInteraction(CircleFragment fragment) {
		mCircleFragment = fragment;
	}
	public void onFragmentInteraction(SchoolFragment fragment) {
		mSchoolFragment = fragment;
	}
	public void onFragmentInteraction(MeFragment fragment) {
		mMeFragment = fragment;
	}
	public void onFragmentInteraction(MessageFragment fragment) {
		mMessageFragment = fragment;
	}
	
	/**
	 * pageNum picks the tab index whose badge to toggle, and type true shows the badge while false
	 * hides it. Only 0, 1 and 2 are handled; for example, pageNum 3 does nothing. Hiding the
	 * school badge also stores 1 under "xiaoyuan" so onResume keeps it hidden.
	 */
	public void onFragmentInteraction(int pageNum, boolean type) {
		if (pageNum == 0) {
			if (ivSchool == null) {
				ivSchool = (ImageView)tabHost.getTabWidget().getChildAt(0).findViewById(R.id.circle_notice_img);
			}
			if (type) {
				ivSchool.setVisibility(View.VISIBLE);
			} else {
				ivSchool.setVisibility(View.GONE);
				Preferences.setCommonConfig(this, "xiaoyuan", 1);
			}
		} else if (pageNum == 1) {
			if (ivCircle == null) {
				ivCircle = (ImageView)tabHost.getTabWidget().getChildAt(1).findViewById(R.id.circle_notice_img);
			}
			if (type) {
				ivCircle.setVisibility(View.VISIBLE);
			} else {
				ivCircle.setVisibility(View.GONE);
			}
		} else if (pageNum == 2) {
			if (ivMessage == null) {
				ivMessage = (ImageView)tabHost.getTabWidget().getChildAt(2).findViewById(R.id.circle_notice_img);
			}
			if (type) {
				ivMessage.setVisibility(View.VISIBLE);
			} else {
				ivMessage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		DisplayMetrics dm = new DisplayMetrics();
		// The width is read from the default display's metrics before initView needs it to size
		// the popup items.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		mainActivity = this;
		// The school label is the first tab id added, so it matches the tab shown on start.
		frontTab = getString(R.string.main_tab_school);
		/* 把Fragment添加到List集合里面 */
		fragmentList = new Class[] {SchoolFragment.class, CircleFragment.class, MessageFragment.class, MeFragment.class, ClassFragment.class };
		// The three arrays are parallel: index i gives the fragment class, icon and label of tab
		// i, and the label is also the tab id. So tab 2 hosts MessageFragment under the class
		// label, and tab 4 hosts ClassFragment under the course label.
		imageViewList = new int[] {R.drawable.tab_school, R.drawable.tab_circle, R.drawable.tab_class, R.drawable.tab_me, R.drawable.tab_course };
		textViewList = new String[] { getString(R.string.main_tab_school), getString(R.string.main_tab_circle), getString(R.string.main_tab_class), getString(R.string.main_tab_me), getString(R.string.main_tab_course) };
		
		// With no RudderSetting instance, the code follows the login-failure path of state 9,
		// which starts LoginActivity and finishes. No service is bound yet, which is why that case
		// checks messageService for null.
		if (RudderSetting.getInstance() == null) {
			connectionStatusChanged(9, null);
		}
		
		// The address book is refreshed on a separate thread, and only when a token is stored.
		// Nothing waits for it to finish.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(Preferences.getToken())) {
					AddressBookManager.getInstance().updateAddressBook();
				}
			}
			
		}).start();
		
		// The dialog cannot be cancelled, so the back key does not close it. The exit button
		// cancels the notification, logs out and stops LandevikService, deletes every row behind
		// LocationProvider.CONTENT_URI, clears shared preferences and returns to login. It uses
		// messageService, so the service must be bound when the button is tapped.
		alertDialogLogOUt = new AlertDialog.Builder(this).setMessage("请选择操作类型?").setCancelable(false).setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				messageService.cancelNotification();
				messageService.logout();
				MainActivity.this.stopService(new Intent(MainActivity.this, LandevikService.class));
				getContentResolver().delete(LocationProvider.CONTENT_URI, null, null);
				ClearUtils.cleanSharedPreference(MainActivity.this);
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				MainActivity.this.finish();
			}
		}).setNegativeButton("点错了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).create();

	}

	private void initView() {
		loadingText = (TextView)findViewById(R.id.loading_text);
		mainTitle = (RelativeLayout)findViewById(R.id.main_tile);
		titleText = (TextView)findViewById(R.id.main_tile_text);
		btnPublish = (ImageButton)findViewById(R.id.circle_publish);
		layoutInflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost)findViewById(R.id.tabhost);
		// FragmentTabHost needs setup with the fragment manager and content container before any
		// addTab call.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		moreButton = (Button)findViewById (R.id.main_more);
		
		// One tab is added per fragmentList entry. Its label is used as the tab id, and its
		// indicator view comes from getTabItemView with the matching index.
		for(int i = 0; i < fragmentList.length; i++) 
		{
			/* 创建Tab按钮 */
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(textViewList[i]).setIndicator(getTabItemView(i));
			/* 将Tab按钮添加进Tab选项卡中 */
			tabHost.addTab(tabSpec, fragmentList[i], null);
		}
		
		/* 监听Tab选项卡的切换 */
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// On the circle tab, when a current circle exists, frontTab becomes that circle's
				// name. A down-arrow drawable is shown on the right of the title, and the publish
				// button is shown; it starts PublishActivity through mCircleFragment so the result
				// returns to that fragment. The circle badge is cleared whether or not a circle
				// exists.
				if (tabId.equals(getResources().getString(R.string.main_tab_circle))) {
					if (RudderSetting.getInstance().getRudderCircle() != null) {
						MainActivity.frontTab = RudderSetting.getInstance().getRudderCircle().getName();
						Drawable leftdrawable = getResources().getDrawable(R.drawable.circle_down);
						// setCompoundDrawables uses the drawable's bounds as they are, so the
						// bounds are set to the intrinsic size first. Without this the arrow would
						// have empty bounds.
						leftdrawable.setBounds(0, 0, leftdrawable.getIntrinsicWidth(), leftdrawable.getIntrinsicHeight());
						titleText.setCompoundDrawables(null, null, leftdrawable, null);
						titleText.setText(frontTab);
						btnPublish.setVisibility(View.VISIBLE);
						btnPublish.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(MainActivity.this, PublishActivity.class);
								mCircleFragment.startActivityForResult(i, REQUEST_PUBLISH);
							}
						});
					}
					ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.circle_notice_img);
					iv.setVisibility(View.GONE);
				} else {
					// On every other tab, publish is hidden, frontTab takes the tab id and the
					// arrow is removed. The school, class and me tabs each clear their own badge,
					// and on the me tab the title shows the user's display name instead of the
					// label.
					btnPublish.setVisibility(View.GONE);
					MainActivity.frontTab = tabId;
					titleText.setCompoundDrawables(null, null, null, null);
					titleText.setText(frontTab);
					if (tabId.equals(getResources().getString(R.string.main_tab_school))) {
						ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.circle_notice_img);
						iv.setVisibility(View.GONE);
					} else if (tabId.equals(getResources().getString(R.string.main_tab_class))) {
						ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.circle_notice_img);
						iv.setVisibility(View.GONE);
					} else if (tabId.equals(getResources().getString(R.string.main_tab_me))) {
						if (RudderSetting.getInstance().getUserInfo() != null) {
							titleText.setText(RudderSetting.getInstance().getUserInfo().getUser().getUserShowName());
						}
						
						ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(R.id.circle_notice_img);
						iv.setVisibility(View.GONE);
					}
				}
			}
		});
		
		
		
		/* 更多面板 */
		View root = getLayoutInflater().inflate(R.layout.popup_main_more, null);
		// Builds the school feature popup. Each feature is added only when RudderSetting grants
		// its access key. layoutNums counts the items added so far: items 1 to 4 go in the first
		// row and later ones in the second. Example: with all seven granted and a 1080-pixel
		// screen, four 270-pixel items fill row one and three fill row two.
		LinearLayout firstLayout = (LinearLayout)root.findViewById(R.id.first_row_layout);
		LinearLayout secondLayout = (LinearLayout)root.findViewById(R.id.second_row_layout);
		int layoutNums = 0;
		RelativeLayout item;
		/** 安全 */
		if (RudderSetting.getInstance().getAccess("SECURITY_ACCESS")) {
			layoutNums ++;
			item = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_popup_main, null);
			item.findViewById(R.id.btn).setBackgroundResource(R.drawable.security);
			((TextView)item.findViewById(R.id.text)).setText("安全");
			item.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onSafeClick();
				}
			});
			// layoutNums is incremented before this check, so "<= 4" places the item by its
			// 1-based position.
			if (layoutNums <= 4) {
				firstLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				secondLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		/** 通知*/
		if (RudderSetting.getInstance().getAccess("ABSENCE_AUDIT")) {
			layoutNums++;
			item = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_popup_main, null);
			item.findViewById(R.id.btn).setBackgroundResource(R.drawable.tongzhi);
			((TextView)item.findViewById(R.id.text)).setText("通知");
			item.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onAuditLeaveClick();
				}
			});
			if (layoutNums <= 4) {
				firstLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				secondLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		/** 请假*/
		if (RudderSetting.getInstance().getAccess("ABSENCE_CREATE")) {
			layoutNums ++;
			item = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_popup_main, null);
			item.findViewById(R.id.btn).setBackgroundResource(R.drawable.qingjia);
			((TextView)item.findViewById(R.id.text)).setText("请假");
			item.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onLeaveClick();
				}
			});
			if(layoutNums<=4){
				firstLayout.addView(item, screenWidth/4, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				secondLayout.addView(item, screenWidth/4, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		/** 嘉许*/
		if (RudderSetting.getInstance().getAccess("VALUATIONMANAGER")) {
			layoutNums ++;
			item = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_popup_main, null);
			item.findViewById(R.id.btn).setBackgroundResource(R.drawable.jiaxv);
			((TextView)item.findViewById(R.id.text)).setText("嘉许");
			item.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					schoolPopup.dismiss();
					Intent intent = new Intent(MainActivity.this, ValuationActivity.class);
					startActivity(intent);
				}
			});
			if (layoutNums <= 4) {
				firstLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				secondLayout.addView(item, screenWidth/4, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		/** 文件审批 */
		if (RudderSetting.getInstance().getAccess("FILE_AUDIT")) {
			layoutNums ++;
			item = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_popup_main, null);
			item.findViewById(R.id.btn).setBackgroundResource(R.drawable.shenpi);
			((TextView)item.findViewById(R.id.text)).setText("审批");
			item.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onApproveClick();
				}
			});
			if (layoutNums <= 4) {
				firstLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				secondLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		/** 作业*/
		if (RudderSetting.getInstance().getAccess("HOMEWORKMANAGER")) {
			layoutNums ++;
			item = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_popup_main, null);
			item.findViewById(R.id.btn).setBackgroundResource(R.drawable.homework);
			((TextView)item.findViewById(R.id.text)).setText("作业");
			item.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onHomeworkClick();
				}
			});
			if (layoutNums <= 4) {
				firstLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				secondLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		/** 成绩*/
		if (RudderSetting.getInstance().getAccess("STUDENT_CHECK_SCORE") || RudderSetting.getInstance().getAccess("PARENT_CHECK_SCORE") || RudderSetting.getInstance().getAccess("CLASSTEACHER_CHECK_SCORE")) {
			layoutNums ++;
			item = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_popup_main, null);
			item.findViewById(R.id.btn).setBackgroundResource(R.drawable.chengji);
			((TextView)item.findViewById(R.id.text)).setText("成绩");
			item.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onScoreClick();
				}
			});
			if (layoutNums <= 4) {
				firstLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				secondLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		/** 课表*/
		if(RudderSetting.getInstance().getAccess("PARENT_CHECK_CURRICULUM") || RudderSetting.getInstance().getAccess("STUDENT_CHECK_CURRICULUM") || RudderSetting.getInstance().getAccess("CLASSTEACHER_CHECK_CURRICULUM")) {
			layoutNums ++;
			item = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_popup_main, null);
			item.findViewById(R.id.btn).setBackgroundResource(R.drawable.kebiao);
			((TextView)item.findViewById(R.id.text)).setText("课表");
			item.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onCurriculumClick();
				}
			});
			if (layoutNums <= 4) {
				firstLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				secondLayout.addView(item, screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		
		// The popup spans the full width and is focusable and outside-touchable. The empty
		// BitmapDrawable background is what lets an outside touch or the back key dismiss a
		// PopupWindow on older Android versions.
		schoolPopup = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		schoolPopup.setFocusable(true);
		schoolPopup.setOutsideTouchable(true);
		schoolPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		// The alpha is reset to 1 here because onMoreClick dims the whole window to 0.5 while this
		// popup is shown.
		schoolPopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		
	}
	
	/**
	 * The same button acts per tab. The school tab drops down the feature popup, the class tab
	 * opens contacts, the course tab shows the course search, and the me tab opens the profile.
	 * Any other frontTab, meaning the circle tab, toggles the circle menu.
	 */
	public void onMoreClick(View view) {
		if (frontTab.equalsIgnoreCase(getString(R.string.main_tab_school))) {
			// The popup drops below the title bar while the rest of the window is dimmed to half
			// opacity.
			schoolPopup.showAsDropDown(mainTitle);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.5f;
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(lp);
		} else if (frontTab.equalsIgnoreCase(getString(R.string.main_tab_class))) {
			Intent intent = new Intent(this, ContactsActivity.class);
			startActivity(intent);
		} else if (frontTab.equalsIgnoreCase(getString(R.string.main_tab_course))) {
			// The course popup fills the screen and is shown without dimming. Its dismiss listener
			// still resets the alpha to 1.
			coursePopup.showAsDropDown(mainTitle);
		} else if (frontTab.equalsIgnoreCase(getString(R.string.main_tab_me))) {
			Intent intent = new Intent(this, MyselfActivity.class);
			startActivity(intent);
		} else {
			// The circle popup is rebuilt from current RudderSetting data on each click before it
			// is shown or dismissed.
			initCirclePopup();
			if (circlePopup.isShowing()) {
				circlePopup.dismiss();
			} else {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				// The popup drops 20 pixels below the tapped button, with the window dimmed while
				// it is open.
				circlePopup.showAsDropDown(view, 0, 20);
			}
		}
	}
	
	public void onTitleClick(View view) {
		// The title popup is only used on the circle tab. Because frontTab holds the circle name
		// there, the tab is detected by ruling out every other tab label.
		if (!frontTab.equalsIgnoreCase(getString(R.string.main_tab_school))
				&& !frontTab.equalsIgnoreCase(getString(R.string.main_tab_class))
				&& !frontTab.equalsIgnoreCase(getString(R.string.main_tab_me)) && !frontTab.equalsIgnoreCase(getString(R.string.main_tab_course))) {
			initCircleTitlePopup();
			if (circleTitlePopup == null || !circleTitlePopup.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				
				int location[] = new int[2];
		        view.getLocationOnScreen(location);
		        // Measuring with 0 (UNSPECIFIED) for both dimensions gives the content's natural
		        // width before the popup has been shown.
		        circleTitlePopup.getContentView().measure(0, 0);
		        int circlePopupWidth = circleTitlePopup.getContentView().getMeasuredWidth();
				// The popup is centred under the title bar. Example: a 1080-pixel title and a
				// 400-pixel popup give an x offset of 540 - 200 = 340.
				circleTitlePopup.showAsDropDown(mainTitle, (mainTitle.getWidth() / 2) - (circlePopupWidth / 2), 0);
			} else {
				circleTitlePopup.dismiss();
			}
		}
	}
	
	/**
	 * Each of these feature handlers first dismisses schoolPopup, whose listener restores the
	 * window alpha, and then starts one activity.
	 */
	public void onSafeClick() {
		schoolPopup.dismiss();
		Intent intent = new Intent(this, SecurityActivity.class);
		startActivity(intent);
	}
	
	public void onHomeworkClick() {
		schoolPopup.dismiss();
		Intent intent = new Intent(this, HomeworkActivity.class);
		startActivity(intent);
	}
	
	public void onScoreClick() {
		schoolPopup.dismiss();
		Intent intent = new Intent(this, ScoreActivity.class);
		startActivity(intent);
	}
	
	public void onCurriculumClick() {
		schoolPopup.dismiss();
		Intent intent = new Intent(this, CurriculumActivity.class);
		startActivity(intent);
	}
	
	public void onLeaveClick() {
		schoolPopup.dismiss();
		Intent intent = new Intent(this, AbsenceInfoActivity.class);
		startActivity(intent);
	}
	
	public void onAuditLeaveClick() {
		schoolPopup.dismiss();
		Intent intent = new Intent(this, ClassNoticeActivity.class);
		startActivity(intent);;
	}
	
	public void onContactersClick() {
		schoolPopup.dismiss();
		Intent intent = new Intent(this, ContactsActivity.class);
		startActivity(intent);
	}
	
	public void onValuationClick() {
		schoolPopup.dismiss();
		Intent intent = new Intent(this, ValuationActivity.class);
		startActivity(intent);
	}
	
	public void onApproveClick() {
		schoolPopup.dismiss();
		Intent intent = new Intent(this, FileApproveActivity.class);
		startActivity(intent);
	}
	/**
	 * 返回一个TabHost选项卡对象
	 */
	private View getTabItemView(int position)  {
		// Each indicator is inflated fresh. The circle_notice_img inside it is the badge that
		// other methods find later through getTabWidget().getChildAt(i).
		View tabItemView = layoutInflater.inflate(R.layout.tab_item_view, null);
		
		/* 绑定图片 */
		ImageView imageView = (ImageView) tabItemView.findViewById(R.id.imageview);
		ImageView noticeImg = (ImageView) tabItemView.findViewById(R.id.circle_notice_img);
		imageView.setImageResource(imageViewList[position]);
		
		/* 绑定文本 */
		TextView textView = (TextView) tabItemView.findViewById(R.id.textview);
		textView.setText(textViewList[position]);
		return tabItemView;
	}
	
	private void initCirclePopup() {
		View root = getLayoutInflater().inflate(R.layout.circle_more, null);
		
		if (RudderSetting.getInstance().getRudderCircle().getCreateUserId().equals(RudderSetting.getInstance().getUserInfo().getUser().getId())) {
			root.findViewById(R.id.circle_more_setting_layout).setVisibility(View.VISIBLE);
		} else {
			root.findViewById(R.id.circle_more_setting_layout).setVisibility(View.VISIBLE);
		}
		
		// Like the school popup, it is focusable, outside-touchable and given a background, so a
		// tap outside closes it.
		circlePopup = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		circlePopup.setFocusable(true);
		circlePopup.setOutsideTouchable(true);
		circlePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		
		/* 创建和查找圈子按钮 */
		ImageButton createCircleBtn = (ImageButton)root.findViewById(R.id.circle_more_create);
		ImageButton searchCircleBtn = (ImageButton)root.findViewById(R.id.circle_more_search);
		ImageButton settingCircleBtn = (ImageButton)root.findViewById(R.id.circle_more_setting);
		final TextView settingCircleTip = (TextView)root.findViewById(R.id.circle_more_setting_tip);
		
		// The tip text is chosen from the collected circle whose id matches the current one: the
		// setting text if the logged-in user created that circle, the look-up text otherwise. With
		// no match, the layout's own text stays in place.
		List<CollectionCircles> collectionBasicInformations = RudderSetting.getInstance().getCollectionBasicInformations();
		if (collectionBasicInformations != null) {
			for (int i = 0; i< collectionBasicInformations.size(); i ++) {
				if (RudderSetting.getInstance().getCircleId() == collectionBasicInformations.get(i).getId()) {
					if (RudderSetting.getInstance().getUserInfo().getUser().getId().equals(collectionBasicInformations.get(i).getCreateUserId())) {
						settingCircleTip.setText(getResources().getString(R.string.circle_more_setting));
					} else {
						settingCircleTip.setText(getResources().getString(R.string.circle_more_look_up));
					}
				}
			}
		}
		/* 创建按钮点击事件 */
		createCircleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				circlePopup.dismiss();
				Intent intent = new Intent(MainActivity.this, CircleCreateActivity.class);
				// Starting through the fragment sends CircleCreateActivity's result to
				// mCircleFragment, which must already be registered.
				mCircleFragment.startActivityForResult(intent, REQUEST_CIRCLE_CREATE);;
			}
		});
		
		/* 查找按钮点击事件 */
		searchCircleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				circlePopup.dismiss();
				
				Intent intent = new Intent(MainActivity.this, CircleSearchActivity.class);
				startActivity(intent);
			}
		});
		
		/* 设置按钮点击事件 */
		settingCircleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				circlePopup.dismiss();
				// The branch depends on the tip text set above. The creator opens
				// CircleSettingActivity for a result; anyone else gets the fragment's circle info
				// screen, and only if the fragment is registered.
				if (settingCircleTip.getText().toString().equals(getResources().getString(R.string.circle_more_setting))) {
					Intent intent = new Intent(MainActivity.this, CircleSettingActivity.class);
					mCircleFragment.startActivityForResult(intent, REQUEST_CIRCLE_SETTING);
				} else {
					if (mCircleFragment != null) {
						mCircleFragment.startCircleInfoActivity();
					}
				}
			}
		});
		
		circlePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	private void initMePopup() {
		View root = getLayoutInflater().inflate(R.layout.popup_user_delete, null);
		
		mePopup = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button deleleBtn = (Button)root.findViewById(R.id.user_delete);
		// Each button hides the popup after opening its dialog. The delete button relies on
		// alertDialogUserDelete having been assigned.
		deleleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialogUserDelete.show();
				mePopup.dismiss();
			}
		});
		
		Button quitBtn = (Button)root.findViewById(R.id.user_quit);
		quitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialogLogOUt.show();
				mePopup.dismiss();
			}
		});
		mePopup.setFocusable(true);
		mePopup.setOutsideTouchable(true);
		mePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		mePopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	private void initCoursePopup() {
		View root = getLayoutInflater().inflate(R.layout.activity_coursemore, null);
		// The course popup covers the whole screen. The back button inside it is the only control
		// that dismisses it besides an outside touch or the back key.
		coursePopup = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		coursePopup.setFocusable(true);
		coursePopup.setOutsideTouchable(true);
		coursePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		
		ImageView backBtn = (ImageView)root.findViewById(R.id.back_btn);
		ImageButton searchBtn = (ImageButton)root.findViewById(R.id.search_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				coursePopup.dismiss();
			}
		});
		searchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The query is read from the popup's EditText on each click, and an empty query
				// does nothing.
				String searchContent = ((EditText)root.findViewById(R.id.search_text)).getText().toString();
				if ((searchContent == null) || (searchContent.equals(""))) {
					return;
				}
				// The results are read from the static OnlineClassManager.searchResult right after
				// searchMedia returns, and a new adapter wraps that list on each search.
				OnlineClassManager.searchMedia(searchContent);
				LogUtil.i(MainActivity.class, "search clicked:" + searchContent + OnlineClassManager.searchResult.size());
				MediaInfoAdapter mediainfoAdapter = new MediaInfoAdapter(MainActivity.this.getApplicationContext(), OnlineClassManager.searchResult);
				ListView resultView = (ListView)root.findViewById(R.id.searchresult_listview);
				resultView.setAdapter(mediainfoAdapter);
				mediainfoAdapter.notifyDataSetChanged();
				
				resultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bundle = new Bundle();
						
						// The tapped row's position indexes searchResult directly, so the list
						// must not change between showing and tapping. The entry is passed to
						// CourseActivity as a Serializable.
						bundle.putSerializable(COURSE_CONTENT, OnlineClassManager.searchResult.get(position));
						
						Intent intent = new Intent(getApplicationContext(), CourseActivity.class);
						intent.putExtra(COURSE_CONTENT, bundle);
						startActivity(intent);
						
					}
					
				});
			}
		});
		coursePopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	private void initCircleTitlePopup() {
		int circleNum = 0;
		View root = getLayoutInflater().inflate(R.layout.circle_select, null);
		// The root is measured up front so that its natural size is known before the popup is
		// created.
		root.measure(0, 0);
		
		circleRadioGroup = (RadioGroup)root.findViewById(R.id.circles);
		circleTitlePopup = new PopupWindow(root, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		circleTitlePopup.setFocusable(true);
		circleTitlePopup.setOutsideTouchable(true);
		circleTitlePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		circleTitlePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		
		/* 加载圈子列表 */
		List<CollectionCircles> collectionBasicInformations = RudderSetting.getInstance().getCollectionBasicInformations();
		// With no collected circles, circleNum stays 0, and the popup shows an empty radio group.
		if (collectionBasicInformations != null) {
			circleNum = collectionBasicInformations.size();
		}
		
		radioButtons = new RadioButton[circleNum];
		for (int i = 0; i < circleNum; i ++) {
			radioButtons[i] = (RadioButton)getLayoutInflater().inflate(R.layout.item_circle_select, null);
			radioButtons[i].setText(collectionBasicInformations.get(i).getName());
			circleRadioGroup.addView(radioButtons[i]);
			if (collectionBasicInformations.get(i).getId() == RudderSetting.getInstance().getCircleId()) {
				// The current circle is checked before the listener is attached, so this initial
				// check does not start a fetch.
				radioButtons[i].setChecked(true);
				radioButtons[i].setTextColor(getResources().getColor(R.color.green_dongdao));
			}
		}
		
		// A final copy of the count is needed because the anonymous listener can only read final
		// or effectively final locals.
		final int circleCount = circleNum;
		
		circleRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every button is reset to black, then the checked one is turned green. The chosen
				// circle's id is written to both RudderSetting and Preferences before the fetch.
				for (int i = 0; i < circleCount; i ++) {
					radioButtons[i].setTextColor(getResources().getColor(R.color.black));
					if (checkedId == radioButtons[i].getId()) {
						radioButtons[i].setTextColor(getResources().getColor(R.color.green_dongdao));
						RudderSetting.getInstance().setCircleId(collectionBasicInformations.get(i).getId());
						Preferences.setCircleId(collectionBasicInformations.get(i).getId());
						new Thread() {
							@Override
							public void run() {
								// The circle is fetched with the stored token off the UI thread.
								// Its JSON is saved raw, parsed with the same date pattern used
								// elsewhere, marked as followed and stored. Message 0 then hands
								// the view updates to mHandler on the UI thread. An empty reply
								// changes nothing further.
								String circleInfo = CircleManager.getCircle(Preferences.getToken(), RudderSetting.getInstance().getCircleId());
								if (!TextUtils.isEmpty(circleInfo)) {
									Preferences.setRudderCircle(circleInfo);;
									Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
									RudderCircle rudderCircle = gson.fromJson(circleInfo, RudderCircle.class);
									rudderCircle.setAttention(true);
									RudderSetting.getInstance().setRudderCircle(rudderCircle);
									mHandler.sendEmptyMessage(0);
								}
							}
						}.start();
					}
				}
			}
		});
	}
	
	private void initEncodeData() {
		// These are the same three base folders computed in onCreate. A temp subfolder is created
		// under each one, and mkdirs also creates missing parent folders.
		String appFolder1 = getApplicationContext().getExternalFilesDir(null) + "/MessageImage/";
		String appFolder2 = getApplicationContext().getExternalFilesDir(null) + "/PWDImage/";
		String appFolder3 = getApplicationContext().getFilesDir() + "/randomPic/";
		File tempFile1 = new File(appFolder1 + "temp/");
		File tempFile2 = new File(appFolder2 + "temp/");
		File tempFile3 = new File(appFolder3 + "temp/");
		if (!tempFile1.exists()) {
			tempFile1.mkdirs();
		}
		if (!tempFile2.exists()) {
			tempFile2.mkdirs();
		}
		if (!tempFile3.exists()) {
			tempFile3.mkdirs();
		}
		
		// The defaults are only written when the stored picture count is 0. Drawables random1 to
		// random5 are looked up by name at runtime and saved as full-quality JPEGs named by index.
		// Example: i = 3 writes randomPic/3.jpg. The count is then stored as 5, so later launches
		// skip this block.
		if (Preferences.getPreferenceRandomPictureNumber() == 0) {
			for (int i = 1; i <= 5; i ++) {
				Resources res = this.getResources();
				Bitmap bmp = BitmapFactory.decodeResource(res, res.getIdentifier("random"+i, "drawable", this.getPackageName()));
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(new File(appFolder3 + i + ".jpg"));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Preferences.setPreferenceRandomPictureNumber(5);
			}
			
		}
		
	}
	
	/**
	 * It takes a View parameter, the signature an XML onClick attribute requires, and only shows
	 * the logout dialog built in initData.
	 */
	public void onLogoutClick(View view) {
		alertDialogLogOUt.show();
	}
	
	// 递归删除文件夹
    public static void deleteDir(String path) {
        // Deletion is depth-first because File.delete fails on a directory that is not empty.
        // Example: for a/b/c.txt, the call on a recurses into b, deletes c.txt, deletes b, then
        // deletes a. A plain file path deletes just that file, and a missing path does nothing.
        File file = new File(path);
        if (file.exists()) {// 判断是否待删除目录是否存在
            if (file.isDirectory()) {
                // 获取目录下的所有文件
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // 取出文件夹中的文件
                    if (files[i].isDirectory()) {// 判断是否为文件夹
                    	deleteDir(files[i].getPath());
                    } else {
                        files[i].delete();
                    }
                }
            }
            file.delete();
        }
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Since this field
     * is set when the activity is constructed on the main thread, message 0 from the circle-switch
     * thread is handled on the UI thread. It closes the title popup, reloads the circle fragment
     * and retitles with the new circle.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                	if (circleTitlePopup != null && circleTitlePopup.isShowing()) {
            			circleTitlePopup.dismiss();
            		}
                	mCircleFragment.initData();
                	titleText.setText(RudderSetting.getInstance().getRudderCircle().getName());
                }
            }
        }
    };
    
    /**
     * This runs for state 17 with reason "49". On a background thread it fetches the user's info
     * with the stored token and, when a school is present, that school's scroll picture list. A
     * non-empty list is saved to Preferences. No views are touched, so no handler is needed.
     */
    private void getScrollPic() {
		new Thread() {
			public void run() {
				String token = Preferences.getToken();
				if (!TextUtils.isEmpty(token)) {
					String userString = UserManager.getUserInfo(token);
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					UserInfo userInfo = gson.fromJson(userString, UserInfo.class);
					if ((userInfo != null) && (userInfo.getSchool() != null)) {
						String scrollString = ScrollManager.getScrollPicList(token, userInfo.getSchool().getId());
						if (!TextUtils.isEmpty(scrollString)) {
							Preferences.setScrollPic(scrollString);
						}
					}
				}
			};
		}.start();
	}
    
    
}
