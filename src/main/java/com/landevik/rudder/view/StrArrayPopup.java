/*
 * Drop-down list of strings in a PopupWindow: the constructor inflates the layout, sets up touch
 * and dismissal, binds an adapter over the same list and installs the click handler. A click
 * reports the string and position to the listener, records the position and closes the popup;
 * setSelectedPosition does the same without closing and refreshes the list so the check mark
 * moves.
 */
package com.landevik.rudder.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landevik.rudder.R;

import java.util.List;

public class StrArrayPopup extends PopupWindow{
	private Context mContext;
	private View mView;
	private ListView mListView;
	
	private List<String> mData;
	private OnItemSelectedListener mListener;
	private MyStrAdapter mAdapter;
	/**
	 * Row that shows the check mark; -1 means none.
	 */
	private int mSelectedPosition = -1;
	
	public StrArrayPopup(Context context, List<String> data, int width){
		mContext = context;
		mData = data;
		mView = LayoutInflater.from(mContext).inflate(R.layout.popup_str_array, null);
		setContentView(mView);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);// 设置允许获取焦点
		setTouchable(true);// 设置弹出框可触摸
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable()); 
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches outside the window dismiss it and are consumed; all others return false
				// so normal handling continues.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				else 
					return false;
			}
		});
		// initView must run first because initEvent attaches to the ListView it looks up.
		initView();
		initEvent();
	}
	
	
	/**
	 * 设置已选择的item
	 * @param selectPositonItem
	 */
	public void setSelectedPosition(int selectPositonItem){
		mSelectedPosition = selectPositonItem;
		if(mListener != null){
			// The position must index the data list, because get throws otherwise, including for
			// -1; the listener is told of programmatic selections as well.
			mListener.onItemSelected(mData.get(selectPositonItem), selectPositonItem);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	
	public void setOnItemSelectedListener(OnItemSelectedListener listener){
		mListener = listener;
	}
	
	
	private void initView(){
		mListView = (ListView)mView.findViewById(R.id.lv_popup_str_array);
		mAdapter = new MyStrAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
	}
	
	private void initEvent(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mListener != null)
					mListener.onItemSelected(mData.get(position), position);
				mSelectedPosition = position;
				dismiss();
			}
		});
	}
	
	
	public interface OnItemSelectedListener{
		void onItemSelected(String content,int position);
	}
	
	
	/**
	 * popup弹窗item适配器
	 *
	 */
	private class MyStrAdapter extends ArrayAdapter{
		private LayoutInflater mInflater;
		
		public MyStrAdapter(Context context, List<String> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused; the holder kept in the tag avoids repeated
			// findViewById calls.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_popup_str_array, parent, false);
				holder.mText = (TextView) convertView.findViewById(R.id.tv_item_popup_str);
				holder.mChoose = (ImageView) convertView.findViewById(R.id.iv_item_popup_selected);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mText.setText(mData.get(position));
			// Visibility is set on both branches because a reused row may still show the mark from
			// an earlier position.
			if(mSelectedPosition == position)
				holder.mChoose.setVisibility(View.VISIBLE);
			else
				holder.mChoose.setVisibility(View.GONE);
			return convertView;
		}
		
		
		private class ViewHolder{
			ImageView mChoose;
			TextView mText;
		}
		
	}
	
}
