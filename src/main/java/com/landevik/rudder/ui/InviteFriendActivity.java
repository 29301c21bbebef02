/*
 * Lets the user pick contacts from a grouped address book, either ticking several to return as a
 * selection or, when the launching intent carries "valueSelect", returning the one contact tapped.
 * Each onResume starts a background thread that loads groups and per-group contact lists from
 * AddressBookManager, then posts message 0 to handler, which builds ExAdapter, wires the click
 * listeners and recounts contacts. Typing in the search box swaps the expandable list for a flat
 * list drawn by SearchAdapter from the shared searchList field. Both adapters and both click paths
 * read and write the same contactIdList, so ticks stay consistent between the grouped and the
 * search views.
 */
package com.landevik.rudder.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.view.ClearEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends BaseActivity {

    private ImageView invite_btn_back;
    private TextView tv_confirm;
    private ExpandableListView expandList;
    /**
     * Index-aligned with contactInformationLists: entry i of that list holds the contacts of group
     * i here, an order ExAdapter relies on when it removes both at the same index.
     */
    private List<ContactsGroupInfo> contactsGroupInfoList;
    private List<List<ContactInformation>> contactInformationLists;
    /**
     * Ids of the ticked contacts; both adapters draw check marks from it, both click handlers add
     * and remove ids, and the confirm button returns it to the caller as "contactIdList".
     */
    private ArrayList<Integer> contactIdList;
    /**
     * Bound to the same view as expandList in initView; visibility switching goes through
     * expandList, while the adapter and child click listener are set through this field.
     */
    private ExpandableListView exList;
    private ExAdapter adapter;
    private ClearEditText contactsSearch;
    private ListView searchListView;
    private SearchAdapter searchAdapter;
    private TextView searchNoTip;
    /**
     * Result of the latest keyword search, replaced on every text change; SearchAdapter rows and
     * the search click listener both read it by position, so row order and list order match.
     */
    private List<ContactInformation> searchList;
    private RelativeLayout rlTitle;
    /**
     * Becomes "valueSelect" only when the intent requests single-pick mode; ExAdapter then hides
     * check boxes and keeps only certain groups.
     */
    private String type;
    /**
     * Total contacts across all loaded groups, shown as the denominator of the confirm label.
     */
    private int count;
    public static final String USER_ID = "USER_ID";
    private ArrayList<String> contactNameList;
    private ArrayList<String> contactHeaderList;
    private int activityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume rebuilds the lists each time the screen comes back to the front;
        // the selection is taken from the intent only on the first load.
        setContactsList();
    }

    /**
     * Runs once from onCreate, before any contact data exists, so the listeners installed here
     * only read fields that setContactsList and the handler fill in later.
     */
    private void initView() {
        invite_btn_back = (ImageView) findViewById(R.id.invite_btn_back);
        tv_confirm = (TextView)findViewById(R.id.tv_confirm);
        expandList = (ExpandableListView) findViewById(R.id.expandList);
        exList = (ExpandableListView) findViewById(R.id.expandList);
        contactInformationLists = new ArrayList<>();
        rlTitle = (RelativeLayout)findViewById(R.id.invite_title);
        rlTitle.setVisibility(View.VISIBLE);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is reused as the result, so its existing extras travel back
                // to the caller together with the selection.
                Intent mIntent = getIntent();
                //把返回数据存入Intent
                mIntent.putIntegerArrayListExtra("contactIdList",contactIdList);
                mIntent.putStringArrayListExtra("contactHeaderList",contactHeaderList);
                mIntent.putStringArrayListExtra("contactNameList",contactNameList);
                setResult(RESULT_OK, mIntent);
                finish();

            }
        });
        searchListView = (ListView) findViewById(R.id.contacts_linear_list);
        searchNoTip = (TextView) findViewById(R.id.search_no_tip);
        contactsSearch = (ClearEditText) findViewById(R.id.contacts_search);
        contactsSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The complete current text of the box is used as the search key on every
                // keystroke.
                String key = contactsSearch.getText().toString();
                searchList = AddressBookManager.getInstance().getContactList(key);
                // Three outcomes: matches for a non-empty key show the flat result list; a
                // non-empty key with no matches shows the empty-result tip; an empty key restores
                // the grouped list. For example, typing "a" with two matches hides expandList and
                // shows searchListView.
                if (searchList.size() > 0 && !TextUtils.isEmpty(key)) {
                    searchNoTip.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    expandList.setVisibility(View.GONE);
                    if (searchAdapter != null) {
                        searchAdapter.updateChage();
                    }
                } else if (searchList.size() == 0 && !TextUtils.isEmpty(key)) {
                    searchNoTip.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                    expandList.setVisibility(View.GONE);
                }else{
                    searchNoTip.setVisibility(View.GONE);
                    searchListView.setVisibility(View.GONE);
                    expandList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 获得可见联系人列表和联系人分组列表
     */

    private void setContactsList() {
        // 初始化数据
        if(contactIdList == null){
            contactIdList = getIntent().getIntegerArrayListExtra("contactIdList");
        }
        // Falls back to an empty list when the caller sent none, so the later size, add and remove
        // calls need no null check.
        if(contactIdList == null){
            contactIdList = new ArrayList<>();
        }
        // Both fields get fresh empty lists before the thread starts; the thread then overwrites
        // the references with the loaded data.
        contactsGroupInfoList = new ArrayList<ContactsGroupInfo>();
        contactInformationLists = new ArrayList<List<ContactInformation>>();
        // 新线程获取联系人数据并更新
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; these two fields are written here and read by
                // handleMessage on the main thread once the message below is delivered.
                contactsGroupInfoList = AddressBookManager.getInstance().getContactGroupList();
                contactInformationLists = AddressBookManager.getInstance().getContactLists();
                //更新UI
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * 更新确认按钮上的人数
     */
    private void setPersonCounts() {
        // The displayed number is the list size minus one, so three ids in contactIdList show as
        // 选择2 over count, and an empty list shows 0.
        int selectCount = 0;
        if(contactIdList.size() > 0){
            selectCount = contactIdList.size()-1;
        }
        //选择1/12
        tv_confirm.setText("选择" + selectCount + "/" + count);
    }

    /**
     * 联系人数据加载完成后设置列表和点击事件
     */
    private Handler handler = new Handler() {
        // Runs on the main thread after the loader thread posts message 0; it creates a new
        // adapter and new listeners each time, so a reload after onResume replaces the previous
        // ones.
        @Override
        public void handleMessage(Message msg) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // valueSelect stays "" unless the intent extras carry that key; only the exact value
            // "valueSelect" turns on single-pick mode and hides the confirm button, since a tap
            // then returns the contact directly.
            String valueSelect = "";
            if(bundle!=null){
                valueSelect = bundle.getString("valueSelect");
                if(!TextUtils.isEmpty(valueSelect) && valueSelect.equals("valueSelect")){
                    type = "valueSelect";
                    tv_confirm.setVisibility(View.GONE);
                }

            }
            // ExAdapter copies both lists, so filtering inside it leaves these activity fields
            // unchanged.
            adapter = new ExAdapter(InviteFriendActivity.this,
                    contactsGroupInfoList, contactInformationLists,type);
            // 单选模式返回所选联系人，否则切换勾选状态
            final String selectValue = valueSelect;
            exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    if("valueSelect".equals(selectValue)) {
                        // In single-pick mode the tapped contact is returned under "userinfo" and
                        // the screen closes; contactIdList is not touched.
                        ContactInformation contactInfo = (ContactInformation) adapter.getChild(groupPosition, childPosition);
                        Intent mIntent = getIntent();
                        mIntent.putExtra("userinfo", contactInfo);
                        setResult(RESULT_OK, mIntent);
                        finish();
                    }else{
                        //点击checkbox事件
                        Object item = exList.getItemAtPosition(childPosition);
                        if(null != item) {
                            // The ViewHolder was stored as the row tag in ExAdapter.getChildView,
                            // which gives direct access to the row's check box.
                            ViewHolder holder = (ViewHolder) v.getTag();
                            ContactInformation contactInfo = (ContactInformation) adapter.getChild(groupPosition, childPosition);
                            // The current check state decides the direction: a ticked row is
                            // unticked and its id removed, an unticked row is ticked and its id
                            // added; the confirm label is recounted afterwards.
                            if(holder.cb_select.isChecked()){
                                holder.cb_select.setChecked(false);
                                contactIdList.remove(contactInfo.getId());
                            }else{
                                holder.cb_select.setChecked(true);
                                contactIdList.add(contactInfo.getId());
                            }
                            setPersonCounts();
                        }
                    }
                    // Returning true reports the click as handled.
                    return true;
                }
            });
            exList.setAdapter(adapter);
            // 去掉ExpandableListView默认箭头
            exList.setGroupIndicator(null);
            exList.setDivider(null);
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows map to searchList by position, the same list SearchAdapter draws from,
                    // so the tapped row and the contact agree.
                    ContactInformation contactInfo = searchList.get(position);
                    // Search rows carry no ViewHolder, so the check box is looked up in the row
                    // view on each click.
                    CheckBox cb_select = (CheckBox)view.findViewById(R.id.cb_select);
                    if(cb_select.isChecked()){
                        cb_select.setChecked(false);
                        contactIdList.remove(contactInfo.getId());
                    }else{
                        cb_select.setChecked(true);
                        contactIdList.add(contactInfo.getId());
                    }
                    setPersonCounts();
                }
            });
            // searchAdapter is created only here, after the background load finishes; text typed
            // before that skips updateChage until the adapter exists.
            searchAdapter = new SearchAdapter();
            searchListView.setAdapter(searchAdapter);

            // 更新显示的人数
            if (msg.what == 0) {
                // 统计可见联系人数量
                count = 0;
                for (int i = 0; i < contactInformationLists.size(); i++) {
                    count += contactInformationLists.get(i).size();
                }

                // 更新人数
                setPersonCounts();
            }
        }
    };

    /**
     * 返回按键监听
     * @param v 返回按钮
     */
    public void onBackClick(View v) {
        // Finishes with RESULT_CANCELED and no data, so the caller receives no selection.
        setResult(RESULT_CANCELED);
        finish();
    }



    /**
     * Flat adapter for search results that reads the activity's searchList and contactIdList
     * directly, so calling updateChage after a new search is enough to redraw.
     */
    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows before the first search has assigned searchList.
            return searchList == null ? 0 : searchList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not served through the adapter; the click listener reads searchList by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void updateChage() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Recycled rows are reused, so the check state below is set in both branches;
            // otherwise a recycled row could keep a tick from another contact.
            if (itemView == null) {
                itemView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.member_childitem, null);
            }
            CheckBox cb_select = (CheckBox)itemView.findViewById(R.id.cb_select);
            cb_select.setVisibility(View.VISIBLE);
            // A contact shows as ticked when its id is in contactIdList, which keeps ticks made in
            // the grouped list visible in search results.
            if(contactIdList.indexOf(searchList.get(position).getId())!=-1){
                cb_select.setChecked(true);
            }else{
                cb_select.setChecked(false);
            }
            TextView title = (TextView) itemView
                    .findViewById(R.id.child_text);
            ImageView child_image = (ImageView) itemView
                    .findViewById(R.id.child_image);
            title.setTextColor(Color.BLACK);
            title.setText(searchList.get(position).getNickname());
            UniversalImageLoadTool.disCirclePlay(searchList.get(position).getPortrait(),child_image, R.drawable.ic_launcher, InviteFriendActivity.this);
            return itemView;
        }
    }


    /**
     * Two-level adapter over private copies of the group and contact lists, where group i's
     * children are contact list i, so the two copies must always be changed together.
     */
    public class ExAdapter extends BaseExpandableListAdapter {

        private List<ContactsGroupInfo> mContactsGroupInfos;
        private List<List<ContactInformation>> mContactInformationLists;
        private String type;

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        Context exlistview;

        public ExAdapter(Context elv,
                         List<ContactsGroupInfo> contactsGroupInfos,
                         List<List<ContactInformation>> contactInformationLists,
                         String type) {
            exlistview = elv;
            this.type = type;
            // Copying the outer lists lets the filtering below remove entries without changing the
            // activity's lists, which are still used to compute count.
            mContactsGroupInfos = new ArrayList<ContactsGroupInfo>(contactsGroupInfos);
            mContactInformationLists = new ArrayList<List<ContactInformation>>(
                    contactInformationLists);
            if("valueSelect".equals(type)){
                // i advances only when a group is kept; after a removal the next group moves into
                // index i. Example: groups 学生一 with type "0", 老师 with type "0" and 学生二 with type
                // "1" keep only the first; the second fails the name test, the third the type
                // test.
                for(int i=0;i<mContactsGroupInfos.size();){
                    ContactsGroupInfo contactsGroupInfo = mContactsGroupInfos.get(i);
                    //只保留学生分组
                    if("0".equals(contactsGroupInfo.getType()) && !TextUtils.isEmpty(contactsGroupInfo.getName()) && contactsGroupInfo.getName().startsWith("学生")){
                        i++;
                        continue;
                    }else{
                        mContactsGroupInfos.remove(i);
                        // The contact list at the same index is removed with its group so the two
                        // copies stay aligned.
                        mContactInformationLists.remove(i);
                    }
                }
            }

        }

        // 取得父项的View
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A recycled group row is reused when given; only a missing one is inflated.
            View itemView = convertView;
            if (itemView == null) {
                itemView = ((LayoutInflater) exlistview
                        .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.member_listview, null);
            }
            TextView title = (TextView) itemView.findViewById(R.id.content_001);
            ImageView image = (ImageView) itemView.findViewById(R.id.tubiao);
            title.setText(mContactsGroupInfos.get(groupPosition).getName());
            title.setTextColor(Color.BLACK);
            // The arrow image follows the expanded state because handleMessage turns off the
            // list's default group indicator.
            if (isExpanded) {
                image.setBackgroundResource(R.drawable.arrow);
            } else {
                image.setBackgroundResource(R.drawable.arrow_down);
            }
            return itemView;
        }

        // 取得父项的ID
        public long getGroupId(int groupPosition) {
            // Group ids are simply the group positions.
            return groupPosition;
        }

        // 取得与给定父项关联的数据
        public Object getGroup(int groupPosition) {
            return mContactsGroupInfos.get(groupPosition);
        }

        // 取得父项的数量
        public int getGroupCount() {
            return mContactsGroupInfos != null ? mContactsGroupInfos.size() : 0;
        }

        // 取得子项的View
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A newly inflated row gets a ViewHolder stored as its tag; a recycled row reuses that
            // tag, and the child click listener reads the same tag.
            ViewHolder viewHolder = null;
            View itemView = convertView;
            if (itemView == null) {
                viewHolder = new ViewHolder();
                itemView = ((LayoutInflater) exlistview
                        .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.member_childitem, null);
                viewHolder.title = (TextView) itemView
                        .findViewById(R.id.child_text);
                viewHolder.cb_select = (CheckBox)itemView.findViewById(R.id.cb_select);
                viewHolder.child_image = (ImageView) itemView
                        .findViewById(R.id.child_image);
                itemView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)itemView.getTag();
            }
            // Visibility is set on every bind, and the check box is hidden only in single-pick
            // mode, where a tap returns the contact instead of ticking it.
            viewHolder.cb_select.setVisibility(View.VISIBLE);
            if("valueSelect".equals(type)){
                viewHolder.cb_select.setVisibility(View.GONE);
            }
            viewHolder.title.setText(mContactInformationLists.get(groupPosition)
                    .get(childPosition).getNickname());
            viewHolder.title.setTextColor(Color.BLACK);
            // The tick is drawn from contactIdList, so selections made in either view appear here.
            if(contactIdList.indexOf(mContactInformationLists.get(groupPosition)
                    .get(childPosition).getId())!=-1){
                viewHolder.cb_select.setChecked(true);
            }else{
                viewHolder.cb_select.setChecked(false);
            }
            UniversalImageLoadTool.disCirclePlay(mContactInformationLists.get(groupPosition)
                    .get(childPosition).getPortrait(),viewHolder.child_image, R.drawable.ic_launcher, InviteFriendActivity.this);

            return itemView;
        }

        // 取得与给定组中的给定子项关联的ID
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        // 取得与给定组中的给定子项关联的数据
        public Object getChild(int groupPosition, int childPosition) {
            //返回联系人对象
            return mContactInformationLists == null ? Integer.valueOf(0)
                    : (Serializable) mContactInformationLists.get(groupPosition).get(
                    childPosition);
        }

        // 取得给定组中的子项数
        public int getChildrenCount(int groupPosition) {
            // The child count is the size of the contact list at the same index as the group.
            return mContactInformationLists.get(groupPosition).size();
        }

        // 指示每个父项ID对于子项是否具有稳定的ID
        public boolean hasStableIds() {
            return true;
        }

        // 更新Adapter所装载数据
        public void upDateListView(Context elv,
                                   List<ContactsGroupInfo> contactsGroupInfos,
                                   List<List<ContactInformation>> contactInformationLists) {
            // Replaces both lists by reference, with no copying, filtering or notifyDataSetChanged
            // call.
            exlistview = elv;
            mContactInformationLists = contactInformationLists;
            mContactsGroupInfos = contactsGroupInfos;
        }
    }

    /**
     * Holds the three child-row views found once when the row is inflated.
     */
    static class ViewHolder {
        TextView title;
        ImageView child_image;
        CheckBox cb_select;
    }

}
