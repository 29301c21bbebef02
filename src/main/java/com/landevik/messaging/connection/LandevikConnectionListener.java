package com.landevik.messaging.connection;

import com.landevik.messaging.entity.IMMessage;
import com.landevik.messaging.entity.PushMessage;

/**
 * LandevikIoHandler 的连接与消息回调。
 */
public interface LandevikConnectionListener {
	void connectFailed();

	void connected();

	void logined();

	void loginFailed(String code);

	void kickOff();

	void location(String content);

	void processMessage(String type, int status, String content);

	void processMessageResponse(PushMessage pm);

	void processMessage(IMMessage message);

	void processPushNotice(PushMessage pm);

	void processCommentNotice(PushMessage pm);
}
