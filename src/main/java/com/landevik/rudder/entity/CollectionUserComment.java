package com.landevik.rudder.entity;

/**
 * 圈子消息的评论。
 */
public class CollectionUserComment {
	private Integer id;
	private Integer speakerId;
	private String speaker;//评论人名称
	private Integer listenerId;
	private String listener;//被回复人名称
	private String content;

	public Integer getId() {
		return id;
	}

	public Integer getSpeakerId() {
		return speakerId;
	}

	public String getSpeaker() {
		return speaker;
	}

	public Integer getListenerId() {
		return listenerId;
	}

	public String getListener() {
		return listener;
	}

	public String getContent() {
		return content;
	}
}
