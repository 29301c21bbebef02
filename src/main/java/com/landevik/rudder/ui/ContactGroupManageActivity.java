/*
 * Shows the user's contact groups with an "add" row first and lets them add, rename or delete
 * groups. Groups whose type is "0" or "2" are left out of the list and cannot be deleted. Each
 * action checks the network, shows the shared ProgressDialog and calls AddressBookManager on a new
 * thread. On success the worker calls updateAddressBook and then posts a result code to handler.
 * On the main thread the handler cancels the progress dialog, shows a toast, then filters
 * getContactGroupList again and passes the result to MyAdapter.updata. The add, delete and rename
 * dialogs are each built on first use and reused afterwards.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;
import com.landevik.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人小组管理页面
 */
public class ContactGroupManageActivity extends BaseActivity{

    private Button btn_delete;
    private Button btn_cancel;
    private Button btn_delete_cancel;
    /**
     * Built once in showDeleteDialog; btn_delete, btn_delete_cancel and tv_groupname point into
     * its window and are reused for every later delete.
     */
    private AlertDialog deleteDialog;
    private TextView tv_groupname;
    private Button btn_add;
    private AlertDialog addDialog;
    private EditText et_name;
    private PopupWindow addPop;
    private ProgressDialog dialog;
    private List<List<ContactInformation>> contactInformationLists;
    List<ContactsGroupInfo> contactsGroupInfos;
    private List<GroupInfo> groupInfos;
    //数据
    private List<ContactsGroupInfo> list;/**数据结果*/
    private List<ContactsGroupInfo> newList;
    private MyAdapter adapter;
    /**
     * These constants are the msg.what codes that worker threads post to handler, and each maps to
     * one toast.
     */
    private static final int DELETE_FALSE = 1; /**删除失败*/
    private static final int DELETE_SUCCESE = 2; /**删除成功*/
    private static final int CHANGE_SUCCESE = 3; /**修改成功*/
    private static final int CHANGE_FALSE = 4; /**修改失败*/
    private static final int AAD_FALSE = 5; /**添加失败*/
    private static final int AAD_SUCCES = 6; /**添加成功*/
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // One handler serves add, delete and rename, so whichever finishes closes the shared
            // progress dialog before any other work.
            if(dialog != null){
                dialog.cancel();
            }
            switch (msg.what){
                case DELETE_FALSE:
                    ToastUtil.showShort(ContactGroupManageActivity.this, "出现异常，删除失败");

                    break;
                case DELETE_SUCCESE:

                    ToastUtil.showShort(ContactGroupManageActivity.this, "删除成功");
                    break;
                case CHANGE_FALSE:
                    ToastUtil.showShort(ContactGroupManageActivity.this, "出现异常，修改失败");

                    break;
                case CHANGE_SUCCESE:
                    ToastUtil.showShort(ContactGroupManageActivity.this, "修改成功");
                    break;
                case AAD_FALSE:
                    ToastUtil.showShort(ContactGroupManageActivity.this, "出现异常，添加失败");

                    break;
                case AAD_SUCCES:
                    ToastUtil.showShort(ContactGroupManageActivity.this, "添加成功");
                    break;
                default:
                    break;
            }
            // The list is rebuilt after every result, success or failure. For groups of types "0",
            // "1", "2", "3", newList keeps only "1" and "3".
            list = AddressBookManager.getInstance().getContactGroupList();
            newList = new ArrayList<ContactsGroupInfo>();
            for (int i = 0; i < list.size();i++){
                if (!"0".equals(list.get(i).getType()) && !"2".equals(list.get(i).getType())){
                    newList.add(list.get(i));
                }
            }
            adapter.updata(newList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_group_manager_activity);

