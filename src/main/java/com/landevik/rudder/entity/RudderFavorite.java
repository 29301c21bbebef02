package com.landevik.rudder.entity;

import java.util.Date;

/**
 * 我的收藏。type：0文字图片 1视频 2音频。
 */
public class RudderFavorite {
	private Integer id;
	private Byte type;
	private String content;
	private Date createtime;

	public Integer getId() {
		return id;
	}

	public Byte getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public Date getCreatetime() {
		return createtime;
	}
}
