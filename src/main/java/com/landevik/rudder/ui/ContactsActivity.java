/*
 * Shows the address book as an expandable tree of discussion groups, classes and contact groups,
 * with a search box that swaps the tree for a flat list of matching contacts. Each onResume, and
 * some connection-state notices, call initView. While the search box is empty, initView shows a
 * progress bar and loads groups and their member lists on a worker thread. It then posts a message
 * whose handler builds an ExAdapter on the main thread. Fields such as groupInfos are written by
 * the worker and read by the handler and click listeners, and the add button opens a dimming popup
 * that is rebuilt on every resume.
 */
package com.landevik.rudder.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.ExAdapter;
import com.landevik.rudder.entity.CollectionInstitution;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.entity.RudderGroup;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.GroupMemberManager;
import com.landevik.rudder.view.ClearEditText;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.landevik.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 联系人
 */
public class ContactsActivity extends BaseActivity {
    /**
     * Read once at class load from the rudder.host system property, falling back to the built-in
     * default when the property is not set.
     */
    private static String host = System.getProperty("rudder.host", "203.0.113.10");
    /**
     * Base server address made from host, port 8080 and the rudder path; both fields are static,
     * so changing the property after class load does not reach it.
     */
    private static String Url = "http://" + host + ":8080/rudder/";
    /**
     * Created anew by initAddPopup on every onResume; the add button's listener reads whichever
     * instance is current at click time.
     */
    private PopupWindow addFriendPopup;  //添加好友弹出菜单
    private PopupWindow popupWindow;  //群组管理弹出菜单
    private ClearEditText contactsSearch;  //输入框
    private ExpandableListView treeList; //可摊开二级列表
    private ListView searchListView; // 搜索后显示好友的listview
    private TextView searchNoTip; // 搜索后，提示已找到多少位好友
    private ProgressBar progressBar;
    /**
     * Assigned at the end of initView, after the text watcher is registered on the same
     * main-thread call, so it exists before any keystroke can reach updateChage.
     */
    private SearchAdapter searchAdapter; // 搜索后，显示好友的listview adapter
    private TextWatcher searchWatcher;

    private ExAdapter treeListAdapter;

    /**
     * Replaced on each search keystroke; SearchAdapter and the result click listener both index
     * into it, so a clicked position always refers to the latest search.
     */
    private List<ContactInformation> searchList;//搜索返回list
    public static final String CHAT_USER_INFOR = "CHAT_USER_INFOR";
    private LinkedList<ContactInformation> memberList;// 群组成员
    /**
     * Points at the same list the worker thread fills, so it grows while a load is running.
     */
    private ArrayList<LinkedList<ContactInformation>> groupHeadLists;
    /**
     * Set by the handler from the groupHead bundle entry: one member list per group whose member
     * list was non-null, in group order.
     */
    private ArrayList<List<ContactInformation>> headMemberLists;
    private GroupMemberManager memberManager; //群成员管理

    private int tag = 0;
    private GroupInfo groupInfo;

    private RudderGroup groupInfoNew;
    private List<List<ContactInformation>> contactInformationLists;
    private List<CollectionInstitution> institutions;
    private List<ContactsGroupInfo> contactsGroupInfos;
    private List<GroupInfo> groupInfos;
    private List<GroupInfo> basicGroupInfo;


