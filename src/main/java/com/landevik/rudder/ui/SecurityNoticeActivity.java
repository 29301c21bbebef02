/*
 * Lists notice rows from NoticeProvider whose type column equals 34. The query runs off the main
 * thread through an AsyncQueryHandler, and the returned cursor is bound to a ClassNoticeAdapter
 * over six projected columns. The cursor is kept in a field so onDestroy can close it.
 */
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

public class SecurityNoticeActivity extends BaseActivity {
	
	private ListView listView;
	private ClassNoticeAdapter noticeAdapter;
	private Cursor noticeCursor;
	private static final int ADDCLASSNOTICE = 1;
	/**
	 * The same array goes to the query and to the adapter, so the adapter sees the columns in this
	 * order.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
			"_id", "date",
			"title", "content",
			"type", "read_status", };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_security);
		listView = (ListView) findViewById(R.id.class_notice_listview);
		String selection = "type = 34";
		// 异步加载数据库数据
		new AsyncQueryHandler(getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				noticeCursor = cursor;
				noticeAdapter = new ClassNoticeAdapter(
						SecurityNoticeActivity.this, cursor, PROJECTION_FROM);
				listView.setAdapter(noticeAdapter);
				listView.setSelection(0);
			};
		}.startQuery(0, null, ContentUris.withAppendedId(NoticeProvider.CONTENT_URI, 2L), PROJECTION_FROM, selection, null, null);

	}

	@Override
	protected void onDestroy() {
		// noticeCursor stays null if the activity is destroyed before the query completes, and the
		// check covers that case.
		if (noticeCursor != null && !noticeCursor.isClosed())
			noticeCursor.close();
		super.onDestroy();
	}

	/**
	 * 返回按钮的响应
	 * @param v
	 */
	public void onBackClick(View v) {
		super.onBackPressed();
	}

}
