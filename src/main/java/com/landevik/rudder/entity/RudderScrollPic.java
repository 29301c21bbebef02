package com.landevik.rudder.entity;

/**
 * 首页滚动图片。
 */
public class RudderScrollPic {
	private String url;
	private String title;
	private String type;
	private Integer newsId;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public Integer getNewsId() {
		return newsId;
	}
}
