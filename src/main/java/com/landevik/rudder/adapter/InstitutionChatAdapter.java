/*
 * Renders institution chat rows from a cursor of stored messages. Each message's content is JSON
 * whose title, contract and cover fields are shown as title, summary text and image. getView first
 * moves the cursor to the row and keeps a small IMMessage per position in messageMap. It then
 * reuses or builds a ViewHolder, and hides any row whose JSON fails to parse. Unread incoming rows
 * are marked read two seconds later by updating their status through a content provider URI.
 */
package com.landevik.rudder.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.messaging.entity.IMMessage;
import com.landevik.rudder.R;
import com.landevik.rudder.ui.InstitutionChatActivity;
import com.landevik.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstitutionChatAdapter extends SimpleCursorAdapter {
	
	private InstitutionChatActivity context;
	private LayoutInflater inflater;
	/**
	 * Keyed by list position and overwritten each time that position is drawn. Each entry holds
	 * only content and type.
	 */
	private Map<Integer, IMMessage> messageMap;
	
	
	/**
	 * Passes layout 0 and no target view ids to the superclass because getView builds the rows
	 * itself. The Context must be an InstitutionChatActivity or the cast throws.
	 */
	public InstitutionChatAdapter(Context context, Cursor c,
			String[] from) {
		super(context, 0, c, from, null);
		this.context = (InstitutionChatActivity) context;
		inflater = LayoutInflater.from(context);
		this.messageMap = new HashMap<Integer, IMMessage>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursor();
		// The cursor is shared across rows, so it is moved to this position before any column is
		// read.
		cursor.moveToPosition(position);
		String _id = cursor.getString(cursor.getColumnIndex("_id"));
		long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
		int direction = cursor.getInt(cursor.getColumnIndex("from_me"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		IMMessage message = new IMMessage();
		message.setContent(content);
		message.setType(type);
		messageMap.put(position, message);
		ViewHolder viewHolder;
		// A row is inflated when there is no recycled view or the recycled view has no tag under
		// the key computed from direction. Otherwise the holder stored under the
		// R.drawable.ic_launcher key is reused.
		if(convertView ==null ||convertView.getTag(2130837719 + direction) ==null){
			convertView = inflater.inflate(R.layout.item_message_mid, null);
			viewHolder = buildHolder(convertView);
			convertView.setTag(R.drawable.ic_launcher,viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag(R.drawable.ic_launcher);
		}
		//如果是未读消息，将其转为已读
		if(direction ==0 && status ==0){
			// Rows with from_me 0 and status 0 are unread. Each draw of such a row schedules
			// another update until the cursor shows status 1.
			markAsReadDelayed(_id, 2000);
		}
		try {
			//解析内容得到标题、摘要和图片
			JSONObject jsonObject = new JSONObject(content);
			// getString throws JSONException when any of the three keys is missing, so such a row
			// is hidden as well.
			String title = jsonObject.getString("title");
			String contract = jsonObject.getString("contract");
			String image = jsonObject.getString("cover");
			bindViewData(viewHolder, TimeUtil.getChatTime(dateMilliseconds), title, contract, image);
			// Visibility is set back explicitly because a reused view may have been set to GONE
			// for an earlier bad row.
			convertView.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			//消息有问题则不显示
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 延时设置消息已读
	 */
	private void markAsReadDelayed(final String id,int delay){
		// new Handler() binds to the calling thread's looper, which is the UI thread when called
		// from getView, so markAsRead runs there after the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(id);
			}
		}, delay);
	}
	
	/**
	 * 设置消息已读
	 */
	private void markAsRead(String id){
		// The row URI is the chats authority, the rudder_chats path and the message _id.
		Uri rowuri = Uri.parse("content://com.landevik.rudder.chats/"
				+ "rudder_chats" + "/" + id);
		ContentValues values = new ContentValues();
		values.put("status", 1);
		// mContext is the superclass field holding the constructor's Context. No selection is
		// passed, so the URI alone selects the row.
		mContext.getContentResolver().update(rowuri, values, null, null);
	}
	
	private void bindViewData(ViewHolder holder,String time,String title,String content,String image){
		// The options are rebuilt on each bind. An empty cover URI or a failed load shows the
		// launcher icon, and loaded images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		ImageLoader.getInstance().displayImage(image, holder.image,options);
		holder.time.setText(time);
		holder.content.setText(content);
		holder.title.setText(title);
	}
	
	private ViewHolder buildHolder(View convertView){
		ViewHolder holder = new ViewHolder();
		holder.content = (TextView) convertView.findViewById(R.id.message_content);
		holder.time = (TextView) convertView.findViewById(R.id.message_time);
		holder.title = (TextView) convertView.findViewById(R.id.message_title);
		holder.image = (ImageView) convertView.findViewById(R.id.message_image);
		return holder;
	}
	
	private static class ViewHolder{
		TextView time,content,title;
		ImageView image;
	}
	
	
}
