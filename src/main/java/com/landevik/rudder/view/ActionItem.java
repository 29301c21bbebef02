package com.landevik.rudder.view;

import android.graphics.drawable.Drawable;

/**
 * TitlePopup中的一项操作：图标与文字。
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Drawable drawable, CharSequence title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}
}