    //主线程更新界面
    private Handler handler = new Handler() {
        // Runs on the main thread, since the Handler is built with no looper argument during the
        // activity's field initialization. arg1 == 1 marks a finished address-book load posted by
        // initView's worker, and any other message is ignored.
        public void handleMessage(Message message) {
            if (message.arg1 == 1) {
                progressBar.setVisibility(View.GONE);
                treeList.setVisibility(View.VISIBLE);
                // Reads the lists the manager holds after the worker's updateAddressBook call,
                // then builds a fresh adapter, so each reload replaces the whole tree.
                contactsGroupInfos = AddressBookManager.getInstance().getContactGroupList();
                contactInformationLists = AddressBookManager.getInstance().getContactLists();
                institutions = AddressBookManager.getInstance().getInstituionList();
                // groupInfos comes from the worker thread and is not null here, because the worker
                // substitutes an empty list.
                treeListAdapter = new ExAdapter(ContactsActivity.this, groupInfos, contactsGroupInfos, contactInformationLists, institutions);
                treeList.setAdapter(treeListAdapter);
                treeList.setGroupIndicator(null);//去掉默认带的箭头
                // A null divider removes the separator lines between rows.
                treeList.setDivider(null);
                Bundle bundle = message.getData();
                if (treeListAdapter != null) {
                    // The cast matches the ArrayList of LinkedLists that the worker stored under
                    // groupHead.
                    headMemberLists = (ArrayList<List<ContactInformation>>) bundle.getSerializable("groupHead");
                    treeListAdapter.setPortraitUrls(headMemberLists);
                }
            }
        }
    };

