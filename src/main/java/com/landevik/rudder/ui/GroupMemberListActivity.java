/*
 * Lists group members passed in a serialized "memberList" intent extra and returns the tapped
 * member's show name under "showName" with RESULT_OK, then closes. The adapter reads the same list
 * the click handler indexes, recycles rows through a view holder and loads circular portraits.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;

import java.util.List;

public class GroupMemberListActivity extends BaseActivity{

	private Activity mContext;
	private List<ContactInformation> memberList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		
		mContext = this;
		initTitle(R.string.replay_to, 0, null);

		initListView();
	}

	private void initListView () {
		memberList = getData();
		
		// A missing or unreadable extra leaves the list without an adapter or click listener, so
		// it stays empty.
		if(memberList != null) {
			ListView lvMember = (ListView) findViewById(R.id.lv_member_list);
			lvMember.setAdapter(new MyAdapter());
			lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions map one to one onto memberList, because the adapter returns the
					// list's own size and items.
					String showName = memberList.get(position).getShowname();
					mContext.setResult(Activity.RESULT_OK, new Intent().putExtra("showName", showName));
					mContext.finish();
				}
			});
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<ContactInformation> getData () {
		List<ContactInformation> memberList = null;
		try{
			// The unchecked cast and any exception are absorbed here, so getData returns null.
			memberList = (List<ContactInformation>) getIntent().getSerializableExtra("memberList");
		}catch(Exception e){}
		
		return memberList;
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return memberList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactInformation info = null;
			Holder holder = null;			
			info = memberList.get(position);
			// Views are inflated only for new rows; recycled rows reuse the holder stored in their
			// tag.
			if(convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.member_childitem, parent, false);
				holder.portrait = (ImageView) convertView.findViewById(R.id.child_image);
				holder.name = (TextView) convertView.findViewById(R.id.child_text);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			// ic_launcher is passed as the fallback image for the circular portrait.
			UniversalImageLoadTool.disCirclePlay(info.getPortrait(), holder.portrait, R.drawable.ic_launcher, mContext);
			holder.name.setText(info.getShowname());
			
			return convertView;
		}
		
		private class Holder{
			ImageView portrait;
			TextView name;
		}
		
	}
}
