/*
 * Lists leave requests for AbsenceInfoActivity, each row drawn from a string map with child,
 * childId, content, createtime and result keys. getView reuses a ViewHolder kept in the view tag
 * and looks up the child's portrait in the address book. It also reads the reason from JSON in
 * content, trims the creation time and colors the state text by result.
 */
package com.landevik.rudder.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.ui.AbsenceInfoActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 显示请假列表
 * @ClassName: LeaveInfoAdapter 
 */
public class LeaveInfoAdapter extends BaseAdapter {

	/**请假信息列表	 */
	public List<Map<String, String>> mLeaveInfoList = null; 
	private AbsenceInfoActivity mContext;
	
	/**
	 * The list is kept by reference, so the activity can change it and then call
	 * notifyDataSetChanged.
	 */
	public LeaveInfoAdapter(AbsenceInfoActivity context,
			List<Map<String, String>> leaveInfo) {
		this.mContext = context;
		this.mLeaveInfoList =leaveInfo;
	}
	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read mLeaveInfoList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		if (null == mLeaveInfoList) {
			return 0;
		}
		return mLeaveInfoList.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.leave_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(mLeaveInfoList.get(position).get("child"));
		String childId =mLeaveInfoList.get(position).get("childId");
		// The portrait is looked up only for numeric child ids. Otherwise, or when the contact is
		// unknown, the default image is shown.
		holder.ivProtrait.setImageResource(R.drawable.logoicon);
		if (!TextUtils.isEmpty(childId) && TextUtils.isDigitsOnly(childId)) {
			// The digits check comes first, but a digit string too large for an int still makes
			// Integer.valueOf throw NumberFormatException.
			ContactInformation contactInfo = AddressBookManager.getInstance().getContactInformation(Integer.valueOf(childId));
			if (contactInfo != null) {
				String portrait = contactInfo.getPortrait();
				if (portrait != null) {
					UniversalImageLoadTool.disCirclePlay(portrait, holder.ivProtrait, R.drawable.logoicon, mContext);
				} else {
					holder.ivProtrait.setImageResource(R.drawable.logoicon);
				}
			}
		}
		
		String content = mLeaveInfoList.get(position).get("content");
		try {
			// content is a JSON object whose "type" field is shown as the reason. When parsing
			// fails, the reason is cleared.
			JSONObject jsonObject = new JSONObject(content);
			holder.reason.setText(jsonObject.getString("type"));
		} catch (Exception e) {
			holder.reason.setText("");
		}
		
		String time = mLeaveInfoList.get(position).get("createtime");
		// Drops the first 5 and last 8 characters, so the value needs at least 13 characters. For
		// a 19-character value laid out as yyyy-MM-dd HH:mm:ss it keeps indexes 5 to 10: month,
		// dash, day and the following space.
		holder.time.setText(time.substring(5, (time.length() - 8)));
		
		//0 未处理 1同意  2拒绝
		String result = mLeaveInfoList.get(position).get("result");
		// Result 0 uses the title background color for unresolved, while 1 and 2 share dark gray
		// for agree and refuse. Any other value leaves the state text and color as they were.
		if (result.equals("0")) {
			holder.state.setTextColor(mContext.getResources().getColor(R.color.title_background));
			holder.state.setText(R.string.leave_state_unresolved);
		} else if (result.equals("1")) {
			holder.state.setTextColor(mContext.getResources().getColor(R.color.darkgray));
			holder.state.setText(R.string.leave_state_agree);
		} else if (result.equals("2")) {
			holder.state.setTextColor(mContext.getResources().getColor(R.color.darkgray));
			holder.state.setText(R.string.leave_state_refuse);
		}
		
		return convertView;
	}

	
	/**
	 * Caches the five views of leave_listview_item so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		/** 学生姓名	 */
		public TextView name;
		/** 请假原因	 */
		public TextView reason;
		/** 请假时间	 */
		public TextView time;
		/** 审核状态	 */
		public TextView state;
		/** 学生头像 */
		ImageView ivProtrait;
		ViewHolder(View view){
			ivProtrait = (ImageView) view.findViewById(R.id.iv_absence_list_portrait);
			name =(TextView) view.findViewById(R.id.leave_item_name);
			reason =(TextView) view.findViewById(R.id.leave_item_reason);
			state =(TextView) view.findViewById(R.id.leave_item_state);
			time =(TextView) view.findViewById(R.id.leave_item_time);
		}
	}
}
