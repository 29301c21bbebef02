package com.landevik.rudder.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.landevik.util.LogUtil;

/**
 * 百度推送的接收者：绑定成功（method_bind，错误码0）后，把channelId交给BindChannelIdService上报服务器。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PushManager.METHOD_BIND.equals(intent.getStringExtra(PushManager.EXTRA_METHOD))) {
			return;
		}
		int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, -1);
		String channelId = intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
		LogUtil.i(PushReceiver.class, "push bind: errorCode=" + errorCode + " channelId=" + channelId);
		if (errorCode == 0 && channelId != null) {
			context.startService(new Intent(context, BindChannelIdService.class).putExtra("channelId", channelId));
		}
	}
}
