package com.landevik.rudder.entity;

/**
 * 分享到圈子的视频、音频内容。
 */
public class ShareMediaJSON {
	private String text;
	private String name;
	private String brief;
	private String cover;
	private String mediaId;
	private String mediaPartId;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaPartId() {
		return mediaPartId;
	}

	public void setMediaPartId(String mediaPartId) {
		this.mediaPartId = mediaPartId;
	}
}
