/*
 * Renders group members from two parallel lists, portrait URLs and names, as rows with a round
 * icon and a name, using default_circle_icon as the fallback image.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;

import java.util.ArrayList;

public class AddGroupMemberAdapter extends BaseAdapter
{

	private ArrayList<String> contactHeaderList;
	private ArrayList<String> contactNameList;
	private Context context;

	public AddGroupMemberAdapter(Context context,
			ArrayList<String> contactHeaderList,
			ArrayList<String> contactNameList)
	{
		this.contactHeaderList = contactHeaderList;
		this.contactNameList = contactNameList;
		this.context = context;
	}

	@Override
	public int getCount()
	{

		// The count comes from the header list alone, so the name list must hold at least as many
		// entries or getView fails on the index.
		return contactHeaderList == null ? 0 : contactHeaderList.size();
	}

	@Override
	public Object getItem(int position)
	{

		return contactHeaderList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a fresh row, ignoring convertView; an empty or null name shows as
		// blank text.
		View view = View.inflate(context, R.layout.item_group_member, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.member_icon);
		UniversalImageLoadTool.disCirclePlay(contactHeaderList.get(position), imageView,
				R.drawable.default_circle_icon, context);
		TextView name = (TextView) view.findViewById(R.id.member_name);
		if(!TextUtils.isEmpty(contactNameList.get(position))){
			name.setText(contactNameList.get(position));
		}else{
			name.setText("");
		}
		
		return view;
	}

}
