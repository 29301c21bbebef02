package com.landevik.rudder.entity;

/**
 * 收藏的视频、音频内容。
 */
public class FavoriteMediaJSON {
	private String name;
	private String brief;
	private String cover;
	private String mediaId;
	private String mediaPartId;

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

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaPartId() {
		return mediaPartId;
	}

	public void setMediaPartId(String mediaPartId) {
		this.mediaPartId = mediaPartId;
	}

	public void setMediaId(Integer mediaId) {
		this.mediaId = String.valueOf(mediaId);
	}

	public void setMediaPartId(Integer mediaPartId) {
		this.mediaPartId = String.valueOf(mediaPartId);
	}
}
