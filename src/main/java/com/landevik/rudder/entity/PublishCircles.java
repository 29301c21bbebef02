package com.landevik.rudder.entity;

/**
 * 发布界面中的一张图片：type为true表示已是服务器地址，false为本地文件。
 */
public class PublishCircles {
	private boolean type;
	private String url;

	public PublishCircles(boolean type, String url) {
		this.type = type;
		this.url = url;
	}

	public boolean getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
