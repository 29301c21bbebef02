/*
 * Shows a dropdown menu of post actions from a view the caller inflates and passes in. The
 * constructor finds the like, comment, repost, collect and forbidden text views, sets the like
 * label from the current like state, shows the forbidden item only when isHead is true, and hides
 * repost. Each click dismisses the popup and reports an index to the registered
 * OnItemOnClickListener: 0 like, 5 cancel like, 1 comment, 2 repost, 3 collect, 4 forbidden.
 */
package com.landevik.rudder.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.util.LogUtil;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow{
	public Context mContext;

	public OnItemOnClickListener mItemOnClickListener;
	public TextView like, comment,repost,collect,gag;

	public TitlePopup(View view,boolean islike,boolean isHead, int WIDTH, int HEIGH) {
		LogUtil.i(TitlePopup.class, "TitlePopup create");
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(WIDTH);
        setHeight(HEIGH);

		// A background drawable is set so that touches outside the popup can dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		// 设置加载的布局页面
		setContentView(view);
		
		like = (TextView) view.findViewById(R.id.circle_item_popup_like);
		// The label doubles as state: the click handler reads it back to choose index 0 or 5.
		if(!islike)
			like.setText("赞");
		else
			like.setText("取消");
		comment = (TextView) view.findViewById(R.id.circle_item_popup_comment);
		repost = (TextView) view.findViewById(R.id.circle_item_popup_repost);
		collect= (TextView) view.findViewById(R.id.circle_item_popup_collect);
		gag = (TextView) view.findViewById(R.id.circle_item_forbidden);
		if(isHead)
			gag.setVisibility(View.VISIBLE);
		else
			gag.setVisibility(View.GONE);
        repost.setVisibility(View.GONE);
		like.setOnClickListener(onclick);
		comment.setOnClickListener(onclick);
		collect.setOnClickListener(onclick);
		gag.setOnClickListener(onclick);
	}

	public void show(View c) {
		// Offsets the popup 57 pixels up from the anchor's bottom edge, so it overlaps the anchor.
		this.showAsDropDown(c, 0, -57);
	}

	/**
	 * 获取Action，越界时返回null
	 */
	public ActionItem getAction(int position) {
		// Any position below zero or at or past size returns null; with an empty list every
		// position does.
		if (position < 0 || position >= mActionItems.size()) {
			return null;
		}
		return mActionItems.get(position);
	}

	/**
	 * Description：设置点击事件 void
	 */
	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * Description：条目点击接口 void
	 */
	public interface OnItemOnClickListener {
		public void onItemClick(int position);
	}

	public ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup closes before the callback runs; mItemOnClickListener must be set by then,
			// or the call throws NullPointerException.
			dismiss();
			 switch (v.getId()) {
				case R.id.circle_item_popup_like:
					// Compares against the unliked label set in the constructor: 赞 sends 0, while
					// the 取消 label sends 5.
					if(like.getText().toString().equals("赞"))
						mItemOnClickListener.onItemClick(0);
					else
						mItemOnClickListener.onItemClick(5);
						break;
				case R.id.circle_item_popup_comment:
						mItemOnClickListener.onItemClick(1);
						break;
				case R.id.circle_item_popup_repost:
						mItemOnClickListener.onItemClick(2);
					break;
				case R.id.circle_item_popup_collect:
						mItemOnClickListener.onItemClick(3);
					break;
				case R.id.circle_item_forbidden:
					mItemOnClickListener.onItemClick(4);
					break;
			 }
		}
	};
}
