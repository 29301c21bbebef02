package com.landevik.rudder.entity;

import java.util.Date;

/**
 * 定位上报记录。
 */
public class ReportRecord {
	private String content;
	private Date createtime;

	public String getContent() {
		return content;
	}

	public Date getCreatetime() {
		return createtime;
	}
}
