package com.landevik.rudder.entity;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 德育评分分类。
 */
public class RudderScoreCategory {
	private Integer id;
	private String name;
	private Date createtime;
	private List<Map<String, String>> scoreList;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public List<Map<String, String>> getScoreList() {
		return scoreList;
	}

	public void setScoreList(List<Map<String, String>> scoreList) {
		this.scoreList = scoreList;
	}
}
