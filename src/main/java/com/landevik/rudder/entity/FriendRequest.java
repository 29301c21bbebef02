package com.landevik.rudder.entity;

import java.io.Serializable;

/**
 * 好友请求。
 */
public class FriendRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer contactGroupId;
	private String text;
	private Integer reqUserId;
	private String reqUserPortrait;
	private String reqUsername;
	private String reqNickname;

	public Integer getContactGroupId() {
		return contactGroupId;
	}

	public void setContactGroupId(Integer contactGroupId) {
		this.contactGroupId = contactGroupId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setReqUserId(Integer reqUserId) {
		this.reqUserId = reqUserId;
	}

	public String getReqUserPortrait() {
		return reqUserPortrait;
	}

	public void setReqUserPortrait(String reqUserPortrait) {
		this.reqUserPortrait = reqUserPortrait;
	}

	public String getReqUsername() {
		return reqUsername;
	}

	public void setReqUsername(String reqUsername) {
		this.reqUsername = reqUsername;
	}

	public String getReqNickname() {
		return reqNickname;
	}

	public void setReqNickname(String reqNickname) {
		this.reqNickname = reqNickname;
	}
}
