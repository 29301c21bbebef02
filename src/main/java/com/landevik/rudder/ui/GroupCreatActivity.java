/*
 * Collects a group name and description, then creates the group through AddressBookManager on a
 * background thread. On success the address book is refreshed before the handler shows a toast and
 * closes the screen. On failure the handler shows a retry toast. The static state flag blocks a
 * second create request while one is running, and it is reset by the handler or when validation
 * fails.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.AddGroupMemberAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.view.NoScrollGridView;
import com.landevik.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupCreatActivity extends BaseActivity{
	
	/**
	 * Static, so every instance of this screen shares it: 1 means a create request is running, and
	 * 0 means another may start.
	 */
	private static int state=0;
	private NoScrollGridView memberView;
	private ImageButton addMember;
	private EditText name;
	private EditText des;

	private AddGroupMemberAdapter groupMemberAdapter;
	private List<ContactInformation> memberList;
	
	private ArrayList<Integer> contactIdList;
	private ArrayList<String> contactHeaderList;
	private ArrayList<String> contactNameList;
	
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Reset before the outcome is checked, so both success and failure allow another
			// attempt.
			state=0;//可再次创建群
			if(msg.what==0){
				ToastUtil.showShort(GroupCreatActivity.this, "创建失败，请重试！");
			}else{
				ToastUtil.showShort(GroupCreatActivity.this, "创建成功！");
				finish();
			}
		}
	};;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_group);
		initView();
	};
	
	/**
	 * 初始化
	 */
	private void initView() {
		// Clears a flag left over from an earlier instance of this screen.
		state=0;
		name = (EditText) findViewById(R.id.group_create_name);
		des = (EditText) findViewById(R.id.group_create_des);
		
	}
	
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBackClick(View v) {
		super.onBackPressed();
	}
	
	/**
	 * 创建群聊
	 * 
	 * @param v
	 */
	public void onGroupCreatClick(View v) {
		if(state!=1){
			state=1;//防止一次创建多个群
			// Both fields must be non-empty. Otherwise the flag is released again so the user can
			// retry after filling them in.
			if (TextUtils.isEmpty(name.getText())||TextUtils.isEmpty(des.getText())) {
				state=0;//可再次创建群
				ToastUtil.showShort(this, "请将信息补充完整！");
				return;
			}
			//更新数据库需耗时
			new Thread(){
				public void run() {
					boolean result =AddressBookManager.getInstance().creatGroup(Preferences.getToken(), name
							.getText().toString(), des.getText().toString());
					if(result){
						//更新联系人
						AddressBookManager.getInstance().updateAddressBook();
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(0);
					}
				};
			}.start();
		}
		
	}

	// 跳回
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode==0){
			
		}else if (resultCode == RESULT_OK) {
			// Request code 0 returns three lists: contact ids, header strings and names. They are
			// kept in the fields.
			switch (requestCode) {
			case 0:
				// 获取返回的联系人数据
				contactIdList=intent.getIntegerArrayListExtra("contactIdList");
				contactHeaderList = intent.getStringArrayListExtra("contactHeaderList");
				contactNameList = intent.getStringArrayListExtra("contactNameList");
				if(contactIdList==null){
					
				}
			}
			
		}
	}
	
}
