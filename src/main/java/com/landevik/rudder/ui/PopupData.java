/*
 * Shows a drop-down PopupWindow listing contact groups and their members in an ExpandableListView,
 * so the user can pick either one contact or a set of contacts, depending on the type string.
 * initAddPersionPopupWindow inflates the view, seeds the id selection from the given contacts, and
 * loads groups and members from AddressBookManager on a background thread. A Handler then builds
 * ExAdapter and attaches the click handling. In "SingleSelect" mode a child tap reports that
 * contact and dismisses the popup. In "AllSelect" mode, taps and per-group select-all boxes edit
 * userIdList, contactIdList is rebuilt from those ids, and the list is reported on dismiss. The
 * context must be an Activity, and initAddPersionPopupWindow must run before
 * showAddPersionPopupWindow.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.view.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PopupData {

    private Context context;
    private PopupWindow addPersionPopup;
    private ClearEditText etClear;
    /**
     * Current multi-selection as full contact objects; it is replaced with a fresh list from
     * AddressBookManager after every toggle and is what the dismiss listener reports.
     */
    private List<ContactInformation> contactIdList;
    private ContactInformation contactInfo;
    private Gson gson;
    private Type contactListType,listType;
    private String  type;
    private ExpandableListView exList;
    /**
     * Ids of the selected contacts; child and group checkboxes are rebuilt from this list on every
     * bind, so it, not the checkbox state, decides what shows as checked.
     */
    private ArrayList<Integer> userIdList;
    private List<ContactsGroupInfo> contactsGroupInfoList;
    private List<List<ContactInformation>>   contactInformationLists;
    private OnPopupDataListener mListener;
    /**
     * In "AllSelect" mode setData receives the selected list and a null contact; in "SingleSelect"
     * mode it receives a null list and the tapped contact.
     */
    public interface OnPopupDataListener {
        void setData(List<ContactInformation> contactIdList,ContactInformation contactInfo);
    }
    private ExAdapter adapter;

    public void setOnDateBackListener(OnPopupDataListener mListener) {
        this.mListener = mListener;
    }

    /**
     * contactIdList is the starting selection, used only in "AllSelect" mode, and may be null;
     * type picks the mode, and values other than the two handled ones get no child click handling.
     */
    public PopupData(Context context, List<ContactInformation> contactIdList, ContactInformation contactInfo, String type) {
        this.context = context;
        this.contactIdList = contactIdList;
        this.contactInfo = contactInfo;
        this.type = type;
    }

    /**
     * addPersionPopup is created only in initAddPersionPopupWindow, so calling this first fails on
     * a null field.
     */
    public  void  showAddPersionPopupWindow(View view, int x, int y){
        addPersionPopup.showAsDropDown(view,x,y);
    }

    public void initAddPersionPopupWindow( int width) {

        // The cast requires the context to be an Activity; the dismiss listener casts it again to
        // reach the window.
        View inflate = ((Activity)context).getLayoutInflater().inflate(R.layout.activity_invite_friend,null);
        addPersionPopup = new PopupWindow(inflate,width, ViewGroup.LayoutParams.WRAP_CONTENT);
         listType= new TypeToken<LinkedList<ContactInformation>>(){}.getType();
        // initPopupView must run before setContactsList because it creates userIdList, which
        // setContactsList fills with the starting ids.
        initPopupView(inflate,width);
        setContactsList();
        gson = new Gson();
        // This runs after setContactsList, which already read the ids passed to the constructor
        // into userIdList; the list is then replaced by a copy of itself, so the initial selection
        // is still reported if the popup is dismissed without a click.
        contactIdList = new ArrayList<>(contactIdList);
        contactListType= new TypeToken<LinkedList<ContactInformation>>(){}.getType();
        addPersionPopup.setFocusable(true);// 加上这个popupwindow中的ListView才可以接收点击事件
        // 设置允许在外点击消失
        addPersionPopup.setOutsideTouchable(true);
        // A background drawable is set so that, together with the outside-touchable flag, touches
        // outside the popup dismiss it on older platform versions.
        addPersionPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        addPersionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Only "AllSelect" reports on dismiss; "SingleSelect" already reported from its
                // click handler, so dismissing there causes no second callback.
                if(type.equals("AllSelect")){
                    if(mListener!=null){
                        mListener.setData(contactIdList,null);
                    }
                    // Sets the activity window's alpha back to fully opaque when the popup closes.
                    WindowManager.LayoutParams lp=((Activity)context).getWindow().getAttributes();
                    lp.alpha=1f;
                    ((Activity)context).getWindow().setAttributes(lp);

                }
            }
        });

    }

    private void initPopupView(View view,int width) {
        ((ClearEditText) view.findViewById(R.id.contacts_search)).setVisibility(View.GONE);
        exList=(ExpandableListView)view.findViewById(R.id.expandList);
        // The cast assumes the list's parent in the layout is a LinearLayout; a different parent
        // would throw ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) exList.getLayoutParams();
        params.width = width;
        exList.setLayoutParams(params);
        userIdList=new ArrayList<>();
        contactInformationLists = new ArrayList<List<ContactInformation>>();

    }

    private void setContactsList() {
        // A null starting list becomes empty, so the size loop below and the copy made afterwards
        // by the caller work.
        if(contactIdList==null){
            contactIdList=new ArrayList<>();
        }
        if(type.equals("AllSelect")){
            for(int i=0;i<contactIdList.size();i++){
                userIdList.add(contactIdList.get(i).getId());
            }
        }

        // Empty lists are set first, so the fields are not null while the background load runs.
        contactsGroupInfoList = new ArrayList<ContactsGroupInfo>();
        contactInformationLists = new ArrayList<List<ContactInformation>>();


        // Loading runs off the calling thread; the results are written to the two fields before
        // the message is sent, and handleMessage reads them only after it arrives.
        new Thread(new Runnable() {
            public void run() {

                contactsGroupInfoList = AddressBookManager.getInstance().getContactGroupList();
                contactInformationLists = AddressBookManager.getInstance().getContactLists();
                handler.sendEmptyMessage(0);

            }
        }).start();

    }

    /**
     * 通讯录数据加载完成后设置列表适配器和点击事件
     *
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A new adapter is built from whatever the load returned; it copies and filters the
            // lists, so later changes to the manager's outer lists do not reach it.
            adapter = new ExAdapter(context,contactsGroupInfoList, contactInformationLists);
            if (type.equals("SingleSelect")) {
                exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                int childPosition, long id) {
                        // The child is looked up through the adapter, so positions refer to the
                        // filtered groups, not the manager's full list.
                        contactInfo = (ContactInformation) adapter.getChild(groupPosition, childPosition);
                        if(mListener!=null){
                            mListener.setData(null,contactInfo);}
                        addPersionPopup.dismiss();
                        return true;
                    }
                });

            }else if(type.equals("AllSelect")){
                exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                int childPosition, long id) {

                        // The toggle only happens when getItemAtPosition returns non-null for this
                        // child index.
                        Object object=exList.getItemAtPosition(childPosition);
                        if(object!=null){
                            // The holder was attached as the view tag in getChildView, so the
                            // row's checkbox is reached without another lookup.
                            ViewHolder holder = (ViewHolder) v.getTag();
                            ContactInformation contactInfo = (ContactInformation) adapter.getChild(groupPosition, childPosition);
                            // The visible checkbox is flipped directly, and the id list and
                            // contact list are changed to match, with no full list refresh.
                            if(holder.cb_select.isChecked()){
                                holder.cb_select.setChecked(false);
                                userIdList.remove(contactInfo.getId());
                                contactIdList=AddressBookManager.getInstance().getContactsListByIds(userIdList);

                            }else {
                                holder.cb_select.setChecked(true);
                                userIdList.add(contactInfo.getId());
                                contactIdList=AddressBookManager.getInstance().getContactsListByIds(userIdList);
                            }

                        }


                        return true;
                    }
                });
            }

            // The adapter is set after the click listener, so the first taps already use the
            // mode's handler.
            exList.setAdapter(adapter);
            exList.setGroupIndicator(null);
            exList.setDivider(null);
        }
    };

    /**
     * Caches a child row's views; stored as the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
        CheckBox cb_select;
        TextView title;
        ImageView child_image;
    }
    /**
     * An inner class because it reads PopupData's type, userIdList, contactIdList and adapter
     * directly.
     */
    public class ExAdapter extends  BaseExpandableListAdapter {

        Context exlistview;
        private List<ContactsGroupInfo> mContactsGroupInfos;
        private List<List<ContactInformation>> mContactInformationLists;
        public ExAdapter(Context elv, List<ContactsGroupInfo> contactsGroupInfos, List<List<ContactInformation>> contactInformationLists) {
            exlistview = elv;
            // The outer lists are copied so the filter below can remove entries without touching
            // the lists passed in; inner member lists are still shared.
            this.mContactsGroupInfos = new ArrayList<ContactsGroupInfo>(contactsGroupInfos);
            this.mContactInformationLists = new ArrayList<List<ContactInformation>>(contactInformationLists);
            //只保留类型为"0"且名称以"学生"开头的分组
            for(int i=0;i<mContactsGroupInfos.size();){
                // Groups and member lists are parallel by index, so each removal is done on both.
                // i advances only when a group is kept: for [a type "1" group, "学生一班" type "0"],
                // the first removal leaves i at 0, and the next pass keeps the second group.
                ContactsGroupInfo cinfo = mContactsGroupInfos.get(i);
                if(("0".equals(cinfo.getType()))&&(!TextUtils.isEmpty(cinfo.getName())
                        &&cinfo.getName().startsWith("学生"))) {
                    i++;
                }else{
                    mContactsGroupInfos.remove(i);
                    mContactInformationLists.remove(i);
                }
            }
        }

        @Override
        // 获取父选项的数据//
        public Object getGroup(int groupPosition) {
            return mContactsGroupInfos.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mContactsGroupInfos.size();
        }

        @Override
        // 取得指定分组的Id//

        public long getGroupId(int groupPosition) {
            // Group and child ids are just their positions.
            return groupPosition;
        }


        @Override
        // 父选项数据的填充//

        public View getGroupView(final int groupPosition, final boolean isexpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) exlistview.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.homework_member_listview, null);
            }
            TextView title = (TextView) view.findViewById(R.id.content_001);
            ImageView image = (ImageView)view.findViewById(R.id.tubiao);
            title.setTextSize(16f);
            title.setText(mContactsGroupInfos.get(groupPosition).getName());
            // The arrow image reflects the expanded state; it is set on each bind because group
            // views are recycled.
            if(isexpanded){
                image.setBackgroundResource(R.drawable.arrow);
            }else{
                image.setBackgroundResource(R.drawable.arrow_down);
            }

            final CheckBox selectAll=(CheckBox)view.findViewById(R.id.cb_select_all);

            View  tv_all=view.findViewById(R.id.tv_all);
            tv_all.setVisibility(View.GONE);
            // The group select-all box is shown only in "AllSelect" mode.
            if(type.equals("AllSelect")){
               selectAll.setVisibility(View.VISIBLE);
            }else{
                selectAll.setVisibility(View.GONE);
            }

            // Captured as final so the checked-change listener below can loop over this group's
            // children.
            final int  childCount=getChildrenCount(groupPosition);
            // The select-all box counts as checked only when the group has children and every
            // child's id is in the selection.
            selectAll.setOnCheckedChangeListener(null);
            // The listener was detached just above, so restoring the box's state on a recycled
            // view cannot fire an older group's listener and change the selection.
            if(isGroupAllSelected(groupPosition, childCount)){
               selectAll.setChecked(true);
            }else{
                selectAll.setChecked(false);
            }
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Attached after the state is set, so it fires only on later changes, such as a user
            // tap.
            selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checking clears the whole selection, including other groups, and then adds
                    // this group's children: with ids 3 and 8 selected elsewhere, checking a group
                    // of ids 5, 6 and 7 leaves exactly [5, 6, 7]. contactIdList is rebuilt on each
                    // loop pass, and the last pass holds the full group.
                    if(buttonView.isChecked()){
                        userIdList.clear();
                        contactIdList.clear();
                        for(int j=0;j<childCount;j++){
                            ContactInformation contactInfo = (ContactInformation) adapter.getChild(groupPosition, j);
                           userIdList.add(contactInfo.getId());
                            contactIdList=AddressBookManager.getInstance().getContactsListByIds(userIdList);
                        }
                      // Redraws every row so child checkboxes and other groups' select-all boxes
                      // follow the new userIdList.
                      notifyDataSetChanged();
                    }else{
                        userIdList.clear();
                        contactIdList.clear();
                        notifyDataSetChanged();
                    }

                }
            });

            return view;
        }

        @Override
        // 取得指定分组的子选项数据//

        public Object getChild(int groupPosition, int childPosition) {
            if(mContactInformationLists == null) {
                // With no member lists this returns the Integer 0, not a contact.
                return 0;
            }
            return (Serializable) mContactInformationLists.get(groupPosition).get(childPosition);

        }


        @Override
        // 取得指定分组的子选项Id//

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }




        @Override
        // 取得指定分组的子选项数量//

        public int getChildrenCount(int groupPosition) {
            return mContactInformationLists.get(groupPosition).size();
        }

        /**
         * True only when the group has children and every child's id is in userIdList. For
         * children 4 and 7, a selection of [7, 4, 9] gives true, [4] gives false, and an empty
         * group gives false.
         */
        private boolean isGroupAllSelected(int groupPosition, int childCount) {
            if (childCount == 0) {
                return false;
            }
            for (ContactInformation info : mContactInformationLists.get(groupPosition)) {
                if (!userIdList.contains(info.getId())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        // 取得子选项的填充视图//

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
          ViewHolder holder;
            if (view == null) {
                holder=new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) exlistview.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.homework_member_childitem, null);
                holder.title=(TextView) view.findViewById(R.id.child_text);
                holder.cb_select=(CheckBox) view.findViewById(R.id.cb_select);
                holder.child_image=(ImageView) view.findViewById(R.id.child_image);
                view.setTag(holder);

            }else{
                holder=(ViewHolder)view.getTag();
            }
            if(type.equals("AllSelect")){
                holder.cb_select.setVisibility(View.VISIBLE);
            }else{
                holder.cb_select.setVisibility(View.GONE);
            }
            holder.child_image.setVisibility(View.VISIBLE);
            holder.title.setTextSize(16f);
            holder.title.setText(mContactInformationLists.get(groupPosition).get(childPosition).getNickname());


            // The checkbox state is set on every bind because rows are recycled and would
            // otherwise keep a previous contact's state.
            if(userIdList!=null){
                if(userIdList.indexOf(mContactInformationLists.get(groupPosition).get(childPosition).getId())!=-1){
                    holder.cb_select.setChecked(true);
                }else{
                    holder.cb_select.setChecked(false);
                }
            }else {
                holder.cb_select.setChecked(false);
            }
            // Passes the contact's portrait, the row image and a default drawable to the image
            // loader.
            UniversalImageLoadTool.disCirclePlay(mContactInformationLists.get(groupPosition).get(childPosition).getPortrait(),
                    holder.child_image, R.drawable.ic_launcher,PopupData.this.context);
            return view;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Swaps in the given lists as they are, without copying them or applying the constructor's
         * group filter, and does not notify; the caller must call notifyDataSetChanged to redraw.
         */
        public void upDateListView(Context exlistview,List<ContactsGroupInfo> mContactsGroupInfos, List<List<ContactInformation>> mContactInformationLists){
            this.exlistview = exlistview;
            this.mContactInformationLists = mContactInformationLists;
            this. mContactsGroupInfos=mContactsGroupInfos;
        }

    }
}
