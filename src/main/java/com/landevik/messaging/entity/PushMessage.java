package com.landevik.messaging.entity;

/**
 * 服务器推送的消息。
 */
public class PushMessage {
	private String id;
	private String type;
	private String code;
	private String content;
	private String createtime;
	private String sendUserId;
	private String groupId;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public String getGroupId() {
		return groupId;
	}
}
