package com.landevik.rudder.entity;

/**
 * 视频分集。
 */
public class RudderVideoPart {
	private Integer id;
	private Integer videoId;
	private String url;
	private Integer attentioncount;

	public Integer getId() {
		return id;
	}

	public Integer getVideoId() {
		return videoId;
	}

	public String getUrl() {
		return url;
	}

	public Integer getAttentioncount() {
		return attentioncount;
	}
}
