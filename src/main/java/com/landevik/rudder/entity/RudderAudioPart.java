package com.landevik.rudder.entity;

/**
 * 音频分集。
 */
public class RudderAudioPart {
	private Integer id;
	private Integer audioId;
	private String url;
	private Integer attentioncount;

	public Integer getId() {
		return id;
	}

	public Integer getAudioId() {
		return audioId;
	}

	public String getUrl() {
		return url;
	}

	public Integer getAttentioncount() {
		return attentioncount;
	}
}
