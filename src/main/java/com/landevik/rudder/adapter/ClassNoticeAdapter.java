/*
 * Binds rows of a notices cursor to list items and wires each row to a detail screen. getView
 * reads the row's columns, recycles views through ViewHolder, and picks one of two bindings by the
 * type column. Type "34" rows hold a JSON payload, shown as a student position alarm that opens
 * ReportActivity. Other rows show their title and content, open NoticeActivity on tap and offer
 * deletion on long press. Opening an ordinary notice marks it read through markAsReadDelayed,
 * markAsRead and markStatus, which write read_status to the notices content provider by row URI.
 */
package com.landevik.rudder.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.ui.NoticeActivity;
import com.landevik.rudder.ui.ReportActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级公告适配器类
 */
public class ClassNoticeAdapter extends SimpleCursorAdapter {

	private LayoutInflater inflater;
	private Context context;

	/**
	 * getView inflates and binds every row itself, so the layout id 0 and null target ids handed
	 * to SimpleCursorAdapter play no part in binding here.
	 */
	public ClassNoticeAdapter(Context context, Cursor cursor, String[] from) {
		super(context, 0, cursor, from, null);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursor();
		// Moves the shared cursor to this row before reading. Each value is copied into a final
		// local so the listeners keep this row's data after the cursor moves on.
		cursor.moveToPosition(position);
		final String id = cursor.getString(cursor
				.getColumnIndex("_id"));
		final String title = cursor.getString(cursor
				.getColumnIndex("title"));
		final String content = cursor.getString(cursor
				.getColumnIndex("content"));
		final String time = cursor.getString(cursor
				.getColumnIndex("date"));
		final String type = cursor.getString(cursor
				.getColumnIndex("type"));
		final int status = cursor.getInt(cursor
				.getColumnIndex("read_status"));
		ViewHolder holder = null;
		// A recycled view already carries its ViewHolder as its tag; only a fresh inflate creates
		// one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_school_notice, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unread rows (read_status 0) get a black title and any other status grey. The block near
		// the end sets the colour again for 0 and 1 only, so a status of 2 stays grey from here.
		if (status == 0) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.black));
		} else {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.grey));
		}
		if("34".equals(type)) {
			try {
				// Every key is read with getString, so non-JSON content or a missing key throws
				// JSONException. The catch only prints it, and no text or listener is set for this
				// row.
				JSONObject json = new JSONObject(content);
				final String childId = json.getString("childId");
				final String childName = json.getString("childName");
				String childPhone = json.getString("childPhone");
				String parentName = json.getString("parentName");
				String parentPhone = json.getString("parentPhone");
				String realPosition = json.getString("realPosition");
				String settingPosition = json.getString("settingPosition");
				String settingRange = json.getString("settingRange");
				final String positionId = json.getString("positionId");
				holder.title.setText("学生位置报警");
				holder.content.setText("学生" + childName + "未到达指定位置");
				holder.time.setText(time);
				// Copied into final locals so the anonymous click listener can capture them.
				final String childPhone1 = childPhone;
				final String parentName1 = parentName;
				final String parentPhone1 = parentPhone;
				final String realPosition1 = realPosition;
				final String settingPosition1 = settingPosition;
				final String settingRange1 = settingRange;
				// This branch clears the long-click listener, so a recycled view does not keep the
				// delete handler set for an earlier row.
				convertView.setOnLongClickListener(null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ReportActivity.class);
						intent.putExtra("_id", id);
						// This is the read_status read when the row was bound, not a value fetched
						// at click time.
						intent.putExtra("status", status);
						intent.putExtra("childId", childId);
						intent.putExtra("childName", childName);
						intent.putExtra("childPhone", childPhone1);
						intent.putExtra("parentName", parentName1);
						intent.putExtra("parentPhone", parentPhone1);
						intent.putExtra("realPosition", realPosition1);
						intent.putExtra("settingPosition", settingPosition1);
						intent.putExtra("settingRange", settingRange1);
						intent.putExtra("positionId", positionId);
						context.startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			holder.title.setText(title);
			holder.content.setText(content);
			holder.time.setText(time);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NoticeActivity.class);
					intent.putExtra("notice_title", title);
					intent.putExtra("notice_time", time);
					intent.putExtra("notice_content", content);
					context.startActivity(intent);
					// Marks the notice read 100 ms after NoticeActivity is started; markStatus
					// sets read_status to 1 for this _id.
					markAsReadDelayed(id, 100);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							context);
					builder.setMessage("确认删除吗？");
					builder.setTitle("删除该条消息");
					builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// 数据表中的行URI
									ContentResolver contentResolver = RudderApp
											.getAppContext().getContentResolver();
									Uri rowuri = Uri
											.parse("content://com.landevik.rudder.notices/rudder_notices/2/" + id);
									// 删除指定的行记录
									contentResolver.delete(rowuri, null, null);
								}
							});
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					android.app.AlertDialog alertDialog = builder.create();
					alertDialog.show();
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});
		}

		// 改变文字颜色
		if (status == 0) {
			holder.title.setTextColor(Color.BLACK);
		} else if (status == 1) {
			holder.title.setTextColor(Color.GRAY);
		}
		return convertView;
	}

	private void markAsReadDelayed(final String id, int delayMillis) {
		// new Handler() binds to the calling thread's looper. Called from onClick, that is the UI
		// thread, so markAsRead runs there after the delay.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(id);
			}
		}, delayMillis);
	}

	/**
	 * 标记已读
	 */
	private void markAsRead(String sessionId) {
		markStatus(sessionId, 1);
	}

	/**
	 * sessionId is the notice _id passed down from markAsRead; only the read_status column is
	 * written.
	 */
	private void markStatus(String sessionId, int status) {
		Uri rowuri = Uri
				.parse("content://com.landevik.rudder.notices/rudder_notices/2/" + sessionId);
		ContentValues cv = new ContentValues();
		cv.put("read_status", status);
		context.getContentResolver().update(rowuri, cv, null, null);
	}

	/**
	 * Caches the three TextViews of item_school_notice so a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public TextView content;
		public TextView title;
		public TextView time;

		ViewHolder(View view) {
			content = (TextView) view
					.findViewById(R.id.school_notice_content);
			title = (TextView) view.findViewById(R.id.school_notice_title);
			time = (TextView) view.findViewById(R.id.school_notice_time);
		}
	}
}
