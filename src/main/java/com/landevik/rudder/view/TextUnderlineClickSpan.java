/*
 * Styles a text span with a set colour and an optional underline, and on click acts on the Message
 * it was built with. The message's what field picks the action: FLAG_GO_OTHERS_INFO_ACTIVITY opens
 * PersonalSpaceActivity with arg1 as the userId string, and FLAG_URL_CONCLUDE opens the address
 * held in the Bundle in obj. Any other what value, including FLAG_FEED_TO_TOPIC, and a null
 * message do nothing.
 */
package com.landevik.rudder.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.landevik.rudder.ui.PersonalSpaceActivity;
import com.landevik.util.LogUtil;

public class TextUnderlineClickSpan extends ClickableSpan{
	
	 private boolean isShowUnderline = false;
	 private Message mMessage;
	 /**
	  * Opaque ARGB default, used until setTextColor replaces it.
	  */
	 private int mTextHexColor = 0xff7f93bd;

	/**
	 * 点击跳转至 谁的个人空间
	 */
	public final static int FLAG_GO_OTHERS_INFO_ACTIVITY = 1;
	/**
	 * 点击文本中的链接
	 */
	public final static int FLAG_URL_CONCLUDE = 2;
	/**
	 * 点击跳转至话题页面
	 */
	public final static int FLAG_FEED_TO_TOPIC = 3;
	 
	private Context mContext;
	 

	 public TextUnderlineClickSpan(Context context,boolean isShowUnderline, Message message) {
	  super();
	  this.mContext = context;
	  // The isShowUnderline argument decides whether the underline is drawn. The colour set
	  // through setTextColor is used by updateDrawState.
	  this.isShowUnderline = isShowUnderline;
	  this.mMessage = message;
	  }
	 
	 public void setTextColor(int mTextHexColor) {
		 this.mTextHexColor = mTextHexColor;
	 }
	 
	 @Override
	 public void onClick(View widget) {
	  if (mMessage != null) {
		  switch (mMessage.what) {
		case TextUnderlineClickSpan.FLAG_GO_OTHERS_INFO_ACTIVITY:
			// arg2 only chooses the log line; both values, and any other value, lead to the same
			// activity.
			if(mMessage.arg2 == 1) {
				LogUtil.e("", mMessage.arg1+ "看小宝资料");
			}else if(mMessage.arg2 == 2) {
				Log.e("", mMessage.arg1+ "看大宝资料");
			}
			Intent userInfoIntent = new Intent(mContext, PersonalSpaceActivity.class);
			Bundle bundle = new Bundle();
			// The id travels as a String, so arg1 42 becomes "42".
			bundle.putString("userId", String.valueOf(mMessage.arg1));
			userInfoIntent.putExtras(bundle);
			mContext.startActivity(userInfoIntent);
			break;
		case TextUnderlineClickSpan.FLAG_URL_CONCLUDE:
			// obj must hold a Bundle here, or the cast throws ClassCastException.
			Bundle bundle2 = (Bundle) mMessage.obj;
			externalControls(bundle2);
			break;
		}
	  }
	 }
	 
	 private void externalControls(Bundle bundle) {
		 /**外部跳转 浏览器**/
		 Intent intent=new Intent();         
         intent.setAction("android.intent.action.VIEW");   
         // The content entry is trimmed before parsing so surrounding spaces do not end up in the
         // URI; a missing entry gives null and trim throws.
         Uri content_url = Uri.parse(bundle.getString("content").trim());   
         intent.setData(content_url);
         mContext.startActivity(intent);
	}
	 
	 /**
	  * 修改文本颜色、格式
	  */
	 @Override
	 public void updateDrawState(TextPaint ds) {
		ds.setColor(mTextHexColor);
	  ds.setUnderlineText(isShowUnderline);
	 }
}
