/*
 * Lists class notices read from NoticeProvider. onCreate shows the add button only when
 * RudderSetting grants the named access. It then starts an asynchronous query and binds the
 * returned cursor to ClassNoticeAdapter when the query completes. The cursor is kept so that
 * onDestroy can close it, and addClassNotice opens AddClassNoticeActivity for a result.
 */
package com.landevik.rudder.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.ClassNoticeAdapter;
import com.landevik.rudder.database.NoticeProvider;
import com.landevik.rudder.entity.RudderSetting;

public class ClassNoticeActivity extends BaseActivity {
    private static final int ADDCLASSNOTICE = 1;

    private TextView addClassNotice;//添加班级公告
    private ClassNoticeAdapter noticeAdapter;
    private ListView listView;
    private Cursor noticeCursor;

    /**
     * Column order shared by the query and by ClassNoticeAdapter.
     */
    private static final String[] PROJECTION_FROM = new String[]{"_id",
            "date",
            "title",
            "content",
            "type",
            "read_status"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_notice);

        addClassNotice = (TextView) findViewById(R.id.tv_add);
        if (RudderSetting.getInstance().getAccess("SENDGRADECLASSANNOUNCEMENT"))
            addClassNotice.setVisibility(View.VISIBLE);
        else
            addClassNotice.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.class_notice_listview);

        // 按通知类型筛选
        String selection = "(type = 56) OR (type = 34)";
        // AsyncQueryHandler runs the query off the main thread and calls onQueryComplete on the
        // thread that created it, so the list can be touched there.
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                noticeCursor = cursor;
                noticeAdapter = new ClassNoticeAdapter(ClassNoticeActivity.this, cursor, PROJECTION_FROM);
                listView.setAdapter(noticeAdapter);
                listView.setSelection(0);
            }
        };

        queryHandler.startQuery(0, null, ContentUris.withAppendedId(NoticeProvider.CONTENT_URI, 2), PROJECTION_FROM,
                selection, null, null);
    }

    @Override
    protected void onDestroy() {
        // Guarded because the cursor is set only after the query completes, and it may already be
        // closed.
        if (noticeCursor != null && !noticeCursor.isClosed())
            noticeCursor.close();
        super.onDestroy();
    }

    public void onBackClick(View v) {
        super.onBackPressed();
    }

    public void addClassNotice(View v) {
        Intent intent = new Intent(this, AddClassNoticeActivity.class);
        startActivityForResult(intent, ADDCLASSNOTICE);
    }
}
