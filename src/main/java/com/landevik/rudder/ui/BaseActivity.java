/*
 * Base for the app's screens that ties each visible activity to the background messaging service
 * and reacts to connection events. onResume binds the service and registers for system events, and
 * onPause undoes both, so only resumed activities hold a binding. Once bound, the connection is
 * started if it is not already up. connectionStatusChanged then drives login, error toasts or a
 * return to LoginActivity. Subclasses also get a shared title-bar setup and a data-change hook.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.app.IConnectionStatusCallback;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.app.RudderBroadcastReceiver;
import com.landevik.util.LogUtil;
import com.landevik.util.NetUtil;
import com.landevik.util.ToastUtil;

public abstract class BaseActivity extends Activity implements IConnectionStatusCallback, RudderBroadcastReceiver.SystemEventHandler {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until binding
     * completes.
     */
    protected LandevikService messageService = null;
    protected OnDataChangeListener onDataChangeListener;

    /**
     * Time in milliseconds when the logged-in state was last reported.
     */
    private long connectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both run before a subclass calls setContentView after super.onCreate, which matters
        // because the title feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        bindMessageService();
        RudderBroadcastReceiver.registListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RudderBroadcastReceiver.unregistListener(this);
        unbindMessageService();
    }

    /**
     * Forwards to the listener a subclass assigned, and does nothing when none is set.
     */
    public void dataChange() {
        if (onDataChangeListener != null) {
            onDataChangeListener.onDataChange();
        }
    }

    public void initTitle(int titleTextRes, int btnTextRes, View.OnClickListener btnClickListener) {
        // A zero resource id leaves the title text as it is, while the back arrow is always wired
        // to finish this activity.
        if (titleTextRes != 0) {
            TextView titleText = ((TextView) findViewById(R.id.tv_title_text));
            titleText.setText(titleTextRes);
        }

        findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right button is set up only when both a text resource and a listener are given.
        if (btnTextRes != 0 && btnClickListener != null) {
            Button btnRight = (Button) findViewById(R.id.btn_title_right);
            btnRight.setText(btnTextRes);
            btnRight.setOnClickListener(btnClickListener);
        }
    }

    private void unbindMessageService() {
        try {
            unbindService(serviceConnection);
            LogUtil.i(BaseActivity.class, "[SERVICE] Unbind");
        } catch (IllegalArgumentException e) {
            LogUtil.e(BaseActivity.class, "Service wasn't bound!");
        }
    }

    private void bindMessageService() {
        LogUtil.i(BaseActivity.class, "[SERVICE] bind");
        Intent intent = new Intent(this, LandevikService.class);
        // 绑定服务连接
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE
                | Context.BIND_DEBUG_UNBIND);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder returns the service, given this activity as an argument; the connection
            // starts only when it is not already up, so rebinding on each resume does not restart
            // it.
            messageService = ((LandevikService.LandevikBinder) service).getService(BaseActivity.this);
            if (!messageService.isConnected()) {
                LogUtil.i(BaseActivity.class, "initConnection");
                messageService.initConnection();
            }
        }
    };

    @Override
    public void onNetChange() {
        // 0: no network available
        if (messageService != null && NetUtil.getNetworkState(RudderApp.getAppContext()) != 0) {
            messageService.initConnection();
        }

    }

    @Override
    public void connectionStatusChanged(int connectedState, String reason) {

        // The state numbers match the names in the log lines, and any state not listed is ignored.
        switch (connectedState) {
            case 0:
                LogUtil.i(BaseActivity.class, "connectionStatusChanged:CONNECTION_STATE_CONNECTING");
                break;
            case 1:
                LogUtil.i(BaseActivity.class, "connectionStatusChanged:CONNECTION_STATE_CONNECTED");

                // After connecting, a missing token sends the user to LoginActivity instead of
                // attempting a login.
                if (TextUtils.isEmpty(Preferences.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                } else {
                    messageService.login();
                }

                break;
            case 2:
                LogUtil.i(BaseActivity.class, "connectionStatusChanged:CONNECTION_STATE_CONNECTFAILED");
                ToastUtil.showShort(this, "网络连接失败，请检查您的网络状态后重试！");
                break;

            case 6:
            case 9:
                LogUtil.i(BaseActivity.class, "connectionStatusChanged:CONNECTION_STATE_LOGINFAILED");
                // Both login-failure states log out of the service before returning to the login
                // screen and closing this one.
                messageService.logout();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case 5:
                LogUtil.i(BaseActivity.class, "connectionStatusChanged:CONNECTION_STATE_LOGINED");
                connectedTime = System.currentTimeMillis();
                break;

            case 11:
                LogUtil.i(BaseActivity.class, "connectionStatusChanged:CONNECTION_STATE_KICKOFF");
                // Kick-off clears the stored token and calls RudderApp.exit before opening the
                // login screen with the Logout extra set to 0.
                Preferences.setToken(null);
                RudderApp.exit();
                startActivity(new Intent(this, LoginActivity.class).putExtra("Logout", 0));
                finish();
                break;
        }
    }

    @Override
    public void onSdcardChange() {
        // Nothing
    }

    /**
     * Callback for data-change notifications; subclasses install it through onDataChangeListener
     * and trigger it with dataChange.
     */
    public interface OnDataChangeListener {
        void onDataChange();
    }
}
