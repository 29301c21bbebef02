/*
 * Fills list rows of icon, name and text from a fixed list of four MessageItem entries built in
 * the constructor. getView inflates a row layout only when no recycled view is given and keeps its
 * ViewHolder in the view's tag. Later binds reuse the holder and set the icon, name and text from
 * the item at the given position.
 */
package com.landevik.rudder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolNoticeListViewAdapter extends BaseAdapter {

	private List<MessageItem> mData; // 要适配到复合View里面的数据集
	private LayoutInflater mInflater; // 初始化之后才能返回一个LayoutInflater实例。
	private Context mContext;

	public SchoolNoticeListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		// 将数据源初始化
		mData = getschoolNoticeData();
	}

	@Override
	// getCount()的返回值影响到getView()方法的调用，注意一点，getView()是在该方法的返回值大于0的情况才会调用。
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.school_notice_listview_item, null);
			// Only a freshly inflated view for the first position has its focus, pending long
			// press and animation cleared; a recycled view used for position 0 skips this.
			if (position == 0) {
				convertView.clearFocus();
				convertView.cancelLongPress();
				convertView.clearAnimation();
			}
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.imgRes.setImageResource(mData.get(position).imgRes);
		viewHolder.name.setText(mData.get(position).name);
		viewHolder.content.setText(mData.get(position).content);
		return convertView;
	}

	// 包裹性的类
	public final class ViewHolder {
		public ImageView imgRes;
		public TextView name;
		public TextView content;

		ViewHolder(View view) {
			imgRes = (ImageView) view
					.findViewById(R.id.school_notice_listview_item_img);
			content = (TextView) view
					.findViewById(R.id.school_notice_listview_item_content);
			name = (TextView) view
					.findViewById(R.id.school_notice_listview_item_name);
		}
	}

	/**
	 * Builds the same data on each call: four entries that differ only in icon, and the last two
	 * share one icon.
	 */
	private List<MessageItem> getschoolNoticeData() {
		List<MessageItem> data = new ArrayList<MessageItem>();
		MessageItem messageItem = new MessageItem();
		messageItem.imgRes = R.drawable.emergency;
		messageItem.content = "申请加入三年级5班圈子";
		messageItem.name = "王晓明";
		data.add(messageItem);

		messageItem = new MessageItem();
		messageItem.imgRes = R.drawable.school;
		messageItem.content = "申请加入三年级5班圈子";
		messageItem.name = "王晓明";
		data.add(messageItem);

		messageItem = new MessageItem();
		messageItem.imgRes = R.drawable.gradeclass;
		messageItem.content = "申请加入三年级5班圈子";
		messageItem.name = "王晓明";
		data.add(messageItem);

		messageItem = new MessageItem();
		messageItem.imgRes = R.drawable.gradeclass;
		messageItem.content = "申请加入三年级5班圈子";
		messageItem.name = "王晓明";
		data.add(messageItem);
		return data;
	}

	/**
	 * One row's data: a drawable resource id for the icon and the name and content text; getView
	 * also reads nothing else.
	 */
	public class MessageItem {

		public int imgRes;

		public String name;

		public String content;

		public String time;
	}
}
