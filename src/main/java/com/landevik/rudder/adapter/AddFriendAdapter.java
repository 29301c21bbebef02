/*
 * Shows ContactInformation entries on the add-friend screen, each row with a round portrait and a
 * display name, and opens UserInfoActivity when a row's name area is tapped. updateListView swaps
 * in a new list and refreshes the view; getCount treats a null list as empty.
 */
package com.landevik.rudder.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.ui.AddMoreActivity;
import com.landevik.rudder.ui.UserInfoActivity;

import java.io.Serializable;
import java.util.List;

public class AddFriendAdapter extends BaseAdapter {

	private List<ContactInformation> list = null;
	private AddMoreActivity mContext;
	private ViewHolder holder;
	private String sex;
	private String address;

	public AddFriendAdapter(AddMoreActivity mContext, List<ContactInformation> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<ContactInformation> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call rather than reusing view, and replaces the shared holder
	 * field each time. The nickname is shown when non-empty, otherwise the username.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.add_friend_listview_item,
				null);
		holder = new ViewHolder(v);
		holder.icon.setVisibility(View.VISIBLE);
		UniversalImageLoadTool.disCirclePlay(this.list.get(position).getPortrait(), holder.icon, R.drawable.logoicon, mContext);
		if (!TextUtils.isEmpty(this.list.get(position).getNickname()))
		{
			holder.name.setText(this.list.get(position).getNickname());
		}
		else
		{
			holder.name.setText(this.list.get(position).getUsername());
		}
		// The listener reads the list field when tapped, so after updateListView the index
		// resolves against the current list; the entry must be Serializable for the cast, and it
		// is sent with activityType set to "AddMoreActivity".
		holder.nameLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext,UserInfoActivity.class);
				intent.putExtra("userinfo",(Serializable) list.get(position));
				intent.putExtra("activityType", "AddMoreActivity");
				mContext.startActivity(intent);
			}
		});
		return v;
	}

	final static class ViewHolder {
		LinearLayout nameLayout;
		TextView name;
		ImageView icon;

		ViewHolder(View view) {
			nameLayout = (LinearLayout) view
					.findViewById(R.id.add_friend_layout);
			name = (TextView) view.findViewById(R.id.add_friend_name);
			icon = (ImageView) view.findViewById(R.id.add_friend_icon);
		}
	}

}
