package com.landevik.rudder.entity;

/**
 * 课程的评论。
 */
public class CollectionMediaComments {
	private Integer id;
	private String nickname;
	private String content;
	private String portrait;
	private String createTime;

	public Integer getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getCreateTime() {
		return createTime;
	}
}
