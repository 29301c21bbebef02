package com.landevik.rudder.entity;

import java.util.Date;

/**
 * 圈子消息。
 */
public class RudderMessage {
	private Integer id;
	private Byte type;//0文字图片 1视频 2音频
	private String content;
	private Date createtime;
	private Integer createUserId;
	private Boolean onlyme;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Byte getType() {
		return type;
	}

	public void setType(Byte type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Integer getCreateUserId() {
		return createUserId;
	}

	public void setOnlyme(Boolean onlyme) {
		this.onlyme = onlyme;
	}
}
