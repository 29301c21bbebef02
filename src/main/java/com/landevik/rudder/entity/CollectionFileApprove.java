package com.landevik.rudder.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 待审核的文件。result："0"待审核 "1"通过 "2"不通过。
 */
public class CollectionFileApprove implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String title;
	private String description;
	private String picUrl;
	private String result;
	private String sendUserName;
	private Date createtime;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public Date getCreatetime() {
		return createtime;
	}
}
