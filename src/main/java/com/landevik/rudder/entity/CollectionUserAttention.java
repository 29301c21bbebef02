package com.landevik.rudder.entity;

/**
 * 圈子消息的点赞。
 */
public class CollectionUserAttention {
	private Integer id;
	private String nickname;

	public Integer getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}
}
