package com.landevik.rudder.entity;

import java.util.Date;

/**
 * 学校新闻。readState为本地已读标记。
 */
public class RudderNews {
	private Integer id;
	private String title;
	private String contract;//新闻内容
	private String cover;
	private Date createtime;
	private Date modifytime;
	private int readState;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getCover() {
		return cover;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public Date getModifytime() {
		return modifytime;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}
}
