/*
 * Shows one contact's profile from the ContactInformation passed in the launching Intent, and lets
 * the user edit the remark, move the contact to another group, delete it, start a chat, open the
 * personal space or send a friend request. onCreate binds the views through inite(). onResume runs
 * initData() on every return to reload the contact from the Intent and AddressBookManager, then
 * fills in the group row and remark. Remark updates and deletions run on plain threads and report
 * back through two Handlers on the main thread, which update the views and the shared rudderUser.
 * Results from the more, move-group and add-friend screens arrive in onActivityResult, and
 * onBackPressed returns the new display name when the remark changed.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;
import com.landevik.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserInfoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Extra key for the serialized ContactInformation; the same key is used when passing the
	 * contact on to MyselfMoreActivity and MyselfMoveGroupActivity.
	 */
	public static final String USER_INFO = "userinfo";

	public static final String GROUP_INFO = "groupInfo";

	/**
	 * Only the presence of this extra is checked; its value is never read.
	 */
	public static final String HAVE_GROUP = "haveGroup";
	
	// 判断是否从好友列表到组列表更改的变量
	private boolean GROUP_MOVE;

	// 判断是否更改别名
	private boolean NAME_CHANGED;

	private boolean REMARK_CHANGED;
	/**
	 * Combined with the friend check in initData, it chooses the button layout: a non-friend
	 * opened with this extra gets the add button but no reason box.
	 */
	private boolean haveGroup;

	private ContactInformation rudderUser;
	private String sex;
	private String address;
	private String sign;

	private List<ContactInformation> contactsList;

	private String activityType;

	private Bitmap icon;

	private TextView tv_title;

	private TextView nameTextView;
	private AlertDialog changeDialog;
	private TextView usernameTextView;
	private TextView sexTextView;
	private TextView addressTextView;
	private ImageView iconImageView;
	private EditText et_text;
	private Button btn_change, btn_cancel_name;
	private Button sendMessageBtn;
	private Button personalSpaceBtn;
	private Button addContactBtn;
	private EditText reasonEditText;
	private TextView signTextView;
	private TextView tv_more;
	private AlertDialog deleteDialog;
	private TextView tv_delete;
	private TextView tv_groupname;
	private Button btn_delete, btn_cancel;
	/**
	 * Holds whether AddressBookManager lists userId as a friend; it is recomputed on each initData
	 * call.
	 */
	private boolean flag;
	private Integer userId;
	private RelativeLayout ll_remark;
	private RelativeLayout ll_group;
	private TextView tv_group_content;
	private TextView tv_remark_content;
	/**
	 * Holds the last confirmed remark, and is never null after onResume. The dialog text is
	 * compared with it to skip unchanged edits, and it is put back into tv_remark_content when the
	 * server rejects a change.
	 */
	private String remarkBefore;
	/**
	 * Holds the group id last returned by a group screen; it is 0 when the result carries no
	 * "groupId" extra.
	 */
	private int groupId;

	// 跳转是否有Extra返回的标记
	private static final int REQUEST_MOVE_GROUP = 0;
	// 从好友列表中跳转到组列表中Activity结果Code
	private static final int RESULT_GROUP_MOVE = 2;
	// 更改备注Code
	private static final int RESULT_NAME_CHANGE = 3;
	// 更改备注并且把列表移动的Code
	private static final int RESULT_NAME_CHANGE_GROUP_MOVE = 4;
	// 更改备注失败
	private static final int RESULT_REMARK_FAILED = 5;

	private Intent intent;

	private ProgressDialog dialog;
	/**
	 * The what-code the deletion thread sends; the handler ignores it and decides only from
	 * isDelete.
	 */
	private static final int DELETE_SECCESS = 1;

	private String TAG=MyselfMoreActivity.class.getSimpleName();
	
	private ContactsGroupInfo groupInfo;

	private DisplayImageOptions options;
	private int groupIdCur;
	/**
	 * Popup with the enlarged portrait; initData rebuilds it on every resume.
	 */
	private PopupWindow headShowPopup;
	
	//回调结果码 添加好友
	public static final int RESULT_ADD_FRIEND = 9990;//完成并退出整个添加流程
	
	/**
	 * activityType must be read before inite(), because inite picks the title from it. The tv_more
	 * listener is set after inite because tv_more is bound there. The more screen is started with
	 * REQUEST_MOVE_GROUP, so its codes 2 to 4 reach the first branch of onActivityResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		intent = getIntent();
		activityType = intent.getStringExtra("activityType");

		inite();

		tv_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,MyselfMoreActivity.class);
				intent.putExtra(USER_INFO, rudderUser);
				intent.putExtra(GROUP_INFO, groupInfo);
				startActivityForResult(intent, REQUEST_MOVE_GROUP);

			}
		});

	}

	/**
	 * Written by the deletion thread before it posts its message, and read by the handler only
	 * after that message arrives.
	 */
	private boolean isDelete = false;
	/**
	 * //点击删除联系人好友的方法
	 */
	private Handler handler = new Handler() {
		// On success it removes the contact's chat rows from ChatProvider using a selection such
		// as "user_id=42" for id 42, then closes the screen. The progress dialog is cancelled in
		// both outcomes.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isDelete) {
				String selection = "user_id="
						+ rudderUser.getId();
				getContentResolver().delete(ChatProvider.CONTENT_URI, selection,
						null);
				ToastUtil.showShort(UserInfoActivity.this, "删除成功");
				finish();
			} else {
				ToastUtil.showShort(UserInfoActivity.this, "删除失败");
			}
			if (dialog != null) {
				dialog.cancel();
			}
		}
	};

	/**
	 * Requires the USER_INFO extra, because everything after the extras dereferences rudderUser
	 * without checks. The four-way branch sets the buttons: your own profile hides more, reason
	 * and add; a non-friend without a group shows add and reason; a non-friend with a group shows
	 * add only; a friend hides reason and add.
	 */
	private void initData() {
		if (intent.hasExtra(USER_INFO)) {
			rudderUser = (ContactInformation) intent.getSerializableExtra(USER_INFO);
		}
		if (intent.hasExtra(GROUP_INFO)) {
			groupInfo = (ContactsGroupInfo) intent
					.getSerializableExtra(GROUP_INFO);
		}
		if (intent.hasExtra(HAVE_GROUP)) {
			haveGroup = true;
		} 
		UniversalImageLoadTool.disCirclePlay(rudderUser.getPortrait(), iconImageView, R.drawable.default_circle_icon, this);
		initHeadShowPopupWindow(rudderUser.getPortrait());
		iconImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(headShowPopup!=null&&headShowPopup.isShowing()){
					headShowPopup.dismiss();
				}else{
					// The window is made fully transparent behind the popup; the popup's dismiss
					// listener sets alpha back to 1.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0f;
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.MATCH_PARENT;
					getWindow().setAttributes(lp);
					int width=getWindowManager().getDefaultDisplay().getWidth();
					int height=getWindowManager().getDefaultDisplay().getHeight();
					// The image is a square whose side equals the screen width, so this offset
					// centres it vertically. On a 1080x1920 screen the offset is -960-540 = -1500,
					// placing the top at 420 and the centre at 960.
					headShowPopup.showAsDropDown(getWindow().getDecorView(), 0, (-height/2-width/2));					
				}
			}

		});
		icon = intent.getParcelableExtra("icon");
		contactsList = AddressBookManager.getInstance().getContactList();

		// Gender "0" shows 女. Any other value, including null, shows 男.
		if ("0".equals(rudderUser.getGender() )) {
			sex = "女";
		} else {
			sex = "男";
		}
		address = rudderUser.getAddress();
		nameTextView.setText(rudderUser.getPersonalShowname());
		usernameTextView.setText(rudderUser.getUsername());
		userId = rudderUser.getId();
		flag =  AddressBookManager.getInstance().isFriend(userId);

		// Compares the contact's id with the logged-in user's id from RudderSetting to detect your
		// own profile.
		if (userId.equals(RudderSetting.getInstance().getUserInfo().getUser().getId())) {
			tv_more.setVisibility(View.INVISIBLE);
			reasonEditText.setVisibility(View.INVISIBLE);
			addContactBtn.setVisibility(View.GONE);
		} else if (!flag && !haveGroup) {
			sendMessageBtn.setVisibility(View.GONE);
			personalSpaceBtn.setVisibility(View.GONE);
			addContactBtn.setVisibility(View.VISIBLE);
			tv_more.setVisibility(View.INVISIBLE);
			reasonEditText.setVisibility(View.VISIBLE);
		} else if (!flag && haveGroup) {
			sendMessageBtn.setVisibility(View.GONE);
			personalSpaceBtn.setVisibility(View.GONE);
			addContactBtn.setVisibility(View.VISIBLE);
			tv_more.setVisibility(View.INVISIBLE);
			reasonEditText.setVisibility(View.INVISIBLE);
		} else {
			reasonEditText.setVisibility(View.INVISIBLE);
			addContactBtn.setVisibility(View.GONE);
		}

		sign = rudderUser.getSign();

		if (!TextUtils.isEmpty(sex)) {
			sexTextView.setText(sex);
		} else {
			sexTextView.setText("");
		}
		// A null or empty address or signature is shown as blank text.
		if (!TextUtils.isEmpty(address)) {
			addressTextView.setText(address);
		} else {
			addressTextView.setText("");
		}
		// A bitmap passed in the "icon" extra replaces the portrait loaded from its URL.
		if (intent.getParcelableExtra("icon") != null) {
			iconImageView.setImageBitmap(icon);
		}
		if (!TextUtils.isEmpty(sign)) {
			signTextView.setText(sign);
		} else {
			signTextView.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		initData();

		// The group row and delete entry are shown only when the contact's group matches a listed
		// group whose type is not "0"; a matching type-"0" group hides both. If no group matches,
		// visibility stays as it already was.
		if (rudderUser.getContactGroupId() != null) {
			List<ContactsGroupInfo> contactsGroupList = AddressBookManager.getInstance().getContactGroupList();
			for (ContactsGroupInfo contactsGroupInfo : contactsGroupList) {
				if (contactsGroupInfo.getId() == rudderUser
						.getContactGroupId().intValue()) {
					if(contactsGroupInfo.getType().equals("0"))
					{
						ll_group.setVisibility(View.GONE);
						tv_delete.setVisibility(View.GONE);
					}else
					{
						ll_group.setVisibility(View.VISIBLE);
						tv_delete.setVisibility(View.VISIBLE);
						tv_group_content.setText(contactsGroupInfo.getName());
					}
				}
			}
		} else
		{
			ll_group.setVisibility(View.GONE);
			tv_delete.setVisibility(View.GONE);
		}

		tv_remark_content.setText(rudderUser.getRemark());
		// 用于存放以前的备注名字，用来与更改后的用于判断是否是没改或者改后为空
		remarkBefore = rudderUser.getRemark();
		// A null remark is normalised to empty text so the dialog's equals check cannot fail on
		// null.
		if (remarkBefore == null) {
			remarkBefore = "";
		}
	}

	private void inite() {
		// These options serve only the enlarged-portrait popup: the launcher icon appears for an
		// empty or failed URI, and images are cached in memory and on disk.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).build();

		nameTextView = (TextView) findViewById(R.id.user_info_name);
		usernameTextView = (TextView) findViewById(R.id.user_info_username);
		sexTextView = (TextView) findViewById(R.id.user_info_sex);
		addressTextView = (TextView) findViewById(R.id.user_info_address);
		iconImageView = (ImageView) findViewById(R.id.user_info_head);
		sendMessageBtn = (Button) findViewById(R.id.user_info_send_message_btn);
		personalSpaceBtn = (Button) findViewById(R.id.personal_space);
		addContactBtn = (Button) findViewById(R.id.user_info_add_contact_btn);
		reasonEditText = (EditText) findViewById(R.id.user_info_edit_text);
		signTextView = (TextView) findViewById(R.id.user_info_sign);
		tv_more = (TextView) findViewById(R.id.tv_more);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// The title reads 添加好友 only when activityType equals AddMoreActivity's simple name;
		// otherwise it reads 个人信息.
		if(AddMoreActivity.class.getSimpleName().equals(activityType)){
			tvTitle.setText("添加好友");
		}else {
			tvTitle.setText("个人信息");
		}
		ll_remark = (RelativeLayout) findViewById(R.id.ll_remark);
		ll_group = (RelativeLayout) findViewById(R.id.ll_group);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_group_content = (TextView) findViewById(R.id.tv_group_content);
		tv_remark_content = (TextView) findViewById(R.id.tv_remark_content);

		// One ProgressDialog is reused for every deletion.
		dialog = new ProgressDialog(this);

		tv_delete.setOnClickListener(this);
		ll_remark.setOnClickListener(this);
		ll_group.setOnClickListener(this);
	}

	/**
	 * Builds the remark dialog on the first call only and caches its widgets without showing it;
	 * onClick fills in the text, wires the buttons and shows it.
	 */
	private void showChangeDialog() {
		if (changeDialog == null) {
			LayoutInflater lf = (LayoutInflater) UserInfoActivity.this
					.getSystemService(UserInfoActivity.this.LAYOUT_INFLATER_SERVICE);
			View view = lf.inflate(R.layout.dialog_contact_changegroup, null);
			btn_change = (Button) view.findViewById(R.id.btn_change);
			btn_cancel_name = (Button) view.findViewById(R.id.btn_cancel);
			et_text = (EditText) view.findViewById(R.id.et_text);
			tv_title = (TextView) view.findViewById(R.id.title);
			changeDialog = new AlertDialog.Builder(this).create();
			changeDialog.setView(view, -10, 0, 0, 0);
		}
	}

	/**
	 * The dialog is built once, but both listeners are set again on every call so they capture the
	 * contactInfo passed this time.
	 */
	private void showDeleteDialog(final ContactInformation contactInfo) {
		if (deleteDialog == null) {
			LayoutInflater lf = (LayoutInflater) UserInfoActivity.this
					.getSystemService(UserInfoActivity.this.LAYOUT_INFLATER_SERVICE);
			View view = lf.inflate(R.layout.dialog_contact_deletegroup, null);
			btn_delete = (Button) view.findViewById(R.id.btn_delete);
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			tv_groupname = (TextView) view.findViewById(R.id.tv_groupname);
			deleteDialog = new AlertDialog.Builder(this).create();
			deleteDialog.setView(view, 0, 0, 0, 0);
		}
		tv_groupname.setText("确定删除" + contactInfo.getNickname()
				+ "吗？同时会将我从对方的列表中删除");

		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				Log.e(TAG, contactInfo.getId()+ "conactId:");
				deleteGroup(contactInfo);
			}

		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}

		});

		deleteDialog.show();

	}

	/**
	 * A network state of 0 aborts with a toast. Otherwise the thread calls deleteContact,
	 * refreshes the address book whatever the outcome, and posts to handler, which reads isDelete.
	 */
	private void deleteGroup(final ContactInformation contactInfo) {
		Log.v(TAG, "删除：" + contactInfo.getNickname());

		if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0) {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			dialog.setMessage("正在删除，请稍后...");
			dialog.show();
			new Thread() {
				public void run() {
					isDelete = AddressBookManager.getInstance().deleteContact(
							Preferences.getToken(), contactInfo.getId());
					AddressBookManager.getInstance().updateAddressBook();
					Message msg = new Message();
					msg.what = DELETE_SECCESS;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_remark:
			// 备注
			showChangeDialog();
			// The filter is set before setText, and TextView applies filters to setText as well,
			// so a prefilled remark longer than six characters is cut to six.
			InputFilter[] filters = {new InputFilter.LengthFilter(6)};
			et_text.setFilters(filters);
			et_text.setText(tv_remark_content.getText());
			tv_title.setText("请输入备注");
			btn_change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeDialog.dismiss();
					// No request is sent when the text equals remarkBefore. The label is updated
					// before the server answers and is reverted by RESULT_REMARK_FAILED.
					if (!remarkBefore.equals(et_text.getText().toString())) {
						tv_remark_content.setText(et_text.getText().toString());
						REMARK_CHANGED = true;
						// 直接发送
						new Thread() {
							public void run() {
								String responseCode = AddressBookManager
										.getInstance().setRemark(
												Preferences.getToken(),
												rudderUser.getId().toString(),
												et_text.getText().toString());
								// Only the response code "200" counts as success. The address book
								// is refreshed and remarkBefore is updated on this thread, then
								// the remark is posted to mHandler.
								if ("200".equals(responseCode)) {
									AddressBookManager.getInstance().updateAddressBook();
									LogUtil.e(AddressBookManager.class, "设置备注成功");
									remarkBefore = et_text.getText().toString();
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("remark", remarkBefore);
									msg.setData(bundle);
									msg.what = RESULT_NAME_CHANGE;
									mHandler.sendMessage(msg);
								} else {
									LogUtil.e(AddressBookManager.class, "设置备注失败");
									mHandler.sendEmptyMessage(RESULT_REMARK_FAILED);
								}
							}
						}.start();
					}
				}
			});
			btn_cancel_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeDialog.dismiss();
				}
			});
			changeDialog.show();
			break;
		case R.id.ll_group:
			// Uses the same request code as the more screen, so group-move results from either
			// screen share the handling in onActivityResult.
			Intent intent = new Intent(this,MyselfMoveGroupActivity.class);
			intent.putExtra(USER_INFO, rudderUser);
			startActivityForResult(intent, REQUEST_MOVE_GROUP);
			break;
		case R.id.tv_delete:
			if (rudderUser != null) {
				showDeleteDialog(rudderUser);
			}
			break;
		}
	}

	/**
	 * For RESULT_NAME_CHANGE, a non-empty remark "Tom" with nickname "tom88" shows
	 * "Tom(昵称：tom88)"; an empty remark clears it and shows the nickname alone. Either case sets
	 * NAME_CHANGED so onBackPressed returns the name. Codes 1, 0 and -1 show the result of sending
	 * a friend request.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RESULT_NAME_CHANGE:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String remark = bundle.getString("remark");
					if (!TextUtils.isEmpty(remark)) {
						nameTextView.setText(remark + "(昵称："
								+ rudderUser.getNickname() + ")");
						rudderUser.setRemark(remark);
					} else {
						nameTextView.setText(rudderUser.getNickname());
						rudderUser.setRemark(null);
					}
					NAME_CHANGED = true;
				}
				break;

			case RESULT_REMARK_FAILED:
				tv_remark_content.setText(remarkBefore);
				Toast.makeText(UserInfoActivity.this, "设置备注失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 1:
				Toast.makeText(UserInfoActivity.this, "发送请求成功", Toast.LENGTH_SHORT).show();
				break;
				
			case 0:
				Toast.makeText(UserInfoActivity.this, "发送请求失败", Toast.LENGTH_SHORT).show();
				break;
				
			case -1:
				Toast.makeText(UserInfoActivity.this, "已发送过请求", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * The image height is set to the screen width, which makes a square. Tapping the image or
	 * outside the popup dismisses it; the background drawable lets outside touches reach the
	 * popup.
	 */
	private void initHeadShowPopupWindow(String portrait) {
		View root = getLayoutInflater().inflate(R.layout.popup_photo_show, null);
		headShowPopup = new PopupWindow(root, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		headShowPopup.setFocusable(true);
		ImageView head = (ImageView) root.findViewById(R.id.head_show);
		head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(headShowPopup!=null&&headShowPopup.isShowing()){
					headShowPopup.dismiss();
				}
			}
		});
		ViewGroup.LayoutParams para = head.getLayoutParams();
		int width=getWindowManager().getDefaultDisplay().getWidth();
		para.height = width;
		head.setLayoutParams(para);
		
		ImageLoader.getInstance().displayImage(portrait, head, options);
		headShowPopup.setOutsideTouchable(true);
		headShowPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		headShowPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Calls the superclass directly, so the overridden onBackPressed is skipped and no changed
	 * name is returned.
	 */
	public void userInfoBackBtnOnClick(View v) {
		super.onBackPressed();
	}

	/**
	 * Passes the user id as a string and "UserInfoActivity" as the type, then closes this screen.
	 */
	public void personalSpaceOnClick(View v){
		Intent intent = new Intent(this, PersonalSpaceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userId",String.valueOf(userId));
		bundle.putString("type", "UserInfoActivity");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	public void userInfoSendMessageOnClick(View v){

		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("CHAT_USER_INFOR", rudderUser);
		startActivity(intent);
		finish();
	}

	/**
	 * The request code RESULT_ADD_FRIEND lets onActivityResult close this screen when the add flow
	 * reports "success".
	 */
	public void userInfoAddContactOnClick(View v){
		Intent intent = new Intent(this, AddFriendToContactsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("rudderUser", rudderUser);
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_ADD_FRIEND);
	}

	/**
	 * ActivityResult处理
	 *  
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 2 applies only the group, 3 only the remark, and 4 both. The remark is pushed
		// through mHandler.handleMessage directly, so the label updates at once on the main
		// thread.
		if (requestCode == REQUEST_MOVE_GROUP && resultCode >= RESULT_GROUP_MOVE && resultCode <= RESULT_NAME_CHANGE_GROUP_MOVE) {
			// 更多 answers 2 (group), 3 (remark) or 4 (both)
			if (resultCode != RESULT_NAME_CHANGE) {
				groupId = data.getIntExtra("groupId", 0);
				rudderUser.setContactGroupId(Integer.valueOf(groupId));
				GROUP_MOVE = true;
			}
			if (resultCode != RESULT_GROUP_MOVE) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("remark", String.valueOf(data.getCharSequenceExtra("remark")));
				msg.setData(bundle);
				msg.what = RESULT_NAME_CHANGE;
				mHandler.handleMessage(msg);
			}
		} else if (resultCode != RESULT_OK) {
			LogUtil.e(UserInfoActivity.class, "ActivityResult resultCode error");
		} else {
			// A RESULT_OK from the group screen carries groupName and groupId; an empty name
			// leaves the group unchanged.
			if (requestCode == REQUEST_MOVE_GROUP) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String groupName = bundle.getString("groupName");
					if (!TextUtils.isEmpty(groupName)) {
						tv_group_content.setText(groupName);
						groupId = bundle.getInt("groupId");
						rudderUser.setContactGroupId(Integer.valueOf(groupId));
						GROUP_MOVE = true;
					}
				}
			}
			
			// Expects a "type" extra on every RESULT_OK from the add-friend screen.
			if(requestCode == RESULT_ADD_FRIEND&&data.getStringExtra("type").equals("success")){
				finish();
			}
		}
	}

	/**
	 * 按back键返回时将修改结果带回
	 */
	@Override
	public void onBackPressed() {
		// When the remark changed, the shown name is returned under "name" with RESULT_OK, reusing
		// the launching Intent.
		if (NAME_CHANGED) {

			Intent intent = getIntent();
			intent.putExtra("name", nameTextView.getText());
			setResult(RESULT_OK, intent);
			finish();

		} else {
			super.onBackPressed();
		}
	}
}
