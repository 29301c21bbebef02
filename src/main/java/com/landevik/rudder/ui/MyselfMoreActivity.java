/*
 * Shows extra settings for the contact passed in the "userinfo" extra: its remark, its group and a
 * delete action. Editing the remark opens a reused dialog and saves the new text on a background
 * thread. Tapping the group row starts MyselfMoveGroupActivity for a result. Delete asks for
 * confirmation, then removes the contact on a background thread, which reports back through the
 * handler. The REMARK_CHANGED and GROUP_MOVE flags, set on those paths, decide in onBackPressed
 * which result code and extras go back to the caller.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;
import com.landevik.util.ToastUtil;

import java.util.List;

public class MyselfMoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private LinearLayout ll_group;
    private LinearLayout ll_remark;
    private TextView tv_group_content;
    private TextView tv_groupname;
    private TextView tv_remark_content;
    private TextView tv_delete;


    private Button btn_delete;
    private Button btn_cancel;
    private Button btn_change;
    private Button btn_cancel_name;
    private AlertDialog deleteDialog;
    private AlertDialog changeDialog;

    /**
     * Read from the launching intent in inite; the click handlers and the delete path all use it,
     * so it has to be in place before any click.
     */
    private ContactInformation contactInfo;
    private final static int REQUEST_MOVE_GROUP = 0;
    private EditText et_text;
    /**
     * Id of the group chosen in MyselfMoveGroupActivity; it stays 0 until a move result arrives
     * and is sent back only when GROUP_MOVE is true.
     */
    private int groupId;
    private TextView tv_title;
    /**
     * Remark as last known to be saved on the server. The dialog text is compared with it to skip
     * unchanged edits, and it is written back into the view when a save fails.
     */
    private String remarkBefore;
    /**
     * Read in onBackPressed; set as soon as an edit that differs from remarkBefore is submitted.
     */
    private boolean REMARK_CHANGED;
    /**
     * Read in onBackPressed; set only when the move screen returns RESULT_OK with a non-empty
     * group name.
     */
    private boolean GROUP_MOVE;
    /**
     * Result codes the caller sees: 2 for a group move, 3 for a remark change, 4 for both.
     * onBackPressed chooses among them.
     */
    private static final int RESULT_GROUP_MOVE = 2;
    private static final int RESULT_NAME_CHANGE = 3;
    private static final int RESULT_NAME_CHANGE_GROUP_MOVE = 4;
    private String TAG = "MyselfMoreActivity";
    private ProgressDialog dialog;
    //删除成功
    private static final int DELETE_SECCESS = 1;
    /**
     * Written by the delete thread before it posts its message, then read by the handler on the
     * main thread.
     */
    private boolean isDelete = false;
    /**
     * Runs on the main thread after the delete thread finishes. It ignores msg.what and decides
     * only by isDelete, opening ContactsActivity on success. The progress dialog is cancelled in
     * both cases.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDelete) {
                ToastUtil.showShort(MyselfMoreActivity.this, "删除成功");
                Intent intent = new Intent(MyselfMoreActivity.this, ContactsActivity.class);
                startActivity(intent);
            } else {
                ToastUtil.showShort(MyselfMoreActivity.this, "删除失败");
            }

            if (dialog != null) {
                dialog.cancel();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_more);
        // Must run after setContentView, because it looks views up by id in the inflated layout.
        inite();
    }

    private void inite() {
        back = (ImageView) findViewById(R.id.back);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        ll_group = (LinearLayout) findViewById(R.id.ll_group);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_group_content = (TextView) findViewById(R.id.tv_group_content);
        tv_remark_content = (TextView) findViewById(R.id.tv_remark_content);
        dialog = new ProgressDialog(this);
        // The launcher must put a ContactInformation under "userinfo"; a missing extra gives null
        // here, and the next line then throws.
        contactInfo = (ContactInformation) getIntent().getSerializableExtra("userinfo");
        // With no group id, neither the group row nor the delete label has its visibility changed,
        // so both keep their layout default.
        if (contactInfo.getContactGroupId() != null) {
            List<com.landevik.rudder.entity.ContactsGroupInfo> contactGroupList = AddressBookManager.getInstance().getContactGroupList();
            // Every group is scanned, and the one matching the contact's group decides what is
            // shown. Type "0" hides both the group row and the delete label, so such a contact can
            // be neither moved nor deleted here. Any other type shows both and fills in the group
            // name.
            for (com.landevik.rudder.entity.ContactsGroupInfo contactsGroupInfo : contactGroupList) {
                if (contactsGroupInfo.getId() == contactInfo.getContactGroupId()) {
                    if (contactsGroupInfo.getType().equals("0")) {
                        ll_group.setVisibility(View.GONE);
                        tv_delete.setVisibility(View.GONE);//其余成员不能删除
                    } else {
                        ll_group.setVisibility(View.VISIBLE);
                        tv_delete.setVisibility(View.VISIBLE);
                        tv_group_content.setText(contactsGroupInfo.getName());
                    }
                }

            }
        }
        tv_remark_content.setText(contactInfo.getRemark());
        // Kept non-null so the equals call in the save listener cannot throw; a contact with no
        // remark compares as "".
        remarkBefore = contactInfo.getRemark();
        if (remarkBefore == null) remarkBefore = "";
        tv_delete.setOnClickListener(this);
        back.setOnClickListener(this);
        ll_remark.setOnClickListener(this);
        ll_group.setOnClickListener(this);
    }

    /**
     * 用AlertDialog加载自定义布局，并获取布局上的控件
     */
    private void showChangeDialog() {
        // Built only once; later calls return at once. For that reason onClick sets the remark
        // listeners again on every open.
        if (changeDialog == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View vDialog = inflater.inflate(R.layout.dialog_contact_changegroup, null);
            btn_change = (Button) vDialog.findViewById(R.id.btn_change);
            btn_cancel_name = (Button) vDialog.findViewById(R.id.btn_cancel);
            et_text = (EditText) vDialog.findViewById(R.id.et_text);
            tv_title = (TextView) vDialog.findViewById(R.id.title);
            changeDialog = new AlertDialog.Builder(this).create();
            changeDialog.setView(vDialog, -10, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ll_remark:
                showChangeDialog();
                // Caps the remark at 6 characters. The filter is set before setText so the
                // prefilled text passes through it too; for example, a stored 8-character remark
                // shows only its first 6.
                InputFilter[] filters = {new InputFilter.LengthFilter(6)};
                et_text.setFilters(filters);
                et_text.setText(tv_remark_content.getText());
                tv_title.setText("请输入备注");
                // Replaces the listener from the previous open, so only the one for this open
                // fires.
                btn_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeDialog.dismiss();
                        //若未做修改，则不执行下面方法

                        if (!remarkBefore.equals(et_text.getText().toString())) {
                            tv_remark_content.setText(et_text.getText().toString());
                            // Set before the server answers; a failed save puts the old remark
                            // back, so onBackPressed reports the remark that was saved.
                            REMARK_CHANGED = true;
                            new Thread() {
                                @Override
                                public void run() {
                                    // The network call runs off the main thread, and only the
                                    // exact string "200" counts as success.
                                    String responseCode = AddressBookManager.getInstance().setRemark(Preferences.getToken(), contactInfo.getId().toString(), et_text.getText().toString());
                                    if ("200".equals(responseCode)) {
                                        //更新全局变量中的记录
                                        AddressBookManager.getInstance().updateAddressBook();
                                        LogUtil.e(AddressBookManager.class, "设置备注成功");
                                        // Later edits are compared against this saved text.
                                        remarkBefore = et_text.getText().toString();
                                    } else {
                                        LogUtil.e(AddressBookManager.class, "设置备注失败");
                                        // Views may only be touched on the main thread, so the
                                        // rollback and the toast are posted there.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tv_remark_content.setText(remarkBefore);
                                                ToastUtil.showShort(MyselfMoreActivity.this, "设置备注失败");
                                            }
                                        });
                                    }
                                }
                            }.start();
                        }
                    }
                });
                btn_cancel_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeDialog.dismiss();
                    }
                });
                changeDialog.show();
                break;
            case R.id.ll_group:
                // The move screen gets the same contact and answers with REQUEST_MOVE_GROUP, which
                // onActivityResult handles.
                Intent intent = new Intent(MyselfMoreActivity.this, MyselfMoveGroupActivity.class);
                intent.putExtra("userinfo", contactInfo);
                startActivityForResult(intent, REQUEST_MOVE_GROUP);
                break;
            case R.id.tv_delete:
                if (contactInfo != null) {
                    showDeleteDialog(contactInfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses one dialog, as showChangeDialog does. The message and both listeners are set again on
     * every call so they refer to the contact passed this time.
     */
    private void showDeleteDialog(final ContactInformation contactInfo) {
        if (deleteDialog == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View vDialog = inflater.inflate(R.layout.dialog_contact_deletegroup, null);
            btn_delete = (Button) vDialog.findViewById(R.id.btn_delete);
            btn_cancel = (Button) vDialog.findViewById(R.id.btn_cancel);
            tv_groupname = (TextView) vDialog.findViewById(R.id.tv_groupname);
            deleteDialog = new AlertDialog.Builder(this).create();
            deleteDialog.setView(vDialog, 0, 0, 0, 0);
        }
        tv_groupname.setText("确定删除" + contactInfo.getNickname() + "吗？同时会将我从对方的列表中删除");
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                Log.e(TAG, contactInfo.getId() + "conactId:");
                deleteGroup(contactInfo);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

    /**
     * 删除群组中的联系人
     *
     * @param contactInfo
     */
    private void deleteGroup(final ContactInformation contactInfo) {
        Log.v(TAG, "删除：" + contactInfo.getNickname());
        // When NetUtil reports state 0, the user gets a toast and the method returns before the
        // progress dialog appears or any request is sent.
        if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.setMessage("正在删除，请稍后...");
        dialog.show();
        // The address book is refreshed whether or not the delete succeeded. The message then
        // hands control to the handler, which reads isDelete to pick the outcome.
        new Thread() {
            @Override
            public void run() {
                isDelete = AddressBookManager.getInstance().deleteContact(Preferences.getToken(), contactInfo.getId());
                AddressBookManager.getInstance().updateAddressBook();
                Message msg = new Message();
                msg.what = DELETE_SECCESS;
                handler.sendMessage(msg);
            }
        }.start();

    }


    /**
     * Returns to the caller with the current on-screen text, not the values in the original
     * contact. Example: a remark edit plus a move gives result 4 with "remark", "group" and
     * "groupId". A move alone gives 2 with only "groupId". With no changes, the default back runs
     * and sets no result.
     */
    @Override
    public void onBackPressed() {
        if (REMARK_CHANGED && GROUP_MOVE) {
            // Reuses the launching intent, so its "userinfo" extra travels back together with the
            // new values.
            Intent intent = getIntent();
            intent.putExtra("remark", tv_remark_content.getText());
            intent.putExtra("group", tv_group_content.getText());
            intent.putExtra("groupId", groupId);
            setResult(RESULT_NAME_CHANGE_GROUP_MOVE, intent);
            finish();
        } else if (REMARK_CHANGED) {
            Intent intent = getIntent();
            intent.putExtra("remark", tv_remark_content.getText());
            setResult(RESULT_NAME_CHANGE, intent);
            finish();
        } else if (GROUP_MOVE) {
            Intent intent = getIntent();
            intent.putExtra("groupId", groupId);
            setResult(RESULT_GROUP_MOVE, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves every field unchanged. That includes the move
        // screen finishing without setting a result.
        if (resultCode != RESULT_OK) {
            LogUtil.e(MyselfMoreActivity.class, "ActivityResult resultCode error");
            return;
        }
        Bundle bundle;
        switch (requestCode) {
            case REQUEST_MOVE_GROUP:
                bundle = data.getExtras();
                if (bundle != null) {
                    String group = bundle.getString("groupName");
                    // An empty or missing group name counts as no move, so GROUP_MOVE keeps its
                    // previous value.
                    if (!TextUtils.isEmpty(group)) {
                        tv_group_content.setText(group);
                        groupId = bundle.getInt("groupId");
                        GROUP_MOVE = true;
                    }

                }
                break;
        }
    }
}
