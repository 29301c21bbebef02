package com.landevik.rudder.entity;

/**
 * 收藏的文字、图片消息内容。
 */
public class FavoriteMessageJSON {
	private String content;
	private String nickname;
	private String createTime;
	private String portrait;
	private String createUserId;
	private String username;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getUsername() {
		return username;
	}
}
