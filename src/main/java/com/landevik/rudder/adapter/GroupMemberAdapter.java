/*
 * Supplies the member tiles of a group for GroupInfoActivity. Each tile shows a member's circular
 * portrait and display name, and the entry whose id is -1 shows an invite tile instead. Tapping a
 * portrait opens one of three profile screens. For the current user it opens their own profile,
 * and for a friend it opens a profile built from the address book. For anyone else it fetches
 * basic user info on a background thread and hands the JSON to mHandler, which parses it and opens
 * the profile screen with HAVE_GROUP set.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.rudder.ui.GroupInfoActivity;
import com.landevik.rudder.ui.InviteFriendActivity;
import com.landevik.rudder.ui.MyselfActivity;
import com.landevik.rudder.ui.UserInfoActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Intent extra key, set to true only when a profile is opened from data fetched from the
	 * server, not from the address book.
	 */
	public static final String HAVE_GROUP = "haveGroup";
	/**
	 * 群成员的个人资料
	 */
	public List<ContactInformation> memberList;

	/**
	 * 联系人的id列表
	 */
	public ArrayList<Integer> contactIdList;

	/**
	 * Held as GroupInfoActivity because the invite tile calls startActivityForResult on it. The
	 * constructor's cast throws ClassCastException for any other Context.
	 */
	private GroupInfoActivity context;

	private GroupInfo groupInfo;
	/**
	 * The lists are stored by reference, not copied, so later changes the caller makes appear
	 * after notifyDataSetChanged.
	 */
	public GroupMemberAdapter(Context context,GroupInfo groupInfo,List<ContactInformation> memberList,ArrayList<Integer> contactIdList) {
		this.memberList = memberList;
		this.context =(GroupInfoActivity) context;
		inflater = LayoutInflater.from(context);
		this.groupInfo = groupInfo;
		this.contactIdList = contactIdList;
	}

	@Override
	public int getCount() {
		// A null list yields an empty adapter, while getItem and getView still index memberList
		// directly.
		return memberList == null ? 0 : memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// new views and listeners.
		convertView = View.inflate(context, R.layout.item_group_member, null);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.member_icon);

		// A null entry fails the inner check of the else branch and is returned as a freshly
		// inflated row with no image or name set.
		if(memberList.get(position)!=null&&memberList.get(position).getId()==-1){//-1为邀请图标对应的Id
			imageView.setImageResource(R.drawable.add_persion_new);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * 转到选择邀请人的界面
					 */
					Intent intent = new Intent(context, InviteFriendActivity.class);
					// The contact ids go to the invite screen, and request code 0 delivers its
					// result to the activity's onActivityResult.
					intent.putIntegerArrayListExtra("contactIdList", contactIdList);
					context.startActivityForResult(intent, 0);
				}
			});
			
			
		}else{
			if(memberList.get(position)!=null){
				UniversalImageLoadTool.disCirclePlay(memberList.get(position)
						.getPortrait(), imageView, R.drawable.default_circle_icon,
						context);
				TextView name = (TextView) convertView
						.findViewById(R.id.member_name);
				name.setText(memberList.get(position).getShowname());
				
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The self check runs before the friend check, so the current user is
						// never opened as a friend or fetched from the server.
						if(memberList.get(position).getId().equals(RudderSetting.getInstance().getUserInfo().getUser().getId())){
							//跳到自己的资料界面
							Intent intent =new Intent(context,MyselfActivity.class);
							context.startActivity(intent);
						}else if(AddressBookManager.getInstance().isFriend(memberList.get(position).getId())){
							Intent intent=new Intent(context,UserInfoActivity.class);
							// For friends the extra comes from the local address book by int id,
							// and no network call is made.
							intent.putExtra("userinfo", AddressBookManager.getInstance().getContactInformation(memberList.get(position).getId().intValue()));
							context.startActivity(intent);
							
						}else{ //群聊可能能看非好友成员的信息
							// The blocking server call runs off the UI thread. mHandler was
							// created with the adapter, so its messages are handled on that
							// thread's looper.
							new Thread(){
								public void run() {
									String userInfo =UserManager.getUserBasicInfo(Preferences.getToken(), memberList.get(position).getId().toString());
									Message msg = new Message();
									// An empty or null response sends what=0, which the handler
									// only breaks out of. A non-empty one is carried in the bundle
									// under the userInfo key.
									if(!TextUtils.isEmpty(userInfo)){
										msg.what =1;
										Bundle bundle = new Bundle();
										bundle.putString("userInfo", userInfo);
										msg.setData(bundle);
									}else{
										msg.what =0;
									}
									mHandler.sendMessage(msg);
								};
							}.start();
							
						}
						
					}
				});
			}
		}
		return convertView;
	}

	
	/**
	 * 跳到别人的个人资料界面
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				break;
			case 1:
				String userInfo =  msg.getData().getString("userInfo");
				// Dates in the server JSON are parsed with this pattern. HH is a 24-hour field.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				// The parsed contact is sent under the same userinfo extra as the friend path,
				// plus HAVE_GROUP set to true.
				ContactInformation user =gson.fromJson(userInfo, ContactInformation.class);
				Intent intent=new Intent(context,UserInfoActivity.class);
				intent.putExtra("userinfo", user);
				intent.putExtra(HAVE_GROUP, true);
				context.startActivity(intent);
				break;
			}
		};
	};
}
