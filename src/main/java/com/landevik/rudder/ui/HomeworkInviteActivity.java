/*
 * Lets the user pick contacts from the address book and returns the picks to the caller as JSON.
 * The current selection arrives as a JSON list under the "contactIdList" extra and is turned into
 * a list of ids. The contact groups and their contacts are loaded on a background thread, and a
 * main-thread handler then builds the adapter. Child clicks and the per-group select-all box both
 * edit the shared id list and re-derive the contact list from it. The confirm button writes that
 * list back under the same extra with RESULT_OK.
 */
package com.landevik.rudder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeworkInviteActivity extends BaseActivity {

	public static final String USER_ID = "USER_ID";
	/**
	 * Parallel to contactInformationLists: the contacts of group i sit at index i there, and the
	 * background load replaces both lists.
	 */
	private List<ContactsGroupInfo> contactsGroupInfoList;

	private List<List<ContactInformation>> contactInformationLists;

	private ExpandableListView exList;

	private ExAdapter adapter;

	private ImageView invite_btn_back;

	/**
	 * Ids of the selected contacts; every checkbox state is read from it and contactIdList is
	 * rebuilt from it.
	 */
	private ArrayList<Integer> userIdList;
	private ExpandableListView expandList;
	private EditText contactsSearch;
	/**
	 * Selected contacts as full objects; this is what gets serialized back to the caller on
	 * confirm.
	 */
	private List<ContactInformation> contactIdList;
	private Gson gson;
	private Type listType;
	private Context context;
	private TextView tv_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		gson = new Gson();
		// Gson needs the full generic type to build ContactInformation elements instead of untyped
		// maps; the parsed list is a LinkedList.
		listType = new TypeToken<LinkedList<ContactInformation>>() {
		}.getType();
		initView();
		// Set before setContactsList starts the load, so getChildView, which passes it to the
		// image loader, finds it already set.
		context=this;
		setContactsList();

	}
	
	private void initView(){
		invite_btn_back = (ImageView) findViewById(R.id.invite_btn_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		expandList = (ExpandableListView) findViewById(R.id.expandList);

		exList = (ExpandableListView) findViewById(R.id.expandList);
		
		userIdList = new ArrayList<Integer>();
		
		contactInformationLists = new ArrayList<List<ContactInformation>>();
		
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller's own intent is reused as the result and carries the updated JSON
				// under the same key it was sent with.
				Intent intent = getIntent();
				String tmp = gson.toJson(contactIdList);
				intent.putExtra("contactIdList", tmp);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void setContactsList(){
		// Gson returns null for a null string, so a missing extra falls through to the empty list
		// below.
		String tmp = getIntent().getStringExtra("contactIdList");
		contactIdList = gson.fromJson(tmp, listType);
		if(contactIdList==null){
			contactIdList=new ArrayList<ContactInformation>();
		}
		// Seeding the ids makes contacts chosen earlier show as checked when the rows are drawn.
		for (int i = 0; i < contactIdList.size(); i++) {
			userIdList.add(contactIdList.get(i).getId());
		}
		contactsGroupInfoList = new ArrayList<ContactsGroupInfo>();
		contactInformationLists = new ArrayList<List<ContactInformation>>();
		// The address book is read off the main thread, and the message is sent only after both
		// lists are assigned, so the adapter is built from a matching pair.
		new Thread(new Runnable() {

			@Override
			public void run() {
				contactsGroupInfoList = AddressBookManager.getInstance()
						.getContactGroupList();
				contactInformationLists = AddressBookManager.getInstance()
						.getContactLists();
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Views of one child row, stored as the row's tag; onChildClick reads it back from the clicked
	 * view, so it relies on rows built by getChildView.
	 */
	static class ViewHolder {
		CheckBox cb_select;
		TextView title;
		ImageView child_image;;
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread, where
	 * views may be touched; the message content is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			adapter = new ExAdapter(HomeworkInviteActivity.this,
					contactsGroupInfoList, contactInformationLists);

			exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					Object obj = exList.getItemAtPosition(childPosition);
					if (obj != null) {
						ViewHolder holder = (ViewHolder) v.getTag();
						ContactInformation contactInfo = (ContactInformation) adapter
								.getChild(groupPosition, childPosition);
						
						// The checkbox state decides the toggle: checked removes the id, unchecked
						// adds it, and in both cases the contact objects are fetched again for the
						// new id list. Returning true marks the click as handled.
						if (holder.cb_select.isChecked()) {
							holder.cb_select.setChecked(false);
							userIdList.remove(contactInfo.getId());
							contactIdList =AddressBookManager.getInstance().getContactsListByIds(userIdList);
						} else {
							holder.cb_select.setChecked(true);
							userIdList.add(contactInfo.getId());
							contactIdList =AddressBookManager.getInstance().getContactsListByIds(userIdList);
						}
					}
					return true;
				}
			});
			exList.setAdapter(adapter);
			// Without the default indicator, the arrow drawn in getGroupView is the only expand
			// marker.
			exList.setGroupIndicator(null);
			exList.setDivider(null);
		}
	};

	/**
	 * Result code 0 is the value of RESULT_CANCELED, so the caller receives no selection.
	 */
	public void onBackClick(View v) {
		setResult(0);
		finish();
	}

	public class ExAdapter extends BaseExpandableListAdapter {

		Context exlistview;

		private List<ContactsGroupInfo> mContactsGroupInfos;

		private List<List<ContactInformation>> mContactInformationLists;

		/**
		 * Works on copies of the given lists, so the filtering below does not shrink the
		 * activity's own lists.
		 */
		public ExAdapter(Context elv,
				List<ContactsGroupInfo> contactsGroupInfos,
				List<List<ContactInformation>> contactInformationLists) {
			exlistview = elv;
			mContactsGroupInfos = new ArrayList<ContactsGroupInfo>(
					contactsGroupInfos);
			mContactInformationLists = new ArrayList<List<ContactInformation>>(
					contactInformationLists);
			// Keeps a group only when its type is "0" and its name is non-empty and starts with
			// the fixed prefix; the child list at the same index is dropped with it. The index
			// advances only when a group is kept, because remove shifts the next group into slot
			// i. For example, with groups A (kept), B (dropped) and C, i stays at 1 after B is
			// removed, and C is checked there.
			for(int i=0;i<mContactsGroupInfos.size();){
				ContactsGroupInfo contactsGroupInfo =mContactsGroupInfos.get(i);
				if("0".equals(contactsGroupInfo.getType())&&!TextUtils.isEmpty(contactsGroupInfo.getName())&&contactsGroupInfo.getName().startsWith("学生")){
					i++;
				}else{
					mContactsGroupInfos.remove(i);
					mContactInformationLists.remove(i);
				}
			}
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = ((LayoutInflater) exlistview
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.member_listview, null);
			}
			TextView title = (TextView) view.findViewById(R.id.content_001);
			ImageView image = (ImageView) view.findViewById(R.id.tubiao);
			title.setText(mContactsGroupInfos.get(groupPosition).getName());
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.arrow_down);
			} else {
				image.setBackgroundResource(R.drawable.arrow);
			}
			final CheckBox selectAll=(CheckBox) view.findViewById(R.id.cb_select_all);
			view.findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
			selectAll.setVisibility(View.VISIBLE);
			// Example: children with ids 3 and 5 and selected ids [5, 3, 9] give a checked box,
			// while [3] gives an unchecked one; a group with no children leaves allSelected true,
			// so its box shows checked.
			final int childCount=getChildrenCount(groupPosition);
			// The box shows checked when every child of this group is in the selected id list.
			boolean allSelected=true;
			for(int i=0;i<childCount;i++){
				if(!userIdList.contains(mContactInformationLists.get(groupPosition).get(i).getId())){
					allSelected=false;
					break;
				}
			}
			// A recycled view may still carry the previous listener; it is detached before the
			// state is set so that setting it does not change the selection.
			selectAll.setOnCheckedChangeListener(null);
			if(allSelected){
				selectAll.setChecked(true);
			}else{
				selectAll.setChecked(false);
			}
			selectAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			// The listener for this group is attached after the state has been set.
			selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking a group replaces the whole selection, across all groups, with this
					// group's children, and unchecking clears the selection everywhere. For an
					// empty group, checking leaves both lists empty. contactIdList is fetched
					// again on each pass, so after the loop it matches the full id list.
					// notifyDataSetChanged then redraws the child boxes and the other groups'
					// select-all boxes from the new ids.
					if(buttonView.isChecked()){
						userIdList.clear();
						contactIdList.clear();
						for(int i=0;i<childCount;i++){
							ContactInformation contactInfo = (ContactInformation) adapter
									.getChild(groupPosition, i);
							userIdList.add(contactInfo.getId().intValue());
							contactIdList =AddressBookManager.getInstance().getContactsListByIds(userIdList);
							
						}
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
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mContactsGroupInfos.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mContactsGroupInfos != null ? mContactsGroupInfos.size() : 0;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = ((LayoutInflater) exlistview
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.member_childitem, null);
				holder.title = (TextView) view.findViewById(R.id.child_text);
				holder.cb_select = (CheckBox) view.findViewById(R.id.cb_select);
				holder.child_image = (ImageView) view
						.findViewById(R.id.child_image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.cb_select.setVisibility(View.VISIBLE);
			holder.title.setText(mContactInformationLists.get(groupPosition)
					.get(childPosition).getNickname());
			// A null id list or an id not in it leaves the box unchecked. The state is set on
			// every bind because a recycled row still shows the previous contact's state.
			if (!(userIdList == null || userIdList
					.indexOf(mContactInformationLists.get(groupPosition)
							.get(childPosition).getId()) == -1)) {
				holder.cb_select.setChecked(true);
			} else {
				holder.cb_select.setChecked(false);
			}

			UniversalImageLoadTool
					.disCirclePlay(mContactInformationLists.get(groupPosition)
							.get(childPosition).getPortrait(),
							holder.child_image, R.drawable.ic_launcher,context);
			return view;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return (mContactInformationLists == null ? 0
					: mContactInformationLists.get(
							groupPosition).get(childPosition));
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on the filtered child lists still lining up by index with the filtered
			// groups.
			return mContactInformationLists.get(groupPosition).size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Swaps in the given lists as they are, without the copy and group filter the constructor
		 * applies, and does not refresh the view itself.
		 */
		public void upDateListView(Context elv,
				List<ContactsGroupInfo> contactsGroupInfos,
				List<List<ContactInformation>> contactInformationLists) {
			exlistview = elv;
			mContactInformationLists = contactInformationLists;
			mContactsGroupInfos = contactsGroupInfos;
		}
	}
}
