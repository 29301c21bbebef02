package com.landevik.rudder.entity;

import java.util.List;

/**
 * 作业内容。
 */
public class HomeWorkJSON {
	private String content;
	private String imgurls;//逗号分隔
	private List<CollectionAttachment> attachs;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgurls() {
		return imgurls;
	}

	public void setImgurls(String imgurls) {
		this.imgurls = imgurls;
	}

	public List<CollectionAttachment> getAttachs() {
		return attachs;
	}
}
