package com.landevik.rudder.entity;

/**
 * 请假内容。
 */
public class Leave {
	private String type;
	private String date;
	private String reason;
	private String[] imgUrls;
	private String imgUrl;//孩子头像
	private String parentName;
	private String replyText;
	private String replySignature;
	private String reasonTeacher;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String[] getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(String[] imgUrls) {
		this.imgUrls = imgUrls;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getReplyText() {
		return replyText;
	}

	public void setReplyText(String replyText) {
		this.replyText = replyText;
	}

	public String getReplySignature() {
		return replySignature;
	}

	public void setReplySignature(String replySignature) {
		this.replySignature = replySignature;
	}

	public void setReasonTeacher(String reasonTeacher) {
		this.reasonTeacher = reasonTeacher;
	}
}