    @Override
    public void connectionStatusChanged(int connectedState, String message) {
        super.connectionStatusChanged(connectedState, message);

        // Only state 13, together with message 42, 43 or 44, reloads the list; every other
        // combination is left to the base class call above.
        switch (connectedState) {
            case 13:
                switch (message) {
                    case "43":
                    case "44":
                    case "42":
                        // initView does nothing while the search box holds text, so a notice that
                        // arrives during a search does not reload the tree.
                        initView();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Only looks up views; loading and listener setup wait for onResume, so the list refreshes
        // every time the screen comes back to the foreground.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(ContactsActivity.class, "on Resume");
        // The order relative to initAddPopup does not matter, because the add button's listener
        // reads addFriendPopup only when clicked.
        initView();
        initAddPopup();
    }

    private void init() {
        searchListView = (ListView) findViewById(R.id.contacts_linear_list);
        searchNoTip = (TextView) findViewById(R.id.search_no_tip);
        contactsSearch = (ClearEditText) findViewById(R.id.contacts_search);
        treeList = (ExpandableListView) findViewById(R.id.contacts_tree_list);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        // Loading and listener registration are skipped while the box has text, so the current
        // search results are kept instead of being covered by the tree.
        if (TextUtils.isEmpty(contactsSearch.getText())) {
            progressBar.setVisibility(View.VISIBLE);
            treeList.setVisibility(View.GONE);
            // A fresh list for each load; the worker fills it and then passes it to the handler
            // through the bundle.
            final ArrayList<LinkedList<ContactInformation>> heads = new ArrayList<>();
            groupHeadLists = heads;
            new Thread() {
                public void run() {
                    // Locking on the class object makes overlapping loads, for example from
                    // onResume and a connection notice, run one after the other, so one load's
                    // updateAddressBook and member loop never interleave with another's.
                    synchronized (ContactsActivity.class) {
                    AddressBookManager.getInstance().updateAddressBook();
                    // Written here, off the main thread, and read later by the handler and the
                    // child-click listener.
                    groupInfos = AddressBookManager.getInstance().getGroupList();
                    if (groupInfos == null) {
                        groupInfos = new ArrayList<>();
                    }
                    if (groupInfos != null) {
                        for (int i = 0; i < groupInfos.size(); i++) {
                            // GroupMemberManager is a shared singleton, so setGroupInfo must come
                            // before getGroupMemberList: the returned members belong to whichever
                            // group was set last.
                            memberManager = GroupMemberManager.getInstance();
                            memberManager.setGroupInfo(groupInfos.get(i));
                            // The cast requires the manager to return a LinkedList; any other List
                            // type would throw ClassCastException.
                            LinkedList<ContactInformation> members = (LinkedList<ContactInformation>) memberManager.getGroupMemberList();
                            memberList = members;
                            // Groups with a null member list are skipped, so heads can hold fewer
                            // entries than groupInfos: with three groups and the second one null,
                            // heads has two entries.
                            if (members != null) {
                                heads.add(members);
                            }

                        }
                        // The message is sent even when there are no groups, so the progress bar
                        // is cleared whenever the loop finishes normally.
                        Message massage = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("groupHead", heads);
                        massage.setData(bundle);
                        massage.arg1 = 1;
                        handler.sendMessage(massage);

                    }
                    }

                }
            }.start();

            // Removing the previous watcher before adding the new one keeps exactly one watcher
            // attached, even though initView runs on every resume.
            if (searchWatcher != null) {
                contactsSearch.removeTextChangedListener(searchWatcher);
            }
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String filterString = contactsSearch.getText().toString();
                    // 判断结果集
                    searchList = AddressBookManager.getInstance().getContactList(filterString);
                    // There are three outcomes. Matches for non-empty text show the flat list and
                    // a count, for example 3 matches give a count of 3. No matches for non-empty
                    // text show a zero count with both lists hidden. Empty text brings back the
                    // tree.
                    if (searchList.size() > 0 && !TextUtils.isEmpty(filterString)) {
                        searchNoTip.setVisibility(View.VISIBLE);
                        searchNoTip.setText("共找到" + searchList.size() + "位好友");
                        searchListView.setVisibility(View.VISIBLE);
                        treeList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // Makes the adapter re-read searchList, which was just replaced above.
                        searchAdapter.updateChage();

                    } else if (searchList.size() == 0 && !TextUtils.isEmpty(filterString)) {
                        searchNoTip.setVisibility(View.VISIBLE);
                        searchNoTip.setText("共找到0位好友");
                        searchListView.setVisibility(View.GONE);
                        treeList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        searchNoTip.setVisibility(View.GONE);
                        searchListView.setVisibility(View.GONE);
                        // Clearing the box shows the tree as it was; no reload happens here.
                        treeList.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            contactsSearch.addTextChangedListener(searchWatcher);

            treeList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    // Children at position 0 are GroupInfo and at position 1
                    // CollectionInstitution, and from position 2 on they are ContactInformation.
                    // The last branch therefore subtracts 2, so group position 3 reads
                    // contactsGroupInfos.get(1).
                    if (groupPosition == 0) {
                        // 讨论组子条目监听
                        Intent intent = new Intent(ContactsActivity.this, GroupChatActivity.class);
                        GroupInfo basicGroupInfo = (GroupInfo) treeListAdapter.getChild(groupPosition, childPosition);
                        GroupMemberManager memberManager = GroupMemberManager.getInstance();
                        // The group is set on the shared manager and read back from it, which also
                        // leaves the manager set to this group.
                        memberManager.setGroupInfo(basicGroupInfo);
                        intent.putExtra("GroupInfo", memberManager.getGroupInfo());

                        startActivity(intent);
                    } else if (groupPosition == 1) {
                        // 班级子条目监听
                        Intent intent = new Intent(ContactsActivity.this, InstitutionChatActivity.class);
                        intent.putExtra("institution_info",
                                (CollectionInstitution) treeListAdapter.getChild(groupPosition, childPosition));
                        startActivity(intent);
                    } else {
                        // 联系人子条目监听，显示个人资料
                        Intent intent = new Intent(ContactsActivity.this, UserInfoActivity.class);
                        intent.putExtra("groupInfo", (Serializable) contactsGroupInfos.get(groupPosition - 2));
                        intent.putExtra("userinfo",
                                (ContactInformation) treeListAdapter.getChild(groupPosition, childPosition));
                        startActivity(intent);
                    }
                    // Returning true marks the click as handled for every group position.
                    return true;
                }
            });

            // 在搜索结果中，点击item，跳转到好友个人资料页面
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ContactsActivity.this, UserInfoActivity.class);
                    // position indexes the current searchList, the same list SearchAdapter
                    // renders, so the row the user clicked and the contact passed on always match.
                    intent.putExtra("userinfo", (Serializable) searchList.get(position));
                    startActivity(intent);
                }
            });

            findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the popup. The window is dimmed to half opacity just before it is
                    // shown, and the popup's dismiss listener restores full opacity.
                    if (addFriendPopup.isShowing()) {
                        addFriendPopup.dismiss();
                    } else {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 0.5f;
                        getWindow().setAttributes(lp);
                        // Anchored under the add button and offset 20 pixels downward.
                        addFriendPopup.showAsDropDown(v, 0, 20);
                    }
                }
            });

            // A new adapter is built on each initView; it holds no data and reads searchList
            // directly.
            searchAdapter = new SearchAdapter();
            searchListView.setAdapter(searchAdapter);
        }
    }

    /**
     * Rebuilds the add popup from its layout on each call. Making it focusable and
     * outside-touchable, with a background set, lets a tap outside the popup close it.
     */
    private void initAddPopup() {
        View root = getLayoutInflater().inflate(R.layout.add_friend_popup, null);
        // Full window width, with height sized to its content.
        addFriendPopup = new PopupWindow(root, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        addFriendPopup.setFocusable(true);
        addFriendPopup.setOutsideTouchable(true);
        addFriendPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        TextView addFriend = (TextView) root.findViewById(R.id.add_friend);
        TextView addInstruction = (TextView) root.findViewById(R.id.add_instruction);
        TextView addGroup = (TextView) root.findViewById(R.id.add_group);
        TextView add_custom = (TextView) root.findViewById(R.id.contact_add_custom);
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendPopup.dismiss();
                Intent intent = new Intent(ContactsActivity.this, AddMoreActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        addInstruction.setVisibility(View.GONE);
        addInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendPopup.dismiss();
                ToastUtil.showShort(ContactsActivity.this, "该功能正在有条不紊地进行调试，将于下个版本中与大家见面！");

            }
        });
        addGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendPopup.dismiss();
                Intent intent = new Intent(ContactsActivity.this, GroupCreatActivity.class);
                startActivity(intent);
            }
        });
        add_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendPopup.dismiss();
                Intent intent = new Intent(ContactsActivity.this, ContactGroupManageActivity.class);
                startActivity(intent);
            }
        });
        // Restores full window opacity however the popup closes, including the dismiss calls in
        // each menu entry.
        addFriendPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    public void onBackClick(View v) {
        // Reports cancellation to a caller that started this screen for a result, then closes.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    // 设置popwindow
    private void showPop(View parent, View view) {
        // Builds a new popup on each call and replaces popupWindow, so the manage entry dismisses
        // the popup created in the same call.
        View contentView = View.inflate(getApplicationContext(), R.layout.popup_item, null);
        TextView tv_manager = (TextView) contentView.findViewById(R.id.tv_group_manager);
        tv_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ContactsActivity.this, ContactGroupManageActivity.class);
                popupWindow.dismiss();
                startActivity(intent);

            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 必须设置背景才能点击外部消失，dismiss

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        // 点击popwindow外部时消失
        popupWindow.setOutsideTouchable(true);
        // The popup's top is aligned with the anchor view's y position in the window; x is a fixed
        // 90 dp, converted to pixels.
        int[] location = new int[2];
        view.getLocationInWindow(location);

        int x = Utils.dip2px(getApplicationContext(), 90);
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, location[1]);
        // The content grows from half size and half opacity to full over 100 ms, scaling from its
        // left edge at mid-height. AnimationSet(false) lets each animation keep its own
        // interpolator.
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
        aa.setDuration(100);
        ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(100);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(sa);
        set.addAnimation(aa);
        contentView.startAnimation(set);
    }

    /**
     * Holds no data of its own and reads the activity's searchList on every call, so any change to
     * that field must be followed by updateChage.
     */
    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null searchList, as before the first search, gives an empty list.
            return searchList == null ? 0 : searchList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void updateChage() {
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given and inflates member_childitem only for new
            // rows. The title and portrait are always set again, because a recycled row still
            // shows its previous contact.
            View view = convertView;
            if (view == null) {
                LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = factory.inflate(R.layout.member_childitem, null);
            }
            TextView title = (TextView) view.findViewById(R.id.child_text);
            ImageView child_image = (ImageView) view.findViewById(R.id.child_image);
            title.setText(searchList.get(position).getNickname());
            UniversalImageLoadTool.disCirclePlay(searchList.get(position).getPortrait(), child_image,
                    R.drawable.ic_launcher, ContactsActivity.this);
            return view;
        }
    }

}
