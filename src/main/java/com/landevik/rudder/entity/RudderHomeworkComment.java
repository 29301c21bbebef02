package com.landevik.rudder.entity;

/**
 * 作业评论。speaker、listener为用户id。
 */
public class RudderHomeworkComment {
	private Integer id;
	private Integer speaker;
	private String speakerName;
	private Integer listener;
	private String listenerName;
	private String content;

	public Integer getId() {
		return id;
	}

	public Integer getSpeaker() {
		return speaker;
	}

	public void setSpeaker(Integer speaker) {
		this.speaker = speaker;
	}

	public String getSpeakerName() {
		return speakerName;
	}

	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}

	public Integer getListener() {
		return listener;
	}

	public void setListener(Integer listener) {
		this.listener = listener;
	}

	public String getListenerName() {
		return listenerName;
	}

	public void setListenerName(String listenerName) {
		this.listenerName = listenerName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
