/*
 * Lists school album items and, each time the screen comes to the foreground, marks all notices of
 * type "47" as read through the notice provider on a background thread.
 */
package com.landevik.rudder.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.SchoolAlbumListViewAdapter;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.database.NoticeProvider;

public class SchoolAlbumActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_album);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running this in onResume repeats the update each time the user returns to the screen.
		markAsRead();
	}
	
	private void initView() {
		ListView lv = (ListView)findViewById(R.id.lv_school_album);
		lv.setAdapter(new SchoolAlbumListViewAdapter(this));
	}

	public void onBackClick(View v) {
		onBackPressed();
	}
	
	private void markAsRead(){
		new Thread(){
			@Override
			public void run() {
				ContentResolver contentResolver = RudderApp.getAppContext().getContentResolver();
				// 更新未查看消息的阅读状态
				ContentValues values = new ContentValues();
				// Every row matching the type gets read_status 1, whatever its current value,
				// since the selection filters on type alone.
				values.put("read_status", 1);
				String selection = "type = ?";
				contentResolver.update(
					NoticeProvider.CONTENT_URI,
					values,
					selection,
					new String[] {"47"}
				);
			}
		}.start();
	}
}
