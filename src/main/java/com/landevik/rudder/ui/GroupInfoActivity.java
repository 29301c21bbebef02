/*
 * Shows one group's details and lets the user change its members, description and labels, or leave
 * the group (or dissolve it, for its creator). onCreate resolves the group from the intent, works
 * out whether the logged-in user created it and starts a worker thread that fetches the server
 * copy and the member list. Worker threads report back to the main-thread handler by message code:
 * INIT builds the view, 2 refreshes after a membership change, 1 closes after a successful exit
 * and 0 reports failure. Membership edits arrive from the contact picker and are diffed against
 * beforeContactIdList, the last confirmed set of member ids.
 */
package com.landevik.rudder.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.GroupMemberAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.entity.RudderGroup;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.GroupMemberManager;
import com.landevik.rudder.view.GroupPortraitView;
import com.landevik.rudder.view.NoScrollGridView;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoActivity extends BaseActivity {

	/**
	 * Intent extra key for a serialized GroupInfo; when it is absent, onCreate falls back to the
	 * int extra "groupId" and looks the group up in AddressBookManager.
	 */
	public static final String GROUP_INFO = "groupInfo"; //组的id
	public static final int PERSON_REQUEST_CODE = 0; //返回参数
	private static final int LABLE_REQUEST_CODE = 1; //返回参数
	/**
	 * Handler message code: puts memberList into the adapter and redraws the grid.
	 */
	public static int GET_MESSAGE_LIST = 17; //获取信息列表的标志
	/**
	 * Handler message code sent by initData's worker thread once groupInfo and memberList are
	 * loaded.
	 */
	public static int INIT = 18; //刚进入该界面初始化
	private GroupInfo basicGroupInfo; //群组信息
	private Button exitBtn; //退出群组按钮
	/**
	 * Member ids currently selected: a copy of the baseline after INIT, then replaced by the full
	 * list the picker returns.
	 */
	private ArrayList<Integer> contactIdList; //请求返回的id列表
	private ArrayList<Integer> addContactIdList; //新增成员id列表
	private ArrayList<Integer> deleteContactIdList; //删除的成员id列表
	/**
	 * Baseline of confirmed member ids: filled on INIT and replaced by the update snapshot on
	 * message 2, so each edit is diffed against what the server last accepted.
	 */
	private ArrayList<Integer> beforeContactIdList; //之前的id列表
	private GroupMemberAdapter groupMemberAdapter; //组成员？
	private GroupMemberManager memberManager; //组成员管理
	private RudderGroup groupInfo; //组信息
	private List<ContactInformation> memberList; //联系人信息
	private GroupPortraitView portraitView; //圆圈？
	private TextView groupLabel; //群组标签
	private TextView groupDes; //群组描述
	private ProgressDialog dialog;
	private Gson gson;
	/**
	 * True only when the logged-in user's id equals the group's creator id; it makes the exit
	 * button dissolve the group, adds the id -1 placeholder member and enables editing of the
	 * description and labels.
	 */
	private boolean isMyGroup = false; //是否创建组？
	private String dialogStr = "正在退出，请稍后...";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);

		contactIdList = new ArrayList<Integer>();
		addContactIdList = new ArrayList<Integer>();
		deleteContactIdList = new ArrayList<Integer>();
		beforeContactIdList = new ArrayList<Integer>();

		dialog = new ProgressDialog(this);
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		Intent intent = getIntent();
		//初始組信息。获取导航栏处点击的item对应的组信息
		try {
			// A bad payload makes the cast throw; finish() does not end onCreate, so execution
			// continues with basicGroupInfo null, which skips the creator check and makes
			// initData's thread do nothing.
			basicGroupInfo = (GroupInfo) intent.getSerializableExtra(GROUP_INFO);
			if (basicGroupInfo == null) {
				//获取发起通话的组对应的id
				int groupId = intent.getIntExtra("groupId", 0);
				//根据id从当前登陆用户所属的组信息中获取对应组的信息
				basicGroupInfo = AddressBookManager.getInstance().getGroupInfo(groupId);
			}

			memberManager = GroupMemberManager.getInstance();
			memberManager.setGroupInfo(basicGroupInfo);
		} catch (Exception e) {
			ToastUtil.showShort(this, "解析群组消息失败");
			finish();
		}

		exitBtn = (Button) findViewById(R.id.group_to_exit);
		//判断是创建组还是被拉入的组
		if (basicGroupInfo != null) {
			// The creator also gets the delete progress text that onExitClick shows.
			if (RudderSetting.getInstance().getUserInfo().getUser().getId().equals(basicGroupInfo.getCreateUserId())) {
				exitBtn.setText("解散该群");
				dialogStr = "正在删除，请稍后...";
				exitBtn.setTextColor(this.getResources().getColor(
						R.color.white));
				isMyGroup = true;
			}
		}

		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//处理子线程发送的请求
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				// groupInfo is the server response parsed in initData; if it is null, or the
				// cached group name is empty, the group is treated as dissolved and the screen
				// closes.
				if (groupInfo != null && !"".equals(memberManager.getGroupInfo().getName())) {
					// A null memberList gives an empty baseline.
					for (int i = 0; i < (memberList == null ? 0 : memberList.size()); i++) {
						beforeContactIdList.add(memberList.get(i).getId());
					}
					// Copied so that a later picker result replaces contactIdList without touching
					// the baseline.
					contactIdList = new ArrayList<Integer>(beforeContactIdList);
					initView();
					// Groups of type 0 get no exit button.
					if (groupInfo.getType().equals(Byte.valueOf("0"))) {
						exitBtn.setVisibility(View.GONE);
					} else {
						exitBtn.setVisibility(View.VISIBLE);
						exitBtn.setTextColor(getResources().getColor(
								R.color.white));
					}
				} else {
					ToastUtil.showLong(GroupInfoActivity.this, "该群已解散");
					GroupInfoActivity.this.finish();
				}
			} else if (msg.what == GET_MESSAGE_LIST) {
				groupMemberAdapter.memberList = memberList;
				if (isMyGroup) {
					ContactInformation info = new ContactInformation();
					info.setId(-1);
					groupMemberAdapter.memberList.add(info);
				}
				groupMemberAdapter.notifyDataSetChanged();
			} else if (msg.what == 0) { //修改失败
				dialog.dismiss();
				ToastUtil.showShort(GroupInfoActivity.this, "操作失败，请重试！");
			} else if (msg.what == 1) { //需验证这个退出群组的过程

				// Exit or dissolve succeeded: local chat rows whose group_id matches this group
				// are deleted, then the caller gets RESULT_OK with type "finish".
				dialog.dismiss();
				exitBtn.setTextColor(getResources().getColor(
						R.color.view_background));
				String selection = "group_id=" + groupInfo.getId();
                getContentResolver().delete(
                		ChatProvider.CONTENT_URI, selection, null);
                
				ToastUtil.showShort(GroupInfoActivity.this, "操作成功！");
				Intent intent = getIntent();
				intent.putExtra("type", "finish");
				setResult(RESULT_OK, intent);
				finish();
			} else if (msg.what == 2) { //对于群成员的修改成功
				// msg.obj is the currentIds snapshot from changeGroupMember; it becomes the new
				// baseline so a second edit diffs against the confirmed state.
				beforeContactIdList = (ArrayList<Integer>) msg.obj;
				//update the group members
				memberList = AddressBookManager.
						getInstance().getGroupMemberListById(groupInfo.getId());
				groupMemberAdapter.memberList = memberList;

				// The reloaded list lacks the placeholder, so creators get the id -1 entry
				// appended again.
				if (isMyGroup) {
					ContactInformation info = new ContactInformation();
					info.setId(-1);
					groupMemberAdapter.memberList.add(info);
				}

				groupMemberAdapter.contactIdList = contactIdList;
				groupMemberAdapter.notifyDataSetChanged();
				portraitView.setPortraitUrls(AddressBookManager.
						getInstance().getGroupMemberPortraitListById(groupInfo.getId()));
			}
		}
	};

	//根据传来的活动标志，对内部内容的更新
	private void initData() {
		// The network call runs off the main thread; groupInfo and memberList are written here and
		// read by the handler only after INIT arrives.
		new Thread() {
			public void run() {
				if (basicGroupInfo != null) {
					//返回对应组的信息
					String result = AddressBookManager.getInstance().getGroupInfo(
							Preferences.getToken(), basicGroupInfo.getId());
					//解析组信息
					groupInfo = gson.fromJson(result,
							RudderGroup.class);
					// Reads members from GroupMemberManager, whose group was set in onCreate.
					memberList = memberManager.getGroupMemberList();
					handler.sendEmptyMessage(INIT);
				}
			}
		}.start();
	}

	//活动返回后进行的操作
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_CANCELED) {
			if (resultCode == RESULT_OK) {
				if (requestCode == PERSON_REQUEST_CODE) {
					// The picker returns the complete selection rather than a delta;
					// changeGroupMember computes the delta.
					contactIdList = data.getIntegerArrayListExtra("contactIdList");
					if (contactIdList != null) {
						changeGroupMember();
					}
				} else if (requestCode == LABLE_REQUEST_CODE) { //标签设置的返回
					Bundle bundle = data.getExtras();
					final String settingLabls = bundle.getString("labelString");
					groupLabel.setText(settingLabls);
					// The label text view is updated at once while the server update runs in the
					// background; the RudderGroup sent carries only the labels field.
					new Thread() {
						@Override
						public void run() {
							RudderGroup rudderGroup = new RudderGroup();
							rudderGroup.setLabels(settingLabls);
							GroupMemberManager.updateCircle(Preferences.getToken(), groupInfo.getId(), rudderGroup);
						}
					}.start();
				}
			}
		}
	}

	/* add and delete group members to match the selected contacts */
	private void changeGroupMember() {
		/* get the id of deleted members */
		deleteContactIdList.clear();
		// Deleted ids are baseline ids missing from the selection. Example: baseline [3,5,8] and
		// selection [5,8,9] give delete [3] and add [9]. Each pass is a nested linear search.
		for (int i = 0; i < beforeContactIdList.size(); i++) {
			boolean found = false;
			for (int j = 0; j < contactIdList.size(); j++) {
				if (beforeContactIdList.get(i).equals(contactIdList.get(j))) {
					found = true;
					break;
				}
			}
			if (!found) {
				deleteContactIdList.add(beforeContactIdList.get(i));
			}
		}

		/* get the id of added members */
		addContactIdList.clear();
		for (int i = 0; i < contactIdList.size(); i++) {
			boolean found = false;
			for (int j = 0; j < beforeContactIdList.size(); j++) {
				if (contactIdList.get(i).equals(beforeContactIdList.get(j))) {
					found = true;
					break;
				}
			}
			if (!found) {
				addContactIdList.add(contactIdList.get(i));
			}
		}

		/* the current member ids become the baseline once the update succeeds */
		final ArrayList<Integer> currentIds = new ArrayList<Integer>(contactIdList);
		final ArrayList<Integer> deleteIds = new ArrayList<Integer>(deleteContactIdList);

		/* network operation */
		if (addContactIdList.size() != 0 || deleteContactIdList.size() != 0) {
			// Builds a comma-joined id string, e.g. [9,12] gives "9,12"; it stays empty when only
			// deletions are pending.
			String addIds = "";
			for (int i = 0; i < addContactIdList.size(); i++) {
				addIds += addContactIdList.get(i);
				if (i < addContactIdList.size() - 1) {
					addIds += ",";
				}
			}

			/* add, then delete group members */
            final String finalAddIds = addIds;
            new Thread() {
				public void run() {
					// An empty add string skips addGroupMember. Deletions are sent one request per
					// id, and the first failure posts 0 and stops the remaining ones, leaving
					// earlier deletions applied.
					if ("".equals(finalAddIds) || AddressBookManager.getInstance().addGroupMember(Preferences.getToken(), 
							groupInfo.getId(), finalAddIds)) {
						if (deleteIds.size() != 0) {
							for (int i = 0; i < deleteIds.size(); i++) {
								if (!AddressBookManager.getInstance().deleteGroupMember(Preferences.getToken(), 
										groupInfo.getId(), deleteIds.get(i) + "")) {
									handler.sendEmptyMessage(0);
									return;
								}
							}
						}
						/* update group member list */
						boolean isUpdateSuccess = AddressBookManager.getInstance().updateGroupMemberList(Preferences.getToken());
						if (isUpdateSuccess) {
							handler.obtainMessage(2, currentIds).sendToTarget();
						} else {
						    handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	}

	public void onChatClick(View v) {
		Intent i = new Intent(this, GroupChatActivity.class);
		i.putExtra("GroupInfo", memberManager.getGroupInfo());
		startActivity(i);
	}

	/**
	 * The creator deletes the whole group; any other member removes only their own id. On success
	 * the local address book is refreshed before message 1 is posted.
	 */
	public void onExitClick(View v) {
		dialog.setMessage(dialogStr);
		dialog.show();
		new Thread() {

			public void run() {
				boolean result;
				if (isMyGroup) {
					result = AddressBookManager.getInstance().deleteGroup(Preferences.getToken(), 
							groupInfo.getId());
				} else {
					result = AddressBookManager.getInstance().deleteGroupMember(Preferences.getToken(), 
							groupInfo.getId(), RudderSetting.getInstance().getUserInfo().getUser().getId() + "");
				}

				if (result) {
					// 更新本地联系人数据？
					AddressBookManager.getInstance().updateAddressBook();
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/* title back button */
	public void onBackClick(View v) {
		super.onBackPressed();
	}

	//进行内容更新，包括群主、群成员头像、群人数、群名称、群描述、群标签
	private void initView() {
		// Runs on the main thread from INIT and swaps the loading indicator for the member grid.
		findViewById(R.id.group_user_loading).setVisibility(View.GONE);
		findViewById(R.id.group_user_head).setVisibility(View.VISIBLE);
		// group member grid view
		NoScrollGridView memberView = (NoScrollGridView) findViewById(R.id.group_user_head);
		// The id -1 placeholder is appended for creators of groups not of type 0; the adapter also
		// receives contactIdList.
		if (isMyGroup && !groupInfo.getType().equals(Byte.valueOf("0"))) {
			ContactInformation info = new ContactInformation();
			info.setId(-1);
			memberList.add(info);
		}
		groupMemberAdapter = new GroupMemberAdapter(this, basicGroupInfo, memberList, contactIdList);
		memberView.setAdapter(groupMemberAdapter);

		// group display name
		if (memberManager.getGroupInfo() != null) {
			portraitView = (GroupPortraitView) findViewById(R.id.group_icon);
			portraitView.setPortraitUrls(AddressBookManager.getInstance().
					getGroupMemberPortraitListById(groupInfo.getId()));
			TextView name = (TextView) findViewById(R.id.group_name_content);
			name.setText(memberManager.getGroupInfo().getName());

			TextView userName = (TextView) findViewById(R.id.group_master_content);
			userName.setText(memberManager.getGroupInfo().getCreateUserName());
			
			// group description
			groupDes = (TextView) findViewById(R.id.group_des_content);
			groupLabel = (TextView) findViewById(R.id.group_label_content);
			if (groupInfo != null) {
				groupDes.setText(groupInfo.getDescription());
			} else {
				groupDes.setText("没有该群描述");
			}
			
			// group label
			String labels = groupInfo.getLabels();
			if (!TextUtils.isEmpty(labels)) {
				groupLabel.setText(labels);
			}

			// Only the creator can edit: the description through an input dialog, the labels
			// through LabelSettingActivity.
			if (isMyGroup) {
				groupDes.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final EditText desEdit = new EditText(GroupInfoActivity.this);
						desEdit.setText(groupDes.getText());
						
						new AlertDialog.Builder(GroupInfoActivity.this).setTitle("群描述")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(desEdit)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {

								/* set the description of the group */
								if ((TextUtils.isEmpty(groupDes.getText()) && !TextUtils.isEmpty(desEdit.getText().toString()))
                					|| (!TextUtils.isEmpty(groupDes.getText()) && !groupDes.getText().equals(desEdit.getText().toString()))) {
									groupDes.setText(desEdit.getText().toString());
									// server part
									new Thread() {
										@Override
										public void run() {
											RudderGroup rudderGroup = new RudderGroup();
											rudderGroup.setDescription(desEdit.getText().toString());
											GroupMemberManager.updateCircle(Preferences.getToken(), groupInfo.getId(), rudderGroup);
										}
									}.start();
								}
							}
						})
						.setNegativeButton("取消", null)
						.show();
					}
				});
				groupLabel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupInfoActivity.this, LabelSettingActivity.class);
						// LabelSettingActivity returns the chosen label under "labelString",
						// which onActivityResult writes back into groupLabel.
						intent.putExtra("groupId", groupInfo.getId());
						// Passes the labels currently shown so the label screen can start from
						// them.
						intent.putExtra("settingLabels", groupLabel.getText().toString());
						startActivityForResult(intent, LABLE_REQUEST_CODE);
					}
				});
			}
			
		}

	}
}
