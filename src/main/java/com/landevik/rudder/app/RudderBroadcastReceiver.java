/*
 * Receives system broadcasts and first shows a toast with the current network state, whatever the
 * action. It then acts on the action: boot starts LandevikService with its own boot action,
 * shutdown stops it, and connectivity changes reach each registered SystemEventHandler as
 * onNetChange. Any other action reaches each handler as onSdcardChange. Handlers sit in one static
 * list shared by every receiver instance, added and removed through registListener and
 * unregistListener.
 */
package com.landevik.rudder.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.landevik.util.NetUtil;

import java.util.ArrayList;

/**
 * 本类作为广播接收器，完成监听开机启动事件
 */
public class RudderBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_REFRESH_SECURITY_ALARM = "com.landevik.rudder.ACTION_REFRESH_SECURITY_ALARM";


    public static interface SystemEventHandler {

        public void onNetChange();

        public void onSdcardChange();
    }

    /**
     * Static, so handlers registered anywhere in the process reach whichever receiver instance the
     * system creates for a broadcast. A handler added twice is called twice, and each remove takes
     * out one entry.
     */
    private static ArrayList<SystemEventHandler> listeners = new ArrayList<SystemEventHandler>();

    @Override
    public void onReceive(Context context, Intent intent) {

        // 网络状态：1 为WIFI，2 为移动网络，0 为不可用
        if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 1) {
            Toast.makeText(context, "当前为WIFI网络连接", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 2) {
            Toast.makeText(context, "当前为移动网络连接", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.getNetworkState(RudderApp.getAppContext()) == 0) {
            Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
        }

        switch (intent.getAction()) {
            case "android.intent.action.BOOT_COMPLETED":{
                // 开机启动完成后，要做的事情
                Intent startServiceIntent = new Intent(context, LandevikService.class);
                // Tags the start request so the service's intent carries a boot-specific action,
                // not the default one.
                startServiceIntent.setAction("com.landevik.rudder.ACTION_BOOT_COMPLETED");
                context.startService(startServiceIntent);
                break;}
            case "android.intent.action.ACTION_SHUTDOWN":{
                // 收到关闭的广播后，要做的事情
                Intent startServiceIntent = new Intent(context, LandevikService.class);
                context.stopService(startServiceIntent);
                break;}
            case "android.net.conn.CONNECTIVITY_CHANGE":{
                if (listeners.size() > 0) {
                    for (SystemEventHandler eventHandler : listeners) {
                        eventHandler.onNetChange();
                    }

                }
                break;}
            // Every action other than the three cases above lands here, so handlers get
            // onSdcardChange for anything else this receiver is registered for.
            default:{
                if (listeners.size() > 0) {
                    for (SystemEventHandler eventHandler : listeners) {
                        eventHandler.onSdcardChange();
                    }
                }
                break;}

        }



    }

    public static void registListener(SystemEventHandler listener) {
        listeners.add(listener);
    }

    public static void unregistListener(SystemEventHandler listener) {
        listeners.remove(listener);
    }

}
