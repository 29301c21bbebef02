/*
 * Lists the contact groups, checks the contact's current one, and lets the user pick another group
 * and confirm. Confirming a different group sends the move request on a background thread. On
 * success the handler returns RESULT_OK together with the "groupName" and "groupId" extras put
 * into the launching intent. The adapter and the confirm listener share position_select and
 * positionBeforeMove, and both are indices into the adapter's filtered copy, not into the
 * manager's full list.
 */
package com.landevik.rudder.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动分组，如果选择分组与原分组相同，确定和取消都finish()
 */
public class MyselfMoveGroupActivity extends BaseActivity implements View.OnClickListener {
    private static final int MOVE_GROUP=1;
    private ImageView back;
    private ListView lv_group;
    private List<GroupInfo> groupInfos;
    List<ContactsGroupInfo> contactsGroupInfos;
    private ContactInformation userinfo;
    /**
     * Index of the checked row in the adapter's filtered list; -1 until the adapter finds the
     * contact's group or a row is tapped.
     */
    int position_select = -1;
    /**
     * Index of the contact's current group; stays -1 when that group is not in the filtered list.
     */
    int positionBeforeMove = -1;

    private List<List<ContactInformation>> contactInformationLists;
    private TextView confirmMove;
    private ProgressDialog dialog;
    private final String TAG = "MyselfMoveGroupActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_group);
        back = (ImageView) findViewById(R.id.back);
        lv_group = (ListView) findViewById(R.id.lv_group);
        confirmMove = (TextView) findViewById(R.id.confirm_move);
        back.setOnClickListener(this);
        dialog = new ProgressDialog(this);
        //刚打开时，查询联系人所属群组并标记

        contactsGroupInfos = AddressBookManager.getInstance().getContactGroupList();
        userinfo = (ContactInformation) getIntent().getSerializableExtra("userinfo");
        // Created after userinfo is read, because the constructor looks up the contact's group to
        // set both position fields.
        GroupAdapter adapter = new GroupAdapter(this, contactsGroupInfos);
        lv_group.setAdapter(adapter);
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position_select = position;
                //刷新选中状态
                adapter.notifyDataSetChanged();

            }
        });
        confirmMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移动联系人分组
                if(position_select!=positionBeforeMove) {
                    // The result is set and the activity finishes only once the move request
                    // succeeds.
                    Intent intent = getIntent();
                    // Extras are put into the intent before the request. If it fails, the screen
                    // stays open and the next confirm overwrites them.
                    intent.putExtra("groupName", adapter.mContactsGroupInfos.get(position_select).getName());
                    intent.putExtra("groupId", adapter.mContactsGroupInfos.get(position_select).getId());
                    moveGroup(userinfo.getContactId(), adapter.mContactsGroupInfos.get(position_select).getId());
                }else{
                    // Picking the same group finishes without setting a result, so the caller gets
                    // RESULT_CANCELED and changes nothing.
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
    /**
     * Cancels the progress dialog; MOVE_GROUP reports the new group to the caller and finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null) {
                dialog.cancel();
            }
            switch (msg.what) {
                case MOVE_GROUP:
                    // The launching intent already carries the extras written by the confirm
                    // listener.
                    MyselfMoveGroupActivity.this.setResult(RESULT_OK, getIntent());
                    MyselfMoveGroupActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Only a true result from moveContactGroup messages the handler; on failure nothing is
     * reported, and the screen stays open.
     */
    private void moveGroup(final int ContactId, final int newGroupId) {
        Log.v(TAG, "移动：" + newGroupId+"联系人："+ContactId);
        // With no network the move is skipped and no result is reported.
        if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.setMessage("正在加载，请稍后...");
        new Thread() {
            public void run() {
                boolean result = AddressBookManager.getInstance().moveContactGroup(Preferences.getToken(), ContactId, newGroupId);
                if(result){
                    // Refreshed before the handler finishes the activity, so the caller's screen
                    // reads the moved contact.
                    AddressBookManager.getInstance().updateAddressBook();
                    handler.sendEmptyMessage(MOVE_GROUP);

                }
            }
        }.start();
    }

    /**
     * 适配器
     */
    private class GroupAdapter extends BaseAdapter {
        private Context context;
        private List<ContactsGroupInfo> mContactsGroupInfos;

        private GroupAdapter(Context context, List <ContactsGroupInfo> contactsGroupInfos) {
            this.context = context;
            // Copied so that the removals below leave the manager's list untouched.
            this.mContactsGroupInfos = new ArrayList<>(contactsGroupInfos);
            int i = 0;
            // The index advances only when nothing was removed, so neighbouring type "0" groups
            // are all dropped. Example: types "0","0","1" leave only the "1" group, at index 0.
            while (i < mContactsGroupInfos.size()) {
                if("0".equals(mContactsGroupInfos.get(i).getType())){
                    mContactsGroupInfos.remove(i);
                    continue;
                }
                i++;
            }
            // Sets both indices to the contact's group. With no match they stay -1, and no row
            // starts checked.
            for(i=0;i<mContactsGroupInfos.size();i++){
                if(mContactsGroupInfos.get(i).getId()==userinfo.getContactGroupId()){
                    positionBeforeMove = i;
                    position_select=i;
                }
            }
        }

        @Override
        public int getCount() {
            return mContactsGroupInfos == null ? 0 : mContactsGroupInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; the confirm listener reads mContactsGroupInfos directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void updateChanged() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the check state is set on every bind so a recycled row
            // never keeps an old check.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_me_group, null);
            }
            CheckBox cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
            TextView tv_group = (TextView) convertView.findViewById(R.id.tv_group);
            if (position_select == position) {
                cb_select.setChecked(true);
            } else {
                cb_select.setChecked(false);
            }
            tv_group.setText(mContactsGroupInfos.get(position).getName());
            return convertView;
        }

    }
}
