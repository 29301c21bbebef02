/*
 * Sends a friend request to the contact passed in the intent and files it under one of the current
 * user's contact groups. onCreate shows the target's name and portrait. Once the group label has
 * been laid out, its width triggers message 272, which builds a drop-down of the groups that can
 * be chosen. Picking an item records both its position and the matching group id. Submitting needs
 * a pick; a worker thread then serializes a FriendRequest that describes the current user and
 * posts the server result back to mHandler as 1, 0 or -1. On success the activity returns
 * RESULT_OK with type "success" and finishes.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.FriendRequest;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderUser;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.VerificationManager;
import com.landevik.rudder.view.StrArrayPopup;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddFriendToContactsActivity extends BaseActivity {

    private EditText reasonEditText;

    private int mChooseViewWidth;

    private TextView tvChooseGroup;

    private StrArrayPopup mPopup;

    /**
     * -1 means nothing has been picked yet; btnSubmitClick will not send until the popup listener
     * sets it.
     */
    private int mChooseGroupPosition = -1;

    private List<ContactsGroupInfo> groups;

    private ImageView ivPortrait;

    private TextView tvAddFriendName;

    /**
     * Id of the user the request is sent to, taken from the intent extra in initData.
     */
    private Integer userId;

    /**
     * Id of the picked group, written by the popup listener together with mChooseGroupPosition.
     */
    private int groupId;

    private ContactInformation rudderUser;

    /**
     * Built on the main thread, so results posted by the submit thread run on the UI thread.
     * Codes: 272 builds the popup, 1 is success, 0 is failure and -1 means the request was already
     * sent.
     */
    Handler mHandler = new Handler() {// handle为handler类对象
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 270 + 2:
                    initPopupWindow();
                    break;
                case 1:
                    Toast.makeText(AddFriendToContactsActivity.this, "发送请求成功", Toast.LENGTH_SHORT).show();
                    // The launching intent is reused as the result intent and carries type
                    // "success" back to the caller.
                    Intent intent = getIntent();
                    intent.putExtra("type", "success");
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 0:
                    Toast.makeText(AddFriendToContactsActivity.this, "发送请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(AddFriendToContactsActivity.this, "已发送过请求", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_to_contacts);
        initView();
        initData();
    }

    private void initView() {
        reasonEditText = (EditText) findViewById(R.id.user_info_edit_text);
        tvChooseGroup = (TextView) findViewById(R.id.tv_system_friend_choose_group);
        ivPortrait = (ImageView) findViewById(R.id.iv_sys_add_friend_portrait);
        tvAddFriendName = (TextView) findViewById(R.id.tv_sys_add_friend_name);
        // The width is read after layout and the popup is built only then, so the drop-down
        // matches the width of the label.
        tvChooseGroup.post(new Runnable() {
            @Override
            public void run() {
                mChooseViewWidth = tvChooseGroup.getWidth();
                mHandler.sendEmptyMessage(270 + 2);
            }
        });
    }

    private void initData() {
        // The caller must put a ContactInformation under "rudderUser"; the name, the portrait and
        // the target id all come from it.
        rudderUser = (ContactInformation) getIntent().getSerializableExtra("rudderUser");
        userId = rudderUser.getId();
        tvAddFriendName.setText(rudderUser.getUsername());
        UniversalImageLoadTool.disCirclePlay(rudderUser.getPortrait(), ivPortrait, R.drawable.default_circle_icon, this);
    }

    private void initPopupWindow() {
        groups = AddressBookManager.getInstance().getContactGroupList();

        // 与下拉框条目一一对应的分组
        final List<ContactsGroupInfo> shownGroups = new ArrayList<>();
        List<String> groupNames = new ArrayList<>();
        // Type "1" groups are always listed, type "2" groups only when they have a name, and any
        // other type is skipped. For example, [A type 1, unnamed type 2, B type 2, C type 3] gives
        // the names [A, B].
        for (int i = 0; i < groups.size(); i++) {
            ContactsGroupInfo groupInfo = groups.get(i);
            if ("1".equals(groupInfo.getType())) {
                groupNames.add(groups.get(i).getName());
                shownGroups.add(groupInfo);
            } else if ("2".equals(groupInfo.getType())) {
                if (!TextUtils.isEmpty(groupInfo.getName())) {
                    groupNames.add(groups.get(i).getName());
                    shownGroups.add(groupInfo);
                }
            }
        }

        // 菜单窗口
        mPopup = new StrArrayPopup(this, groupNames, mChooseViewWidth);
        mPopup.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {

            @Override
            public void onItemSelected(String item, int position) {
                tvChooseGroup.setText(item);
                mChooseGroupPosition = position;
                // Indexing shownGroups instead of groups keeps the position in line with the names
                // shown: in the example above, position 1 gives B's id even though B is third in
                // groups.
                groupId = shownGroups.get(position).getId();
            }
        });
        tvChooseGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mPopup.showAsDropDown(tvChooseGroup, 0, 1);
            }
        });

    }

    public void btnSubmitClick(View v) {
        if (mChooseGroupPosition == -1) {
            ToastUtil.showShort(this, "请先选择好友分组");
        } else {
            new Thread() {
                @Override
                public void run() {
                    // The sender fields come from the logged-in user held by RudderSetting; the
                    // reason text is read from the edit box on this worker thread.
                    RudderUser user = RudderSetting.getInstance().getUserInfo().getUser();
                    FriendRequest request = new FriendRequest();
                    request.setContactGroupId(groupId);
                    request.setText(reasonEditText.getText().toString());
                    request.setReqUserId(user.getId());
                    request.setReqUserPortrait(user.getPortrait());
                    request.setReqUsername(user.getUsername());
                    request.setReqNickname(user.getNickname());

                    Gson gson = new Gson();

                    // The request goes out as JSON together with the target userId. "200" maps to
                    // success, "103" to already sent, and any other code or a null result to
                    // failure.
                    String result = VerificationManager.sendVerification(Preferences.getToken(), gson.toJson(request), userId, 0);
                    if (result != null) {
                        switch (result) {
                            case "200":
                                mHandler.sendEmptyMessage(1);
                                break;
                            case "103":
                                mHandler.sendEmptyMessage(-1);
                                break;
                            default:
                                mHandler.sendEmptyMessage(0);
                                break;

                        }
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }

                }
            }.start();
        }
    }

    public void backBtnOnClick(View v) {
        onBackPressed();
    }
}