        // This one ProgressDialog is shown by addGroup, deleteGroup and MyAdapter.changeGroup, and
        // only handler and onDestroy close it.
        dialog = new ProgressDialog(ContactGroupManageActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        list = AddressBookManager.getInstance().getContactGroupList();
        newList = new ArrayList<ContactsGroupInfo>();
        for (int i = 0; i < list.size();i++){
            if (!"0".equals(list.get(i).getType()) && !"2".equals(list.get(i).getType())){
                newList.add(list.get(i));
            }
        }
        adapter = new MyAdapter(newList);
        ListView lv_group = (ListView) findViewById(R.id.lv_group);
        lv_group.setAdapter(adapter);
        // Adapter position 0 is the add row, and taps on it open the add dialog. Group rows react
        // only through their own delete icon and settings text.
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0){
                    //弹出添加框
                    showAddDialog();
                }
            }
        });
    }

    /**
     * The first call builds the dialog and shows it before setting its content view, so the window
     * exists when the buttons and et_name are looked up. Later calls clear et_name and show the
     * same dialog again.
     */
    private void showAddDialog() {//添加
        if(addDialog == null){
            addDialog = new AlertDialog.Builder(this).create();
            addDialog.setView(getLayoutInflater().inflate(R.layout.dialog_contact_addgroup, null));
            addDialog.setCanceledOnTouchOutside(true);
            addDialog.show();
            addDialog.getWindow()
                    .setContentView(R.layout.dialog_contact_addgroup);
            Window view = addDialog.getWindow();
            btn_add = (Button) view.findViewById(R.id.btn_add);
            btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            et_name = (EditText) view.findViewById(R.id.et_name);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first either way. An empty name is refused with a toast
                    // and no request is sent.
                    addDialog.dismiss();
                    if (!TextUtils.isEmpty(et_name.getText().toString())){
                        Toast.makeText(ContactGroupManageActivity.this, "确定", Toast.LENGTH_SHORT).show();
                        addGroup(et_name.getText().toString());
                    }else{
                        Toast.makeText(ContactGroupManageActivity.this, "分组名字不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                    Toast.makeText(ContactGroupManageActivity.this, "取消", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            et_name.setText("");
            addDialog.show();
        }
    }

    private void addGroup(final String text) {//添加分组
        LogUtil.e(ContactGroupManageActivity.class,"添加："+text);
        // A network state of 0 is treated as offline: a toast is shown and no thread is started.
        if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0){
            Toast.makeText(ContactGroupManageActivity.this,"网络不可用",Toast.LENGTH_SHORT).show();
        }else {
            dialog.setMessage("正在添加，请稍后...");
            dialog.show();
            new Thread() {
                @Override
                public void run() {
                    boolean result = AddressBookManager.getInstance().addContactGroup(Preferences.getToken(),
                            text);
                    Message msg = new Message();
                    if (result){
                        // updateAddressBook runs before the message is posted, so the handler
                        // rebuilds the list after the local data has been refreshed.
                        AddressBookManager.getInstance().updateAddressBook();
                        msg.what = AAD_SUCCES;
                    }else{
                        msg.what = AAD_FALSE;
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Both listeners are set again on every call so they capture the groupInfo of the row just
     * tapped instead of the first one.
     */
    private void showDeleteDialog(final ContactsGroupInfo groupInfo) {//删除分组的弹出框
        if(deleteDialog == null){

            deleteDialog = new AlertDialog.Builder(this).create();
            deleteDialog.show();
            Window view = deleteDialog.getWindow();
            view.setContentView(R.layout.dialog_contact_deletegroup);
            btn_delete = (Button) view.findViewById(R.id.btn_delete);
            btn_delete_cancel = (Button) view.findViewById(R.id.btn_cancel);
            tv_groupname = (TextView) view.findViewById(R.id.tv_groupname);
        }
        tv_groupname.setText("确定删除" + groupInfo.getName() + "吗？此小组下的联系人将会移动到我的好友");

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                LogUtil.e(ContactGroupManageActivity.class,groupInfo.getId()+"conactId:");
                // Groups of type "0" or "2" get a toast and are never sent to deleteGroup.
                if (!"0".equals(groupInfo.getType()) && !"2".equals(groupInfo.getType())){
                    deleteGroup(groupInfo);
                }else{
                    LogUtil.e(ContactGroupManageActivity.class,"type:"+groupInfo.getType());
                    ToastUtil.showShort(ContactGroupManageActivity.this, "默认分组不能删除");
                }
            }
        });
        btn_delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    private void deleteGroup(final ContactsGroupInfo groupInfo) {

        LogUtil.e(ContactGroupManageActivity.class, "删除：" + groupInfo.getName());
        if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0){
            Toast.makeText(ContactGroupManageActivity.this,"网络不可用",Toast.LENGTH_SHORT).show();
        }else {
            dialog.setMessage("正在删除，请稍后...");
            dialog.show();
            new Thread() {
                @Override
                public void run() {
                    // Runs off the main thread; the group is identified by its id together with
                    // the stored token.
                    boolean result = AddressBookManager.getInstance().deleteContactGroup(Preferences.getToken(),
                            groupInfo.getId());
                    Message msg = new Message();
                    if (result) {
                        AddressBookManager.getInstance().updateAddressBook();
                        msg.what = DELETE_SUCCESE;
                    } else {
                        msg.what = DELETE_FALSE;
                    }
                    handler.sendMessage(msg);

                }
            }.start();
        }


    }
    public void onBackClick(View v){
        this.finish();
    }
    @Override
    protected void onDestroy(){
        if(dialog != null){
            dialog.cancel();
        }
        super.onDestroy();
    }

    //adapter内部类
    private class MyAdapter extends BaseAdapter {
        private List<ContactsGroupInfo> list;
        private AlertDialog changeDialog;
        private Button btn_change;
        private Button btn_delete;
        private Button btn_cancel;
        private EditText et_text;
        private ProgressDialog dialog;

        public MyAdapter(List<ContactsGroupInfo> list) {
            this.list = list;
            dialog = new ProgressDialog(ContactGroupManageActivity.this);
        }
        /**
         * Replaces the list reference outright; notifyDataSetChanged then makes the ListView call
         * getCount and getView again.
         */
        public void updata(List<ContactsGroupInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The add row always exists, so a null or empty list gives 1 row and three groups give
            // 4.
            return list == null || list.size() == 0 ? 1 : list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 has no group behind it and returns the boxed 0; other positions return
            // the group at position - 1.
            if (position == 0)
                return 0;
            return (Serializable) list.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View view = null;
            if (position == 0) {
                view = LayoutInflater.from(ContactGroupManageActivity.this).inflate(
                        R.layout.item_contact_group_manager_add, null);
            } else {
                view = LayoutInflater.from(ContactGroupManageActivity.this).inflate(
                        R.layout.item_contact_group_manager, null);
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                TextView tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
                TextView tv_setting = (TextView) view.findViewById(R.id.tv_setting);
                tv_group_name.setText(list.get(position - 1).getName());
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(list.get(position -1));
                    }
                });
                tv_setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChangeDialog(list.get(position -1));
                    }
                });
            }
            return view;
        }

        /**
         * The dialog and its views are built once; the two listeners are set again on each call to
         * capture the current groupInfo.
         */
        private void showChangeDialog(final ContactsGroupInfo groupInfo) {//弹出修改对话框
            if(changeDialog == null){
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_contact_changegroup,null);
                btn_change = (Button) view.findViewById(R.id.btn_change);
                btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
                et_text = (EditText) view.findViewById(R.id.et_text);
                changeDialog = new AlertDialog.Builder(ContactGroupManageActivity.this).create();
                changeDialog.setView(view, 0, 0, 0, 0);
            }
            btn_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = et_text.getText().toString();
                    // The dialog closes before validation, so an empty name ends the edit with a
                    // toast and no request.
                    changeDialog.dismiss();
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(ContactGroupManageActivity.this, "分组名字不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    changeGroup(groupInfo,text);
                }

            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDialog.dismiss();
                }
            });
            changeDialog.show();
        }

        private void changeGroup(final ContactsGroupInfo groupInfo, final String chageStr) {//请求修改
            LogUtil.e(ContactGroupManageActivity.class, "修改：" + groupInfo.getName());
            if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0){
                Toast.makeText(ContactGroupManageActivity.this,"网络不可用",Toast.LENGTH_SHORT).show();
            }else {
                // Uses the activity's ProgressDialog, not the adapter's own, because handler
                // cancels only that one when the result arrives.
                ContactGroupManageActivity.this.dialog.setMessage("正在更新，请稍后...");
                ContactGroupManageActivity.this.dialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        boolean result = AddressBookManager.getInstance().changeContactGroupName(Preferences.getToken(),
                                groupInfo.getId(), chageStr);
                        Message msg = new Message();
                        if (result) {
                            AddressBookManager.getInstance().updateAddressBook();
                            msg.what = CHANGE_SUCCESE;
                        } else {
                            msg.what = CHANGE_FALSE;
                        }
                        // Posts to the activity's handler, which refreshes the list for this
                        // adapter through updata.
                        handler.sendMessage(msg);

                    }
                }.start();
            }

        }
    }

}
