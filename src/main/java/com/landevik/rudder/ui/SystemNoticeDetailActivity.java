package com.landevik.rudder.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.FriendRequest;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.VerificationManager;
import com.landevik.rudder.view.StrArrayPopup;
import com.landevik.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 系统通知详情展示页面
 */
public class SystemNoticeDetailActivity extends BaseActivity {

    private RelativeLayout nameLayout;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView ivPortrait;
    private TextView tvAddFriendName;
    private TextView tvAddFriendReason;
    private TextView tvChooseGroup;
    private TextView tvHandleStatus;
    private Button acceptBtn;
    private Button refuseBtn;
    private LinearLayout llHandler;
    private StrArrayPopup mPopup;
    private int mChooseViewWidth;
    /**
     * -1 means no group has been picked yet; accepting a new friend is blocked until the popup
     * sets a position.
     */
    private int mChooseGroupPosition = -1;
    private RelativeLayout rlHandleButton;
    private TextView tvGroup;
    
    private String id;
    private String type;
    private String title;
    private String content;
    private int status;
    private FriendRequest reqFriend;
    private String addType;
    private String friendGroupId;
    private String userGroupId;
    private List<ContactsGroupInfo> groups;

    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 means the server call failed, 272 means the group chooser's width
            // is measured, and any other code is a success carrying an "id" and "isGroupAgree"
            // bundle.
            if(msg.what == 0){
                ToastUtil.showShort(RudderApp.getAppContext(), "处理失败！");
            } else if (msg.what == 272) {
                // Only an unhandled friend request (type "41", status 0) gets the group popup;
                // handled requests and plain notices never build it.
                if (type.equalsIgnoreCase("41") && status == 0) {
                    initPopupWindow();
                }
            } else {
                Bundle b = msg.getData();
                String id = b.getString("id");
                boolean isGroupAgree = b.getBoolean("isGroupAgree");

                //隐藏处理按钮
                acceptBtn.setVisibility(View.INVISIBLE);
                refuseBtn.setVisibility(View.INVISIBLE);
                if (isGroupAgree) {
                    //刷新地址本
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The refresh runs off the main thread and is skipped when no token is
                            // stored.
                            if (!TextUtils.isEmpty(Preferences.getToken())) {
                                AddressBookManager.getInstance().updateAddressBook();
                            }
                        }
                    }).start();
                }
                // Without an id nothing is marked and the page stays open, though the buttons are
                // already hidden.
                if(id != null){
                    if (isGroupAgree) {
                        // Read status 1 records an agreement and 2 a refusal, the same values
                        // initData reads back as status.
                        markNoticeDelayed(id, 100, 1);
                    } else {
                        markNoticeDelayed(id, 100, 2);
                    }
                    //返回主页面
                    ToastUtil.showShort(RudderApp.getAppContext(), "处理成功！");
                    SystemNoticeDetailActivity.this.finish();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice_detail);

        initView();
        initData();


    }




    private void initView() {
        nameLayout = (RelativeLayout) findViewById(R.id.system_notice_detail_name_layout);
        tvTitle = (TextView) findViewById(R.id.system_notice_detail_title);
        tvTime = (TextView) findViewById(R.id.tv_sys_notice_time);
        tvContent = (TextView) findViewById(R.id.system_notice_detail_content_text);
        ivPortrait = (ImageView) findViewById(R.id.iv_sys_add_friend_portrait);
        tvAddFriendName = (TextView) findViewById(R.id.tv_sys_add_friend_name);
        tvAddFriendReason = (TextView) findViewById(R.id.tv_sys_add_friend_reason);
        tvChooseGroup = (TextView) findViewById(R.id.tv_system_friend_choose_group);
        tvGroup = (TextView) findViewById(R.id.tv_system_friend_group_title);
		// Posting to the view defers this until after layout, so getWidth() returns the real width
		// instead of 0; the popup is sized from it.
		tvChooseGroup.post(new Runnable() {
			@Override
			public void run() {
				mChooseViewWidth = tvChooseGroup.getWidth();
				// Building the popup goes through the handler so it happens only once the width is
				// known.
				mHandler.sendEmptyMessage(272);
			}
		});
        acceptBtn = (Button) findViewById(R.id.system_notice_detail_accept);
        refuseBtn = (Button) findViewById(R.id.system_notice_detail_refuse);
        tvHandleStatus = (TextView) findViewById(R.id.tv_system_notice_detail_state);
        llHandler = (LinearLayout) findViewById(R.id.system_notice_state_handle);
        rlHandleButton = (RelativeLayout) findViewById(R.id.sys_add_friend_handle_button);
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras bundle is required; opening this screen without extras fails here.
        id = bundle.getString("id");
        title = bundle.getString("title");
        type = bundle.getString("type");
        content = bundle.getString("content");
        status = bundle.getInt("status");
        addType = bundle.getString("addType");
        friendGroupId = bundle.getString("friendGroupId");
        userGroupId = bundle.getString("userGroupId");
        String time = bundle.getString("time");
        reqFriend = (FriendRequest) bundle.getSerializable("reqUserInfo");

        tvTitle.setText(title);
        tvTime.setText(time);
        //设置添加好友请求者信息
        if (reqFriend != null) {
            String nickname = reqFriend.getReqNickname();
            if(!TextUtils.isEmpty(nickname)){
                tvAddFriendName.setText(nickname);
                tvChooseGroup.setVisibility(View.VISIBLE);
                tvGroup.setVisibility(View.VISIBLE);
            } else if(!TextUtils.isEmpty(reqFriend.getReqUsername())){
                tvAddFriendName.setText(reqFriend.getReqUsername());
                tvChooseGroup.setVisibility(View.VISIBLE);
                tvGroup.setVisibility(View.VISIBLE);
            } else {
                tvAddFriendName.setVisibility(View.GONE);
                tvChooseGroup.setVisibility(View.GONE);
                tvGroup.setVisibility(View.GONE);
            }
            UniversalImageLoadTool.disCirclePlay(reqFriend.getReqUserPortrait(), ivPortrait, R.drawable.ic_launcher, this);
            if (!TextUtils.isEmpty(content)) {
                tvAddFriendReason.setText(content);
            }

        } else {
            tvAddFriendName.setVisibility(View.GONE);
            tvChooseGroup.setVisibility(View.GONE);
            tvGroup.setVisibility(View.GONE);
        }
        //判断状态
        if(type.equalsIgnoreCase("41")) {
            //好友请求
            tvContent.setVisibility(View.GONE);
            llHandler.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.GONE);
            // Status values other than 0, 1 and 2 leave the handling area in its layout default.
            switch (status) {
                case 0: {
                    //未处理
                    rlHandleButton.setVisibility(View.VISIBLE);
                    tvHandleStatus.setVisibility(View.GONE);
                    setButtonEvent();
                    break;
                }
                case 1: {
                    //同意
                    rlHandleButton.setVisibility(View.GONE);
                    tvHandleStatus.setVisibility(View.VISIBLE);
                    tvHandleStatus.setText(R.string.leave_state_agree);
                    break;
                }
                case 2: {
                    //拒绝
                    rlHandleButton.setVisibility(View.GONE);
                    tvHandleStatus.setVisibility(View.VISIBLE);
                    tvHandleStatus.setText(R.string.leave_state_refuse);
                    break;
                }
            }
        } else {
            //通知消息
            tvContent.setText(title);
            tvContent.setVisibility(View.VISIBLE);
            llHandler.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            if (status == 0) {
                // A plain notice is marked read (1) as soon as it is opened, but only if it was
                // still unread.
                markNoticeDelayed(id, 100, 1);
            }
        }


    }

    private void initPopupWindow() {
        List<ContactsGroupInfo> allGroups = AddressBookManager.getInstance().getContactGroupList();
        // keep only the selectable groups so popup positions match this list
        groups = new ArrayList<ContactsGroupInfo>();
        List<String> groupNames = new ArrayList();
        for (int i = 0; i < allGroups.size(); i++) {
            ContactsGroupInfo groupInfo = allGroups.get(i);
            // Because && binds tighter than ||, a type "1" group is kept even with an empty name,
            // while a type "2" group is kept only when it has a name.
            if ("1".equals(groupInfo.getType())
                    || "2".equals(groupInfo.getType()) && !TextUtils.isEmpty(groupInfo.getName())) {
                groups.add(groupInfo);
                groupNames.add(groupInfo.getName());
            }
        }

        mPopup = new StrArrayPopup(this, groupNames, mChooseViewWidth);
        mPopup.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String str, int position) {
                tvChooseGroup.setText(str);
                mChooseGroupPosition = position;
            }
        });

        tvChooseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.showAsDropDown(tvChooseGroup,0,1);
            }
        });
    }

    /**
     * 设置处理按钮的点击事件
     */
    private void setButtonEvent(){
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addType.equals("0")) {
                    //新好友申请处理
                    if (mChooseGroupPosition == -1) {
                        ToastUtil.showShort(SystemNoticeDetailActivity.this, "请先选择好友分组");
                    } else {
                        // The chosen group replaces any friendGroupId passed in the intent before
                        // the request is sent.
                        friendGroupId = String.valueOf(groups.get(mChooseGroupPosition).getId());
                        //点击同意处理一条消息
                        new Thread(){
                            @Override
                            public void run() {
                                String responseCode = VerificationManager.updateVerification(Preferences.getToken(), id, userGroupId, friendGroupId, true);
                                if ("200".equals(responseCode)) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", id);
                                    //判断同意或拒绝
                                    bundle.putBoolean("isGroupAgree", true);
                                    message.setData(bundle);
                                    message.what = 1;
                                    mHandler.sendMessage(message);
                                } else {
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        }.start();
                    }
                } else {
                    //好友确认
                    new Thread(){
                        @Override
                        public void run() {
                            // A confirmation (addType other than "0") sends "0" for both group
                            // ids, so the group choice does not apply to it.
                            String responseCode = VerificationManager.updateVerification(Preferences.getToken(), id, "0", "0", true);
                            if ("200".equals(responseCode)) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("id", id);
                                //判断同意或拒绝
                                if(addType.equals("2")) {
                                    bundle.putBoolean("isGroupAgree", true);
                                } else {
                                    bundle.putBoolean("isGroupAgree", false);
                                }
                                message.setData(bundle);
                                message.what = 1;
                                mHandler.sendMessage(message);
                            } else {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                    // This toast appears as soon as the request starts, before the server answers;
                    // the outcome is reported later through mHandler.
                    ToastUtil.showShort(RudderApp.getAppContext(), "请求已发送！");
                }

            }
        });

        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击拒绝处理一条消息
                new Thread(){
                    @Override
                    public void run() {
                        String responseCode = VerificationManager.updateVerification(Preferences.getToken(), id,"0", "0",false);
                        if ("200".equals(responseCode)) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", id);
                            //判断同意或拒绝
                            bundle.putBoolean("isGroupAgree", false);
                            message.setData(bundle);
                            message.what = 1;
                            mHandler.sendMessage(message);

                        } else {
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }.start();
                ToastUtil.showShort(RudderApp.getAppContext(), "请求已发送！");
            }
        });
    }



    /**
     * The Handler is created on the calling thread, which is the main thread for every caller
     * here, so the update runs there after time milliseconds.
     */
    private void markNoticeDelayed(final String id, int time, final int mark){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                markNotice(id, mark);
            }
        }, time);
    }

    private void markNotice(String id, int mark){
        // The row is addressed by appending the notice id to the notices content URI; only
        // read_status is changed.
        Uri rowuri = Uri
                .parse("content://com.landevik.rudder.notices/rudder_notices/0/"
                        + id);
        ContentValues values = new ContentValues();
        values.put("read_status", mark);
        getContentResolver().update(rowuri, values, null, null);

    }

    /**
     * 返回按钮点击事件
     */
    public void systemNoticeDetailBackBtnOnClick(View view){
        super.onBackPressed();
    }
}
