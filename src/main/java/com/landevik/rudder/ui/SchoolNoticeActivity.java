package com.landevik.rudder.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.ClassNoticeAdapter;
import com.landevik.rudder.database.NoticeProvider;

/**
 * 学校通知：本地保存的学校通知（类别 1，类型 40），点击打开 NoticeActivity
 */
public class SchoolNoticeActivity extends BaseActivity {

	private static final String[] PROJECTION_FROM = new String[] {
			"_id", "date",
			"title", "content",
			"type", "read_status", };

	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_notice);
		final ListView listView = (ListView) findViewById(R.id.school_notice_listview);
		new AsyncQueryHandler(getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				mCursor = cursor;
				listView.setAdapter(new ClassNoticeAdapter(SchoolNoticeActivity.this, cursor, PROJECTION_FROM));
			}
		}.startQuery(0, null, ContentUris.withAppendedId(NoticeProvider.CONTENT_URI, NoticeProvider.NoticeConstants.SCHOOL_NOTICE), PROJECTION_FROM, null, null, null);
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		super.onDestroy();
	}

	public void onBackClick(View v) {
		onBackPressed();
	}
}
