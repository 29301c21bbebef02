/*
 * Lists system notices from NoticeProvider and keeps LandevikService bound while the screen is in
 * the foreground. The query runs asynchronously from onCreate, its cursor feeds
 * SystemNoticeAdapter, and the cursor is closed in onDestroy. The service is bound in onResume and
 * unbound in onPause. If the service is not connected when the bind completes, the activity starts
 * the connection and cancels three notifications.
 */
package com.landevik.rudder.ui;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.SystemNoticeAdapter;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.database.NoticeProvider;
import com.landevik.util.LogUtil;

public class SystemNoticeActivity extends BaseActivity {

    private ListView listView;
    /**
     * The columns read from the provider; the same array is passed to the adapter along with the
     * cursor.
     */
    private static final String[] PROJECTION_FROM = {"_id", "date", "title", "content", "type", "read_status"};
    private SystemNoticeAdapter noticeAdapter;
    /**
     * Kept so onDestroy can close it, and stays null until the query completes.
     */
    private Cursor noticeCursor;

    private LandevikService messageService = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Runs on every bind, which means every onResume, and the notification cancels happen
            // only when the service was not yet connected.
            messageService = ((LandevikService.LandevikBinder) service).getService(SystemNoticeActivity.this);
            if (!messageService.isConnected()) {
                messageService.initConnection();
                // Clear pending notice notifications
                messageService.cancelNotification("41");
                messageService.cancelNotification("42");
                messageService.cancelNotification("35");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            messageService = null;
        }
    };

    private void bindMessageService() {
        LogUtil.i(ChatActivity.class, "[SERVICE] bind");
        // The two flags are separate bits, so adding them gives the same value as OR-ing them.
        bindService(new Intent(this, LandevikService.class),
                serviceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
    }

    private void unbindMessageService() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not
            // registered, and the exception is caught and logged instead of crashing onPause.
            unbindService(serviceConnection);
            LogUtil.i(SystemNoticeActivity.class, "[SERVICE] Unbind");
        } catch (IllegalArgumentException e) {
            LogUtil.e(SystemNoticeActivity.class, "Service wasn't bound!");
        }
    }

    /**
     * Left empty because this screen does not react to changes in connection state.
     */
    @Override
    public void connectionStatusChanged(int connectedState, String reason) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindMessageService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindMessageService();
    }

    @Override
    protected void onDestroy() {
        if (noticeCursor != null && !noticeCursor.isClosed()) {
            noticeCursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        listView = findViewById(R.id.system_notice_listview);
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                noticeCursor = cursor;
                noticeAdapter = new SystemNoticeAdapter(SystemNoticeActivity.this, cursor, PROJECTION_FROM);
                listView.setAdapter(noticeAdapter);
                listView.setSelection(0);
            }
        };
        // The token and cookie are not read by onQueryComplete. The URI is the provider's content
        // URI with id 0 appended, and no selection or sort order is passed.
        queryHandler.startQuery(0, null, ContentUris
                .withAppendedId(NoticeProvider.CONTENT_URI, 0), PROJECTION_FROM, null, null, null);
    }

    public void onBackClick(View v) {
        super.onBackPressed();
    }
}
