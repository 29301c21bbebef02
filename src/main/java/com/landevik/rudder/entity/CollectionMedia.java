package com.landevik.rudder.entity;

import java.io.Serializable;

/**
 * 云课堂课程（视频或音频）。
 */
public class CollectionMedia implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String mediaName;
	private String mediaBrief;
	private String cover;
	private String category;//分类名称
	private String createName;//老师
	private String createTime;
	private String attachment;//附件JSON数组
	private String mediaType;//video/audio

	public Integer getId() {
		return id;
	}

	public String getMediaName() {
		return mediaName;
	}

	public String getMediaBrief() {
		return mediaBrief;
	}

	public String getCover() {
		return cover;
	}

	public String getCategory() {
		return category;
	}

	public String getCreateName() {
		return createName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getAttachment() {
		return attachment;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
